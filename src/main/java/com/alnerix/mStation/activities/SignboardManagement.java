/*
 * Entry screen for signboard management, built as a fragment. When the view is created it styles
 * the action bar. If a profile exists, it compares the local signboard and province tables and the
 * stored sync account with the first profile's staff code, then prompts for a first-time sync, a
 * re-sync or a daily update. Two tiles open the map screen and the report screen, each gated by
 * checkInternetLocation, which shows a non-cancelable dialog when GPS or connectivity is off. The
 * sync dialogs start the Synchronize activity with SYNC_ACTION and SYNC_STATUS extras. onResume
 * writes shared singleton fields and re-runs the connectivity check.
 */
package com.alnerix.mStation.activities;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.SignboardObject;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.Province;
import com.alnerix.mStation.database.ProvinceDB;
import com.alnerix.mStation.database.SignboarDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.utility.GetDateTime;
import com.viettel.security.PassTranformer;

import java.util.List;

public class SignboardManagement extends Fragment {

    private LinearLayout lnViewSignboard;
    private LinearLayout lnReportSignboard;
    private ProgressDialog progressDialog;
    SignboarDB signboarDB;
    /**
     * isInternetPresent holds the result of the latest cd.isConnectingToInternet() call; only
     * internet_Detection writes it.
     */
    ConnectionDetector cd; Boolean isInternetPresent = false;


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The inflated menu resource includes qrcode and settings items, which are hidden so this
        // screen does not show them.
        inflater.inflate(R.menu.station_management_action_bar, menu);
        MenuItem mnuQrcode = menu.findItem(R.id.qrcode);
        MenuItem mnuSettings = menu.findItem(R.id.settings);
        mnuQrcode.setVisible(false);
        mnuSettings.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_signboard_manager, container, false);

        // Without setHasOptionsMenu(true) the host activity never calls onCreateOptionsMenu for
        // this fragment.
        setHasOptionsMenu(true);
        // cd and signboarDB must exist before checkSyncCompetitor runs below and before any tile
        // click, because both read them.
        cd = new ConnectionDetector(getActivity());
        signboarDB = new SignboarDB(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Synchronize data...");
        progressDialog.setCancelable(false);

        // Hide the soft keyboard when the screen opens
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        getActivity().getActionBar().setHomeButtonEnabled(true);
        getActivity().getActionBar().setDisplayShowTitleEnabled(true);
        getActivity().getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));
        getActivity().getActionBar().setIcon(R.drawable.sub_icon);
        // The title is wrapped in a font tag so it renders white on the teal background set just
        // above.
        getActivity().getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>"
                + getResources().getString(R.string.signboard_management_title) + "</font>"));

        lnViewSignboard = (LinearLayout) v.findViewById(R.id.lnViewSignboard);
        lnReportSignboard = (LinearLayout) v.findViewById(R.id.lnReportSignboard);

        ProfileDB proDB = new ProfileDB(getActivity());
        List<Profile> ProfileLst = proDB.getAllProfileLst();
        // Only the first profile's staff code is used; with no stored profile, no sync prompt is
        // shown at all.
        if (!ProfileLst.isEmpty()) {
            Profile pro = ProfileLst.get(0);
            String staffCode = pro.getStaffCode();
            checkSyncCompetitor(staffCode);
        }
        lnViewSignboard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation happens only when both checks pass; otherwise the failing check has
                // already opened its own dialog.
                if(checkInternetLocation()){
                    Intent intent = new Intent(getActivity(), SignboardMapManagement.class);
                    startActivity(intent);
                }

            }
        });
        lnReportSignboard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkInternetLocation()){
                    Intent intent = new Intent(getActivity(), ReportSignboardActivity.class);
                    startActivity(intent);
                }

            }
        });
        return v;
    }

    @Override
    public void onResume() {
        // These shared fields are overwritten every time the fragment resumes, before the
        // connectivity check.
        SharedData.getInstance().position = 100;
        SharedData.getInstance().savedBack = false;
        // The boolean result is ignored; the call is made for its dialogs, which can appear on
        // first open because onResume follows onCreateView.
        checkInternetLocation();
        super.onResume();
    }

    private void checkSyncCompetitor(String staffCode) {
        List<SignboardObject> signboardLst = signboarDB.getSignboardList();
        ProvinceDB provinceDB = new ProvinceDB(getActivity());
        List<Province> provinceLst = provinceDB.getAllProvince();
        // First-time prompt: either table is empty and no sync account is recorded. The next
        // branch fires when the recorded account differs from the staff code, ignoring case
        // ("ABC01" vs "abc01" counts as equal). Everything else falls through to the daily check.
        if ((signboardLst.isEmpty() || provinceLst.isEmpty()) && TextUtils.isEmpty(signboarDB.getAccountSync())) {
            String msg = getString(R.string.dear) + " " + staffCode + "\n"
                    + getString(R.string.confirm_sync_first_time);
            showSyncDialog(msg, getString(R.string.sync), "");
        } else if (!signboarDB.getAccountSync().toLowerCase().equals(staffCode.toLowerCase())) {
            String msg = getString(R.string.confirm_sync_change);
            showSyncDialog(msg, getString(R.string.sync), "");
        } else {
            try {
                String syncDay = signboarDB.getDailySync();
                String msg = getString(R.string.confirm_sync_update);
                String time = GetDateTime.getTime();
                // The hour is the text before the first colon. "09:45" gives 9, so no prompt.
                // "10:05" on a date other than the stored daily-sync date shows the prompt. A
                // parse failure lands in the catch below and is only logged.
                if (time != null && !time.isEmpty() && Integer.parseInt(time.split(":")[0]) >= 10 && !GetDateTime.getDateOnly().equals(syncDay)) {
                    showDailySyncDialog(msg, getString(R.string.sync), getString(R.string.No));
                }
            } catch (Exception e) {
                Log.e("error: ", e.toString());
            }
        }
    }

    /**
     * Removes every signboard and province row; called only from the first-time sync dialog, just
     * before Synchronize is started.
     */
    private void deleteDB() {
        signboarDB.deleteAllSignboard();
        new ProvinceDB(getActivity()).deleteAllProvince();
    }

    /**
     * Non-cancelable dialog with the No button hidden, so the action button is the only way out;
     * noAction text is applied to an invisible button.
     */
    public void showSyncDialog(String msg, String action, String noAction) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Init widget in dialog

        TextView textView_message = (TextView) dialog.findViewById(R.id.textView_message);
        textView_message.setText(msg);

        Button btnExit = (Button) dialog.findViewById(R.id.btn_exit);
        Button btnNo = (Button) dialog.findViewById(R.id.btn_no);
        btnNo.setVisibility(View.GONE);
        btnExit.setText(action);
        btnNo.setText(noAction);

        btnExit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ProfileDB proDB = new ProfileDB(getActivity());
                List<Profile> ProfileLst = proDB.getAllProfileLst();
                // The profile is re-read at click time; if none exists, nothing happens and the
                // dialog stays open.
                if (!ProfileLst.isEmpty()) {
                    // Local tables are cleared before the dialog closes and before Synchronize
                    // starts with FIRST_TIME status.
                    deleteDB();
                    dialog.dismiss();
                    Intent intent = new Intent(getActivity(), Synchronize.class);
                    intent.putExtra("SYNC_ACTION", "SYNC_SIGNBOARD");
                    intent.putExtra("SYNC_STATUS", "FIRST_TIME");
                    startActivity(intent);
                }


            }
        });

        dialog.show();
    }

    /**
     * Daily dialog shows both buttons. Sync starts Synchronize with an empty SYNC_STATUS and
     * leaves local tables intact; No records today's date instead.
     */
    public void showDailySyncDialog(String msg, String action, String noAction) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Init widget in dialog

        TextView textView_message = (TextView) dialog.findViewById(R.id.textView_message);
        textView_message.setText(msg);

        Button btnExit = (Button) dialog.findViewById(R.id.btn_exit);
        Button btnNo = (Button) dialog.findViewById(R.id.btn_no);
        btnExit.setText(action);
        btnNo.setText(noAction);

        btnExit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Synchronize.class);
                intent.putExtra("SYNC_ACTION", "SYNC_SIGNBOARD");
                intent.putExtra("SYNC_STATUS", "");
                startActivity(intent);
                dialog.dismiss();
            }
        });

        btnNo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String syncDate = GetDateTime.getDateOnly();
                // Storing today's date makes the date comparison in checkSyncCompetitor match, so
                // the daily prompt is suppressed until the date changes.
                signboarDB.updateDailySync(syncDate);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Routes the user by the stored PIN: an empty PIN goes to Login, any other to the Pin screen.
     * CLEAR_TASK with NEW_TASK replaces the current task, and the hosting activity is also
     * finished. Any exception is logged and passed to SaveBugLog with this method's name.
     */
    public void checkTimeout() {
        try {
            AccountDB accDB = new AccountDB(getActivity());
            String pin = accDB.getPin();
            if (!pin.equals("")) {
                pin = PassTranformer.decrypt(pin);
            }
            // Re-tested after decryption, so a PIN that decrypts to an empty string also goes to
            // Login.
            if (pin.equals("")) {
                Intent intent = new Intent(getActivity(), Login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getActivity().finish();
            } else {
                Intent intent = new Intent(getActivity(), Pin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getActivity().finish();
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
            SaveBugLog saveBugLog = new SaveBugLog();
            saveBugLog.logBugByException(getActivity(), "Competitor Management Fragment", "checkTimeout", e.toString());
        }
    }

    public boolean checkInternetLocation() {
        // Equivalent to location && internet. Because of short-circuiting, the internet check and
        // its dialog run only when GPS is enabled.
        return !(!location_Detection() || !internet_Detection());
    }

    /**
     * An exception from the provider query leaves gps_enabled false. In that case the method shows
     * the dialog and returns false at once; later button taps do not change this return value.
     */
    public boolean location_Detection() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!gps_enabled) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            ((Button) dialog.findViewById(R.id.btn_setup)).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Setup dismisses the dialog and opens the system location-settings screen;
                    // the state is checked again on the next resume.
                    Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(i);
                }
            });
            ((Button) dialog.findViewById(R.id.btn_skip)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Skip does not bypass the check: it re-runs it, which opens a new dialog
                    // while GPS is still off.
                    location_Detection();
                }
            });
            dialog.show();
            return false;
        }
        return true;
    }

    public boolean internet_Detection() {
        try {
            // Any exception in this block, including from building the dialog, returns false
            // without showing anything.
            isInternetPresent = cd.isConnectingToInternet();
            if (!isInternetPresent) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                ((Button) dialog.findViewById(R.id.btn_setup)).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The btn_setup button acts as a retry: it re-checks connectivity and
                        // shows a fresh dialog while still offline.
                        internet_Detection();
                    }
                });
                ((Button) dialog.findViewById(R.id.btn_skip)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skipping while offline closes this activity and every activity below it
                        // in the same affinity via finishAffinity.
                        getActivity().finishAffinity();
                    }
                });
                dialog.show();
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
            return false;
        }
    }
}
