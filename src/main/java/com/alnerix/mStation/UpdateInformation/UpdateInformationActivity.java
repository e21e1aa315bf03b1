/*
 * Lets a staff user view and change an agent's recorded details: whether it has a Bluetooth
 * printer, which competitors it works with and which object types it has images of. onCreate takes
 * the agent MSISDN from the intent extras and the username and token from the first stored
 * profile. It then runs CallWSAsynTask with type 1 to load the full lists and current choices into
 * two RecyclerView adapters. The done menu item reads the ticked rows back from those adapters and
 * runs the task with type 2 to save them, and an invalid-token reply sends the user to sign in
 * again through checkTimeout.
 */
package com.alnerix.mStation.UpdateInformation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.UpdateInformation.Adapter.ListAgentCompetitorAdapter;
import com.alnerix.mStation.UpdateInformation.Adapter.ListObjTypeAdapter;
import com.alnerix.mStation.UpdateInformation.Model.ListAgentCompetitorItems;
import com.alnerix.mStation.UpdateInformation.Model.ListObjTypeItems;
import com.alnerix.mStation.Utils.Utils;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.agentManagement.AgentLocationBo;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;

public class UpdateInformationActivity extends Activity implements View.OnClickListener {

    /**
     * Message shown in the progress dialog; it is set to the loading string only when onCreate
     * finds intent extras, otherwise it stays empty.
     */
    private String progressTitle = "";
    private ProgressDialog progressDialog;
    /**
     * Passed to each RequestGatewayStationManagementWS that the task builds.
     */
    public static Activity act;
    ConnectionDetector cd;
    /**
     * Set only in the failure branch of onPostExecute, to choose between the no-connection and
     * server-refusal messages.
     */
    Boolean isInternetPresent = false;
    RecyclerView recycUpdateInfor, recycUpdateInforImage;
    private ImageView imgHaveBuletooth,imgHavePos;
    /**
     * Bluetooth printer choice: toggled by onClick, overwritten from the server in the load reply,
     * and sent as "true" or "false" in the save request.
     */
    private boolean flawCheckbox;


    private ArrayList<ListAgentCompetitorItems> listAgentCompetitorItems = new ArrayList<ListAgentCompetitorItems>();
    private ArrayList<ListObjTypeItems> listObjItems = new ArrayList<ListObjTypeItems>();
    /**
     * Replaced by the agent list from the load reply; only its first entry drives the two
     * checkboxes.
     */
    private ArrayList<AgentLocationBo> listAgent = new ArrayList<AgentLocationBo>();


    /**
     * Created in AddDataList, filled by the load reply and read back on save, where each item's
     * isCheck flag marks a ticked competitor.
     */
    private ListAgentCompetitorAdapter mAdapterCompetitor;
    private ListObjTypeAdapter mAdapterListObjType;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sale_care_action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        // Every item other than done, including the home arrow, leaves through onBackPressed; done
        // goes on to the save below.
        switch (id) {
            case R.id.done:
                break;
            default:
                onBackPressed();
        }
        if (id == R.id.done) {
            // With no connection the save is refused up front with a dialog, so no progress dialog
            // or request starts.
            boolean isAvalibleNetwork = Utils.hasConnection(UpdateInformationActivity.this);
            if (!isAvalibleNetwork) {
                String message = getResources().getString(R.string.internet_connection_failed);
                new MessageDailog(UpdateInformationActivity.this, message).show();
            } else {

                String flowCheck = Boolean.toString(flawCheckbox);

                List<ListAgentCompetitorItems> listCheck = mAdapterCompetitor.getListCheck();
                List<String> tempListCompetitorType = new ArrayList<>();
                List<String> tempListImageObjType = new ArrayList<>();
                // Collects the competitor type IDs of ticked rows; for example, ticked rows with
                // IDs 3 and 7 become "3,7", and no ticks give an empty string that is still sent.
                for (int i = 0; i < listCheck.size(); i++) {
                    if (listCheck.get(i).isCheck()) {
                        tempListCompetitorType.add(listCheck.get(i).getCOMPETITOR_TYPE_ID().toString());

                    }
                }

                //Chuyển mảng Competitor thành chuỗi ngăn cách dấu phẩy
                String listCompetitorType = TextUtils.join(",", tempListCompetitorType);


                List<ListObjTypeItems> listCheckObjType = mAdapterListObjType.getListCheck();
                // Same for object types, using each ticked row's object code instead of an ID.
                for (int i = 0; i < listCheckObjType.size(); i++) {
                    if (listCheckObjType.get(i).isCheck()) {
                        tempListImageObjType.add(listCheckObjType.get(i).getObjCode().toString());
                    }
                }

                // Chuyển mảng listObjType thành chuỗi ngăn cách dấu phẩy
                String listImageObjType = TextUtils.join(",", tempListImageObjType);

                // useranme,token,agen,flawcheckbox,listCompetitorType,listObjType
                CallWSAsynTask task = new CallWSAsynTask();
                // The argument order must match case 2 of doInBackground: type, username, token,
                // agent MSISDN, printer flag, competitor list, object-type list.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"2", username, token, msisdn,
                        flowCheck, listCompetitorType, listImageObjType});

            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Agent MSISDN from the intent extra MSISDN; null if that extra is missing, and left unset
     * when there are no extras at all.
     */
    String msisdn;

    @Override
    protected void onCreate(Bundle arg0) {
        setContentView(R.layout.activity_update_imformation);
        super.onCreate(arg0);
        cd = new ConnectionDetector(getApplicationContext());
        //an nut home tren action bar
        getActionBar().setDisplayHomeAsUpEnabled(true);
        //set icon tren action bar
        getActionBar().setIcon(R.drawable.sub_icon);
        //doi mau thanh action bar
        ColorDrawable colorDraw = new ColorDrawable(Color.rgb(23, 146, 134));
        getActionBar().setBackgroundDrawable(colorDraw);
        //set title len tren action bar
        getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.request_update_information) + "</font>"));
        //goi ham init
        init();
        // The load request runs only when the intent carries extras.
        Bundle category = getIntent().getExtras();
        if (category != null) {
            msisdn = category.getString("MSISDN", null);

            ProfileDB profileDb = new ProfileDB(getApplicationContext());
            progressTitle = getResources().getString(R.string.loading);
            List<Profile> user = profileDb.getAllProfileLst();

            // Credentials come from the first stored profile; the staff code is lowercased before
            // it is used as the username.
            token = user.get(0).getToken();
            username = user.get(0).getStaffCode().toLowerCase();

            CallWSAsynTask task = new CallWSAsynTask();
            // The task's onPostExecute runs on the UI thread after onCreate returns, so the
            // adapters built just below exist by the time the load reply fills them.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"1", username, token, msisdn});

        }
        AddListImage();
        AddDataList();

    }

    /**
     * Set in onCreate and reused by the save request in onOptionsItemSelected.
     */
    String username, token;


    /**
     * Only the Bluetooth image gets a click listener; the POS image is display-only and changes
     * only from the load reply.
     */
    private void init() {
        recycUpdateInfor = (RecyclerView) findViewById(R.id.recycUpdateInfor);
        recycUpdateInforImage = (RecyclerView) findViewById(R.id.recycUpdateInforImage);
        imgHaveBuletooth = (ImageView) findViewById(R.id.imgHaveBuletooth);
        imgHavePos = (ImageView) findViewById(R.id.imgHavePos);
        imgHaveBuletooth.setOnClickListener(this);
    }

    private void AddDataList() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recycUpdateInfor.setLayoutManager(llm);
        mAdapterCompetitor = new ListAgentCompetitorAdapter(UpdateInformationActivity.this);
        recycUpdateInfor.setAdapter(mAdapterCompetitor);


    }

    private void AddListImage() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recycUpdateInforImage.setLayoutManager(llm);
        mAdapterListObjType = new ListObjTypeAdapter(UpdateInformationActivity.this);
        recycUpdateInforImage.setAdapter(mAdapterListObjType);

    }

    /**
     * Toggles flawCheckbox and swaps the image between the selected and unselected drawables to
     * match it.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.imgHaveBuletooth) {
            if (!flawCheckbox) {
                imgHaveBuletooth.setBackgroundResource(R.drawable.ic_checkbox_selected);
                flawCheckbox = true;
            } else {
                imgHaveBuletooth.setBackgroundResource(R.drawable.ic_checkbox_un_select);
                flawCheckbox = false;
            }
        }
    }
    public void showMessage(String mss) {
        Toast.makeText(getApplicationContext(), mss, Toast.LENGTH_SHORT).show();
    }
    /**
     * Runs one web-service call per execution: argument 0 selects 1 for load or 2 for save, and
     * the remaining arguments are the request parameters. Each execution builds its own request
     * object, and onPostExecute reads that object's error codes, message code and parsed lists
     * after the call.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        RequestGatewayStationManagementWS req;

        public CallWSAsynTask() {
            req = new RequestGatewayStationManagementWS(act);
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            int type = Integer.parseInt(arg0[0]);
            // Starts at -1 so that an unknown type or an exception reaches the failure branch of
            // onPostExecute.
            int result = -1;
            try {

                switch (type) {
                    case 1:
                        req.addParam("username", arg0[1]);
                        req.addParam("token", arg0[2]);
                        req.addParam("agentMsisdn", arg0[3]);
                        // A readable summary of the parameters, passed to the send call together
                        // with the username and screen names.
                        String xml = "username:" + arg0[1] + ",token:" + arg0[2] + ",agentMsisdn:" + arg0[3];
                        result = req.sendRequestWSLog1(getApplicationContext(),
                                "http://203.0.113.67:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                                "getListOfAgentCompetitor",
                                "UpdateInformationActivity", arg0[1],
                                "Updateinformation", xml);
                        // Multiplying by type tags the result with the request kind: a return of 1
                        // stays 1 here and becomes 2 in case 2, matching the switch in
                        // onPostExecute. A return of 0 or below stays non-positive, for example -1
                        // times 2 gives -2, and takes the failure branch.
                        result = result * type;
                        break;

                    case 2:
                        req.addParam("username", arg0[1]);
                        req.addParam("token", arg0[2]);
                        req.addParam("agentMsisdn", arg0[3]);

                        // The Bluetooth printer flag is sent under the name checkHavePrinter.
                        req.addParam("checkHavePrinter", arg0[4]);

                        req.addParam("competitorS", arg0[5]);
                        req.addParam("imageCompetitorS", arg0[6]);
                        String xml1 = "username:" + arg0[1] + ",token:" + arg0[2] + ",agentMsisdn:" + arg0[3] + ",checkHavePrinter" +
                                "" +
                                arg0[4] + ",competitorS" + arg0[5] + ",imageCompetitorS" + arg0[6];
                        result = req.sendRequestWSLog1(getApplicationContext(),
                                "http://203.0.113.67:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                                "agentUpdateInformation",
                                "UpdateInformationActivity", arg0[1],
                                "Updateinformation", xml1);
                        result = result * type;
                        break;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user cannot act on the screen until onPostExecute dismisses
            // it.
            progressDialog = ProgressDialog.show(UpdateInformationActivity.this, "", progressTitle);
            progressDialog.setCancelable(false);

        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if (result > 0) {

                // Success requires both the gateway code and the service code to be "0"; the
                // message code is turned into display text for the error cases.
                String errGW = req.getErrorCodeGW();
                String errCode = req.getErrorCode();
                String messCode = req.getMessageCode();
                GetServiceString getServiceString = new GetServiceString();
                String msg = getServiceString.getMessage(getApplicationContext(), messCode);

                switch (result) {
                    case 1:
                        if (errGW.equals("0") && errCode.equals("0")) {


                            // The reply carries five lists: all competitors, all object types, the
                            // agent record, and the competitors and object types already recorded
                            // for this agent.
                            ArrayList<ListAgentCompetitorItems> mList = req.parseXMLToListObject("listAgentCompetitor",
                                    ListAgentCompetitorItems.class);
                            ArrayList<ListObjTypeItems> listObjType = req.parseXMLToListObject("listObjType",
                                    ListObjTypeItems.class);
                            ArrayList<AgentLocationBo> listAgent = req.parseXMLToListObject("listAgentEmoney",
                                    AgentLocationBo.class);

                            ArrayList<ListAgentCompetitorItems> listAgentCompetitor = req.parseXMLToListObject("listAgentCompetitorCheck",
                                    ListAgentCompetitorItems.class);
                            ArrayList<ListObjTypeItems> listObjCheck = req.parseXMLToListObject("listObjTypeCheck",
                                    ListObjTypeItems.class);


//                            Check thog tin agemt

                           //Nếu HavePrinterBluetooth =true thì check = xanh, còn false thì check = trắng
                            UpdateInformationActivity.this.listAgent = new ArrayList<AgentLocationBo>();
                            UpdateInformationActivity.this.listAgent = listAgent;
                            // Only the first agent record is used; it sets both checkbox images
                            // and resets flawCheckbox, so a later save sends the server's value
                            // unless the user toggles it.
                            if(!listAgent.isEmpty()){
                                if(listAgent.get(0).isHave_printer_bluetooth()){
                                    imgHaveBuletooth.setBackgroundResource(R.drawable.ic_checkbox_selected);
                                }else{
                                    imgHaveBuletooth.setBackgroundResource(R.drawable.ic_checkbox_un_select);
                                }
                                flawCheckbox = listAgent.get(0).isHave_printer_bluetooth();
                                if(listAgent.get(0).isHave_pos()){
                                    imgHavePos.setBackgroundResource(R.drawable.checkbox_dis);
                                }else{
                                    imgHavePos.setBackgroundResource(R.drawable.uncheckbox_dis);
                                }

                            }

                            // The adapters are refreshed only when both full lists are non-empty;
                            // otherwise they keep their current data. Rows are ticked by ID match:
                            // with competitors 1, 2 and 3 and only 2 recorded, just row 2 is
                            // checked, and the inner break stops at the first match.
                            if(!mList.isEmpty() && !listObjType.isEmpty()){
                                if(!listAgentCompetitor.isEmpty()){
                                    for(int i = 0 ; i < mList.size();i++){
                                        for (int j=0;j < listAgentCompetitor.size(); j++){
                                            if(listAgentCompetitor.get(j).getCOMPETITOR_TYPE_ID().equals(mList.get(i).getCOMPETITOR_TYPE_ID())){
                                                mList.get(i).setCheck(true);
                                                break;
                                            }
                                        }
                                    }
                                }

                                // Object types are matched the same way, by object code.
                                if(!listObjCheck.isEmpty()){
                                    for(int i =0; i< listObjType.size();i++){
                                        for (int j=0;j<listObjCheck.size();j++){
                                            if(listObjCheck.get(j).getObjCode().equals(listObjType.get(i).getObjCode())){
                                                listObjType.get(i).setCheck(true);


                                                break;
                                            }
                                        }
                                    }
                                }

                                mAdapterCompetitor.setData(mList);
                                mAdapterListObjType.setData(listObjType);

                            }


                            progressDialog.dismiss();
                        } else {
                            progressDialog.dismiss();
                            // An expired token does not show the message; instead the user is sent
                            // to sign in again.
                            if (messCode.equals("err.invalid.token")) {
                                checkTimeout();
                            } else {

                                showMessage(msg);
                            }
                        }

                        break;
                    case 2:
                        // A successful save only shows the success dialog; the lists and
                        // checkboxes on screen stay as the user left them.
                        if (errGW.equals("0") && errCode.equals("0")) {
                            progressDialog.dismiss();
                            MessageDailog mess = new MessageDailog(UpdateInformationActivity.this, getString(R.string.success));
                            mess.show();

                        } else {
                            progressDialog.dismiss();
                            if (messCode.equals("err.invalid.token")) {
                                checkTimeout();
                            } else {

                                MessageDailog mess = new MessageDailog(UpdateInformationActivity.this, msg);
                                mess.show();
                            }
                        }

                        break;


                }

            } else {
                progressDialog.dismiss();
                // On a non-positive result, connectivity is checked again to tell a lost
                // connection from a refused or failed request.
                isInternetPresent = cd.isConnectingToInternet();
                String message;
                if (!isInternetPresent) {
                    message = getResources().getString(
                            R.string.internet_connection_failed);
                } else {
                    message = getResources().getString(
                            R.string.request_denied_from_server);
                }
                MessageDailog mess = new MessageDailog(UpdateInformationActivity.this, message);
                mess.show();
            }
        }

    }
    /**
     * Sends the user to the PIN screen when the stored PIN decrypts to a non-empty value,
     * otherwise to the Login screen, and closes this activity either way. An empty stored PIN
     * skips decryption. Any exception, for example from reading or decrypting, is only logged and
     * the user stays on this screen.
     */
    public void checkTimeout() {
        try {
            AccountDB accountDb = new AccountDB(getApplicationContext());
            String rawPin = accountDb.getPin();
            String passPin;
            if (!rawPin.equals("")) passPin = PassTranformer.decrypt(rawPin);
            else passPin = rawPin;
            if (!passPin.equals("")) {
                Intent intent = new Intent(getApplicationContext(), Pin.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(getApplicationContext(), Login.class);
                startActivity(intent);
                finish();
            }
        } catch (Exception ex) {
            Log.e("MainActivity", ex.toString());
        }
    }
}
