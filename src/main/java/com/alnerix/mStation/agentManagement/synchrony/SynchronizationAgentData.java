/*
 * Downloads agent location lists from a remote gateway, one province at a time, and caches each
 * province's list in agent shared preferences. initActivity reads the staff profile and calls
 * startSync. startSync builds the province list from the local province table, or fetches that
 * table first when it is empty. It then starts a chain in which each GetAgentByProvinceAsyncTask
 * hands its XML to handlerResultGetAgentByProvince, which bumps indexSync and calls
 * getAgentByProvince for the next province. After the last province, success flags are written and
 * the button turns into a Done action that opens MainActivity.
 */
package com.alnerix.mStation.agentManagement.synchrony;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.MainActivity;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.agentManagement.AgentLocationBo;
import com.alnerix.mStation.agentManagement.AgentSharedPreferenceUtil;
import com.alnerix.mStation.agentManagement.adapter.SyncAgentDataAdapter;
import com.alnerix.mStation.bean.SyncDataBean;
import com.alnerix.mStation.common.BaseActivity;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.Province;
import com.alnerix.mStation.database.ProvinceDB;
import com.alnerix.mStation.utility.DebugLog;
import com.alnerix.mStation.utility.GetDateTime;
import com.alnerix.mStation.ws.Area;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Screen with one list row per province, whose status and agent count change as that province's
 * request finishes.
 */
public class SynchronizationAgentData extends BaseActivity {

    /**
     * Rows are appended in request order, so row position equals the indexSync value used when the
     * row was added.
     */
    private RecyclerView listView_sync_sale_point;
    private SyncAgentDataAdapter mAdapter;

    private TextView textView_title;

    private Button btn_done;

    /**
     * Shown only while the province table is being fetched; the per-province sync uses the list
     * rows instead.
     */
    private ProgressDialog progressDialog;
    private String progressDialogText = "";

    /**
     * Filled from the first stored profile in initActivity; they stay empty when
     * checkInternetLocation fails, and the requests are then sent with empty credentials.
     */
    private String token = "";
    private String username = "";
    private String userProvince = "";
    private String userDistrict = "";

    /**
     * Position in lstProvince of the province now being requested; it is shared by
     * getAgentByProvince, the result handler and the adapter row updates.
     */
    private int indexSync;
    /**
     * Localized status texts, loaded in initActivity before startSync. STATUS_DONE also doubles as
     * the button label that enables the finish action.
     */
    private String STATUS_PROGRESS, STATUS_DONE, STATUS_NOT_FOUND;

    /**
     * Provinces to sync in this run: every stored province for role 1, otherwise at most the
     * user's own province.
     */
    private List<Province> lstProvince = new ArrayList<>();


    @Override
    public int getLayout() {
        return R.layout.synchronization_agent_data;
    }

    @Override
    public void initView() {
        listView_sync_sale_point = (RecyclerView) findViewById(R.id.listView_sync_sale_point);

        textView_title = (TextView) findViewById(R.id.textView_title);

        btn_done = (Button) findViewById(R.id.btn_done);

        // The button label is the only guard: while it reads the processing text, clicks do
        // nothing.
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btn_done.getText().toString().equals(getString(R.string.done))) {
                    try {
                        // The first ':'-separated part is read as the hour. For "14:05", hour 14
                        // is at least 10, so the current day is stored; for "09:30" it is not
                        // stored. A parse failure is logged and navigation still happens.
                        String timeStr = GetDateTime.getTime();
                        if (null != timeStr && !timeStr.isEmpty()) {
                            String[] arrTime = timeStr.split(":");
                            int hour = Integer.parseInt(arrTime[0]);
                            if (hour >= 10) {
                                String currentDay = GetDateTime.getNumberDay();
                                AgentSharedPreferenceUtil.setStringPreference(mActivity, "KEY_LAST_SYNC_DAY", currentDay);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("error: ", e.toString());
                    }
                    // Finishing this activity means that going back from MainActivity does not
                    // rerun the sync.
                    Intent intent = new Intent(mActivity, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity,LinearLayoutManager.VERTICAL,false);
        listView_sync_sale_point.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void initActivity() {
        STATUS_PROGRESS = getString(R.string.processing);
        STATUS_DONE = getString(R.string.done);
        STATUS_NOT_FOUND = getString(R.string.no_data_found);
        // startSync runs even when this check fails, with the credential fields left empty.
        if (checkInternetLocation()) {
            ProfileDB profileDB = new ProfileDB(mActivity);
            List<Profile> profileList = profileDB.getAllProfileLst();
            if (!profileList.isEmpty()) {
                // Only the first profile row is used. Staff code is lowercased before it is sent
                // as the username.
                username = profileList.get(0).getStaffCode().toLowerCase();
                token = profileList.get(0).getToken();
                userProvince = profileList.get(0).getProvince();
                userDistrict = profileList.get(0).getDistrict();
            }
        }
        startSync();
    }

    /**
     * Resets the chain: index 0, and a fresh adapter so that rows from a previous attempt are
     * dropped. The retry dialog also calls this.
     */
    public void startSync() {
        indexSync = 0;
        mAdapter = new SyncAgentDataAdapter(mActivity);
        listView_sync_sale_point.setAdapter(mAdapter);

        ProvinceDB provinceDB = new ProvinceDB(mActivity);

        final List<Province> provinceList = provinceDB.getAllProvince();
        // An empty province table triggers getProvince, whose task stores the provinces and calls
        // startSync again.
        if (provinceList.size() > 0) {
            textView_title.setText(getString(R.string.agent_management_title));
            btn_done.setText(STATUS_PROGRESS);
            // Role 1 syncs all stored provinces. Any other role syncs only the profile's province,
            // and only if its code maps to a stored name.
            if (checkUserRole() == 1) {
                lstProvince = new ArrayList<>();
                lstProvince.addAll(provinceList);

            } else {
                lstProvince = new ArrayList<>();
                Province p = new Province();
                String provinceName = provinceDB.getProvinceByProvinceCode(userProvince);

                // With no name found, lstProvince stays empty, and getAgentByProvince(0) goes
                // straight to the done branch.
                if (!provinceName.equals("")) {
                    p.setProvince_name(provinceName);
                    p.setProvince_code(userProvince);
                    lstProvince.add(p);
                }
            }
            getAgentByProvince(indexSync);
        } else {
            if (internet_Detection()) {
                getProvince();
            }
        }
    }

    /**
     * Does one step of the chain. If index is past the end, it marks the run successful; otherwise
     * it adds a processing row and starts the request for that province. Negative indexes are
     * ignored.
     */
    public synchronized void getAgentByProvince(int index) {
        if (index < 0) return;
        try {
            // Runs once per sync run, so agent lists cached by an earlier run are removed before
            // new ones are saved.
            if (index == 0) {
                // clear cached agent lists, keeping only the sync status keys
                Map<String, ?> sharedMap = AgentSharedPreferenceUtil.getAll(mActivity);
                if (sharedMap != null) {
                    Set<? extends Map.Entry<String, ?>> entrySet = sharedMap.entrySet();
                    for (Map.Entry<String, ?> entry : entrySet) {
                        String key = entry.getKey();
                        if (!key.equals("KEY_LAST_SYNC_STATUS")
                                && !key.equals("KEY_LAST_SYNC_DAY")
                                && !key.equals("KEY_CHANGE_ON_ACCOUNT"))
                            AgentSharedPreferenceUtil.remove(mActivity, key);
                    }
                }
            }
            // Each result handler calls this again with indexSync + 1, so only one province
            // request is in flight at a time.
            if (index < lstProvince.size()) {
                String provinceCode = lstProvince.get(indexSync).getProvince_code();
                SyncDataBean item = new SyncDataBean();
                item.setTitle(lstProvince.get(indexSync).getProvince_name());
                item.setStatus(STATUS_PROGRESS);
                item.setImageCode(R.drawable.progressing_icon);
                item.setTotal("0");
                mAdapter.addItem(item);
                // The task captures the credentials at this point, and the result handler later
                // saves the list under this province code.
                GetAgentByProvinceAsyncTask getAgentTask = new GetAgentByProvinceAsyncTask(token, username, provinceCode, userDistrict);
                getAgentTask.execute();
            } else {
                // Reached after every province has been handled, including ones marked not found,
                // and this is the only place the success flags are set.
                btn_done.setText(STATUS_DONE);
                AgentSharedPreferenceUtil.setStringPreference(mActivity, "KEY_LAST_SYNC_STATUS", "sync_success");
                AgentSharedPreferenceUtil.setStringPreference(mActivity, "KEY_CHANGE_ON_ACCOUNT", "sync_success");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the province table from the gateway using the first profile's credentials. The dialog
     * cannot be cancelled and is dismissed in the task's onPostExecute.
     */
    public void getProvince() {
        progressDialogText = getString(R.string.getting_data_progress_title);
        progressDialog = ProgressDialog.show(mActivity, "", progressDialogText);
        progressDialog.setCancelable(false);
        ProfileDB profileDB = new ProfileDB(mActivity);
        if (!profileDB.getAllProfileLst().isEmpty()) {
            String username = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
            String token = profileDB.getAllProfileLst().get(0).getToken();
            GetProvinceAsyncTask getProvinceTask = new GetProvinceAsyncTask();
            getProvinceTask.execute(username, token);
        }
    }

    /**
     * Fetches the branch list in the background. On the UI thread it then replaces the local
     * province table and restarts startSync.
     */
    private class GetProvinceAsyncTask extends AsyncTask<String, Byte, Integer> {

        RequestGatewayStationManagementWS reqStation = new RequestGatewayStationManagementWS(mActivity);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Keeps the screen on while this window is shown, so the screen does not turn off
            // during the download.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            // Stays -1 when the call throws, which onPostExecute treats as a failed request.
            int error = -1;
            try {
                reqStation.addParam("username", arg0[0]);
                reqStation.addParam("token", arg0[1]);
                error = reqStation.sendRequestWSLog(mActivity, "http://203.0.113.67:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListOfBranch",
                        "SynchronizationAgentData", arg0[1], "GetProvinceAsyncTask");
            } catch (Exception e) {
            }
            return error;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                // A positive result means a response arrived. Its "area" elements are then parsed
                // into Area objects, giving each province's name and code.
                if (result > 0) {
                    ArrayList responseArray = reqStation.parseXMLToListObject("area", Area.class);
                    if (responseArray.size() > 0) {
                        progressDialog.dismiss();
                        ProvinceDB provinceDB = new ProvinceDB(mActivity);
                        // The old table is cleared only after a non-empty list arrives, so an
                        // empty reply keeps the previous provinces.
                        provinceDB.deleteAllProvince();
                        Province item = new Province();
                        for (int i = 0; i < responseArray.size(); i++) {
                            item.setProvince_name(((Area) responseArray.get(i)).getName());
                            item.setProvince_code(((Area) responseArray.get(i)).getProvince());
                            provinceDB.addStation(item);
                        }
                        SharedData getInstance = SharedData.getInstance();
                        getInstance.getProvince = true;
                        startSync();
                    } else {
                        progressDialog.dismiss();
                        showMessage(getString(R.string.system_busy));
                    }
                } else {
                    // The progress dialog is dismissed when present, the run is recorded as
                    // FAILED, and the user chooses between retrying and leaving.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    AgentSharedPreferenceUtil.setStringPreference(mActivity, "KEY_LAST_SYNC_STATUS", "FAILED");
                    showConfirmErrorSyncDialog();
                }
            } catch (Exception e) {
                Log.e("error: ", e.toString());
            }
        }
    }

    /**
     * Returns the first profile's shop type as an int, or 0 when no profile is stored.
     * Integer.parseInt throws NumberFormatException for non-numeric text.
     */
    private int checkUserRole() {
        int userRole = 0;
        ProfileDB profileDB = new ProfileDB(getApplicationContext());
        if (!profileDB.getAllProfileLst().isEmpty()) {
            userRole = Integer.parseInt(profileDB.getAllProfileLst().get(0).getShopType());
        }
        return userRole;
    }

    /**
     * Parses one province's agent XML, updates its row, saves the list and moves on to the next
     * province. Failed or empty responses mark the row not found with 0 agents and also advance,
     * so one bad province does not stop the run.
     */
    private void handlerResultGetAgentByProvince(String param, boolean isSuccess, String result) {
        if (!isSuccess) {
            mAdapter.updateItemStatus(indexSync, STATUS_NOT_FOUND, "0");
            indexSync++;
            getAgentByProvince(indexSync);
            return;
        }
        DebugLog.d("getAgentByProvince", result);
        try {
            // Any exception below, such as a number field that does not parse, is caught and sent
            // back through the failure branch of this method.
            if (result != null && result.length() > 0) {

                XmlPullParserFactory factory = null;
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput(new StringReader(result));
                int eventType = xpp
                        .getEventType();
                boolean loop = true;
                List<AgentLocationBo> agentLstResult = new ArrayList<>();
                AgentLocationBo agentItem = null;
                // Pull parsing builds one AgentLocationBo per listLocation element and stops at
                // the end of the return element or the document.
                while (eventType != XmlPullParser.END_DOCUMENT && loop) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG: {
                            String name = xpp.getName();

                            // A new listLocation start tag replaces the current item. Child tags
                            // seen before the first listLocation are ignored, since agentItem is
                            // still null.
                            if (name.equalsIgnoreCase("listLocation")) {
                                agentItem = new AgentLocationBo();
                            } else if (agentItem != null) {
                                // nextText reads the element's text and leaves the parser on its
                                // end tag, so the next call to next() continues after that field.
                                if (name.equalsIgnoreCase("agentCode")) {
                                    agentItem.setAgentCode(xpp.nextText());
                                } else if (name.equalsIgnoreCase("distict")) {
                                    agentItem.setDistict(xpp.nextText());
                                } else if (name.equalsIgnoreCase("id")) {
                                    agentItem.setId(Long.parseLong(xpp.nextText()));
                                } else if (name.equalsIgnoreCase("msisdn")) {
                                    agentItem.setMsisdn(xpp.nextText());
                                } else if (name.equalsIgnoreCase("name")) {
                                    agentItem.setName(xpp.nextText());
                                } else if (name.equalsIgnoreCase("numTransMonth")) {
                                    agentItem.setNumTransMonth(Integer.parseInt(xpp.nextText()));
                                } else if (name.equalsIgnoreCase("numTransToday")) {
                                    agentItem.setNumTransToday(Integer.parseInt(xpp.nextText()));
                                } else if (name.equalsIgnoreCase("province")) {
                                    agentItem.setProvince(xpp.nextText());
                                } else if (name.equalsIgnoreCase("staffCode")) {
                                    agentItem.setStaffCode(xpp.nextText());
                                } else if (name.equalsIgnoreCase("totalAmountTransMonth")) {
                                    agentItem.setTotalAmountTransMonth(Double.parseDouble(xpp.nextText()));
                                } else if (name.equalsIgnoreCase("totalAmountTransToday")) {
                                    agentItem.setTotalAmountTransToday(Double.parseDouble(xpp.nextText()));
                                } else if (name.equalsIgnoreCase("x")) {
                                    agentItem.setX(xpp.nextText());
                                } else if (name.equalsIgnoreCase("y")) {
                                    agentItem.setY(xpp.nextText());
                                }
                            }
                            break;
                        }
                        case XmlPullParser.END_TAG: {
                            String name = xpp.getName();
                            // An item is added only when its listLocation closes. Two listLocation
                            // elements in the reply give a row total of "2".
                            if (name.equalsIgnoreCase("listLocation") && agentItem != null) {
                                agentLstResult.add(agentItem);
                            } else if (name.equalsIgnoreCase("return")) {
                                loop = false;
                            }
                            break;
                        }
                        case XmlPullParser.TEXT:
                            break;
                    }
                    eventType = xpp.next();
                }//while
                // Row position indexSync matches the province whose response this is, because
                // requests run one after another.
                mAdapter.updateItemStatus(indexSync, STATUS_DONE, String.valueOf(agentLstResult.size()));

                // Saved under the province code, so each province gets its own key, and index 0 of
                // the next run clears these keys again.
                AgentSharedPreferenceUtil.saveListAgentByProvince(mActivity, param, agentLstResult);
                indexSync++;
                getAgentByProvince(indexSync);
            } else {
                //co loi khong ro nguyen nhan
                handlerResultGetAgentByProvince(param, false, null);
            }

        } catch (Exception e) {
            //co loi khong ro nguyen nhan
            handlerResultGetAgentByProvince(param, false, null);
        }
    }

    /**
     * Sends one getAgentByProvince request for a province and routes the reply. Error codes go to
     * the result handler, a bad token goes to re-authentication, and a transport failure opens the
     * retry dialog.
     */
    private class GetAgentByProvinceAsyncTask extends AsyncTask<String, Byte, Integer> {

        private RequestGatewayStationManagementWS reqStation = new RequestGatewayStationManagementWS(mActivity);

        private String token;
        private String user_name;
        private String province;
        private String district;
        /**
         * Role value sent as the level parameter, read once when the task is created.
         */
        private int level;

        public GetAgentByProvinceAsyncTask(String token, String user_name, String province, String district) {
            super();
            this.token = token;
            this.user_name = user_name;
            this.province = province;
            this.district = district;
            this.level = checkUserRole();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        protected Integer doInBackground(String... param) {
            int error = -1;
            try {
                reqStation.addParam("token", token);
                reqStation.addParam("username", user_name);
                reqStation.addParam("level", String.valueOf(level));
                reqStation.addParam("province", province);

                // Text form of the parameters, passed to the logging request call together with
                // the request.
                String param_get = "token:";
                param_get += token + ",username:";
                param_get += user_name + ",province: ";
                param_get += province;

                // Role 3 also sends the district, which narrows the query to the user's district.
                if (checkUserRole() == 3 ) {
                    reqStation.addParam("district", district);
                    param_get += ",district: ";
                    param_get += district;
                }
                error = reqStation.sendRequestWSLog1(getApplicationContext(), "http://203.0.113.67:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getAgentByProvince", "SynchronizationAgentData", token, "GetAgentByProvinceAsyncTask", param_get);
            } catch (Exception ex) {
            }
            return error;
        }

        @Override
        protected void onPostExecute(Integer response) {
            super.onPostExecute(response);
            try {
                // The reply counts as successful only when both the gateway code and the service
                // code are "0". The agent XML is then read from the "original" tag.
                if (response > 0) {
                    String errorCodeGW = reqStation.getErrorCodeGW();
                    String errorCode = reqStation.getErrorCode();
                    String msgCode = reqStation.getMessageCode();
                    if (errorCodeGW.equals("0") && errorCode.equals("0")) {
                        String mFile = reqStation.getTagVal("original");
                        handlerResultGetAgentByProvince(province, true, mFile);
                    } else {
                        // An invalid token ends the chain here and leaves this screen through
                        // checkTimeout, without the not-found path.
                        if (msgCode.equals("err.invalid.token")) {
                            checkTimeout();
                        } else {
                            handlerResultGetAgentByProvince(province, false, null);
                        }
                    }

                } else {
                    // No response stops the whole run, unlike per-province errors. The status is
                    // set to FAILED and the account-change flag is cleared.
                    AgentSharedPreferenceUtil.setStringPreference(mActivity, "KEY_LAST_SYNC_STATUS", "FAILED");
                    AgentSharedPreferenceUtil.setStringPreference(mActivity, "KEY_CHANGE_ON_ACCOUNT", "");
                    showConfirmErrorSyncDialog();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                AgentSharedPreferenceUtil.setStringPreference(mActivity, "KEY_LAST_SYNC_STATUS", "FAILED");
                AgentSharedPreferenceUtil.setStringPreference(mActivity, "KEY_CHANGE_ON_ACCOUNT", "");
                showConfirmErrorSyncDialog();
            }
        }
    }

    /**
     * Modal retry prompt: "no" leaves for MainActivity, and "again" restarts the whole run from
     * the first province.
     */
    private void showConfirmErrorSyncDialog() {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_error_sync);

        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        Button btn_again = (Button) dialog.findViewById(R.id.btn_again);
        btn_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a detected connection the click does nothing and the dialog stays open.
                if (internet_Detection()) {
                    startSync();
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Sends the user to re-authenticate after a token error. A stored PIN, once decrypted, leads
     * to the Pin screen; otherwise the Login screen opens. Either way this activity finishes.
     */
    private void checkTimeout() {
        try {
            AccountDB accountDB = new AccountDB(mActivity);
            String password = accountDB.getPin();
            // The stored PIN is decrypted only when non-empty, so an empty value goes straight to
            // Login.
            if (!password.equals("")) {
                //decrypt password
                password = PassTranformer.decrypt(password);
            }
            if (!password.equals("")) {
                Intent gotoSetupPin = new Intent(mActivity, Pin.class);
                startActivity(gotoSetupPin);
                finish();
            } else {
                Intent gotoSetupPin = new Intent(mActivity, Login.class);
                startActivity(gotoSetupPin);
                finish();
            }
        } catch (Exception ex) {
            Log.e("MainActivity", ex.toString());
        }
    }

    /**
     * Short toast, used when the province list reply contains no areas.
     */
    private void showMessage(String message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }
}
