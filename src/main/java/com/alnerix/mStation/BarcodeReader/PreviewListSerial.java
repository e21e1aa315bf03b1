/*
 * Shows the SIM serials collected by an earlier scan screen, lets the user delete entries, and
 * sends the rest to the gateway web service in one request. onCreate copies the sale point and
 * coordinates from SharedData, removes duplicates from SharedData's tempSerialListScan in place
 * and binds it to the list view. The confirm button checks GPS and connectivity, reads the first
 * stored profile, joins the serials with semicolons and runs CallWSAsynTask. onPostExecute then
 * turns the gateway codes into a success dialog, a limit message, a session redirect through
 * checkTimeout or a connection error. lstSerialSim is the same list object as SharedData's, so
 * deletions and the final clear change the shared scan state.
 */
package com.alnerix.mStation.BarcodeReader;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.bean.PosNoLocationBean;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.customAdapter.PosNoLocationListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PreviewListSerial extends Activity {
    private ProgressDialog progressDialog;
    private Button btn_confirm;
    /**
     * Set by the confirm click just before the task starts, and read by onPreExecute as the
     * progress dialog text.
     */
    private String progressTitle = "";
    private ListView listView_serial;
    /**
     * These four sale point values are copied once in onCreate, so later changes to SharedData are
     * not seen by this screen.
     */
    private String tempSalePointId = "";
    private String tempSalePointCode = "";
    public static Activity act;
    private String tempLatitude = "";
    private String tempLongitude = "";
    /**
     * Holds a reference to SharedData's tempSerialListScan rather than a copy; it is null when
     * SharedData has no list, and then neither the list view nor the confirm button does anything
     * with it.
     */
    List<String> lstSerialSim;
    // check internet
    ConnectionDetector cd;
    /**
     * Refreshed by internet_Detection and again by onPostExecute when it picks a connection error
     * message.
     */
    Boolean isInternetPresent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_list_serial);
        cd = new ConnectionDetector(getApplicationContext());
        // set action bar
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setIcon(R.drawable.sub_icon);
        getActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.rgb(23, 146, 134)));
        // Snapshot taken at creation; these values are passed unchanged as request parameters on
        // every confirm.
        tempSalePointId = SharedData.getInstance().scanSim_salePointId;
        tempSalePointCode = SharedData.getInstance().scanSim_salePointCode;
        tempLatitude = SharedData.getInstance().scanSim_latitude;
        tempLongitude = SharedData.getInstance().scanSim_longitude;
        // tim cac resoucre
        listView_serial = (ListView) findViewById(R.id.listView_serial);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check internet & location
                if (checkInternetLocation()) {
                    // lay thong tin nhan vien
                    String userName = "";
                    String token = "";
                    String staffId = "";
                    ProfileDB mProfileDB = new ProfileDB(getApplicationContext());
                    // With no stored profile, userName, token and staffId stay empty strings and
                    // the request is still sent with them.
                    if (!mProfileDB.getAllProfileLst().isEmpty()) {
                        userName = mProfileDB.getAllProfileLst().get(0)
                                .getStaffCode().toLowerCase();
                        token = mProfileDB.getAllProfileLst().get(0).getToken();
                        staffId = mProfileDB.getAllProfileLst().get(0)
                                .getStaffId();
                    }

                    // kiem tra thong tin truoc khi xac nhan
                    progressTitle = getResources().getString(
                            R.string.getting_sale_point_data);
                    // A null or empty list sends nothing and shows no message, so the click has no
                    // visible effect.
                    if ((lstSerialSim != null)
                            && (!lstSerialSim.isEmpty())) {
                        String tempSerial = "";
                        for (int i = 0; i < lstSerialSim.size(); i++) {
                            // Every serial is followed by a separator, so ["A","B"] becomes "A;B;"
                            // with a trailing semicolon.
                            tempSerial += lstSerialSim.get(i) + ";";
                        }
                        // The leading "1" selects the import branch of doInBackground, and the
                        // remaining arguments must keep this order because the task reads them by
                        // fixed index.
                        if (!tempSerial.equals(""))
                            new CallWSAsynTask().execute("1", userName, token,
                                    staffId, tempSalePointId, tempSalePointCode,
                                    tempSerial, tempLatitude, tempLongitude);
                    }
                }
            }
        });

        // Assigned after the click listener is registered, which works because the listener reads
        // the field only when a click happens later.
        lstSerialSim = SharedData.getInstance().tempSerialListScan;
        if ((lstSerialSim != null)
                && (!lstSerialSim.isEmpty())) {
            // remove trung
            Set<String> set = new HashSet<String>();
            set.addAll(lstSerialSim);
            lstSerialSim.clear();
            lstSerialSim.addAll(set);

            List<PosNoLocationBean> lstBeans = new ArrayList<PosNoLocationBean>();

            // Ids run from 1 as display numbers and pos_name holds the serial; the beans follow
            // list order, so a row's position equals its index in lstSerialSim.
            for (int i = 0; i < lstSerialSim.size(); i++) {
                PosNoLocationBean posNoLocationBean = new PosNoLocationBean();
                posNoLocationBean.setId(i + 1);
                posNoLocationBean.setPos_name(lstSerialSim.get(i));
                lstBeans.add(posNoLocationBean);
            }
            PosNoLocationListAdapter batchDataAdapter = new PosNoLocationListAdapter(this,
                    R.layout.pos_no_location_header_list_adapter, lstBeans);
            listView_serial.setAdapter(batchDataAdapter);
        }

        // Tapping a row asks to delete it; the row position is used directly as the index into
        // lstSerialSim.
        listView_serial.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position,
                                    long id) {
                showConfirmDeleteDialog(position);
            }
        });
    }

    // check internet & location
    public boolean checkInternetLocation() {
        // Location is checked first, and when GPS is off the internet check is skipped, so at most
        // one of the two dialogs appears per call.
        if (location_Detection())
            if (internet_Detection()) {
                return true;
            }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running the check again on resume shows the dialog again if the user comes back from
        // settings without enabling the service; the result is not used here.
        checkInternetLocation();
    }

    public boolean location_Detection() {
        LocationManager lm = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        try {
            // Only the GPS provider counts; if the call throws, gps_enabled stays false and the
            // dialog is shown.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!gps_enabled) {
            final Dialog dialog = new Dialog(this);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);

            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            btn_setup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent i = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(i);
                }
            });

            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Skip does not bypass the requirement: it re-runs the check, which shows a
                    // new dialog for as long as GPS stays off.
                    location_Detection();
                }
            });
            dialog.show();
            // Returns false right after showing the dialog, so a confirm attempt stops there and
            // the user has to press confirm again once GPS is on.
            return false;
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.member_management_action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // The add item does nothing, while every other item, including the Up arrow enabled in
            // onCreate, goes back.
            case R.id.add:

                break;
            default:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean internet_Detection() {
        try {
            // Returns true only when connected; otherwise it shows a non-cancelable dialog and
            // returns false, and an exception also ends in false.
            isInternetPresent = cd.isConnectingToInternet();

            if (isInternetPresent) {
                return true;
            } else {
                final Dialog dialog = new Dialog(this);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);

                dialog.getWindow().setLayout(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                btn_setup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Retry dismisses the dialog and checks again, showing a new dialog if the
                        // device is still offline.
                        internet_Detection();
                    }
                });

                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skip closes this activity and the ones below it in the same task instead
                        // of continuing offline.
                        finishAffinity();
                    }
                });
                dialog.show();
            }
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
        }
        return false;
    }

    public void showMessage(String message) {
        Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * The Integer result is what sendRequestWSLog1 returned for request type 1, 0 after an
     * exception, or the negated type for an unknown type, and onPostExecute treats anything that
     * is not positive as a connection failure.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(
                act);

        @Override
        protected Integer doInBackground(String... params) {
            // params: wsType, username, token, staffId, salePointId,
            // salePointCode, serial, latitude, longitude
            Integer resutl = 0;
            int pos = 0;
            // params[0] selects the request, and the other values are read by fixed index in the
            // order the confirm button passes them.
            int resultType = Integer.parseInt(params[pos++]);
            switch (resultType) {
                case 1:
                    try {
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("staffId", params[3]);
                        req.addParam("salePointId", params[4]);
                        req.addParam("salePointCode", params[5]);
                        req.addParam("serial", params[6]);
                        req.addParam("latitude", params[7]);
                        req.addParam("longitude", params[8]);
                        // This log text masks the token and reports how many serials were sent
                        // rather than the serial string itself.
                        String desc = "username:"
                                + params[1]
                                + ",token:"
                                + "***"
                                + ",staffId:"
                                + params[3]
                                + ",salePointId:"
                                + params[4]
                                + ",salePointCode:"
                                + params[5]
                                + ",serialQuantity:"
                                + ((lstSerialSim != null) ? lstSerialSim
                                .size() : 0)
                                + ",latitude:"
                                + params[7]
                                + ",longitude:" + params[8];
                        // The token is passed separately as params[2] for the logging call, and
                        // onPostExecute treats a positive return as a reply received from the
                        // gateway, whose codes are then read back from req.
                        resutl = req.sendRequestWSLog1(
                                getApplicationContext(),
                                "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                                "importSimByScaner",
                                "PreviewListSerial", params[2],
                                "onCreate", desc);
                        break;
                    } catch (Exception e) {
                        // After an exception resutl stays 0, so onPostExecute shows the connection
                        // or server-denied message.
                        e.printStackTrace();
                        new SaveBugLog().logBugByException(
                                PreviewListSerial.this,
                                "PreviewListSerial",
                                "doInBackground", e.toString());
                    }
                    break;
                default:
                    // An unknown type such as "2" returns -2, which onPostExecute handles like a
                    // connection failure.
                    resutl = -1 * resultType;
                    break;
            }
            return resutl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The non-cancelable progress dialog blocks the screen until onPostExecute dismisses
            // it, which it does before anything else.
            progressDialog = ProgressDialog.show(PreviewListSerial.this, "",
                    progressTitle);
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            try {
                // Gateway codes are read only for positive results; otherwise req may hold no
                // reply.
                if (result > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String errorCodePath = req.getMessageCode();
                    String errorDecription = req.getErrorDecription();

                    GetServiceString getServiceString = new GetServiceString();
                    // loi chung do code gay ra
                    String messageDes = getServiceString.getMessage(
                            PreviewListSerial.this.getApplicationContext(),
                            errorCodePath);

                    switch (result) {
                        case 1:
                            // Success requires both codes to be "0". The imported count is the
                            // second colon-separated field of the description, so "imported: 5"
                            // yields "5"; with no colon, the local list size is shown instead.
                            if (errorCodeGW.equals("0") && errorCode.equals("0")) {
                                String[] arrSplit = errorDecription.split(":");
                                if (arrSplit.length >= 2) {
                                    String serialQuanlitySuccess = arrSplit[1].trim();
                                    // The done text goes to the visible button, which clears the
                                    // shared scan list and closes this screen.
                                    showConfirmScanSim(
                                            getString(R.string.btn_import)
                                                    + " "
                                                    + serialQuanlitySuccess
                                                    + " "
                                                    + getString(R.string.import_success_des),
                                            getString(R.string.done),
                                            getString(R.string.No));

                                } else {
                                    showConfirmScanSim(
                                            getString(R.string.btn_import)
                                                    + " "
                                                    + lstSerialSim.size()
                                                    + " "
                                                    + getString(R.string.import_success_des),
                                            getString(R.string.done),
                                            getString(R.string.No));
                                }



                            } else if (errorCodePath
                                    .equals("err.invalid.token")) {// het phien, ve man pin hoac dang nhap
                                // An invalid token sends the user to the PIN or login screen
                                // instead of showing an error.
                                checkTimeout();
                            } else {
                                // For other failures, a description with a colon carries the limit
                                // in its second field, which replaces "[0]" in error_over_limit;
                                // otherwise the mapped message is shown as a toast.
                                String[] arrSplit = errorDecription.split(":");
                                if (arrSplit.length >= 2) {
                                    String serialQuanlityMax = arrSplit[1].trim();
                                    String error_over_limit = getString(
                                            R.string.error_over_limit).replace(
                                            "[0]", serialQuanlityMax);
                                    new MessageDailog(PreviewListSerial.this, error_over_limit).show();
                                } else {
                                    showMessage(messageDes);
                                }
                            }

                            break;
                    }

                } else {// loi ve ket noi den gateway

                    // Connectivity is checked again so that the message tells an offline device
                    // apart from a server that refused the request.
                    isInternetPresent = cd.isConnectingToInternet();
                    final String message = (isInternetPresent == false) ? getResources()
                            .getString(R.string.internet_connection_failed) : getResources()
                            .getString(R.string.request_denied_from_server);
                    new MessageDailog(PreviewListSerial.this, message).show();
                }
            } catch (Exception e) {
                // Any exception while handling the reply is logged to SaveBugLog instead of ending
                // the activity.
                Log.e("error: ", e.toString());
                new SaveBugLog().logBugByException(PreviewListSerial.this,
                        "PreviewListSerial", "onPostExecute",
                        e.toString());
            }

        }
    }

    /**
     * Decrypts the stored PIN when one exists. A non-empty result opens the Pin screen and an
     * empty one opens Login, and this activity is finished in both cases so Back does not return
     * to it.
     */
    public void checkTimeout() {
        try {
            AccountDB mAccountDB = new AccountDB(this.getBaseContext());
            String pin = mAccountDB.getPin();
            String newPin = "";
            if (!pin.equals("")) {
                newPin = PassTranformer.decrypt(pin);
            } else {
                newPin = pin;
            }

            if (!newPin.equals("")) {// ve man pin
                Intent loginIntent = new Intent(getApplicationContext(),
                        Pin.class);
                startActivity(loginIntent);
                finish();
            } else {// ve man dang nhap
                Intent loginIntent = new Intent(getApplicationContext(),
                        Login.class);
                startActivity(loginIntent);
                finish();
            }
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
            new SaveBugLog().logBugByException(PreviewListSerial.this,
                    "PreviewListSerial", "checkTimeout", ex.toString());
        }
    }

    /**
     * Reuses the logout confirmation layout with replaced text. Yes removes the serial at the
     * given position from the list it shares with SharedData, then rebuilds every bean so the ids
     * are renumbered from 1. No only dismisses.
     */
    public void showConfirmDeleteDialog(final int position) {
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        TextView textView_message = (TextView) dialog
                .findViewById(R.id.textView_message);

        textView_message.setText(getString(R.string.confirm_delete_serial));
        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
        btn_exit.setText(getString(R.string.yes));
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                lstSerialSim.remove(position);
                List<PosNoLocationBean> lstBeans = new ArrayList<PosNoLocationBean>();

                for (int i = 0; i < lstSerialSim.size(); i++) {
                    PosNoLocationBean posNoLocationBean = new PosNoLocationBean();
                    posNoLocationBean.setId(i + 1);
                    posNoLocationBean.setPos_name(lstSerialSim.get(i));
                    lstBeans.add(posNoLocationBean);
                }
                PosNoLocationListAdapter batchDataAdapter = new PosNoLocationListAdapter(getApplicationContext(),
                        R.layout.pos_no_location_header_list_adapter, lstBeans);
                // A fresh adapter is set after each deletion, so the row positions passed back to
                // this method always match the current list indexes.
                listView_serial.setAdapter(batchDataAdapter);
            }
        });
        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the import result. The exit button is hidden and the dialog is not cancelable, so it
     * can only close through the more button. That button clears SharedData's scan list before
     * finishing, so the next scan starts from an empty list.
     */
    public void showConfirmScanSim(String messageInput, String moreTextInput,
                                   String sub_item_textInput) {

        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_confirm_upload_image);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        TextView textView_messgae = (TextView) dialog
                .findViewById(R.id.textView_messgae);
        textView_messgae.setText(messageInput);

        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
        btn_exit.setText(sub_item_textInput);
        btn_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onBackPressed();
            }
        });
        btn_exit.setVisibility(View.GONE);

        Button btn_more = (Button) dialog.findViewById(R.id.btn_more);
        btn_more.setText(moreTextInput);
        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SharedData.getInstance().tempSerialListScan.clear();
                finish();
            }
        });
        dialog.show();
    }
}
