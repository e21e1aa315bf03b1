/*
 * Builds and runs a settings screen as a Fragment: PIN status and actions, app version, signed-in
 * staff code, role-gated sync buttons and a Khmer/English language switch. Each onResume first
 * reveals sync sections allowed by the user's roles, then refreshes the PIN, version, account and
 * language widgets, but only when both GPS and internet checks pass. Sync and PIN buttons launch
 * other activities with intent extras that select the action. A language change writes the choice
 * to storage, restarts the host activity and applies the new locale.
 */
package com.alnerix.mStation.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.agentManagement.synchrony.AgentDataPrepareSync;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.utility.SetupLanguage;
import com.alnerix.mStation.ws.StationInfo;
import com.viettel.security.PassTranformer;

import java.util.List;
import java.util.Locale;

/**
 * Registered as click listener for the PIN and sync buttons and as checked-change listener for
 * both language radios in onCreateView, so onClick and onCheckedChanged dispatch on the view id.
 */
public class SettingsActivity extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final int progress_bar_type = 0;
    public static Activity act;
    private Button btn_pin_change_pw, btn_pin_actDeact;
    private TextView textView_pin_status, textView_username, textView_version;
    private Button btn_sync_station, btn_sync_sale_point, btn_sync_competitor, btn_sync_agent, btn_sync_signboard;
    private LinearLayout linear_sync_station, linear_sync_sale_point, linear_sync_agent;
    /**
     * Last result of the connection check, overwritten on each internet_Detection call.
     */
    Boolean isInternetPresent = false;
    /**
     * Created in onCreateView, so internet_Detection must not run before the view exists.
     */
    ConnectionDetector cd;
    ImageView my_image;
    private ProgressDialog progressDialog;
    int progress;
    private RadioButton radio_kh, radio_en;
    /**
     * Stays false until setupRadio has ticked the radio matching the stored language. Because
     * setupRadio calls setChecked before setting this flag, that programmatic tick reaches
     * onCheckedChanged while the flag is still false, so it neither rewrites the setting nor
     * restarts the activity.
     */
    boolean isCheckRadio = false;
    List<StationInfo> listStation;

    private ProgressDialog pDialog;
    boolean isStartSync = false;

    /**
     * Reuses the shared action bar menu and hides its qrcode item, which this screen does not use.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.station_management_action_bar, menu);
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.qrcode).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings, container, false);
        // Without this flag the host would never call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);

        cd = new ConnectionDetector(getActivity());

        textView_pin_status = (TextView) view.findViewById(R.id.textView_pin_status);
        btn_pin_change_pw = (Button) view.findViewById(R.id.btn_pin_change_pw);
        btn_pin_change_pw.setOnClickListener(this);
        btn_pin_actDeact = (Button) view.findViewById(R.id.btn_pin_actDeact);
        btn_pin_actDeact.setOnClickListener(this);
        textView_username = (TextView) view.findViewById(R.id.textView_username);
        btn_sync_station = (Button) view.findViewById(R.id.btn_sync_station);
        btn_sync_station.setOnClickListener(this);
        btn_sync_sale_point = (Button) view.findViewById(R.id.btn_sync_sale_point);
        btn_sync_sale_point.setOnClickListener(this);
        textView_version = (TextView) view.findViewById(R.id.textView_version);
        linear_sync_station = (LinearLayout) view.findViewById(R.id.linear_sync_station);
        linear_sync_sale_point = (LinearLayout) view.findViewById(R.id.linear_sync_sale_point);
        btn_sync_competitor = (Button) view.findViewById(R.id.btn_sync_competitor);
        btn_sync_competitor.setOnClickListener(this);
        radio_kh = (RadioButton) view.findViewById(R.id.radio_kh);
        radio_en = (RadioButton) view.findViewById(R.id.radio_en);
        //synchronized Agent
        linear_sync_agent = (LinearLayout) view.findViewById(R.id.linear_sync_agent);
        btn_sync_agent = (Button) view.findViewById(R.id.btn_sync_agent);
        btn_sync_signboard = (Button) view.findViewById(R.id.btn_sync_signboard);
        btn_sync_agent.setOnClickListener(this);
        btn_sync_signboard.setOnClickListener(this);

        radio_kh.setOnCheckedChangeListener(this);
        radio_en.setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Wraps the localized title in a font tag so Html.fromHtml renders it in white.
        getActivity().getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.setting_title) + "</font>"));
        SharedData.getInstance().savedBack = true;

        // Runs before the GPS and internet checks, so the role-gated sync sections appear even
        // when those checks fail.
        checkUserRole();

        // When this is false, a location or internet dialog is already showing. The PIN, version,
        // account and radio widgets then keep whatever state they last had.
        Boolean isAllValid = checkInternetLocation();

        if (isAllValid) {
            checkPinStatus();
            checkVersion();
            checkAccount();
            setupRadio();
        }
    }

    /**
     * Each role string is compared to three fixed names and the matching sync section is made
     * visible. It only ever shows sections. A section whose role is absent keeps the visibility
     * set in the layout, and an empty list changes nothing.
     */
    public void checkUserRole() {
        List<String> listUserRole = SharedData.getInstance().lstUserRole;
        if (!listUserRole.isEmpty()) {
            for (int i = 0; i < listUserRole.size(); i++) {
                if (listUserRole.get(i).equals("DHKD_STATION_MNGT")) {
                    linear_sync_station.setVisibility(View.VISIBLE);
                } else if (listUserRole.get(i).equals("DHKD_SALE_POINT_MNGT")) {
                    linear_sync_sale_point.setVisibility(View.VISIBLE);
                } else if (listUserRole.get(i).equals("DHKD_AGENT_MNGT")) {
                    linear_sync_agent.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pin_actDeact:
                Intent intentPin = new Intent(getActivity(), Pin.class);
                // The action depends on the label that checkPinStatus last set. If it reads
                // "deactivate", Pin opens in deactivate mode. Any other label, including one never
                // refreshed because the checks failed, opens ConfirmActivePin.
                if (btn_pin_actDeact.getText().toString().equals(getString(R.string.deactivate))) {
                    intentPin.putExtra("deactivate pin", "deactivate pin");
                    startActivity(intentPin);
                } else {
                    Intent intent = new Intent(getActivity(), ConfirmActivePin.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_pin_change_pw:
                // Change is only reachable when checkPinStatus found a stored PIN, because
                // otherwise the button is disabled.
                Intent intent = new Intent(getActivity(), Pin.class);
                intent.putExtra("change pin", "change pin");
                startActivity(intent);
                break;
            case R.id.btn_sync_station:
                // Every sync button rechecks GPS and internet at click time. If either is off, the
                // matching dialog shows and nothing is launched.
                boolean isAllValid = checkInternetLocation();
                if (isAllValid) {
                    Intent intent1 = new Intent(getActivity(), Synchronize.class);
                    intent1.putExtra("SYNC_ACTION", "SYNC_STATION");
                    // Each sync launch passes an empty status; only SYNC_ACTION differs between
                    // the buttons.
                    intent1.putExtra("SYNC_STATUS", "");
                    startActivity(intent1);
                }
                break;
            case R.id.btn_sync_sale_point:
                isAllValid = checkInternetLocation();
                if (isAllValid) {
                    Intent intent2 = new Intent(getActivity(), Synchronize.class);
                    intent2.putExtra("SYNC_ACTION", "SYNC_SALE_POINT");
                    intent2.putExtra("SYNC_STATUS", "");
                    startActivity(intent2);
                }
                break;
            case R.id.btn_sync_competitor:
                isAllValid = checkInternetLocation();
                if (isAllValid) {
                    Intent intent3 = new Intent(getActivity(), Synchronize.class);
                    intent3.putExtra("SYNC_ACTION", "SYNC_COMPETITOR");
                    intent3.putExtra("SYNC_STATUS", "");
                    startActivity(intent3);
                }
                break;
            case R.id.btn_sync_signboard:
                isAllValid = checkInternetLocation();
                if (isAllValid) {
                    Intent intent4 = new Intent(getActivity(), Synchronize.class);
                    intent4.putExtra("SYNC_ACTION", "SYNC_SIGNBOARD");
                    intent4.putExtra("SYNC_STATUS", "");
                    startActivity(intent4);
                }
                break;
            case R.id.btn_sync_agent:

                Boolean isAllVailid = checkInternetLocation();
                if (isAllVailid) {
                    // Agent sync takes a separate path through AgentDataPrepareSync instead of the
                    // Synchronize activity, with a null second argument.
                    AgentDataPrepareSync.startActivity(getActivity(), null);
                }
                break;
        }
    }

    /**
     * Shows the staff code of the first stored profile, lower-cased, after the localized "user"
     * label. With no profiles, the label is left unchanged.
     */
    public void checkAccount() {
        ProfileDB profileDb = new ProfileDB(getActivity());
        List<Profile> profileLst = profileDb.getAllProfileLst();
        if (!profileLst.isEmpty()) {
            textView_username.setText(getString(R.string.user) + " " + profileLst.get(0).getStaffCode().toLowerCase());
        }
    }

    /**
     * Reads versionName for this package from the package manager. Any exception is swallowed and
     * the version label stays as it was.
     */
    public void checkVersion() {
        try {
            PackageInfo pInfo = null;
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            textView_version.setText(version);
        } catch (Exception e) {

        }
    }

    /**
     * An empty stored PIN means none is set. A non-empty one is decrypted, and the PIN counts as
     * active only when the decrypted text is non-empty. Active shows the active status, labels the
     * toggle "deactivate" and enables change in orange. Otherwise it shows the inactive status,
     * labels the toggle "active" and disables change in gray. Any exception leaves the widgets
     * untouched.
     */
    public void checkPinStatus() {
        try {
            AccountDB accountDb = new AccountDB(getActivity());
            String pin = accountDb.getPin();
            String decryptPin = "";
            if (!pin.equals("")) {
                decryptPin = PassTranformer.decrypt(pin);
            } else {
                decryptPin = pin;
            }
            if (!decryptPin.equals("")) {
                textView_pin_status.setText(getString(R.string.actived_status));
                btn_pin_actDeact.setText(getString(R.string.deactivate));
                btn_pin_change_pw.setEnabled(true);
                btn_pin_change_pw.setTextColor(getResources().getColor(R.color.light_orange));
            } else {
                textView_pin_status.setText(getString(R.string.deactived_status));
                btn_pin_actDeact.setText(getString(R.string.active));
                btn_pin_change_pw.setEnabled(false);
                btn_pin_change_pw.setTextColor(getResources().getColor(R.color.gray));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Checks location first and returns false without testing internet when GPS is off. At most
     * one dialog appears per call, and the internet dialog only appears once GPS is on.
     */
    public boolean checkInternetLocation() {
        boolean cd = location_Detection();
        if (cd == true) {
            cd = internet_Detection();
        } else
            return false;

        if (cd == true)
            return true;
        else
            return false;
    }

    /**
     * Returns true only when the GPS provider reports enabled. If the provider query throws, GPS
     * is treated as off. When off, it shows a non-cancelable dialog and returns false at once; the
     * user's later choice never changes this return value.
     */
    public boolean location_Detection() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!gps_enabled) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so the dialog can only be closed through its two buttons.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // close the dialog and open the location settings
                    dialog.dismiss();
                    // Opens the system location settings. Returning from there triggers onResume,
                    // which runs the checks again.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // close the dialog and check the location again
                    dialog.dismiss();
                    // Skip simply re-runs the check, which shows the dialog again while GPS stays
                    // off. The boolean it returns is discarded.
                    location_Detection();
                }
            });
            dialog.show();
            return false;
        } else
            return true;
    }

    /**
     * Returns true only when ConnectionDetector reports a connection. Otherwise it shows a
     * non-cancelable retry/exit dialog and falls through to return false. An exception is logged
     * and also yields false.
     */
    public boolean internet_Detection() {

        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent)
                return true;
            else {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                // The internet dialog layout reuses the btn_setup and btn_skip ids, here acting as
                // retry and exit.
                Button btn_retry = (Button) dialog.findViewById(R.id.btn_setup);
                Button btn_exit = (Button) dialog.findViewById(R.id.btn_skip);
                btn_retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // close the dialog and check the connection again
                        dialog.dismiss();
                        // Retry re-runs the check, which opens a fresh dialog if still offline.
                        // Its result is ignored.
                        internet_Detection();
                    }
                });
                btn_exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Exit finishes this activity and every activity below it in the same
                        // task.
                        getActivity().finishAffinity();
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.radio_kh:
                // Reacts only to a radio becoming checked after setupRadio has enabled the flag.
                // Unchecking the other radio also calls this method, but with isChecked false it
                // is ignored.
                if (isChecked && isCheckRadio) {

                    SetupLanguage model = new SetupLanguage();
                    model.writeToFile(getActivity(), "kh");
                    // Finishes the host and starts it again with its own launch intent.
                    // setupLanguage then sets the default locale and the base context's resource
                    // configuration to the newly written code.
                    restartActivity();
                    setupLanguage();
                }
                break;
            case R.id.radio_en:
                if (isChecked && isCheckRadio) {

                    SetupLanguage model = new SetupLanguage();
                    model.writeToFile(getActivity(), "en");
                    restartActivity();
                    setupLanguage();
                }
                break;
        }
    }

    /**
     * Reads the stored language code. An empty value is replaced by "en", which is written back
     * and ticked on the English radio. The code then becomes the JVM default Locale and is pushed
     * into the base context's resource configuration. Any exception is logged and the locale is
     * left unchanged.
     */
    public void setupLanguage() {
        try {
            SetupLanguage model = new SetupLanguage();
            String setLang = model.readFromFile(getActivity());
            if (setLang.equals("")) {

                model.writeToFile(getActivity(), "en"); //default language
                radio_en.setChecked(true);
                setLang = "en";
                //'en' for english
                //'kh' for Khmer
            }
            Locale locale;
            locale = new Locale(setLang);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
    }

    /**
     * Ticks the radio for a stored "kh" or "en" and only then arms isCheckRadio. Any other stored
     * value, including empty, ticks nothing and leaves the flag off, so the radios do not react to
     * taps.
     */
    public void setupRadio() {
        try {
            SetupLanguage model = new SetupLanguage();
            String setLang = model.readFromFile(getActivity());
            if (setLang.equals("kh")) {
                radio_kh.setChecked(true);
                isCheckRadio = true;
            } else if (setLang.equals("en")) {
                radio_en.setChecked(true);
                isCheckRadio = true;
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
    }

    /**
     * The replacement is started with the same intent the current instance was launched with, so
     * it opens the same screen again.
     */
    private void restartActivity() {
        Intent intent = getActivity().getIntent();
        getActivity().finish();
        startActivity(intent);
    }
}
