/*
 * Shows a dashboard of four buttons, each opening a station screen only after GPS and network
 * checks pass. When the view is built, the same checks run; if they pass, the SIM serial is read,
 * shortened, encrypted and sent as a login request by a background task. A failed SIM read, a
 * rejected login or a failed request replaces this fragment with HomeFragment in
 * R.id.frame_container and shows a toast. Both check methods share the isOnDailog flag, so only
 * one of their blocking dialogs is on screen at a time.
 */
package com.alnerix.mStation.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.subActivities.CheckStation;
import com.alnerix.mStation.subActivities.ConnectedStaton;
import com.alnerix.mStation.subActivities.HowStation;
import com.alnerix.mStation.subActivities.LastConnectedStation;
import com.alnerix.mStation.ws.GeneralWsOutput;
import com.alnerix.mStation.wsrequest.RequestGatewayWS;
import com.viettel.security.PassTranformer;

import java.util.List;

public class Checkcell extends Fragment implements View.OnClickListener {
    private Button btn_connected_station;
    private Button btn_check_station;
    private Button btn_last_connected;
    private Button btn_check_how;
    /**
     * Holds the result of the most recent network check; only internet_Detection writes it.
     */
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    /**
     * Static, so it is shared by every instance; each new task builds its gateway request with
     * whatever Activity this field holds at that moment.
     */
    public static Activity act;
    private ProgressDialog progressDialog;
    /**
     * True while either check dialog is showing; each check tests it before calling show, and
     * every dialog button clears it, so repeated checks do not stack dialogs.
     */
    boolean isOnDailog = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.checkcell_dashboard_layout, container, false);
        cd = new ConnectionDetector(getActivity());
        btn_connected_station = (Button) view.findViewById(R.id.btn_connected_station);
        btn_connected_station.setOnClickListener(this);
        btn_check_station = (Button) view.findViewById(R.id.btn_check_station);
        btn_check_station.setOnClickListener(this);
        btn_last_connected = (Button) view.findViewById(R.id.btn_last_connected);
        btn_last_connected.setOnClickListener(this);
        btn_check_how = (Button) view.findViewById(R.id.btn_check_how);
        btn_check_how.setOnClickListener(this);
        // The login request starts only when both checks pass; otherwise the check has already put
        // up its dialog and no request is sent until the view is created again.
        if(checkInternetLocation()) {
            WsRequest();
        }
        return view;
    }

    @Override
    public void onResume() {
        // Sets position 6 and savedBack on the shared singleton each time the fragment returns to
        // the foreground; the fallback paths below set position back to 1 when they swap in
        // HomeFragment.
        SharedData.getInstance().position = 6;
        SharedData.getInstance().savedBack = true;
        getActivity().getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.check_cell_title) + "</font>"));
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Every button repeats the check, so a tap that raises a dialog opens nothing and has to
        // be repeated after the dialog is dealt with.
        switch (view.getId()) {
            case R.id.btn_connected_station:
                if(checkInternetLocation()) {
                    Intent intentListConnectStation = new Intent(getActivity(), ConnectedStaton.class);
                    startActivity(intentListConnectStation);
                }
                break;
            case R.id.btn_check_station:
                if(checkInternetLocation()) {
                    Intent intentCheckStation = new Intent(getActivity(), CheckStation.class);
                    startActivity(intentCheckStation);
                }
                break;
            case R.id.btn_check_how:
                if(checkInternetLocation()) {
                    Intent intentHowCheckStation = new Intent(getActivity(), HowStation.class);
                    startActivity(intentHowCheckStation);
                }
                break;
            case R.id.btn_last_connected:
                if(checkInternetLocation()) {
                    Intent intentLastStation = new Intent(getActivity(), LastConnectedStation.class);
                    startActivity(intentLastStation);
                }
                break;
        }
    }

    /**
     * Location is tested first and && short-circuits, so with GPS off the network test and its
     * dialog are skipped: GPS off and no network gives one location dialog and false.
     */
    public boolean checkInternetLocation() {
        return location_Detection() && internet_Detection();
    }

    public boolean location_Detection(){
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        // If the provider query throws, gps_enabled stays false and the dialog path is taken.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception e) {
            e.printStackTrace();
        }
        if(!gps_enabled) {
            // The dialog cannot be cancelled with back; only its setup or skip button closes it.
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            // Opens the system location settings; the check has already returned false, so the
            // action that triggered it is not retried on return.
            btn_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isOnDailog = false;
                    dialog.dismiss();
                    Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            // Skip runs the check again, which builds a new dialog while GPS is still off, so this
            // button only closes the prompt once GPS is on.
            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isOnDailog = false;
                    dialog.dismiss();
                    location_Detection();
                }
            });
            // When a dialog from either check is already showing, this one is built but not shown,
            // and false is still returned.
            if(!isOnDailog){
                dialog.show();
                isOnDailog = true;
            }
            return false;
        }else{
            return true;
        }
    }

    public boolean internet_Detection(){
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            } else {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                // Setup does not open settings here; it closes the dialog and re-checks, showing a
                // fresh dialog if still offline.
                btn_setup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isOnDailog = false;
                        dialog.dismiss();
                        internet_Detection();
                    }
                });
                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isOnDailog = false;
                        // finishAffinity closes this activity and those below it in the task that
                        // share its affinity, leaving the app.
                        getActivity().finishAffinity();
                    }
                });
                if (!isOnDailog){
                    dialog.show();
                    isOnDailog = true;
                }
            }
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
        }
        // Reached on the offline path and after any exception, so only a confirmed connection
        // returns true.
        return false;
    }

    public void WsRequest(){
        try{
            TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // A failure reading the serial, or a null serial reaching length() below, throws into
            // the catch that sends the user home.
            String simId = telephonyManager.getSimSerialNumber();
            // the last character of the SIM serial is dropped before encryption
            String encrypted = simId.substring(0, simId.length() - 1);
            // An empty serial makes the substring above throw, which also lands in the catch; for
            // a 20-character serial the first 19 characters are encrypted.
            String encryptedSim = PassTranformer.encrypt(encrypted);
            // The argument order is fixed: "1" selects the login case in doInBackground, and
            // positions 1 to 3 become the username, password and serial parameters.
            new CallWSAsynTask().execute("1", "5615d525ed788ef7bbcb238178515eee","5991d2f861590bcc0b50c8591b6ebfac", encryptedSim);
        }catch (Exception e){
            // Any failure shows a toast, swaps in HomeFragment and sets the shared position to 1.
            showMessage(getResources().getString(R.string.access_local_sim_card_error));
            Log.e("error: ", e.toString());
            Fragment fragment = new HomeFragment();
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
            SharedData.getInstance().position = 1;
        }
    }

    public void showMessage(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * onPreExecute shows the progress dialog, doInBackground sends the request off the UI thread,
     * and onPostExecute parses the response kept in the same req; the Integer result is positive
     * for a sent request, 0 after an exception and negative for an unknown action.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer>
    {
        private RequestGatewayWS req = new RequestGatewayWS(act);

        @Override
        protected Integer doInBackground(String... params)
        {
            // A non-numeric first argument throws here, before the try below.
            int actionId = Integer.parseInt(params[0]);
            switch (actionId)
            {
                // login
                case 1:
                    try
                    {
                        req.addParam("username", params[1]);
                        req.addParam("password", params[2]);
                        req.addParam("serial", params[3]);
                        req.addParam("type", "SMS");

                        // With actionId 1 the result equals sendRequestWS's return; onPostExecute
                        // handles only 1 as the login case and treats 0 or less as failure.
                        return actionId * req.sendRequestWS("http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "spStationWsGetLogin");
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    return 0;
            }
            // Any other action id is returned negated, which onPostExecute treats as failure.
            return -actionId;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Uses the fragment's progressDialog field, made non-cancelable; each branch of
            // onPostExecute that is reached dismisses it.
            progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.authenticating));
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Integer integer)
        {
            super.onPostExecute(integer);

            // Values of 0 or less, from an exception or an unknown action, skip parsing and take
            // the request_failed path.
            if (integer > 0) {
                switch (integer) {
                    case 1: // login
                        List<GeneralWsOutput> lstLogin = req.parseXMLToListObject("spStationWsGetLoginResponse", GeneralWsOutput.class);
                        String errorWs = req.getResultMessage();

                        if (!lstLogin.isEmpty()) {
                            GeneralWsOutput obj = lstLogin.get(0);
                            // A result code of "0", compared ignoring case, is success: only the
                            // progress dialog closes and the dashboard stays. Any other code goes
                            // home with an error toast; this branch does not change the shared
                            // position.
                            if(obj.getResultCode().equalsIgnoreCase("0")){
                                progressDialog.dismiss();
                            }else{
                                progressDialog.dismiss();
                                Fragment fragment = new HomeFragment();
                                FragmentManager fragmentManager = getFragmentManager();
                                fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                                showMessage(getResources().getString(R.string.error_check_cell_function));
                            }
						}else{
                            progressDialog.dismiss();
                            // getErrorCodeGW is called only when no result message was recorded.
                            if (errorWs == null || errorWs.isEmpty()) {
                                req.getErrorCodeGW();
							}
                            Fragment fragment = new HomeFragment();
                            FragmentManager fragmentManager = getFragmentManager();
                            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                            SharedData.getInstance().position = 1;
                            showMessage(getResources().getString(R.string.error_check_cell_function));
						}
                        break;
                }
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.request_failed), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                Fragment fragment = new HomeFragment();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                SharedData.getInstance().position = 1;
            }
        }
    }
}
