/*
 * Runs the phone-number lookup screen that ConnectedStaton and HowStation share. onCreate inflates
 * the subclass layout and wires btn_search. A tap reads the trimmed field and requires GPS and
 * internet through checkInternetLocation. WsRequest then encrypts the SIM serial and the number
 * and starts CallWSAsynTask. The task sends them to the subclass's wscode in the background. Back
 * on the UI thread, it passes the request object to showReply when the send returned more than
 * zero; otherwise it toasts request_failed and calls showNoReply. The constructor arguments fix
 * the layout, field and service for the whole life of the screen.
 */
package com.alnerix.mStation.subActivities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.common.Constant;
import com.alnerix.mStation.wsrequest.RequestGatewayWS;
import com.viettel.security.PassTranformer;

/**
 * A check-cell search by a subscriber's phone number (ConnectedStaton, HowStation): btn_search
 * sends the number typed in the screen's search field, with this phone's SIM serial, to the
 * screen's check-cell service; showReply shows the reply. An empty field only vibrates.
 */
abstract class CheckCellSearch extends Activity {
    /**
     * Set once by the subclass constructor and read in onCreate and by the task. The layout must
     * contain btn_search and the phoneNumberField view, because onCreate uses both without null
     * checks.
     */
    private final int layout;
    private final int phoneNumberField;
    /**
     * Passed as the operation name to sendRequestWS, so it decides which check-cell reply
     * showReply receives.
     */
    private final String wscode;

    ConnectionDetector cd;
    /**
     * Holds the last connectivity result written by internet_Detection; nothing in these classes
     * reads it back.
     */
    Boolean isInternetPresent = false;
    private EditText editText_phone_number;
    /**
     * Protected so that a subclass's refresh menu item can replay the search with performClick.
     */
    protected ImageView btn_search;
    /**
     * Shared with the running task: created in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog progressDialog;

    /**
     * @param layout           the screen's layout, with btn_search
     * @param phoneNumberField the search field (an EditText) of the layout
     * @param wscode           the check-cell service asked
     */
    CheckCellSearch(int layout, int phoneNumberField, String wscode) {
        this.layout = layout;
        this.phoneNumberField = phoneNumberField;
        this.wscode = wscode;
    }

    /** Shows a reply of the service. */
    protected abstract void showReply(RequestGatewayWS req);

    /** No reply came (request_failed is shown). */
    protected void showNoReply() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass layout must be set before the findViewById calls below and before any
        // subclass view lookups that run after super returns.
        setContentView(layout);
        cd = new ConnectionDetector(getApplicationContext());
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setIcon(R.drawable.sub_icon);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));
        getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.check_cell_title) + "</font>"));

        editText_phone_number = (EditText) findViewById(phoneNumberField);
        btn_search = (ImageView) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that a field holding only spaces counts as empty and gives the 500 ms
                // vibration instead of a request.
                String phone_number = editText_phone_number.getText().toString().trim();
                if (!phone_number.equals("")) {
                    // When GPS or internet is off, a dialog appears and nothing is sent; the user
                    // has to tap search again after fixing it.
                    if (checkInternetLocation()) {
                        WsRequest(phone_number);
                    }
                } else {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(500);
                }
            }
        });
    }

    public boolean checkInternetLocation() {
        // Short-circuits: the internet check and its dialog run only once GPS is on, so at most
        // one dialog appears per tap.
        return location_Detection() && internet_Detection();
    }

    /**
     * Returns true when the GPS provider is enabled. Otherwise it shows a non-cancelable dialog
     * and returns false at once, without waiting for the user. A provider query that throws counts
     * as disabled.
     */
    public boolean location_Detection() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!gps_enabled) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            btn_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Opens the system location settings; coming back from them does not resend
                    // the search.
                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Skip re-runs the check, so while GPS stays off the same dialog appears
                    // again.
                    location_Detection();
                }
            });
            dialog.show();
            return false;
        }
        return true;
    }

    /**
     * Returns true only when ConnectionDetector reports a connection. Otherwise it shows a
     * non-cancelable dialog and returns false, and it also returns false when building the dialog
     * throws.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            }
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.internet_detect_dailog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            btn_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Retry re-runs the check, which shows a fresh dialog while the device is
                    // still offline.
                    internet_Detection();
                }
            });
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skip closes this activity and every activity below it in the task.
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
     * Any failure before the task starts is caught here and toasted as
     * access_local_sim_card_error. Examples are a null SIM serial, or an empty one, where
     * substring(0, -1) throws.
     */
    public void WsRequest(String phone_number) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String serial = telephonyManager.getSimSerialNumber();
            // The last character of the SIM serial is left out
            String serial_number = serial.substring(0, serial.length() - 1);
            String serial_encrypt_str = PassTranformer.encrypt(serial_number);
            String phone_number_str = PassTranformer.encrypt(phone_number);
            // The argument order is fixed: doInBackground reads the username, password, serial and
            // phone number as params 0 to 3.
            new CallWSAsynTask().execute(Constant.USERNAME_CHECKCELL, "593c21c70965100042b3596a12091684",
                    serial_encrypt_str, phone_number_str);
        } catch (Exception e) {
            Log.e("error: ", e.toString());
            showMessage(getResources().getString(R.string.access_local_sim_card_error));
        }
    }

    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        /**
         * One request object per task; after the send, showReply or the subclass parses the reply
         * from this same object.
         */
        private RequestGatewayWS req = new RequestGatewayWS(CheckCellSearch.this);

        @Override
        protected Integer doInBackground(String... params) {
            // Stays 0 when addParam or the send throws, which onPostExecute reports as
            // request_failed.
            int result = 0;
            try {
                req.addParam("username", params[0]);
                req.addParam("password", params[1]);
                req.addParam("serial", params[2]);
                req.addParam("phoneNumber", params[3]);
                req.addParam("type", "SMS");
                result = req.sendRequestWS("http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", wscode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground. The non-cancelable dialog covers the
            // screen until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(CheckCellSearch.this, "", getResources().getString(R.string.getting_data_progress_title));
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Any positive send result counts as a reply; the subclass still checks the result
            // code inside it.
            if (result > 0) {
                showReply(req);
            } else {
                showMessage(getResources().getString(R.string.request_failed));
                // request_failed has already been toasted, so overrides only need to reset their
                // own views.
                showNoReply();
            }
        }
    }

    public void showMessage(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
