/*
 * Lets a user move a subscriber's phone number from an old SIM serial to a new one: it collects
 * the number, the old serial and the new serial, then submits them to the change-SIM gateway
 * service. Either serial can be typed in or filled by a barcode scan that returns through
 * onActivityResult. onClick checks the fields and starts CallWSAsynTask with the stored profile's
 * staff code and token. The task's onPostExecute shows the server's result messages, clears the
 * form on success, or sends the user to the Pin or Login screen when the token is rejected.
 */
package com.alnerix.mStation.ChangeSim4G;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alnerix.mStation.BarcodeReader.ReadBarcode;
import com.alnerix.mStation.ChangeSim4G.Model.ReturnChangeSimItems;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * A single onClick handles both scan icons and the submit button. The username, token and
 * salePointCode fields must be filled in onCreate before any submit, because the background task
 * reads them as parameters.
 */
@SuppressWarnings("ALL")
public class ChangeSim4GActivity extends Activity implements View.OnClickListener{
    Button btn_Submit_change_sim;
    ImageView btnScanSim;
    ImageView imgScanSimOld;
    EditText editText_phoneNumber;
    EditText editText_serial;
    EditText editText_serialNew;
    /**
     * Staff code of the first stored profile, lower-cased. It is sent as both username and
     * dealerCode.
     */
    String username;
    String token;
    String salePointCode;
    /**
     * Shared with CallWSAsynTask. onPreExecute creates it and onPostExecute dismisses it.
     */
    private ProgressDialog progressDialog;
    public static Activity act;
    private CharSequence mText;
    private String progressTitle="";
    /**
     * Holds the new serial read from its field at submit time.
     */
    String resultScan = "";
    /**
     * Accepts an optional +855, 855, 00855 or 0 prefix, then a non-zero digit and 7 or 8 more
     * digits. For example, "012345678" matches as prefix 0, then 1, then seven digits. "12345"
     * fails because it is too short.
     */
    private final java.util.regex.Pattern sPattern = java.util.regex.Pattern
            .compile("^(\\+855|855|00855|0)?[1-9]{1}[0-9]{7,8}$");
    /**
     * Matches exactly six digits, the same length that a scanned new serial is trimmed to.
     */
    private final java.util.regex.Pattern sPattenSerial = java.util.regex.Pattern
            .compile("^[0-9]{6}$");

    private boolean isValid(CharSequence mText) {
        return sPattern.matcher(mText).matches();
    }

    boolean isValidSerial (CharSequence mText) {
        return sPattenSerial.matcher(mText).matches();
    }

    /**
     * Request 101 comes from the new-SIM scan icon and request 102 from the old-SIM scan icon.
     * Cancelled scans, or results without a SerialSim extra, leave the fields unchanged.
     */
    @Override
    protected  void onActivityResult(int requestCode, int resultCode, Intent data) {
        if((requestCode == 101)&&(resultCode == RESULT_OK)){
            if (data.hasExtra("SerialSim")) {
                String serial = data.getStringExtra("SerialSim");
                // Longer scans keep only their last six characters. For example, a 16-character
                // serial ending in "567890" becomes "567890". Shorter scans are used as-is.
                if (serial.length()>6) {
                    String serial6 = serial.substring(serial.length()-6);
                    editText_serialNew.setText(serial6);
                }else{
                    editText_serialNew.setText(serial);
                }
            }
        }
        // The old serial is written exactly as scanned, with no trimming.
        if((requestCode == 102)&&(resultCode == RESULT_OK)){
            if (data.hasExtra("SerialSim")) {
                String serialNew = data.getStringExtra("SerialSim");
                editText_serial.setText(serialNew);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_change_sim_4g);
        // The layout must be set first, because InitAction looks up views in it.
        InitAction();

        // Expects at least one stored profile, since both values come from the first entry of the
        // profile list.
        ProfileDB pro = new ProfileDB(this);
        username = pro.getAllProfileLst().get(0).getStaffCode().toLowerCase();
        token = pro.getAllProfileLst().get(0).getToken();

        // set icon on home bar
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.sub_icon);
        // set background for header
        getActionBar()
                .setBackgroundDrawable(
                        new ColorDrawable(Color.rgb(23, 146, 134)));
        // set title for header
        getActionBar().setTitle(
                Html.fromHtml("<font color='#ffffff'>"
                        + getResources().getString(R.string.CHANGE_SIM_4G) + "</font>"));
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // If the launching intent carries no salePointCode, the field stays null and null is
        // passed to the service.
        if (intent.getStringExtra("salePointCode")!= null){
            salePointCode = intent.getStringExtra("salePointCode");
        }
    }
    /**
     * The done item does nothing. Any other item, including the home/up icon enabled in onCreate,
     * acts like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.done:
                break;
            default:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    private void InitAction() {
        btn_Submit_change_sim = (Button) findViewById(R.id.btn_Submit_change_sim);
        btnScanSim = (ImageView)findViewById(R.id.btnScanSim);
        imgScanSimOld = (ImageView)findViewById(R.id.imgScanSimOld);
        editText_phoneNumber = (EditText)findViewById(R.id.editText_phoneNumber);
        editText_serial = (EditText)findViewById(R.id.editText_serial);
        editText_serialNew = (EditText)findViewById(R.id.editText_serialNew);
        // Every clickable view routes to this activity's onClick, which tells them apart by view
        // id.
        btnScanSim.setOnClickListener(this);
        imgScanSimOld.setOnClickListener(this);
        btn_Submit_change_sim.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Both scan icons open ReadBarcode with the same flaw4G extra. Only the request code,
            // 101 or 102, decides which field receives the serial.
            case R.id.btnScanSim:
                Intent ict = new Intent(ChangeSim4GActivity.this, ReadBarcode.class);
                ict.putExtra("flaw4G", "1");
                startActivityForResult(ict, 101);
                break;
            case R.id.imgScanSimOld:
                Intent sim = new Intent(ChangeSim4GActivity.this, ReadBarcode.class);
                sim.putExtra("flaw4G", "1");
                startActivityForResult(sim, 102);
                break;
            case R.id.btn_Submit_change_sim:
                // The empty literal contains a CharSequence only when that sequence is itself
                // empty, so each check fires on an empty field. Checks run in order and only the
                // first failure is shown. The serials are not checked against the six-digit
                // pattern here.
                if ("".contains(editText_phoneNumber.getText()))
                    Toast.makeText(ChangeSim4GActivity.this, getString(R.string.INPUT_ISDN), Toast.LENGTH_SHORT).show();
                else if ("".contains(editText_serial.getText()))
                    Toast.makeText(ChangeSim4GActivity.this, getString(R.string.INPUT_SERIAL), Toast.LENGTH_SHORT).show();
                else if ("".contains(editText_serialNew.getText()))
                    Toast.makeText(ChangeSim4GActivity.this, getString(R.string.INPUT_SERIAL_NEW), Toast.LENGTH_SHORT).show();
                else if (isValid( editText_phoneNumber.getText().toString()) == false)
                    Toast.makeText(ChangeSim4GActivity.this,
                            "Wrong phone number", Toast.LENGTH_SHORT).show();
                else {
                    // The element order must match the indexes that doInBackground reads. Index 0
                    // is the operation code; username appears at index 1 and again at index 5,
                    // where it is sent as dealerCode.
                    String oldIsdn = editText_phoneNumber.getText().toString();
                    String oldSerial = editText_serial.getText().toString();
                    resultScan = editText_serialNew.getText().toString();
                    CallWSAsynTask p =new CallWSAsynTask();
                    p.execute(new String[]{"1", username, oldIsdn, oldSerial,resultScan,username,salePointCode,token});
                }
                break;
        }
    }
    public void showMessage(String Message){
        Toast.makeText(getApplicationContext(),Message,Toast.LENGTH_SHORT).show();
    }
    /**
     * Sends the user to the Pin screen if a non-empty PIN is stored, or to Login otherwise, and
     * finishes this activity in both cases. Any exception is only logged, and the user stays on
     * this screen.
     */
    public void checkTimeout() {
        try{
            AccountDB accountDatabase = new AccountDB(getBaseContext());

            String pin = accountDatabase.getPin();

            // Decryption is skipped for an empty stored PIN, so an empty value leads straight to
            // Login.
            if (!pin.equals("")) pin = PassTranformer.decrypt(pin);

            if (!pin.equals("")) {
                Intent intent = new Intent(getApplicationContext(), Pin.class);
                startActivity(intent);
                finish();
            }else {
                Intent intent = new Intent(getApplicationContext(),Login.class);
                startActivity(intent);
                finish();
            }
        }catch (Exception e){
            Log.e("MainActivity", e.toString());
        }
    }
    /*
     * asyn call ws
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

        /**
         * Created once per task. onPostExecute reads the error codes, message and XML that it
         * collected during doInBackground.
         */
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(ChangeSim4GActivity.act);

        @Override
        protected Integer doInBackground(String... params) {

            // Stays 0 if the request throws, so onPostExecute then only dismisses the dialog.
            int ret = 0;
            int resultLog = 1;
            String wsCode = "submit";
            String wsURL = "";
            String wsNamespace = "";
            String wsUsername = "ChangeSim4G";
            String wsPassword = "";
            wsNamespace = "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl";
            wsURL = "changeSimMstation";
            // Only operation 1 is handled. Any other code comes back negated, for example "3"
            // returns -3, which onPostExecute ignores because it acts only on positive results.
            switch (Integer.parseInt(params[0])) {
                case 1:
                    try {
                        req.addParam("username",params[1]);
                        req.addParam("oldIsdn", params[2]);
                        req.addParam("oldSerial", params[3]);
                        req.addParam("newSerial", params[4]);
                        req.addParam("dealerCode",params[5]);
                        req.addParam("salePointCode",params[6]);
                        req.addParam("token",params[7]);
                        // A compact summary of the request, passed to the send call as its log
                        // input.
                        String input = "oldIsdn:"+params[2]+"oldSerial"
                                +params[3]+"newSerial"+params[4];
                        // resultLog is 1, so ret is the send call's own return value. Only a
                        // return of 1 reaches a message branch in onPostExecute.
                        ret = resultLog * req.sendRequestWSLog2(
                                getApplicationContext(), wsNamespace, wsURL,
                                wsUsername, wsPassword, wsCode,input);

                    } catch (Exception e) {
                        Log.e("error: ", e.toString());
                        SaveBugLog bugLog = new SaveBugLog();
                        bugLog.logBugByException(ChangeSim4GActivity.this,"ChangeSim$G", "doInBackground",
                                e.toString());
                    }
                    break;
                default:
                    ret = Integer.parseInt(params[0]) * -1;
                    break;
            }
            return ret;
        }
        /**
         * The dialog cannot be cancelled, which blocks further taps until onPostExecute dismisses
         * it.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(ChangeSim4GActivity.this, "", getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);

        }
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            try {
                if (result > 0) {
                    // All three values come from the response stored in req. The message code is
                    // also turned into displayable text through GetServiceString.
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String message = req.getMessageCode();
                    String msg = new GetServiceString().getMessage(ChangeSim4GActivity.this.getApplicationContext(), message);
                    switch (result) {
                        case 1:
                            // Success needs both the gateway error code and the service error code
                            // to equal "0".
                            if ("0".equals(errorCodeGW)
                                    && "0".equals(errorCode)) {
                                ArrayList<ReturnChangeSimItems> lsCheckServiceInfoRes = new ArrayList<ReturnChangeSimItems>();
                                // Each returned item's result message is shown as its own toast,
                                // and all three fields are cleared for the next change.
                                if (!req.parseXMLToListObject("return", ReturnChangeSimItems.class).isEmpty()) {
                                    lsCheckServiceInfoRes = req.parseXMLToListObject("return", ReturnChangeSimItems.class);
                                    if (!lsCheckServiceInfoRes.isEmpty()) {
                                        if (lsCheckServiceInfoRes != null && lsCheckServiceInfoRes.size() > 0) {
                                            for (ReturnChangeSimItems checkServiceInfo : lsCheckServiceInfoRes) {

                                                showMessage(checkServiceInfo.getResultMessage());
                                            }
                                            editText_phoneNumber.setText("");
                                            editText_serial.setText("");
                                            editText_serialNew.setText("");
                                        }
                                    }
                                }else {
                                    progressDialog.dismiss();
                                    showMessage(getResources().getString(R.string.data_not_found));
                                }
                            } else {
                                progressDialog.dismiss();
                                // A rejected token means the session is no longer valid, so
                                // checkTimeout moves the user to the Pin or Login screen.
                                if (message.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else if ("".equals(msg)) {
                                    // When the message code resolves to no text, the items' own
                                    // result messages are shown instead.
                                    ArrayList<ReturnChangeSimItems> lsCheckServiceInfoRes = new ArrayList<ReturnChangeSimItems>();
                                    lsCheckServiceInfoRes = req.parseXMLToListObject("return", ReturnChangeSimItems.class);
                                    if (!lsCheckServiceInfoRes.isEmpty()) {
                                        if (lsCheckServiceInfoRes != null && lsCheckServiceInfoRes.size() > 0) {
                                            for (ReturnChangeSimItems checkServiceInfo : lsCheckServiceInfoRes) {
                                                showMessage(checkServiceInfo.getResultMessage());
                                            }
                                        }
                                    }
                                } else {
                                    showMessage(msg);
                                }
                            }

                            break;
                       }
                    }
                } catch (Exception ex) {
                    // Any failure while reading the response is logged and recorded through
                    // SaveBugLog, and no message is shown to the user.
                    Log.e("error: ", ex.toString());
                    SaveBugLog bugLog = new SaveBugLog();
                    bugLog.logBugByException(ChangeSim4GActivity.this,"ChangeSim$G", "onPostExecute", ex.toString());
                }
            }

        }

}
