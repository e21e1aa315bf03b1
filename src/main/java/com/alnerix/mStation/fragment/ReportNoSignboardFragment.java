/*
 * Shows a report of stations without signboards, filtered by a branch and an optional district
 * chosen from two drop-down lists. Branches come from the local province table. Picking a branch,
 * or the user's role fixing it, starts CallWSAsynTask with code "2" to load that branch's
 * districts from the gateway web service. The search button starts the task with code "3", which
 * reads the current branchCode and districtCode fields and fills the report list. Both requests
 * share one progress dialog, and both send the user to the PIN or login screen when the service
 * reports an invalid token.
 */
package com.alnerix.mStation.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.Utils.Utils;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.bean.ReportNoSignboard;
import com.alnerix.mStation.customAdapter.DistrictAdapter;
import com.alnerix.mStation.customAdapter.ReportNoSignboardAdapter;
import com.alnerix.mStation.customAdapter.StationSearchListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.District;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.Province;
import com.alnerix.mStation.database.ProvinceDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.subActivities.OpenMapBTSActivity;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;

public class ReportNoSignboardFragment extends Fragment implements View.OnClickListener {
    ConnectionDetector cd;
    /**
     * Holds the result of the last connectivity check made by internet_Detection.
     */
    Boolean isInternetPresent = false;
    /**
     * Local profile rows; the first row supplies the staff code, token, shop type, staff id and
     * province for every request, so it is loaded before initFragment runs.
     */
    List<Profile> profile;
    private Context mContext;
    private ProgressDialog progressDialog;
    private LinearLayout lnBranch, lnDistrict, lnReport;
    private ListView list_branch, list_district, lsvReport;
    private TextView textView_search_district, textView_search_branch;
    /**
     * Start empty; the search refuses to run while branchCode is empty, but an empty districtCode
     * is sent as is, for the whole branch.
     */
    private String branchCode = "", districtCode = "";

    private StationSearchListAdapter stationSearchListAdapter;
    private DistrictAdapter districtAdapter;

    Button btnSearch;
    List<Province> provinces;
    List<District> districts;
    /**
     * The adapter is built over this exact list, so results are cleared and refilled in place
     * rather than replaced.
     */
    List<ReportNoSignboard> reportNoSignboards;
    ReportNoSignboardAdapter reportNoSignboardAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for dialogs, databases and adapters, since onCreateView and everything after it run
        // only once the fragment is attached.
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_report_no_signboard, container, false);
        cd = new ConnectionDetector(mContext);
        // The result is ignored here; the call only makes the no-connection dialog appear early.
        internet_Detection();
        profile = new ProfileDB(mContext).getAllProfileLst();
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // Runs after the progress dialog is built, because initListProvince may start a
        // CallWSAsynTask whose constructor shows that dialog.
        initFragment(view);
        return view;
    }

    private void initFragment(View view) {
        textView_search_district = (TextView) view.findViewById(R.id.textView_search_district);
        textView_search_branch = (TextView) view.findViewById(R.id.textView_search_branch);
        lnBranch = (LinearLayout) view.findViewById(R.id.lnBranch);
        lnDistrict = (LinearLayout) view.findViewById(R.id.lnDistrict);
        lnReport = (LinearLayout) view.findViewById(R.id.lnReport);
        list_branch = (ListView) view.findViewById(R.id.list_branch);
        list_district = (ListView) view.findViewById(R.id.list_district);
        lsvReport = (ListView) view.findViewById(R.id.lsvReport);
        btnSearch = (Button) view.findViewById(R.id.btnSearch);

        lnBranch.setOnClickListener(this);
        lnDistrict.setOnClickListener(this);
        btnSearch.setOnClickListener(this);


        // Appends a red asterisk to the layout's hint to mark the branch as required, using the
        // local getString(String) overload rather than the resource lookup.
        textView_search_branch.setHint(getString(textView_search_branch.getHint().toString()));

        reportNoSignboards = new ArrayList<>();
        reportNoSignboardAdapter = new ReportNoSignboardAdapter(mContext, R.layout.item_report_no_signboard, reportNoSignboards);
        lsvReport.setAdapter(reportNoSignboardAdapter);
        // Hidden until a search returns at least one row.
        lnReport.setVisibility(View.GONE);


        list_district.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the scrolling parent from taking the gesture, so the nested district list
                // can scroll itself; returning false leaves normal list handling in place.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        list_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the district as "name : code", while only the code is kept for the
                // request.
                textView_search_district.setText(districts.get(position).getName() + " : " + districts.get(position).getDistrict());
                list_district.setVisibility(View.GONE);
                districtCode = districts.get(position).getDistrict();

            }
        });

        lsvReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, OpenMapBTSActivity.class);
                // Passing the row as an extra requires ReportNoSignboard to be Serializable or
                // Parcelable; the map screen receives it under the key "BTS".
                intent.putExtra("BTS", reportNoSignboards.get(position));
                startActivity(intent);
            }
        });

        initListProvince();
    }

    private void initListProvince() {
        provinces = new ProvinceDB(mContext).getAllProvince();
        stationSearchListAdapter = new StationSearchListAdapter(mContext, R.layout.station_search_list_adapter, provinces);
        list_branch.setAdapter(stationSearchListAdapter);
        list_branch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Captured as finals so the branch click listener below can reuse them for later district
        // requests.
        final String username = profile.get(0).getStaffCode();
        final String token = profile.get(0).getToken();
        final String language = Utils.getCurrentLanguage(mContext);
        final String shopType = profile.get(0).getShopType();
        final String staffId = profile.get(0).getStaffId();
        final String provinceCode = profile.get(0).getProvince();
        // Used only by roles 2 and 3 to show the branch the user is locked to.
        final String branchName = new ProvinceDB(mContext).getProvinceByProvinceCode(provinceCode);

        list_branch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                textView_search_branch.setText(provinces.get(position).getProvince_name());
                // Clears the districts of the previous branch, along with the chosen district, so
                // a stale districtCode is never sent with the new branch.
                if (districts != null){
                    districts.clear();
                }
                textView_search_district.setText("");
                districtCode = "";
                branchCode = provinces.get(position).getProvince_code();
                list_branch.setVisibility(View.GONE);


                // Code "2" loads the districts of the chosen province; the list is filled in
                // onPostExecute.
                new CallWSAsynTask(mContext).execute("2", username, token, provinces.get(position).getProvince_code());
            }
        });

        // The role comes from the profile's shop type: 1 may pick any branch, while 2 and 3 are
        // fixed to their own province and get its districts loaded at once. Any other value,
        // including 0 for an empty profile, leaves the layout's defaults.
        switch (checkUserRole()) {
            case 1:
                lnBranch.setEnabled(true);
                textView_search_branch.setEnabled(true);
                textView_search_district.setEnabled(true);
                lnDistrict.setEnabled(true);

                break;
            case 2:
                lnBranch.setEnabled(false);
                lnDistrict.setEnabled(true);
                textView_search_branch.setEnabled(false);
                textView_search_district.setEnabled(true);
                textView_search_branch.setText(branchName);
                if (districts != null && !districts.isEmpty()) {
                    districts.clear();
                }
                textView_search_district.setText("");
                districtCode = "";
                branchCode=provinceCode;
                list_branch.setVisibility(View.GONE);
                new CallWSAsynTask(mContext).execute("2", username, token, provinceCode);
                break;

            // Unlike case 2, this case leaves the district row's enabled state as the layout set
            // it.
            case 3:
                lnBranch.setEnabled(false);
                textView_search_branch.setEnabled(false);
                textView_search_branch.setText(branchName);
                if (districts != null && !districts.isEmpty()) {
                    districts.clear();
                }
                textView_search_district.setText("");
                districtCode = "";
                branchCode=provinceCode;
                list_branch.setVisibility(View.GONE);
                new CallWSAsynTask(mContext).execute("2", username, token, provinceCode);
                break;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSearch:
                // Closes both drop-downs so they do not cover the results.
                list_branch.setVisibility(View.GONE);
                list_district.setVisibility(View.GONE);
                if (internet_Detection()) {
                    // Only the branch is required; districtCode may still be empty.
                    if (TextUtils.isEmpty(branchCode)) {
                        showErrorInput(getString(R.string.alert_error_select_branch_competitor), getString(R.string.ok), "");
                    } else{
                        progressDialog.show();
                        final String username = profile.get(0).getStaffCode();
                        final String token = profile.get(0).getToken();
                        final String language = Utils.getCurrentLanguage(mContext);
                        final String shopType = profile.get(0).getShopType();
                        final String staffId = profile.get(0).getStaffId();
                        // The branch and district are not passed as parameters; doInBackground
                        // reads the fields when it runs.
                        new CallWSAsynTask(mContext).execute("3", username, token, language, shopType, staffId);
                    }

                }

                break;
            case R.id.lnBranch:

                // Acts as a toggle: an open list closes, and a closed one opens only when it has
                // items. Opening it closes the district list so only one drop-down shows at a
                // time.
                if (provinces == null || provinces.isEmpty() || list_branch.getVisibility() != View.GONE) {
                    list_branch.setVisibility(View.GONE);
                } else {
                    list_branch.setVisibility(View.VISIBLE);
                    list_district.setVisibility(View.GONE);
                }

                break;

            case R.id.lnDistrict:

                // Same toggle for districts; it stays closed until a branch's districts have
                // loaded.
                if (districts == null || districts.isEmpty() || list_district.getVisibility() != View.GONE) {
                    list_district.setVisibility(View.GONE);
                } else {
                    list_district.setVisibility(View.VISIBLE);
                    list_branch.setVisibility(View.GONE);
                }
        }
    }


    /**
     * Reuses the logout confirmation layout as a one-button alert; btnCancelText is set but its
     * button is always hidden.
     */
    public void showErrorInput(String message, final String btnText, String btnCancelText) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);

        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView textView_message = (TextView) dialog.findViewById(R.id.textView_message);
        textView_message.setText(message);

        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
        btn_exit.setText(btnText);
        btn_no.setText(btnCancelText);
        btn_no.setVisibility(View.GONE);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Adds " *" and colours only the last character red; for example "Branch" becomes "Branch *",
     * with the span covering index 7 to 8. Calls with a resource id still reach
     * Fragment.getString(int).
     */
    private SpannableString getString(String str) {
        str = str.concat(" *");
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(
                new ForegroundColorSpan(android.graphics.Color.RED),
                spannableString.length() - 1,
                spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Returns true at once when connected. Otherwise it shows a blocking dialog and returns false
     * without waiting for the user, so callers just skip their work.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            }
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.internet_detect_dailog);
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Re-runs the check after the dialog closes, so the dialog comes back until a
                    // connection exists.
                    internet_Detection();
                }
            });
            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this activity and the activities below it with the same affinity,
                    // ending the app's task.
                    getActivity().finishAffinity();
                }
            });
            dialog.show();
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
        }
        return false;
    }

    /**
     * Called when the service reports an invalid token. It sends the user to the PIN screen if a
     * PIN is saved, otherwise to login, clearing the task so back cannot return here.
     */
    public void checkTimeout() {
        try {
            String pin = new AccountDB(getActivity()).getPin();
            // The PIN is stored encrypted and is decrypted only when something is stored. A value
            // that decrypts to empty therefore also leads to login.
            if (!pin.equals("")) {
                pin = PassTranformer.decrypt(pin);
            }
            if (!pin.equals("")) {
                Intent intent = new Intent(getActivity(), Pin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getActivity().finish();
            } else {
                Intent intent = new Intent(getActivity(), Login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getActivity().finish();
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
            SaveBugLog saveBugLog = new SaveBugLog();
            // Failures are logged locally and the user stays on this screen.
            saveBugLog.logBugByException(getActivity(), "Competitor Management Fragment", "checkTimeout", e.toString());
        }
    }

    public void showMessage(String message) {
        Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
        toast.show();
    }


    public int checkUserRole() {
        //1:branch-company, đc quyền chọn toàn bộ tỉnh
        //2: branch đc quyền chọn vào chi nhánh đang login
        //3: user shop đc quyền chọn quận đang login
        int userRole = 0;
        ProfileDB profileDB = new ProfileDB(mContext);
        if (!profileDB.getAllProfileLst().isEmpty()) {
            // Integer.parseInt throws NumberFormatException if the shop type is not a number.
            userRole = Integer.parseInt(profileDB.getAllProfileLst().get(0).getShopType());
        }
        return userRole;
    }

    /**
     * Params are a request code followed by its arguments: "2" takes username, token and province;
     * "3" takes username, token, language, user level and user id. The Integer result tells
     * onPostExecute which request finished.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayStationManagementWS req;

        private Context context;

        CallWSAsynTask(Context context) {
            this.context = context;
            req = new RequestGatewayStationManagementWS(context);
            // Runs on the caller's thread at construction. Every task shares this one dialog, so
            // the first task to finish dismisses it for all.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(String... param) {
            // Parsed outside the try, so a non-numeric code is not caught here.
            int requestCode = Integer.parseInt(param[0]);
            int a = 0;
            try {
                switch (requestCode) {
                    case 2:
                        req.addParam("username", param[1]);
                        req.addParam("token", param[2]);
                        req.addParam("province", param[3]);
                        a = req.sendRequestWSLog(context, "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListOfShowroomByBranch",
                                "ReportSignboardFragment", param[2], "doInBackground");
                        break;
                    case 3:
                        req.addParam("userName", param[1]);
                        req.addParam("token", param[2]);
                        req.addParam("language", param[3]);
                        req.addParam("userLevel", param[4]);
                        req.addParam("userId", param[5]);
                        // Fixed filters for this screen: report type 2, with status and signboard
                        // kind left empty.
                        req.addParam("reportType", "2");
                        req.addParam("branchCode", branchCode);
                        req.addParam("districtCode", districtCode);
                        req.addParam("status", "");
                        req.addParam("kindOfSignBoard", "");
                        a = req.sendRequestWSLog(context, "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "wsGetReportSignBoard",
                                "ReportSignboardFragment", param[2], "doInBackground");
                        break;
                    default:
                        a = -1;
                        break;
                }
                // Encodes the request in the result. onPostExecute's case 2 is reached only when a
                // request with code 2 returned 1, and case 3 only when a request with code 3
                // returned 1. An exception leaves a at 0, which just dismisses the dialog.
                a *= requestCode;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return a;
        }

        @Override
        protected void onPostExecute(Integer a) {
            try {
                // Zero or negative results mean the call failed or the code was unknown; only the
                // dialog is dismissed.
                if (a > 0) {
                    String progkey = req.getErrorCodeGW();
                    String errCode = req.getErrorCode();
                    String messCode = req.getMessageCode();
                    ArrayList resultMessages;
                    GetServiceString getServiceString = new GetServiceString();
                    String errorMessage = getServiceString.getMessage(mContext, messCode);
                    // A positive result other than 2 or 3 matches no case here, so the dialog
                    // stays shown.
                    switch (a) {
                        case 2:
                            if (progkey.equals("0") && errCode.equals("0")) {
                                // Both gateway and service error codes must be "0". The districts
                                // field is replaced with the parsed list and a new adapter is set,
                                // so earlier clears act on the old list.
                                districts = req.parseXMLToListObject("area", District.class);
                                districtAdapter = new DistrictAdapter(mContext, R.layout.station_search_list_adapter, districts);
                                list_district.setAdapter(districtAdapter);
                                progressDialog.dismiss();
                            } else {
                                progressDialog.dismiss();
                                if (messCode.equals("err.invalid.token")) {
                                    checkTimeout();
                                }
                            }
                            break;

                        case 3:
                            progressDialog.dismiss();
                            if (progkey.equals("0") && errCode.equals("0")) {
                                resultMessages = req.parseXMLToListObject("resultMessage", String.class);
                                // A success status is further confirmed by the first resultMessage
                                // reading "success", ignoring case and surrounding spaces; any
                                // other text is shown as a toast.
                                if (!resultMessages.isEmpty() && ((String) resultMessages.get(0)).toLowerCase().trim().equals("success")) {
                                    // Cleared and refilled rather than reassigned, because
                                    // reportNoSignboardAdapter holds this same list;
                                    // notifyDataSetChanged then redraws it.
                                    reportNoSignboards.clear();
                                    reportNoSignboards.addAll(req.parseXMLToListObject("sbStationInfo", ReportNoSignboard.class));
                                    reportNoSignboardAdapter.notifyDataSetChanged();
                                    // An empty success hides the report area and tells the user no
                                    // data was found.
                                    if (reportNoSignboards.size() > 0) {
                                        lnReport.setVisibility(View.VISIBLE);
                                    } else {
                                        lnReport.setVisibility(View.GONE);
                                        showMessage(getString(R.string.no_data_found));
                                    }
                                } else {
                                    showMessage((String) resultMessages.get(0));
                                    lnReport.setVisibility(View.GONE);

                                }
                            } else {
                                // An invalid token leaves the screen through checkTimeout. Other
                                // errors show the localized message for messCode when one exists,
                                // and otherwise fall back to the service's own resultMessage.
                                if (messCode.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    if (!TextUtils.isEmpty(errorMessage)) {
                                        lnReport.setVisibility(View.GONE);
                                        new MessageDailog(mContext, errorMessage).show();
                                    } else {
                                        lnReport.setVisibility(View.GONE);
                                        resultMessages = req.parseXMLToListObject("resultMessage", String.class);
                                        new MessageDailog(mContext, (String) resultMessages.get(0)).show();
                                    }

                                }
                            }
                            break;
                    }
                } else {
                    progressDialog.dismiss();
                }

            } catch (Exception e) {
                // Any parsing or display failure hides the report and releases the dialog, so the
                // screen stays usable.
                lnReport.setVisibility(View.GONE);
                progressDialog.dismiss();
            }
        }
    }
}
