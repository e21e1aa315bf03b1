/*
 * Uploads, one at a time, the pictures stored in ImageUploadDB for the first saved profile, and
 * shows each one's outcome in a list row. onCreate loads the pictures and builds a matching list
 * of row beans, then calls syncNext to start a chain. syncNext sends the picture at indexSync
 * through CallWSAsynTask. Its onPostExecute records an outcome with setStatus, which advances
 * indexSync and calls syncNext again. Only when indexSync passes the last picture does the done
 * button close the screen; an expired token breaks the chain, and a missing connection holds it
 * behind a retry dialog.
 */
package com.alnerix.mStation.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.bean.SyncImageBean;
import com.alnerix.mStation.customAdapter.SyncImageListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.ImageUpload;
import com.alnerix.mStation.database.ImageUploadDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.subActivities.UploadImage;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends, one after the other, the pictures UploadImage kept in ImageUploadDB for the logged-in
 * user, showing each one's state, and removes from the database those sent (and those whose
 * picture file is gone, which can never be sent).
 */
public class SynchronizeImage extends Activity {
    /**
     * Row status codes written into each SyncImageBean; "1" is the starting state of every row,
     * and the others record how that picture's upload ended.
     */
    private static final String STATUS_PROGRESS = "1";
    private static final String STATUS_DONE = "2";
    private static final String STATUS_REFUSED = "3";
    private static final String STATUS_NO_IMAGE = "4";
    private static final String STATUS_ERROR = "5";

    /**
     * Set in onCreate and handed to RequestGatewayStationManagementWS by each CallWSAsynTask, so a
     * task must only be created after onCreate has run.
     */
    public static Activity act;
    ConnectionDetector cd;

    private ListView listView_sync_image;
    private Button btn_done;
    /**
     * lstImage and listAdapter are kept in the same order, so indexSync names the same picture in
     * both; onCreate builds the second from the first and neither is reordered afterwards.
     */
    private List<ImageUpload> lstImage = new ArrayList<ImageUpload>();
    private List<SyncImageBean> listAdapter = new ArrayList<SyncImageBean>();
    private SyncImageListAdapter adapter;
    /**
     * Position of the picture being sent; it only grows, one step per setStatus call, and reaching
     * lstImage.size() ends the sync.
     */
    private int indexSync = 0;
    private String username = "";
    private String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.synchronize_image);
        act = this;
        cd = new ConnectionDetector(getApplicationContext());

        listView_sync_image = (ListView) findViewById(R.id.listView_sync_image);
        btn_done = (Button) findViewById(R.id.btn_done);
        // The button shows the processing text until syncNext runs past the last picture, and the
        // click handler below only finishes the activity once the text has been switched to done.
        btn_done.setText(getString(R.string.processing));
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btn_done.getText().toString().equals(getString(R.string.done))) {
                    finish();
                }
            }
        });

        ProfileDB profileDB = new ProfileDB(getApplicationContext());
        List<Profile> listProfile = profileDB.getAllProfileLst();
        // Only the first stored profile is used; with no profile lstImage stays empty, so the
        // first syncNext ends at once and the button turns to done.
        if (!listProfile.isEmpty()) {
            username = listProfile.get(0).getStaffCode();
            token = listProfile.get(0).getToken();
            // The staff code is upper-cased for the database lookup, while the request sends it
            // lower-cased.
            lstImage = new ImageUploadDB(getApplicationContext()).getImageByUserName(username.toUpperCase());
        }
        for (ImageUpload image : lstImage) {
            SyncImageBean bean = new SyncImageBean();
            bean.setStaffCode(image.getStaffCode());
            bean.setImageType(image.getObjectName());
            bean.setUrlImage(image.getUrlImage());
            // Every row starts as in progress; its status is overwritten exactly once, when
            // setStatus reaches its index.
            bean.setStatus(STATUS_PROGRESS);
            listAdapter.add(bean);
        }
        adapter = new SyncImageListAdapter(getApplicationContext(), R.layout.sync_image_list_adapter, listAdapter);
        listView_sync_image.setAdapter(adapter);

        // Without a connection internet_Detection shows a dialog and returns false; its retry
        // button then starts the chain itself.
        if (internet_Detection()) {
            syncNext();
        }
    }

    /**
     * Sends the picture at indexSync, or ends the sync when none is left.
     */
    public void syncNext() {
        // Reached with an empty list or after the last picture: the screen may sleep again and the
        // button now closes the activity.
        if (indexSync >= lstImage.size()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            btn_done.setText(getString(R.string.done));
            return;
        }
        // Keeps the screen on for as long as pictures remain to be sent.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ImageUpload image = lstImage.get(indexSync);
        Bitmap bitmap = null;
        if (image.getUrlImage() != null && !image.getUrlImage().equals("")) {
            bitmap = UploadImage.decodeUri(getApplicationContext(), Uri.parse(image.getUrlImage()));
        }
        // A null or empty path, or a file that no longer decodes, leaves bitmap null; such a row
        // can never be sent, so it is deleted, marked with status 4, and setStatus moves straight
        // to the next picture without any request.
        if (bitmap == null) {
            new ImageUploadDB(getApplicationContext()).deleteImageByID(image.getId());
            setStatus(STATUS_NO_IMAGE);
            return;
        }
        // Argument order matters because doInBackground reads them by position: the object name
        // goes out as objType and the object type goes out as taskType.
        new CallWSAsynTask().execute(image.getSalePointId(), image.getStaffCode(), image.getLatitude(),
                image.getLongitude(), image.getObjectName(), image.getObjType(), UploadImage.encodeImage(bitmap));
    }

    private void setStatus(String status) {
        listAdapter.get(indexSync).setStatus(status);
        adapter.notifyDataSetChanged();
        listView_sync_image.setSelection(indexSync);
        indexSync++;
        syncNext();
    }

    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

        @Override
        protected Integer doInBackground(String... params) {
            // Stays 0 if building or sending the request throws, which onPostExecute reports as
            // status 5.
            int result = 0;
            try {
                // same request as UploadImage
                req.addParam("username", username.toLowerCase());
                req.addParam("token", token);
                req.addParam("salePointId", params[0]);
                req.addParam("staffCode", params[1]);
                req.addParam("latitude", params[2]);
                req.addParam("longitude", params[3]);
                req.addParam("objType", params[4]);
                // taskType is left out of the request when the picture has no object type.
                if (params[5] != null && !params[5].equals("")) {
                    req.addParam("taskType", params[5]);
                }
                req.addParam("image", params[6]);
                // Text for the request log; the token is masked there although it is still sent as
                // a parameter.
                String log = "username:" + username + ",token:***,salePointId:" + params[0] + ",staffCode:" + params[1]
                        + ",latitude:" + params[2] + ",longitude:" + params[3] + ",objType:" + params[4] + ",taskType:" + params[5];
                result = req.sendRequestWSLog1(getApplicationContext(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                        UploadImage.WS_UPLOAD_IMAGE, "SynchronizeImage", token, "syncNext", log);
            } catch (Exception e) {
                Log.e("error: ", e.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A positive result means a reply came back; the picture counts as sent only when both
            // the gateway and the service error codes are "0", and only then is its row deleted
            // from the database.
            if (result > 0) {
                if ("0".equals(req.getErrorCodeGW()) && "0".equals(req.getErrorCode())) {
                    new ImageUploadDB(getApplicationContext()).deleteImageByID(lstImage.get(indexSync).getId());
                    setStatus(STATUS_DONE);
                } else if ("err.invalid.token".equals(req.getMessageCode())) {
                    // An expired token stops the chain: setStatus is not called, the remaining
                    // pictures stay in the database, and the user is sent to the PIN or login
                    // screen.
                    checkTimeout();
                } else {
                    // Refused or failed pictures stay in the database, so a later sync tries them
                    // again.
                    setStatus(STATUS_REFUSED);
                }
            } else {
                setStatus(STATUS_ERROR);
            }
        }
    }

    /**
     * Chooses where to sign in again: the stored PIN is encrypted, and when it decrypts to a
     * non-empty value the PIN screen opens, otherwise the login screen; either way this activity
     * finishes, unless reading or decrypting throws, in which case it only logs.
     */
    public void checkTimeout() {
        try {
            AccountDB accountDB = new AccountDB(getApplicationContext());
            String pin = accountDB.getPin();
            if (!pin.equals("")) {
                pin = PassTranformer.decrypt(pin);
            }
            if (!pin.equals("")) {
                startActivity(new Intent(getApplicationContext(), Pin.class));
            } else {
                startActivity(new Intent(getApplicationContext(), Login.class));
            }
            finish();
        } catch (Exception ex) {
            Log.e("SynchronizeImage", ex.toString());
        }
    }

    /**
     * Returns true at once when connected. Otherwise it shows a dialog that cannot be cancelled
     * and returns false. Retry calls this method again, which starts syncNext if the connection is
     * back or opens a fresh dialog if not, and skip closes the activity.
     */
    public boolean internet_Detection() {
        if (cd.isConnectingToInternet()) {
            return true;
        }
        final Dialog dialog = new Dialog(SynchronizeImage.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.internet_detect_dailog);
        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
        btn_setup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (internet_Detection()) {
                    syncNext();
                }
            }
        });
        Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
        return false;
    }
}
