/*
 * Shows a ranking menu with two entries, each reachable by its row or its button, that open either
 * the Subscriber or the BasicConsumption screen. Before either screen opens, checkInternetLocation
 * requires the GPS provider to be enabled and then a network connection. When either check fails,
 * the method shows a dialog that cannot be cancelled, and the tap opens nothing. Both dialogs
 * share the isOnDailog flag, so these methods show at most one of them at a time. On resume, a
 * flag in SharedData makes the screen reload its language and restart itself.
 */
package com.alnerix.mStation.ranking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.ranking.basicConsumption.BasicConsumption;
import com.alnerix.mStation.ranking.subscriber.Subscriber;
import com.alnerix.mStation.utility.SetupLanguage;

import java.util.Locale;

public class SubRanking extends Activity implements View.OnClickListener {
    private LinearLayout linear_subscriber;
    private Button btn_subscriber;
    private LinearLayout linear_basic_consumption;
    private Button btn_basic_consumption;

    /**
     * Set when a check dialog is shown and cleared by its buttons. While it is true, later checks
     * build a dialog but do not show it.
     */
    boolean isOnDailog = false;
    Boolean isInternetPresent = false;

    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_ranking);
        customerActionBar();
        // Must exist before any click, because internet_Detection reads it.
        cd = new ConnectionDetector(getApplicationContext());

        linear_subscriber = (LinearLayout) findViewById(R.id.linear_subscriber);
        btn_subscriber = (Button) findViewById(R.id.btn_subscriber);
        linear_basic_consumption = (LinearLayout) findViewById(R.id.linear_basic_consumption);
        btn_basic_consumption = (Button) findViewById(R.id.btn_basic_consumption);

        // The row and the button of each entry share one handler and lead to the same screen.
        linear_subscriber.setOnClickListener(this);
        btn_subscriber.setOnClickListener(this);
        linear_basic_consumption.setOnClickListener(this);
        btn_basic_consumption.setOnClickListener(this);
    }

    public void customerActionBar() {
        getActionBar().setIcon(R.drawable.sub_icon);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        // The action bar background is the RGB colour 23, 146, 134, and the title is wrapped in a
        // white font tag rendered through Html.fromHtml.
        ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(23, 146, 134));
        getActionBar().setBackgroundDrawable(colorDrawable);
        getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.ranking) + "</font>"));
    }

    @Override
    public void onClick(View view) {
        // Each entry has two ids, the row and the button, and either one opens its screen only
        // when both checks pass.
        switch (view.getId()) {
            case R.id.linear_subscriber:
                if (checkInternetLocation())
                    startActivity(new Intent(SubRanking.this, Subscriber.class));
                break;
            case R.id.btn_subscriber:
                if (checkInternetLocation())
                    startActivity(new Intent(SubRanking.this, Subscriber.class));
                break;
            case R.id.linear_basic_consumption:
                if (checkInternetLocation())
                    startActivity(new Intent(SubRanking.this, BasicConsumption.class));
                break;
            case R.id.btn_basic_consumption:
                if (checkInternetLocation())
                    startActivity(new Intent(SubRanking.this, BasicConsumption.class));
                break;
        }
        // Runs after every click, whatever the id and whether or not a screen was opened.
        SharedData.getInstance().rankingListSaveInstance.clear();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.ranking_action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The search item does nothing here beyond the super call. Any other item, including
            // home/up, leaves the screen through onBackPressed.
            case R.id.search:
                break;
            default:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads a language code through SetupLanguage, makes it the default Locale and applies it to
     * the base context's resources. Any exception is only logged, so the current locale stays in
     * effect.
     */
    public void setupLanguage() {
        try {
            SetupLanguage setupLanguage = new SetupLanguage();
            String language = setupLanguage.readFromFile(getApplicationContext());
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
    }

    /**
     * Reuses the same intent, so the new instance gets the same extras and is built with the
     * freshly applied resources.
     */
    private void restartActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after restartActivity. Because finish only schedules the close, this
        // method completes on the main thread before the new instance resumes, which keeps that
        // instance from restarting again.
        if (SharedData.getInstance().isBackFromLand) {
            setupLanguage();
            restartActivity();
            SharedData.getInstance().isBackFromLand = false;
        }
    }

    //--------------------- check location
    public boolean checkInternetLocation() {
        // Location is checked first; the internet check and its dialog run only when GPS is
        // enabled.
        if (location_Detection()) {
            if (internet_Detection()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the GPS provider is enabled, and if the query throws, GPS is treated as
     * disabled. Otherwise it builds the dialog and returns false at once, without waiting for the
     * user.
     */
    public boolean location_Detection() {
        final Dialog dialog;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnable = false;
        try {
            gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!gpsEnable) {
            dialog = new Dialog(SubRanking.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            // Opens the system location settings. Nothing is rechecked on return, so the user must
            // tap an entry again.
            btn_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isOnDailog = false;
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            // Runs the check again, so the dialog reappears while GPS is still off. The result is
            // not used, so no screen opens even if GPS is now on.
            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isOnDailog = false;
                    dialog.dismiss();
                    location_Detection();
                }
            });
            // If another check dialog is already showing, this one is built but never shown, and
            // the method still returns false.
            if (isOnDailog == false) {
                dialog.show();
                isOnDailog = true;
            }
            return false;
        }

        return true;
    }

    /**
     * Returns true only when ConnectionDetector reports a connection. Otherwise it shows a retry
     * dialog whose skip button calls finishAffinity, closing this activity and the activities
     * below it in the task that share its affinity.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            } else {
                final Dialog dialog;
                dialog = new Dialog(SubRanking.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_setup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isOnDailog = false;
                        dialog.dismiss();
                        // Runs the check again, which shows a new dialog if the device is still
                        // offline. The returned value is not used.
                        internet_Detection();
                    }
                });
                btn_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isOnDailog = false;
                        finishAffinity();
                    }
                });
                if (isOnDailog == false) {
                    dialog.show();
                    isOnDailog = true;
                }
            }
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
        }
        // Reached both when the device is offline and when an exception was logged.
        return false;
    }


}
