/*
 * Offers two ranking screens and opens the chosen one only when both the GPS check and the
 * internet check pass; otherwise the failing check puts up a non-cancelable dialog. Both checks
 * share isOnDailog, so a dialog built while another is up is never shown. Every tap on a choice
 * clears the shared ranking list, whether or not a screen opened. When a child screen sets
 * SharedData.isBackFromLand, onResume reloads the saved language and restarts this activity so its
 * texts follow that locale.
 */
package com.alnerix.mStation.ranking.subscriber;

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
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.utility.SetupLanguage;

import java.util.Locale;

/**
 * Subscriber ranking menu, like SubRanking: new subscribers (SubReg) or 3G/4G data subscribers
 * (SubData), each reachable by its row or its button once GPS and internet are on.
 */
public class Subscriber extends Activity implements View.OnClickListener {
    private LinearLayout linear_sub_reg;
    private Button btn_sub_reg;
    private LinearLayout linear_sub_data;
    private Button btn_sub_data;

    /**
     * True while one of the check dialogs is up; each dialog button sets it back to false, and a
     * dialog built while it is true is never shown.
     */
    boolean isOnDailog = false;
    Boolean isInternetPresent = false;

    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscriber);
        getActionBar().setIcon(R.drawable.sub_icon);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));
        // Wrapping the title in a font tag lets Html.fromHtml render it white on the teal bar.
        getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.ranking) + "</font>"));
        cd = new ConnectionDetector(getApplicationContext());

        linear_sub_reg = (LinearLayout) findViewById(R.id.linear_sub_reg);
        btn_sub_reg = (Button) findViewById(R.id.btn_sub_reg);
        linear_sub_data = (LinearLayout) findViewById(R.id.linear_sub_data);
        btn_sub_data = (Button) findViewById(R.id.btn_sub_data);

        // The row and the button of each choice share this listener, so both open the same screen.
        linear_sub_reg.setOnClickListener(this);
        btn_sub_reg.setOnClickListener(this);
        linear_sub_data.setOnClickListener(this);
        btn_sub_data.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_sub_reg:
            case R.id.btn_sub_reg:
                // On false, checkInternetLocation has already put up its own dialog, so nothing
                // more happens here.
                if (checkInternetLocation())
                    startActivity(new Intent(Subscriber.this, SubReg.class));
                break;
            case R.id.linear_sub_data:
            case R.id.btn_sub_data:
                if (checkInternetLocation())
                    startActivity(new Intent(Subscriber.this, SubData.class));
                break;
        }
        // Runs after every handled or unhandled click, so each menu choice starts from an empty
        // saved ranking list.
        SharedData.getInstance().rankingListSaveInstance.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home-as-up arrow, acts as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the saved language code through SetupLanguage, makes it the default locale and pushes
     * it into this activity's resources; any exception is only logged and the current locale
     * stays.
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

    @Override
    protected void onResume() {
        super.onResume();
        // SubReg and SubData set isBackFromLand on back: re-apply the language and restart.
        if (SharedData.getInstance().isBackFromLand) {
            setupLanguage();
            // Restarting with the same intent makes the layout and strings load again under the
            // locale just set.
            Intent intent = getIntent();
            finish();
            startActivity(intent);
            // Cleared right after the restart is requested, so the new instance's onResume does
            // not restart once more.
            SharedData.getInstance().isBackFromLand = false;
        }
    }

    public boolean checkInternetLocation() {
        // Location is checked first and, because of &&, internet is checked only with GPS on, so
        // one tap raises at most one dialog.
        return location_Detection() && internet_Detection();
    }

    public boolean location_Detection() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnable = false;
        try {
            // A provider query that throws is treated as GPS off.
            gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (gpsEnable) {
            return true;
        }
        final Dialog dialog = new Dialog(Subscriber.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Non-cancelable, so only the setup or skip button closes it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.location_detect_dailog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
        Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
        btn_setup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isOnDailog = false;
                dialog.dismiss();
                // Opens the system location settings; nothing re-checks on return, so the user
                // taps the choice again.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isOnDailog = false;
                dialog.dismiss();
                // Skip runs the check again, so with GPS still off a fresh dialog appears; its
                // result is ignored, so no screen opens from here.
                location_Detection();
            }
        });
        if (!isOnDailog) {
            dialog.show();
            isOnDailog = true;
        }
        // Returns false at once; the dialog stays up after the caller has moved on.
        return false;
    }

    public boolean internet_Detection() {
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            return true;
        }
        final Dialog dialog = new Dialog(Subscriber.this);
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
                // Setup here retries the check and shows a fresh dialog while still offline; a
                // later success does not open the chosen screen.
                internet_Detection();
            }
        });
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isOnDailog = false;
                // Skip closes this activity and the ones below it in the task that share its
                // affinity.
                finishAffinity();
            }
        });
        if (!isOnDailog) {
            dialog.show();
            isOnDailog = true;
        }
        return false;
    }
}
