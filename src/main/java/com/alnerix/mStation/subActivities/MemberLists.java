/*
 * Shows a list of staff members fetched from a gateway web service, with a search button and two
 * radio buttons that choose between active and inactive staff. A search starts CallWSAsynTask with
 * a numeric flag, the staff code and token of the first stored profile, and a status value. The
 * task's result code sends onPostExecute to one of two branches, which turn the response into
 * MemberLocationBean rows, sort them and show them through loadList. Tapping a row opens
 * MemberDetail with that row's staff fields. An invalid-token reply sends the user to the PIN or
 * login screen through checkTimeout.
 */
package com.alnerix.mStation.subActivities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.bean.MemberLocationBean;
import com.alnerix.mStation.customAdapter.MemberListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.GetListOfStaffAreaResponse;
import com.alnerix.mStation.ws.Staff;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MemberLists extends Fragment implements View.OnClickListener{

    /**
     * Static and passed to the web-service request object when each CallWSAsynTask is created; it
     * is not assigned anywhere in this class.
     */
    public static Activity                  act;
    private ProgressDialog                  progressDialog;
    ConnectionDetector cd;
    /**
     * Overwritten by internet_Detection and by the failure branch of onPostExecute before it is
     * read, so its initial value never decides anything.
     */
    Boolean isInternetPresent = false;
    private List<MemberLocationBean>        lstActiveMemberLocation;
    private List<MemberLocationBean>        lstDeactiveMemberLocation;
    private ListView listView;
    private Button btn_search;
    private String progressTitle = "";
    private RadioButton radio_active, radio_deactive;
    /**
     * Points at whichever list was last given to loadList; row clicks compare it by reference with
     * lstActiveMemberLocation to know which list the tapped position belongs to.
     */
    private List<MemberLocationBean>        lstShownMemberLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first load runs only if both the GPS and internet checks pass; otherwise the list
        // stays empty until the user presses search.
        View rootView = inflater.inflate(R.layout.member_lists, container, false);
        cd = new ConnectionDetector(getActivity());
        //display control
        btn_search = (Button)rootView.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        radio_active = (RadioButton)rootView.findViewById(R.id.radio_active);
        radio_deactive = (RadioButton)rootView.findViewById(R.id.radio_deactive);
        listView = (ListView)rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String staffName = "";
                String staffCode = "";
                String staffId = "";
                String lastActive = "";

                // A reference comparison, not equals: after an error, loadList is given a new
                // empty list, so neither stored list matches and the else branch is taken, which
                // is harmless because an empty list has no rows to tap.
                if(lstShownMemberLocation == lstActiveMemberLocation){
                    staffName = lstActiveMemberLocation.get(position).getName();
                    staffCode = lstActiveMemberLocation.get(position).getStaffCode();
                    staffId = lstActiveMemberLocation.get(position).getStaffId();
                    lastActive = lstActiveMemberLocation.get(position).getLastActive();
                }
                else{
                    staffName = lstDeactiveMemberLocation.get(position).getName();
                    staffCode = lstDeactiveMemberLocation.get(position).getStaffCode();
                    staffId = lstDeactiveMemberLocation.get(position).getStaffId();
                    lastActive = lstDeactiveMemberLocation.get(position).getLastActive();
                }
                // Both the code and the id must be non-empty before MemberDetail is opened, and
                // staffId is built with String.valueOf, so a missing id arrives as the text "null"
                // rather than as an empty string.
                if(!staffCode.equals("") && !staffId.equals("")){
                    Intent i = new Intent(getActivity(), MemberDetail.class);
                    i.putExtra("name", staffName);
                    i.putExtra("staffCode", staffCode);
                    i.putExtra("staffId", staffId);
                    i.putExtra("lastActive", lastActive);
                    startActivity(i);
                }
                else{
                    showMessage("Staff code & Staff ID are null");
                }
            }
        });

        if(checkInternetLocation()){
            loadActiveList();
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_search:
                // The button stays disabled until loadList or onPostExecute enables it again, or
                // until a load method finds no stored profile; this blocks a second request while
                // one is running.
                btn_search.setEnabled(false);
                // The radio state is read only at press time, so switching radios without pressing
                // search leaves the current list on screen.
                if(radio_active.isChecked()){
                    loadActiveList();
                }
                else{
                    loadDeactiveList();
                }
                break;
            // The radio cases check one button and clear the other, so exactly one status is
            // selected after either runs.
            case R.id.radio_active:
                radio_active.setChecked(true);
                radio_deactive.setChecked(false);
                break;
            case R.id.radio_deactive:
                radio_deactive.setChecked(true);
                radio_active.setChecked(false);
                break;
        }
    }

    /**
     * Reads the first stored profile for credentials and starts the task with flag "1" and status
     * "1"; the parameter order is flag, username, token, status, which doInBackground reads by
     * index.
     */
    public void loadActiveList(){
        ProfileDB b = new ProfileDB(getActivity());
        if (!b.getAllProfileLst().isEmpty()) {
            String username     = b.getAllProfileLst().get(0).getStaffCode().toLowerCase();
            String token        = b.getAllProfileLst().get(0).getToken();
            // progressTitle must be set before execute because onPreExecute reads it to build the
            // progress dialog.
            progressTitle = getResources().getString(R.string.getting_data_progress_title);
            CallWSAsynTask cw = new CallWSAsynTask();
            cw.execute("1", username, token, "1");
        } else {
            btn_search.setEnabled(true);
        }
    }

    /**
     * Replaces the adapter with one over the given list, which also records that list as the shown
     * one; any exception is only logged, and in that case the button stays disabled.
     */
    public void loadList(List<MemberLocationBean> list) {
        try{
            lstShownMemberLocation = list;
            MemberListAdapter adapter = new MemberListAdapter(getActivity(), R.layout.member_list_adapter, list);
            listView.setAdapter(adapter);
            btn_search.setEnabled(true);
        }
        catch (Exception e){
            Log.e("error: ", e.toString());
        }
    }

    /**
     * Same as loadActiveList except for flag "2" and status "0", which send the result to the
     * inactive branch of onPostExecute.
     */
    public void loadDeactiveList(){
        ProfileDB b = new ProfileDB(getActivity());
        if (!b.getAllProfileLst().isEmpty()) {
            String username     = b.getAllProfileLst().get(0).getStaffCode().toLowerCase();
            String token        = b.getAllProfileLst().get(0).getToken();
            progressTitle = getResources().getString(R.string.getting_data_progress_title);
            CallWSAsynTask cw = new CallWSAsynTask();
            cw.execute("2", username, token, "0");
        } else {
            btn_search.setEnabled(true);
        }
    }

    /**********************************************************************************************/
    /**************************************** Check time out **************************************/
    /**********************************************************************************************/
    public void checkTimeout() {
        try {
            AccountDB b = new AccountDB(getActivity());
            String prefString = b.getPin();
            String decryptedDecryptedWord = prefString;
            // An empty stored PIN skips decryption and falls straight through to the Login branch.
            if(!prefString.equals("")){
                decryptedDecryptedWord = PassTranformer.decrypt(prefString);
            }
            if (!decryptedDecryptedWord.equals("")) {
                startActivity(new Intent(getActivity(), Pin.class));
                getActivity().finish();
            } else {
                startActivity(new Intent(getActivity(), Login.class));
                getActivity().finish();
            }
        } catch (Exception e) {
            Log.e("com.alnerix.viettelcss.activities.MainActivity", e.toString());
        }
    }

    /**********************************************************************************************/
    /**************************************** Call webservice *************************************/
    /**********************************************************************************************/
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        /**
         * Created with the task, so each search uses a fresh request object, and onPostExecute
         * reads error codes and parsed XML from the same object that sent the request.
         */
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;
            // A flag that is not an integer throws NumberFormatException here, outside the try, so
            // it is not caught.
            int flag = Integer.parseInt(params[0]);
            try {
                switch (flag) {
                    case 1:
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("status", params[3]);
                        // The flag multiplies the send result: if sendRequestWSLog returns 1, flag
                        // 1 yields 1 and flag 2 yields 2, while a return of 0 yields 0 for either
                        // flag and lands in the failure branch of onPostExecute.
                        result = 1 * req.sendRequestWSLog(getActivity(),
                                "http://203.0.113.67:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                                "getListOfStaffArea",
                                "MemberLists",
                                params[2],
                                "loadActiveList");
                        break;
                    case 2:
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("status", params[3]);
                        result = 2 * req.sendRequestWSLog(getActivity(),
                                "http://203.0.113.67:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                                "getListOfStaffArea",
                                "MemberLists",
                                params[2],
                                "loadDeactiveList");
                        break;
                    default:
                        // An unknown flag gives a negative result, for example 3 gives -3, which
                        // also falls into the failure branch.
                        result = -1 * flag;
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
            progressDialog = ProgressDialog.show(getActivity(), "", progressTitle);
            // The dialog cannot be dismissed by the user; every path of onPostExecute dismisses
            // it.
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Enabled before the branches run, so the button is usable again whatever the outcome.
            btn_search.setEnabled(true);

            // Any positive result means the request reached the server; the gateway code and the
            // service code must both equal "0" before the response is parsed.
            if (result > 0){
                String errorWsGW    = req.getErrorCodeGW();
                String errorWs      = req.getErrorCode();
                String msgErr       = req.getMessageCode();
                GetServiceString obj = new GetServiceString();
                String msg          = obj.getMessage(getActivity(), msgErr);

                switch (result) {
                    case 1:
                        if(errorWsGW.equals("0") && errorWs.equals("0")){
                            // Only the first parsed response object is used; its staff entries
                            // become beans, one per entry, in server order before sorting.
                            ArrayList lst = req.parseXMLToListObject("return", GetListOfStaffAreaResponse.class);
                            if(!lst.isEmpty()){
                                List<Staff> listHistory = ((GetListOfStaffAreaResponse) lst.get(0)).getStaff();
                                lstActiveMemberLocation = new ArrayList<>();
                                for(int i = 0; i < listHistory.size(); i++) {
                                    MemberLocationBean obj1 = new MemberLocationBean();
                                    // Names are trimmed and upper-cased, so the case-insensitive
                                    // sort below orders them the same way a plain sort of the
                                    // stored names would.
                                    obj1.setName(listHistory.get(i).getName().trim().toUpperCase());
                                    // Null or empty coordinates are set to 0; a non-empty value is
                                    // parsed only if isNumeric accepts it, and otherwise
                                    // setLatitude is not called.
                                    if(listHistory.get(i).getX() != null && !listHistory.get(i).getX().equals("")){
                                        if(isNumeric(listHistory.get(i).getX()))
                                            obj1.setLatitude(Double.parseDouble(listHistory.get(i).getX()));
                                    }
                                    else{
                                        obj1.setLatitude(0);
                                    }
                                    if(listHistory.get(i).getY() != null && !listHistory.get(i).getY().equals("")){
                                        if(isNumeric(listHistory.get(i).getY()))
                                            obj1.setLongitude(Double.parseDouble(listHistory.get(i).getY()));
                                    }
                                    else{
                                        obj1.setLongitude(0);
                                    }
                                    obj1.setStaffCode(listHistory.get(i).getStaffCode());
                                    obj1.setStaffId(String.valueOf(listHistory.get(i).getStaffId()));
                                    // The icon is fixed by branch rather than by the staff entry's
                                    // own active value, so every row in this list shows the active
                                    // icon.
                                    obj1.setStatus(listHistory.get(i).getActive());
                                    obj1.setImageCode(R.drawable.active_icon);

                                    // A null last-active time is shown as "N/A" so the detail
                                    // screen always receives some text.
                                    if(listHistory.get(i).getLastActive() != null){
                                        obj1.setLastActive(listHistory.get(i).getLastActive());
                                    }
                                    else{
                                        obj1.setLastActive("N/A");
                                    }
                                    lstActiveMemberLocation.add(obj1);
                                }
                                // Sorted by name ignoring case, so "ANNA" comes before "BEN"
                                // regardless of the order the server sent them in.
                                Collections.sort(lstActiveMemberLocation, new Comparator<MemberLocationBean>() {
                                    public int compare(MemberLocationBean o1, MemberLocationBean o2) {
                                        return o1.getName().compareToIgnoreCase(o2.getName());
                                    }
                                });
                                loadList(lstActiveMemberLocation);
                            }
                            else{
                                // An empty parse leaves the previous list and
                                // lstShownMemberLocation unchanged and only shows the server's
                                // message as a toast.
                                showMessage(msg);
                            }
                            progressDialog.dismiss();
                        }
                        else{
                            progressDialog.dismiss();
                            // A service error clears the visible list before deciding whether to
                            // show a message or leave the screen.
                            loadList(new ArrayList<MemberLocationBean>());
                            // Only the invalid-token message triggers re-authentication; any other
                            // error is shown as a toast.
                            if (msgErr.equals("err.invalid.token")) {
                                checkTimeout();
                            } else {
                                showMessage(msg);
                            }
                        }
                        break;
                    // Mirrors case 1 but fills lstDeactiveMemberLocation and uses the inactive
                    // icon.
                    case 2:
                        if(errorWsGW.equals("0") && errorWs.equals("0")){
                            ArrayList lst = req.parseXMLToListObject("return", GetListOfStaffAreaResponse.class);
                            if(!lst.isEmpty()){
                                List<Staff> listHistory = ((GetListOfStaffAreaResponse) lst.get(0)).getStaff();
                                lstDeactiveMemberLocation = new ArrayList<>();
                                for(int i = 0; i < listHistory.size(); i++) {
                                    MemberLocationBean obj1 = new MemberLocationBean();
                                    obj1.setName(listHistory.get(i).getName().trim().toUpperCase());
                                    if(listHistory.get(i).getX() != null && !listHistory.get(i).getX().equals("")){
                                        if(isNumeric(listHistory.get(i).getX()))
                                            obj1.setLatitude(Double.parseDouble(listHistory.get(i).getX()));
                                    }
                                    else{
                                        obj1.setLatitude(0);
                                    }
                                    if(listHistory.get(i).getY() != null && !listHistory.get(i).getY().equals("")){
                                        if(isNumeric(listHistory.get(i).getY()))
                                            obj1.setLongitude(Double.parseDouble(listHistory.get(i).getY()));
                                    }
                                    else{
                                        obj1.setLongitude(0);
                                    }
                                    obj1.setStaffCode(listHistory.get(i).getStaffCode());
                                    obj1.setStaffId(String.valueOf(listHistory.get(i).getStaffId()));
                                    obj1.setStatus(listHistory.get(i).getActive());
                                    obj1.setImageCode(R.drawable.deactive_icon);
                                    if(listHistory.get(i).getLastActive() != null){
                                        obj1.setLastActive(listHistory.get(i).getLastActive());
                                    }
                                    else{
                                        obj1.setLastActive("N/A");
                                    }
                                    lstDeactiveMemberLocation.add(obj1);
                                }
                                Collections.sort(lstDeactiveMemberLocation, new Comparator<MemberLocationBean>() {
                                    public int compare(MemberLocationBean o1, MemberLocationBean o2) {
                                        return o1.getName().compareToIgnoreCase(o2.getName());
                                    }
                                });
                                loadList(lstDeactiveMemberLocation);
                            }
                            else{
                                showMessage(msg);
                            }
                            progressDialog.dismiss();
                        }
                        else{
                            progressDialog.dismiss();
                            loadList(new ArrayList<MemberLocationBean>());
                            if (msgErr.equals("err.invalid.token")) {
                                checkTimeout();
                            } else {
                                showMessage(msg);
                            }
                        }
                        break;
                }
            } else {
                // Connectivity is checked again to choose the message: no connection gives the
                // connection-failed text, otherwise the request is reported as denied by the
                // server.
                progressDialog.dismiss();
                isInternetPresent = cd.isConnectingToInternet();
                String message = "";
                if (isInternetPresent == false) {
                    message = getResources().getString(R.string.internet_connection_failed);
                } else {
                    message = getResources().getString(R.string.request_denied_from_server);
                }
                MessageDailog explain = new MessageDailog(getActivity(), message);
                explain.show();
            }
        }
    }

    /**
     * Shows msg as a short toast on the host activity.
     */
    public void showMessage(String msg) {
        Toast toast;
        toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * The && short-circuits, so the internet check and its dialog run only when GPS is already
     * enabled, and only one prompt is on screen at a time.
     */
    public boolean checkInternetLocation(){
        if(location_Detection() && internet_Detection()){
            return true;
        }
        return false;
    }

    /**
     * Returns true only if the GPS provider is enabled; otherwise it shows a non-cancelable dialog
     * and returns false at once, without waiting for the user's choice.
     */
    public boolean location_Detection(){
        final LocationManager manager = (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE );
        boolean enabled = false;
        try{
            // If the provider query throws, enabled stays false and the dialog is shown as if GPS
            // were off.
            enabled = manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
        }catch(Exception ex){
            ex.printStackTrace();
        }

        if ( !enabled ) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            int width = WindowManager.LayoutParams.WRAP_CONTENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
            Button OK = (Button) dialog.findViewById(R.id.btn_setup);
            OK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the system location settings; nothing here reloads the list
                    // afterwards, so the user presses search after returning.
                    dialog.dismiss();

                    Intent intent = new Intent(Settings. ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });

            Button finish = (Button) dialog.findViewById(R.id.btn_skip);
            finish.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // Skipping checks again, so the dialog reappears as long as GPS is still off;
                    // the returned value is ignored.
                    location_Detection();
                }
            });

            dialog.show();
        }
        else{
            return true;
        }

        return false;
    }

    /**
     * Returns true when a connection is present; otherwise it shows a dialog and returns false,
     * and any exception while checking is logged and also yields false.
     */
    public boolean internet_Detection(){
        try{
            isInternetPresent = cd.isConnectingToInternet();

            if (isInternetPresent == false) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                int width = WindowManager.LayoutParams.WRAP_CONTENT;
                int height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setLayout(width, height);
                Button OK = (Button) dialog.findViewById(R.id.btn_setup);
                OK.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        // Retrying re-runs the check, which shows a fresh dialog if there is still
                        // no connection.
                        internet_Detection();
                    }
                });

                Button finish = (Button) dialog.findViewById(R.id.btn_skip);
                finish.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Skipping closes the host activity and every activity below it in the
                        // same task.
                        getActivity().finishAffinity();
                    }
                });

                dialog.show();
            }
            else{
                return true;
            }
        }
        catch (Exception e){
            Log.e("error: ", e.toString());
        }
        return false;
    }

    /**
     * Accepts anything Double.parseDouble accepts, so "105.8", "-3" and "1e3" pass while "abc"
     * fails; a null argument would throw NullPointerException, which is not caught, but the
     * callers test for null first.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }
}
