/*
 * Shows two buttons, competitor map management and competitor reports, each opening its screen
 * only after the GPS check and then the network check pass. On first view creation it compares
 * stored competitor and province data and the stored sync account with the first saved profile's
 * staff code, then prompts for a full or daily synchronization. Either prompt hands off to the
 * Synchronize activity with extras naming the action and status. The inflated view is cached in
 * rootView, so later onCreateView calls reuse it without repeating setup or the sync check.
 * checkTimeout sends the user to the PIN or login screen depending on the stored PIN.
 */
package com.alnerix.mStation.activities;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.CompetitorAgent;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.CompetitorDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.Province;
import com.alnerix.mStation.database.ProvinceDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.subActivities.ReportCompetitorActivity;
import com.alnerix.mStation.utility.GetDateTime;
import com.viettel.security.PassTranformer;

import java.util.List;

public class CompetitorManagement extends Fragment {
    private Button btnCompetitorManagement, btnReport;
    private View rootView;
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    private ProgressDialog progressDialog;
    CompetitorDB competitorDB;
    private int numberSyncDone = 0;

    /**
     * Reuses the station management menu but hides its qrcode and settings items;
     * setHasOptionsMenu in onCreateView is what causes this to be called.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.station_management_action_bar, menu);
        super.onCreateOptionsMenu(menu,inflater);
        MenuItem qr_code = menu.findItem(R.id.qrcode);
        MenuItem settings = menu.findItem(R.id.settings);
        qr_code.setVisible(false);
        settings.setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view is returned as is, skipping inflation, listener setup and the sync prompt
        // on repeat calls.
        if (rootView != null) return rootView;
        rootView = inflater.inflate(R.layout.competitor_management, container, false);
        cd = new ConnectionDetector(getActivity());
        competitorDB = new CompetitorDB(getActivity().getApplicationContext());
        setHasOptionsMenu(true);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Synchronize data...");
        progressDialog.setCancelable(false);
        getActivity().getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.competitor_management) + "</font>"));
        btnCompetitorManagement = (Button) rootView.findViewById(R.id.btnCompetitorManagement);
        btnReport = (Button) rootView.findViewById(R.id.btnReport);
        // Only the first profile's staff code is used; with no profiles no sync prompt appears.
        List<Profile> listAllProfile = new ProfileDB(getActivity()).getAllProfileLst();
        if (!listAllProfile.isEmpty()) {
            checkSyncCompetitor(listAllProfile.get(0).getStaffCode());
        }

        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkInternetLocation()) {
                    Intent intentReport = new Intent(getActivity(), ReportCompetitorActivity.class);
                    startActivity(intentReport);
                }
            }
        });

        btnCompetitorManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkInternetLocation()) {
                    Intent intentManagement = new Intent(getActivity(), CompetitorMapManagement.class);
                    startActivity(intentManagement);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        SharedData.getInstance().position = 6;
        SharedData.getInstance().savedBack = true;
        // Runs the checks on every return to the foreground; the result is ignored and only their
        // dialogs matter here.
        checkInternetLocation();
        super.onResume();
    }

    /**
     * With stored data or a stored account, an account that differs from staffCode (ignoring case)
     * gets the full sync prompt; a matching account gets the daily prompt from 10:00 if the last
     * daily sync is not today. With neither stored, a first-time prompt greets the staff code.
     * Example: account "ab12", staff "AB12" at "14:05" with yesterday's date stored gives the
     * daily prompt.
     */
    private void checkSyncCompetitor(String staffCode) {

        List<CompetitorAgent> lstCompetitorAgent = competitorDB.getCompetitorAgent();
        List<Province> lstProvince = new ProvinceDB(getActivity().getApplicationContext()).getAllProvince();

        // The OR lets a stored sync account alone reach the comparison even with empty tables;
        // when both lists are filled but the account is empty, "" differs from the staff code and
        // the full sync prompt appears.
        if ((!lstCompetitorAgent.isEmpty() && !lstProvince.isEmpty()) || !TextUtils.isEmpty(competitorDB.getAccountSync())) {
            if (!competitorDB.getAccountSync().toLowerCase().equals(staffCode.toLowerCase())) {
                showSyncDialog(getString(R.string.confirm_sync_change), getString(R.string.sync), "");
            } else {
                try {
                    String dateSynced = competitorDB.getDailySync();
                    String dateSyncNew = getString(R.string.confirm_sync_update);
                    String currentTime = GetDateTime.getTime();
                    // offer the daily sync from 10 o'clock on, once per day
                    if (currentTime != null && !currentTime.isEmpty()) {
                        // Only the first colon-separated field is read as the hour: "9:45" gives
                        // 9, below 10, so no prompt. A non-numeric hour throws and is caught
                        // below, also giving no prompt.
                        String[] timeCurrent = currentTime.split(":");
                        if (Integer.parseInt(timeCurrent[0]) >= 10) {
                            // The stored daily sync date and getDateOnly must share a format, or
                            // the prompt shows on every view creation after 10:00.
                            if (!GetDateTime.getDateOnly().equals(dateSynced)) {
                                showDailySyncDialog(dateSyncNew, getString(R.string.sync), getString(R.string.No));
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.e("error: ", ex.toString());
                }
            }
        } else {
            showSyncDialog(getString(R.string.dear) + " " + staffCode + "\n" + getString(R.string.confirm_sync_first_time), getString(R.string.sync), "");
        }
    }

    /**
     * Empties the competitor and province tables before a full sync, so Synchronize starts from
     * empty stores.
     */
    private void deleteDB() {
        competitorDB.deleteAllCompetitor();
        ProvinceDB provinceDB = new ProvinceDB(getActivity().getApplicationContext());
        provinceDB.deleteAllProvince();
    }

    /**
     * Reuses the confirm_logout layout with the second button hidden, so textNo is never seen;
     * since the dialog is not cancelable, syncing is the only way out.
     */
    public void showSyncDialog(final String message, final String textExit, final String textNo) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView txtMessage = (TextView) dialog.findViewById(R.id.textView_message);
        txtMessage.setText(message);
        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
        btn_no.setVisibility(View.GONE);
        btn_exit.setText(textExit);
        btn_no.setText(textNo);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Proceeds only when a profile exists; otherwise the tap does nothing and the
                // dialog stays open.
                List<Profile> listAllProfile = new ProfileDB(getActivity()).getAllProfileLst();
                if (!listAllProfile.isEmpty()) {
                    deleteDB();
                    dialog.dismiss();
                    Intent intentSync = new Intent(getActivity(), Synchronize.class);
                    // Synchronize reads these extras; FIRST_TIME marks a full sync following the
                    // wipe above.
                    intentSync.putExtra("SYNC_ACTION","SYNC_COMPETITOR");
                    intentSync.putExtra("SYNC_STATUS","FIRST_TIME");
                    startActivity(intentSync);
                }
            }
        });
        dialog.show();
    }

    /**
     * Offers two choices: sync with an empty status and no wipe, or decline and record today's
     * date.
     */
    public void showDailySyncDialog(final String message, final String textExit, final String textNo) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView txtMessage = (TextView) dialog.findViewById(R.id.textView_message);
        txtMessage.setText(message);
        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
        btn_exit.setText(textExit);
        btn_no.setText(textNo);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentSync = new Intent(getActivity(), Synchronize.class);
                intentSync.putExtra("SYNC_ACTION","SYNC_COMPETITOR");
                intentSync.putExtra("SYNC_STATUS","");
                startActivity(intentSync);
                dialog.dismiss();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining at 11:00 stores today's date, so later view creations that day skip
                // the prompt; from 10:00 the next day it appears again.
                String dateSyncCurrent = GetDateTime.getDateOnly();
                competitorDB.updateDailySync(dateSyncCurrent);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void checkTimeout() {
        try {
            AccountDB accountDB = new AccountDB(getActivity());
            String decrypt = accountDB.getPin();
            // An empty stored PIN skips decryption and leads to Login, as does a PIN that decrypts
            // to an empty string.
            if (!decrypt.equals("")) {
                decrypt = PassTranformer.decrypt(decrypt);
            }
            if (!decrypt.equals("")) {
                Intent loginPinIntent = new Intent(getActivity(), Pin.class);
                // The flags clear the existing task so back cannot return to this screen, and the
                // hosting activity is finished as well.
                loginPinIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(loginPinIntent);
                getActivity().finish();
            } else {
                Intent loginIntent = new Intent(getActivity(), Login.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(loginIntent);
                getActivity().finish();
            }
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
            // Besides the log line, the failure is recorded through SaveBugLog with this
            // fragment's label and the method name.
            SaveBugLog saveBugLog = new SaveBugLog();
            saveBugLog.logBugByException(getActivity(), "Competitor Management Fragment", "checkTimeout", ex.toString());
        }
    }

    /**
     * Location is tested first and && short-circuits, so with GPS off the network check and its
     * dialog are skipped.
     */
    public boolean checkInternetLocation() {
        return location_Detection() && internet_Detection();
    }

    public boolean location_Detection(){
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception e) {
            e.printStackTrace();

        }
        // Each call builds and shows its own dialog without checking for one already on screen,
        // and both onResume and the buttons call it.
        if(!gps_enabled) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            // Opens the location settings; returning from them resumes the fragment, and onResume
            // runs the checks again.
            btn_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            // Skip re-runs the check, which shows a new dialog while GPS is still off.
            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    location_Detection();
                }
            });
            dialog.show();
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
                // Setup closes the dialog and re-checks the connection instead of opening
                // settings, so a new dialog follows while still offline.
                btn_setup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        internet_Detection();
                    }
                });
                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                     // finishAffinity closes this activity and those below it in the task with the
                     // same affinity, leaving the app.
                     getActivity().finishAffinity();
                    }
                });
                dialog.show();
            }
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
        }
        // Reached when offline and after any exception, so only a confirmed connection returns
        // true.
        return false;
    }
}
