/*
 * Shows one staff member's details with their assigned tasks and visits, fetched from a remote web
 * service. onCreate reads the member's name, code, id and last-active time from the launching
 * intent, and only when the GPS and internet checks pass does getMemberDetail start CallWSAsynTask
 * with credentials from the first saved profile. The task's onPostExecute fills the counters,
 * stores the task and visit lists in fields and makes the two detail links visible. onClick then
 * opens showTargetDetail or showActionDetail, which build full-window dialogs from those stored
 * lists. An invalid-token reply goes through checkTimeout to the PIN or login screen.
 */
package com.alnerix.mStation.subActivities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.bean.ActionListBean;
import com.alnerix.mStation.bean.TaskListBean;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.customAdapter.ActionListAdapter;
import com.alnerix.mStation.customAdapter.ActionListHeaderListAdapter;
import com.alnerix.mStation.customAdapter.TaskListAdapter;
import com.alnerix.mStation.customAdapter.TaskListHeaderListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.utility.GetDateTime;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.GetDetailOfStaffAreaResponse;
import com.alnerix.mStation.ws.Task;
import com.alnerix.mStation.ws.Visit;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MemberDetail extends Activity implements View.OnClickListener {

    /**
     * Holds the last result of the connectivity probe; internet_Detection writes it, and so does a
     * failed request, which uses it to pick its error message.
     */
    Boolean isInternetPresent = false;
    ConnectionDetector cd;

    private TextView textView_name;
    private TextView textView_staffCode;
    private TextView textView_staffId;
    private TextView textView_lastActive;
    private LinearLayout linear_taskList;
    private LinearLayout linear_actionList;

    private TextView textView_actionNo;
    private TextView textView_add_task;
    private TextView textView_total_target;
    private TextView textView_total_new_target;
    private TextView textView_total_progressing_target;
    private TextView textView_total_completed_target;

    private TextView textView_view_target_detail;
    private TextView textView_view_action_detail;

    /**
     * CallWSAsynTask.onPreExecute reads this as the progress dialog text, so it must be set before
     * execute is called.
     */
    private String progressTitle = "";
    private ProgressDialog progressDialog;

    /**
     * Copied from the launching intent; these stay empty unless all four extras are present, which
     * is what the refresh item checks before reloading.
     */
    private String name = "";
    private String staffCode = "";
    private String staffId = "";
    private String lastActive = "";

    /**
     * Set only after a successful load whose first entry is populated; until then they are null,
     * and onClick guards against that before opening a detail dialog.
     */
    private List<Task> tempLstTask;
    private List<Visit> tempLstAction;

    public static Activity act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_detail);

        cd = new ConnectionDetector(getApplicationContext());

        //Custom Action Bar
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.sub_icon);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23,146,134)));
        getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.member_detail_title) + "</font>"));

        textView_name = (TextView)findViewById(R.id.textView_name);
        textView_staffCode = (TextView) findViewById(R.id.textView_staffCode);
        textView_staffId = (TextView) findViewById(R.id.textView_staffId);
        textView_lastActive = (TextView) findViewById(R.id.textView_lastActive);

        linear_taskList = (LinearLayout)findViewById(R.id.linear_taskList);
        linear_actionList = (LinearLayout)findViewById(R.id.linear_actionList);

        textView_actionNo = (TextView) findViewById(R.id.textView_actionNo);
        textView_add_task = (TextView) findViewById(R.id.textView_add_task);
        // Hands the displayed name and staff id to AssignTask; these views hold the intent values
        // only when all four extras were present.
        textView_add_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getApplicationContext(), AssignTask.class);
                intent.putExtra("staffName", textView_name.getText().toString());
                intent.putExtra("memberId", textView_staffId.getText().toString());
                startActivity(intent);
            }
        });
        textView_total_target = (TextView)findViewById(R.id.textView_total_target);
        textView_total_new_target = (TextView)findViewById(R.id.textView_total_new_target);
        textView_total_progressing_target = (TextView)findViewById(R.id.textView_total_progressing_target);
        textView_total_completed_target = (TextView)findViewById(R.id.textView_total_completed_target);

        textView_view_target_detail = (TextView)findViewById(R.id.textView_view_target_detail);
        textView_view_target_detail.setOnClickListener(this);

        textView_view_action_detail = (TextView)findViewById(R.id.textView_view_action_detail);
        textView_view_action_detail.setOnClickListener(this);

        Intent intent = getIntent();
        // All four extras must be non-null or nothing is shown or fetched. The location and
        // internet checks run first, and if either fails no request is sent; only the refresh item
        // or a new onCreate tries again.
        if(intent.getStringExtra("name") != null && intent.getStringExtra("staffCode") != null && intent.getStringExtra("staffId") != null && intent.getStringExtra("lastActive") != null){
            name = intent.getStringExtra("name");
            staffCode = intent.getStringExtra("staffCode");
            staffId = intent.getStringExtra("staffId");
            lastActive = intent.getStringExtra("lastActive");

            textView_name.setText(name);
            textView_staffCode.setText(staffCode);
            textView_staffId.setText(staffId);
            textView_lastActive.setText(lastActive);

            if(checkInternetLocation()){
                getMemberDetail(staffCode, staffId);
            }
        }else{
            showMessage("Get intent is null");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.member_detail_action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than refresh goes back
        int id = item.getItemId();
        // Every item except refresh, including the action bar's up arrow, acts as back.
        if (id != R.id.refresh){
            onBackPressed();
        }

        if(id == R.id.refresh){
            // Refresh reloads only when both checks pass and the intent supplied a staff code and
            // id.
            if(checkInternetLocation() && !staffCode.equals("") && !staffId.equals(""))
                getMemberDetail(staffCode, staffId);
        }
        return super.onOptionsItemSelected(item);
    }

    public void showMessage(String msg){
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses the first stored profile's staff code, lower-cased, as the username, along with its
     * token; with no profile nothing is sent and no message is shown. doInBackground reads the
     * arguments by position, and "1" selects the only supported request.
     */
    public void getMemberDetail(String staffCode, String staffId){
        ProfileDB profileDB = new ProfileDB(getApplicationContext());
        if (!profileDB.getAllProfileLst().isEmpty()) {
            String username = profileDB.getAllProfileLst().get(0).getStaffCode().toLowerCase();
            String token = profileDB.getAllProfileLst().get(0).getToken();
            progressTitle = getResources().getString(R.string.getting_data_progress_title);
            new CallWSAsynTask().execute("1", username, token, staffCode, staffId);
        }
    }

    /**
     * Called when the server rejects the token. The stored PIN is decrypted only when non-empty. A
     * non-empty result opens the PIN screen, otherwise the login screen opens, and this activity
     * finishes either way. Any exception, for instance from decryption, is only logged and leaves
     * the user on this screen.
     */
    public void checkTimeout() {

        try {
            String passwordEncrypted = (new AccountDB(getApplicationContext())).getPin();
            String password = passwordEncrypted;
            if (!password.equals("")) {
                password = PassTranformer.decrypt(password);
            }

            if (!password.equals("")) {
                // A PIN is saved: ask for it
                Intent i = new Intent(this, Pin.class);
                this.startActivity(i);
                this.finish();
            } else {
                // No PIN saved: log in again
                Intent i = new Intent(this, Login.class);
                this.startActivity(i);
                this.finish();
            }

        } catch (Exception ex) {
            Log.e("com.alnerix.viettelcss.activities.MainActivity", ex.toString());
        }
    }

    /**
     * The && short-circuits, so the internet check and its prompt run only once GPS is enabled,
     * and at most one prompt appears at a time.
     */
    public boolean checkInternetLocation(){
        boolean checkInternet;
        checkInternet = location_Detection() && internet_Detection();
        return checkInternet;
    }

    /**
     * Returns true only when the GPS provider is enabled; an exception during the lookup counts as
     * disabled. Otherwise it shows a non-cancelable prompt and returns false at once, without
     * waiting for the user.
     */
    public boolean location_Detection() {
        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean enabled = false;
        try {
            enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!enabled) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(1);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            Window window = dialog.getWindow();
            window.setLayout(-2, -2);

            Button btnSetup = (Button) dialog.findViewById(R.id.btn_setup);
            // Setup opens the system location settings. Nothing rechecks when the user comes back,
            // so data loads only after a refresh.
            btnSetup.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    startActivity(intent);
                }
            });

            Button btnSkip = (Button) dialog.findViewById(R.id.btn_skip);
            // Skip runs the check again, so the prompt reappears while GPS stays off; the result
            // is not used to resume loading.
            btnSkip.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    location_Detection();
                }
            });
            dialog.show();
            return false;
        }
        return true;
    }

    /**
     * Returns true only when connected. When offline, it shows a non-cancelable prompt and returns
     * false; if building the prompt throws, the error is logged and it still returns false.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            }
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(1);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.internet_detect_dailog);
            Window window = dialog.getWindow();
            window.setLayout(-2, -2);

            Button btnSetup = (Button) dialog.findViewById(R.id.btn_setup);
            // Retry dismisses the prompt and checks again, so the prompt comes back only while
            // still offline.
            btnSetup.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    internet_Detection();
                }
            });

            Button btnSkip = (Button) dialog.findViewById(R.id.btn_skip);
            // Skip closes this activity and the activities beneath it in the task that share its
            // affinity.
            btnSkip.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finishAffinity();
                }
            });
            dialog.show();
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
        return false;
    }

    /**
     * Runs the gateway call off the main thread. The Integer result chooses the branch in
     * onPostExecute: above zero means a reply came back, while zero or below means the request did
     * not go through.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

        @Override
        protected Integer doInBackground(String... params) {
            // Any function code other than 1 is negated, so 2 becomes -2 and lands in the failure
            // branch with a connection-or-denied message.
            int function = Integer.parseInt(params[0]);
            if (function != 1) {
                return function * -1;
            }
            try {
                req.addParam("username", params[1]);
                req.addParam("token", params[2]);
                req.addParam("staffCode", params[3]);
                req.addParam("staffId", params[4]);
                // Each parameter maps one-to-one onto an argument passed by getMemberDetail, and
                // the token is passed once more to the logging call. Any exception here falls
                // through to return 0.
                return 1 * req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getDetailOfStaffArea", "MemberDetail", params[2], "getMemberDetail");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(MemberDetail.this, "", progressTitle);
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Integer numCheck) {
            super.onPostExecute(numCheck);
            // For a positive result, reads the gateway error, error code and message code stored
            // by the request. The message code is turned into user text, which is shown when a
            // reply has no data or carries an error other than an invalid token.
            if (numCheck > 0) {
                String errorGW = req.getErrorCodeGW();
                String errorCode = req.getErrorCode();
                String messageCode = req.getMessageCode();
                GetServiceString serviceString = new GetServiceString();
                String message = serviceString.getMessage(getApplicationContext(), messageCode);

                if (numCheck == 1) {
                    // Success requires both the gateway error and the service error to be "0".
                    if (errorGW.equals("0") && errorCode.equals("0")) {
                        ArrayList<GetDetailOfStaffAreaResponse> returnObj = req.parseXMLToListObject("return", GetDetailOfStaffAreaResponse.class);
                        if (!returnObj.isEmpty()) {
                            List<Task> lstTask = returnObj.get(0).getTask();
                            // Only the first task is checked for a created date; if it has none,
                            // the counters keep their layout values and the task link is not
                            // shown.
                            if (!lstTask.isEmpty() && lstTask.get(0).getCreatedDate() != null) {
                                textView_view_target_detail.setVisibility(View.VISIBLE);
                                // Kept for the detail dialog opened from the link that was just
                                // made visible.
                                tempLstTask = new ArrayList<Task>();
                                tempLstTask = lstTask;

                                try{
                                    int newTarget = 0;
                                    int progressingTarget = 0;
                                    int completedTarget = 0;
                                    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                                    // Today's date is formatted and parsed back through dd/MM/yyyy
                                    // so it has no time of day and compares equal to an end date
                                    // of today.
                                    Date dateNow = df.parse(GetDateTime.getDateOnlyFormat());
                                    for (int i = 0; i < tempLstTask.size(); i++) {
                                        long actual = tempLstTask.get(i).getProgress();
                                        // An unparsable end date throws, the empty catch swallows
                                        // it, and no counter is updated, because the text is set
                                        // only after the loop.
                                        Date time = df.parse(tempLstTask.get(i).getEndDate());

                                        // Because | binds tighter than &&, this reads as "no
                                        // progress and an end date of today or later". The buckets
                                        // are disjoint but not exhaustive: a task with progress 3
                                        // ending today falls in none, and any task past its end
                                        // date counts as completed whatever its progress. So the
                                        // three counts need not add up to the total.
                                        if ((actual == 0) && dateNow.before(time) | time.equals(dateNow)) {
                                            newTarget++;       //Nhiem vu chua toi deadline
                                        }
                                        if ((actual > 0) && dateNow.before(time)) {
                                            progressingTarget++;            //Nhiem vu dang thuc hien
                                        }
                                        if (dateNow.after(time)) {
                                            completedTarget++;          //Nhiem vu da hoan thanh
                                        }
                                    }

                                    textView_total_target.setText(tempLstTask.size() + "");
                                    textView_total_new_target.setText(newTarget + "");
                                    textView_total_progressing_target.setText(progressingTarget + "");
                                    textView_total_completed_target.setText(completedTarget + "");
                                }catch(Exception e){}
                            }

                            List<Visit> lstVisit = returnObj.get(0).getVisit();
                            // As with tasks, only the first visit's getPosName decides whether the
                            // whole list is kept and shown; the count shown is the list size.
                            if (!lstVisit.isEmpty() && lstVisit.get(0).getPosName() != null) {
                                textView_view_action_detail.setVisibility(View.VISIBLE);
                                textView_actionNo.setText(lstVisit.size() + "");

                                tempLstAction = new ArrayList<Visit>();
                                tempLstAction = lstVisit;
                            }
                        } else {
                            // An empty parse result means the reply had no return element, so the
                            // server's message is shown instead.
                            showMessage(message);
                        }
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                        // An invalid token sends the user to re-authenticate instead of showing
                        // the message.
                        if (messageCode.equals("err.invalid.token")) {
                            checkTimeout();
                        } else {
                            showMessage(message);
                        }
                    }
                }
            } else {
                progressDialog.dismiss();
                // Connectivity is probed again so the dialog can tell a lost connection apart from
                // a server refusal.
                isInternetPresent = cd.isConnectingToInternet();
                String msg = !isInternetPresent ? getResources().getString(R.string.internet_connection_failed) : getResources().getString(R.string.request_denied_from_server);
                new MessageDailog(MemberDetail.this, msg).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        //For display list view detail
        switch (v.getId()) {
            case R.id.textView_view_target_detail:
                // The lists are null until a successful load and may be empty after one, so either
                // link does nothing until there is data to show.
                if(tempLstTask != null && !tempLstTask.isEmpty()){
                    showTargetDetail();
                }
                break;
            case R.id.textView_view_action_detail:
                if(tempLstAction != null && !tempLstAction.isEmpty()){
                    showActionDetail();
                }
                break;
        }
    }

    /**
     * Builds a full-window dialog from tempLstTask. A separate one-row ListView holds the column
     * titles, using the same bean type as the data rows, and the data rows are numbered from 1.
     */
    public void showTargetDetail(){
        final Dialog dialog = new Dialog(MemberDetail.this);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.target_detail);
        Window window = dialog.getWindow();
        window.setLayout(-1, -1);

        ListView lv_tasklist_header = (ListView)dialog.findViewById(R.id.listView_taskListHeader);
        List<TaskListBean> tmpTaskListHeader = new ArrayList<TaskListBean>();
        TaskListBean taskBeanHeader = new TaskListBean();
        taskBeanHeader.setStt(getString(R.string.stt));
        taskBeanHeader.setProduct(getString(R.string.product));
        taskBeanHeader.setTarget(getString(R.string.target));
        taskBeanHeader.setActual(getString(R.string.actual));
        tmpTaskListHeader.add(taskBeanHeader);
        lv_tasklist_header.setAdapter(new TaskListHeaderListAdapter(getApplicationContext(),R.layout.task_list_header_list_adapter,tmpTaskListHeader));

        ListView lv_tasklist = (ListView)dialog.findViewById(R.id.listView_taskList);
        List<TaskListBean> tempTaskList = new ArrayList<TaskListBean>();
        try {
            for (int i = 0; i < tempLstTask.size(); i++) {
                TaskListBean taskBean = new TaskListBean();
                taskBean.setStt("" + (i + 1));
                taskBean.setProduct(tempLstTask.get(i).getModelName());
                taskBean.setTarget(tempLstTask.get(i).getTarget() + "");
                taskBean.setActual(tempLstTask.get(i).getProgress() + "");

                long lTarget = tempLstTask.get(i).getTarget();
                long lActual = tempLstTask.get(i).getProgress();
                // The division happens in long arithmetic before the cast, so progress 7 of target
                // 9 gives 77.0, not 77.78. A zero target throws ArithmeticException, which the
                // empty catch swallows, and the list gets no adapter, so the dialog opens with
                // headers only.
                float fPercentage = (float) (lActual * 100 / lTarget);
                taskBean.setPercentage(fPercentage + "");
                taskBean.setDeadline(tempLstTask.get(i).getEndDate());
                tempTaskList.add(taskBean);
            }
            lv_tasklist.setAdapter(new TaskListAdapter(getApplicationContext(),R.layout.task_list_adapter, tempTaskList));
        }catch(Exception ex){}

        LinearLayout done = (LinearLayout) dialog.findViewById(R.id.linear_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Follows the same pattern as showTargetDetail, but for visits. Each row also keeps the
     * arrival time and the coordinates, with getX parsed as latitude and getY as longitude. A null
     * or non-numeric coordinate throws out of this method before the dialog is shown.
     */
    public void showActionDetail(){
        final Dialog dialog = new Dialog(MemberDetail.this);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.action_detail);
        Window window = dialog.getWindow();
        window.setLayout(-1, -1);

        ListView lv_actionlist_header = (ListView) dialog.findViewById(R.id.listView_actionListHeader);
        List<ActionListBean> tmpActionListHeader = new ArrayList<ActionListBean>();
        ActionListBean actionBeanHeader = new ActionListBean();
        actionBeanHeader.setStt(getString(R.string.stt));
        actionBeanHeader.setSalePoint(getString(R.string.sale_point));
        actionBeanHeader.setDescription(getString(R.string.description));
        tmpActionListHeader.add(actionBeanHeader);
        lv_actionlist_header.setAdapter(new ActionListHeaderListAdapter(getApplicationContext(),R.layout.action_list_header_list_adapter,tmpActionListHeader));

        ListView lv_actionlist = (ListView) dialog.findViewById(R.id.listView_actionList);
        List<ActionListBean> tempActionList = new ArrayList<ActionListBean>();
        for (int i = 0; i < tempLstAction.size(); i++) {
            ActionListBean actionBean = new ActionListBean();
            actionBean.setStt("" + (i + 1));
            actionBean.setSalePoint(tempLstAction.get(i).getPosName());
            actionBean.setDescription(tempLstAction.get(i).getContent());
            actionBean.setDateTime(tempLstAction.get(i).getArrivalTime());
            actionBean.setLat(Double.parseDouble(tempLstAction.get(i).getX()));
            actionBean.setLng(Double.parseDouble(tempLstAction.get(i).getY()));

            tempActionList.add(actionBean);
        }
        lv_actionlist.setAdapter(new ActionListAdapter(getApplicationContext(),R.layout.action_list_adapter, tempActionList));

        //Init actionInTodayList for ActionListMaps
        SharedData.getInstance().tempActionInTodayList = tempActionList;

        TextView viewOnMaps = (TextView) dialog.findViewById(R.id.textView_viewOnMaps);
        viewOnMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent mapIntent = new Intent(getApplicationContext(), ActionListMaps.class);
                startActivity(mapIntent);
            }
        });
        // Done only closes the dialog; the stored lists stay, so the link can reopen it.
        LinearLayout done = (LinearLayout) dialog.findViewById(R.id.linear_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
