/*
 * Shows the logged-in staff member's recruitment contacts in a RecyclerView under a fixed header
 * row. onCreate reads the user, token and coordinates from the intent, shows the header at once,
 * and starts CallWSAsynTask, which sends them to the gateway off the main thread. On success the
 * returned contacts are appended after the header and the total is updated. An expired token leads
 * to the PIN or login screen, and other failures are shown as messages.
 */
package com.alnerix.mStation.agentManagement;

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
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;

/**
 * Lists the agent-recruitment contacts of the logged-in staff member (name, phone, date, status).
 */
public class RecruitAgentListActivity extends Activity {
    public static Activity act;
    ConnectionDetector cd;
    /**
     * Set only when a request fails, to choose between the no-connection and the server-refused
     * message.
     */
    Boolean isInternetPresent = false;
    private ProgressDialog progressDialog;
    private String progressTitle = "";
    /**
     * Each stays "" when the intent lacks that extra, and is then sent as an empty parameter.
     */
    private String _token = "", _username = "", _x = "", _y = "";
    private RecyclerView recycRecruitAgent;
    private TextView tvTotal;
    private ArrayList<RecruitAgent> listRecruit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recruit_agent_list);
        cd = new ConnectionDetector(getApplicationContext());

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.sub_icon);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));
        getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>Recruit new agent</font>"));

        Intent i = getIntent();
        if (i != null) {
            if (i.getStringExtra("user") != null) {
                _username = i.getStringExtra("user");
            }
            if (i.getStringExtra("token") != null) {
                _token = i.getStringExtra("token");
            }
            if (i.getStringExtra("x") != null) {
                _x = i.getStringExtra("x");
            }
            if (i.getStringExtra("y") != null) {
                _y = i.getStringExtra("y");
            }
        }

        tvTotal = (TextView) findViewById(R.id.tvTotal);
        recycRecruitAgent = (RecyclerView) findViewById(R.id.recycRecruitAgent);
        recycRecruitAgent.setLayoutManager(new LinearLayoutManager(this));

        // header row of the list
        listRecruit = new ArrayList<>();
        // The header is a RecruitAgent whose fields hold column labels; it stays at index 0,
        // results are appended after it, and its id is 0.
        RecruitAgent header = new RecruitAgent();
        header.setName("NAME");
        header.setPhone("PHONE");
        header.setCreateDate("DATE");
        header.setType("STATUS");
        listRecruit.add(header);
        recycRecruitAgent.setAdapter(new RecruitNewAgentAdapter(this, listRecruit));

        progressTitle = getResources().getString(R.string.loading);
        // The first argument "1" selects the list request; the thread-pool executor lets this task
        // run alongside other AsyncTasks instead of queuing behind them.
        new CallWSAsynTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1", _username, _token, _x, _y);
    }

    /**
     * Shows the tapped recruit.
     */
    public void onListItemClick(long id) {
        // The first recruit with the id wins; because the header's id is 0, id 0 finds the header
        // first.
        for (RecruitAgent recruit : listRecruit) {
            if (recruit.getId() == id) {
                new MessageDailog(this, recruit.getName() + "\n" + recruit.getPhone() + "\n" + recruit.getCreateDate()).show();
                break;
            }
        }
    }

    public void showMessage(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the home-up arrow included, acts as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    public void checkTimeout() {
        try {
            String PinCode;
            AccountDB accDB = new AccountDB(getApplicationContext());
            PinCode = accDB.getPin();
            // The stored PIN is encrypted; a non-empty decrypted PIN opens the PIN screen and an
            // empty one the login screen, and the activity finishes either way unless this throws.
            if (!PinCode.equals(""))
                PinCode = PassTranformer.decrypt(PinCode);
            if (!PinCode.equals("")) {
                Intent intent = new Intent(getApplicationContext(), Pin.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(getApplicationContext(), Login.class);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            Log.e("RecruitAgentList", e.toString());
        }
    }

    /**
     * <b>Description: </b><i>AsyncTask</i> is used to call to server.
     * The first parameter of <b>doInBackground()</b> selects the request: <i>1</i> calls getListRecuitAgent.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

        @Override
        protected Integer doInBackground(String... arg0) {
            // The first argument selects the request. For 1 the result is 1 times the send result,
            // so a positive value means a reply came back, and an exception gives 0. Any other
            // selector returns its negative, e.g. "2" gives -2, which onPostExecute treats as a
            // failure; a non-numeric selector throws before the try.
            int timeout = Integer.parseInt(arg0[0]);
            if (timeout == 1) {
                try {
                    req.addParam("username", arg0[1]);
                    req.addParam("token", arg0[2]);
                    req.addParam("x", arg0[3]);
                    req.addParam("y", arg0[4]);
                    // wscode not in the tree: named after its siblings getListReportStaffRecuitAgent / getAgentLocationPaper
                    timeout = timeout * req.sendRequestWSLog(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListRecuitAgent", "RecruitAgentListActivity", arg0[2], "getListRecuitAgent");
                } catch (Exception e) {
                    e.printStackTrace();
                    timeout = 0;
                }
            } else {
                timeout = -timeout;
            }
            return timeout;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog that cannot be cancelled blocks the screen until onPostExecute dismisses
            // it, which it does on every path.
            progressDialog = ProgressDialog.show(RecruitAgentListActivity.this, "", progressTitle);
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result > 0) {
                String errorWs = req.getErrorCodeGW();
                String wsCode = req.getErrorCode();
                String messageCode = req.getMessageCode();
                // Both the gateway and the service codes must be "0" for the list to be read from
                // the reply.
                if (errorWs.equals("0") && wsCode.equals("0")) {
                    ArrayList<RecruitAgent> listData = req.parseXMLToListObject("listRecuitAgent", RecruitAgent.class);
                    // addAll appends to the list the adapter already holds, so notifying the
                    // adapter is enough; e.g. five returned contacts make the size 6 and the total
                    // show " 5".
                    listRecruit.addAll(listData);
                    // the header row is not counted
                    tvTotal.setText(" " + (listRecruit.size() - 1));
                    recycRecruitAgent.getAdapter().notifyDataSetChanged();
                } else if (messageCode.equals("err.invalid.token")) {
                    checkTimeout();
                } else {
                    // Other message codes are turned into readable text by GetServiceString and
                    // shown as a toast.
                    showMessage(new GetServiceString().getMessage(getApplicationContext(), messageCode));
                }
            } else {
                // A result of 0 or less: the connection is checked again to tell a lost connection
                // from a refused request.
                isInternetPresent = cd.isConnectingToInternet();
                String content;
                if (!isInternetPresent) {
                    content = getResources().getString(R.string.internet_connection_failed);
                } else {
                    content = getResources().getString(R.string.request_denied_from_server);
                }
                new MessageDailog(RecruitAgentListActivity.this, content).show();
            }
        }
    }
}
