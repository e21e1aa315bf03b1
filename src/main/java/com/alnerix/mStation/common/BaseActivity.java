/*
 * Gives activities a common startup and shared checks. onCreate removes the title bar, inflates
 * the layout the subclass returns from getLayout, creates the connection detector, and then calls
 * initView before initActivity. The location and internet checks show non-cancelable dialogs when
 * a check fails and return at once, so the result only tells whether the check passed right now.
 * hideSoftInput closes the keyboard for the focused view.
 */
package com.alnerix.mStation.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;

public abstract class BaseActivity extends Activity {

    /**
     * This is set in onCreate and is null before that. hideSoftInput depends on it.
     */
    protected Activity mActivity;
    private ConnectionDetector connectionDetector;
    /**
     * Holds the result of the last internet_Detection call.
     */
    private Boolean isInternetPresent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int layout = this.getLayout();
        setContentView(layout);
        mActivity = this;
        // The detector exists before either hook runs, so initView and initActivity may call
        // internet_Detection.
        connectionDetector = new ConnectionDetector(this);

        // Views are set up first so that initActivity can use them.
        initView();
        initActivity();
    }

    public abstract int getLayout();

    public abstract void initActivity();

    public abstract void initView();

    /**
     * Internet is checked only when GPS is on, so a call shows at most one dialog. It returns true
     * only when both checks pass.
     */
    public boolean checkInternetLocation() {
        if (location_Detection()) {
            return internet_Detection();
        }
        return false;
    }

    public boolean location_Detection() {
        boolean gps_enabled = false;
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Any exception leaves gps_enabled false, so the dialog below is shown.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!gps_enabled) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog cannot be cancelled, so the user has to pick one of the two buttons.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            btn_setup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // This opens the system location settings. Nothing here checks again when the
                    // user returns, so a later call has to.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });

            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Skip runs the check again, so if GPS is still off a new dialog appears. The
                    // recursive result is ignored.
                    location_Detection();
                }
            });

            dialog.show();
            // This returns false right away while the dialog stays on screen, because showing it
            // does not block the caller.
            return false;
        } else
            return true;
    }

    /**
     * Returns true when the detector reports a connection. Otherwise it shows a retry dialog and
     * returns false, and any exception is logged and also gives false.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = connectionDetector.isConnectingToInternet();

            if (!isInternetPresent) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                btn_setup.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Unlike the location dialog, this button does not open settings. It only
                        // dismisses the dialog and runs the check again.
                        internet_Detection();
                    }
                });

                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skip finishes this activity and every activity below it in the same
                        // task.
                        finishAffinity();
                    }
                });

                dialog.show();
            } else
                return true;
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }

        return false;
    }

    /**
     * Uses the focused view's window token to hide the keyboard.
     */
    public void hideSoftInput() {
        View focus = getCurrentFocus();
        if (focus == null) {
            // With nothing focused, a new view is made so that focus is never null. That view is
            // not attached to any window.
            focus = new View(mActivity);
        }
        InputMethodManager inputManager = (InputMethodManager) mActivity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputManager == null) return;
        inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
}
