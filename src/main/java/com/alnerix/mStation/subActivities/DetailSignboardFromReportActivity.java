/*
 * Shows one signboard from the approval report, read-only. getData fills the fields carried in the
 * SIGNBOARD extra and takes the branch name from the local province table. It then starts three
 * gateway calls: the kind's name, the branch's districts and the picture. Each CallWSAsynTask tags
 * its result with its call id, so onPostExecute knows which view to fill, and all three share one
 * progress dialog. A gateway error for an invalid token sends the user back to the PIN or login
 * screen through checkTimeout.
 */
package com.alnerix.mStation.subActivities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mStation.R;
import com.alnerix.mStation.Utils.Utils;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.bean.SignboardObject;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.District;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.ProvinceDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.GetImageViewResponse;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only view of a signboard request picked in the approval report (the SIGNBOARD extra): its
 * kind, branch, district, nearest BTS, address, sizes, distance to the competitor, location and
 * picture. The kind's and the district's names and the picture come from the gateway.
 */
public class DetailSignboardFromReportActivity extends Activity {

    private TextView tvKindOfSignboard, tvBranch, tvDistrict, tvBtsNearest, tvAddress, tvWidth, tvHeight,
            tvDistance, tvLocation;
    private ImageView ivImage;
    private ProgressDialog progressDialog;
    private SignboardObject signboardObject;
    /**
     * Local profile rows; the first one supplies the staff code, token, shop type and staff id
     * sent with the calls.
     */
    List<Profile> profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_signboard_from_report);

        getActionBar().setIcon(R.drawable.sub_icon);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));
        getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.signboard_button_view) + "</font>"));

        // One dialog serves all three calls. Each task's constructor shows it if hidden and each
        // onPostExecute dismisses it, so the first call to finish hides it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));

        tvKindOfSignboard = (TextView) findViewById(R.id.tvKindOfSignboard);
        tvBranch = (TextView) findViewById(R.id.tvBranch);
        tvDistrict = (TextView) findViewById(R.id.tvDistrict);
        tvBtsNearest = (TextView) findViewById(R.id.tvBtsNearest);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvWidth = (TextView) findViewById(R.id.tvWidth);
        tvHeight = (TextView) findViewById(R.id.tvHeight);
        tvDistance = (TextView) findViewById(R.id.tvDistance);
        tvLocation = (TextView) findViewById(R.id.tvLocation);
        ivImage = (ImageView) findViewById(R.id.ivImage);

        getData();
    }

    private void getData() {
        // The extra must be present; without it the first getter below throws a
        // NullPointerException inside onCreate.
        signboardObject = (SignboardObject) getIntent().getSerializableExtra("SIGNBOARD");

        // The branch name is read from the local province table by branch code, not from the
        // gateway.
        tvBranch.setText(new ProvinceDB(getApplicationContext()).getProvinceByProvinceCode(signboardObject.getBranchCode()));
        // The raw district code is shown until call 2 replaces it with the district's name and
        // code.
        tvDistrict.setText(signboardObject.getDistrictCode());
        tvBtsNearest.setText(signboardObject.getNearestBTSStationId());
        tvAddress.setText(signboardObject.getAddress());
        tvWidth.setText("" + signboardObject.getWidthSize());
        tvHeight.setText("" + signboardObject.getHeightSize());
        tvDistance.setText("" + signboardObject.getDistanceToCompetitor());
        // Six decimals each, e.g. 21.0285 and 105.8542 show as 21.028500 - 105.854200.
        // String.format uses the default locale, so the decimal separator can differ.
        tvLocation.setText(String.format("%.6f", signboardObject.getLatitude()) + " - " + String.format("%.6f", signboardObject.getLongitude()));

        profile = new ProfileDB(this).getAllProfileLst();
        // With no profile, no call is made, and the kind, district name and picture stay as laid
        // out.
        if (!profile.isEmpty()) {
            String userName = profile.get(0).getStaffCode();
            String token = profile.get(0).getToken();
            String language = Utils.getCurrentLanguage(this);
            String userLevel = profile.get(0).getShopType();
            String userId = profile.get(0).getStaffId();

            // The first argument is the call id that doInBackground switches on and onPostExecute
            // gets back; the rest are that call's parameters in index order.
            new CallWSAsynTask(this).execute("1", userName, token, language, userLevel, userId);
            // Districts are requested by the branch code; the match against the signboard's own
            // district happens in onPostExecute.
            new CallWSAsynTask(this).execute("2", userName, token, signboardObject.getBranchCode());
            new CallWSAsynTask(this).execute("5", userName, token, signboardObject.getPicId());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, home included, goes back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    public void showMessage(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    /**
     * Sends the user to re-authenticate after an invalid token. It goes to Pin when the stored PIN
     * decrypts to a non-empty value, else to Login, and clears the task so back cannot return
     * here.
     */
    public void checkTimeout() {
        try {
            AccountDB db = new AccountDB(this);
            String pinCode = db.getPin();
            // Only a non-empty stored value is decrypted; an empty one goes straight to Login.
            if (!pinCode.equals("")) {
                pinCode = PassTranformer.decrypt(pinCode);
            }
            if (!pinCode.equals("")) {
                Intent intent = new Intent(this, Pin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, Login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
            new SaveBugLog().logBugByException(this, "DetailSignboardFromReportActivity", "checkTimeout", e.toString());
        }
    }

    /**
     * 1: kinds of signboard, 2: districts of the branch, 5: the picture.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

        /**
         * Each task owns its request, so the three calls keep their parameters and replies apart.
         */
        private RequestGatewayStationManagementWS req;
        private Context context;

        CallWSAsynTask(Context con) {
            this.context = con;
            req = new RequestGatewayStationManagementWS(context);
            // Runs where the task is created, on the UI thread in getData, so the dialog shows
            // before the call starts.
            if (!progressDialog.isShowing())
                progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;
            int id = Integer.parseInt(params[0]);
            try {
                switch (id) {
                    case 1:
                        req.addParam("userName", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("language", params[3]);
                        req.addParam("userLevel", params[4]);
                        req.addParam("userId", params[5]);
                        result = req.sendRequestWSLog(context, "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "wsGetListSignBoardType",
                                DetailSignboardFromReportActivity.class.getSimpleName(), params[2], "doInBackground");
                        break;
                    case 2:
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("province", params[3]);
                        result = req.sendRequestWSLog(context, "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListOfShowroomByBranch",
                                DetailSignboardFromReportActivity.class.getSimpleName(), params[2], "doInBackground");
                        break;
                    case 5:
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("imgId", params[3]);
                        // Log text for the picture call, with the token written as ***.
                        String logImg = "username:" + params[1] + ",token:***" + ",imgId:" + params[3];
                        result = req.sendRequestWSLog1(context, "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl",
                                "getImageView", DetailSignboardFromReportActivity.class.getSimpleName(), params[2], "getImage", logImg);
                        break;
                }
                // Tags the result with the call id. A send result of 1 gives back the id, e.g. 5
                // for the picture, and 0 stays 0, which leads to the denied message. Any other
                // send value gives a number that no case below matches.
                result = id * result;
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer idServer) {
            try {
                progressDialog.dismiss();
                if (idServer > 0) {
                    // A reply counts as good only when both the gateway and the service error
                    // codes are "0". Otherwise the message code picks either the shown text or the
                    // re-login path.
                    String errorCode = req.getErrorCodeGW();
                    String errorCode2 = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    String messContent = new GetServiceString().getMessage(DetailSignboardFromReportActivity.this, messageCode);
                    if (!(errorCode.equals("0") && errorCode2.equals("0"))) {
                        if (messageCode.equals("err.invalid.token")) {
                            // Invalid token: checkTimeout leaves this screen for Pin or Login.
                            checkTimeout();
                        } else {
                            showMessage(messContent);
                        }
                        return;
                    }
                    switch (idServer) {
                        case 1:
                            List<SignboardType> signboardTypes = req.parseXMLToListObject("sbType", SignboardType.class);
                            for (SignboardType signboardType : signboardTypes) {
                                // Compared as long values rather than as boxed objects, so equal
                                // ids match even when they are different instances.
                                if (signboardType.getSignBoardTypeId().longValue() == signboardObject.getSignBoardTypeId().longValue()) {
                                    tvKindOfSignboard.setText(signboardType.getSignBoardName());
                                    break;
                                }
                            }
                            break;
                        case 2:
                            List<District> districts = req.parseXMLToListObject("area", District.class);
                            for (District district : districts) {
                                // Trimmed and lower-cased on both sides so that differences in
                                // spacing or case still match; the first match wins.
                                if (district.getDistrict().trim().toLowerCase().equals(signboardObject.getDistrictCode().trim().toLowerCase())) {
                                    tvDistrict.setText(district.getName() + " : " + district.getDistrict());
                                    break;
                                }
                            }
                            break;
                        case 5:
                            ArrayList<GetImageViewResponse> results = req.parseXMLToListObject("return", GetImageViewResponse.class);
                            if (!results.isEmpty()) {
                                String image = results.get(0).getDataEnc();
                                if (image != null && !image.equals("")) {
                                    // The picture arrives Base64-encoded in dataEnc.
                                    // decodeByteArray returns null for bytes it can't decode,
                                    // which leaves the view without an image.
                                    byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
                                    Bitmap bm = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                    ivImage.setImageBitmap(bm);
                                }
                            }
                            break;
                    }
                } else {
                    // A zero result, from a failed send or an exception in the background, shows
                    // request_denied_from_server.
                    new MessageDailog(DetailSignboardFromReportActivity.this,
                            getResources().getString(R.string.request_denied_from_server)).show();
                }
            } catch (Exception e) {
                // Any exception while reading the reply is toasted and written to the bug log.
                progressDialog.dismiss();
                showMessage(e.toString());
                new SaveBugLog().logBugByException(DetailSignboardFromReportActivity.this, "DetailSignboardFromReportActivity", "onPostExecute", e.toString());
            }
        }
    }
}
