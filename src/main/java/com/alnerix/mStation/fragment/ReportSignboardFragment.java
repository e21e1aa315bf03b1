/*
 * Builds a screen for filtering and viewing a signboard report: the user picks a branch
 * (province), a district, a kind of signboard and a status, then runs a search. Each choice is
 * made from a collapsible list that onClick toggles, and each pick writes a code into a field that
 * the search sends later. All network work goes through CallWSAsynTask, whose first parameter
 * chooses the call: 1 loads signboard kinds, 2 loads the districts of a province, and 3 runs the
 * filtered report. onPostExecute then fills the matching list. The stored profile decides whether
 * branch and status can be changed, and an err.invalid.token reply sends the user to the Login or
 * Pin screen.
 */
package com.alnerix.mStation.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.alnerix.mStation.bean.ReportKindOfSignboard;
import com.alnerix.mStation.customAdapter.DistrictAdapter;
import com.alnerix.mStation.customAdapter.ReportSignboardAdapter;
import com.alnerix.mStation.customAdapter.SignboardTypeAdapter;
import com.alnerix.mStation.customAdapter.StationSearchListAdapter;
import com.alnerix.mStation.customAdapter.StatusSignboardAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.District;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.Province;
import com.alnerix.mStation.database.ProvinceDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.subActivities.SignboardType;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the filter selections in fields that the UI listeners and the background task share, so a
 * search always sends the values picked last.
 */
public class ReportSignboardFragment extends Fragment implements View.OnClickListener {

    private ListView list_branch, list_district,lsvKindOfSignboard,lsvBtsNearest,lsvReport;
    private LinearLayout lnKindOfSignboard,lnBtsNearest,lnBranch, lnDistrict,lnReport;
    private TextView textView_search_branch, textView_search_district, tvKindOfSignboard,tvBtsNearest;

    private StationSearchListAdapter stationSearchListAdapter;
    private DistrictAdapter districtAdapter;
    private SignboardTypeAdapter signboardTypeAdapter;
    private StatusSignboardAdapter statusSignboardAdapter;
    ReportSignboardAdapter reportSignboardAdapter;


    /**
     * Province code of the chosen branch; while it is empty the search is blocked.
     */
    private String branchCode = "";
    /**
     * Code of the chosen district; while it is empty the search is blocked, and every branch
     * change resets it to empty.
     */
    private String districtCode = "";
    /**
     * Chosen signboard kind id as text; it stays empty when no kind is picked, and the search then
     * sends it empty.
     */
    private String type= "";
    /**
     * Chosen status as its index in status turned to text ("0", "1" or "2"); it stays empty until
     * a pick, except for user level "3", where it is fixed to "2".
     */
    private String statusRequest = "";
    private Context mContext;
    /**
     * One dialog shared by all requests: onCreateView and each task's constructor show it, and the
     * first task to finish dismisses it.
     */
    private ProgressDialog progressDialog;


    /**
     * Copied from the first stored profile in onCreateView and passed to calls 1 and 3.
     */
    String username, token, userID,userLevel,language;

    Button btnSearch;
    List<Province> provinces;
    List<District> districts;
    List<Profile> profile;
    List<SignboardType> signboardTypes;
    /**
     * Fixed order of status labels; the index of a label is the value sent as the status filter.
     */
    List<String> status;
    /**
     * Backing list of reportSignboardAdapter; it is refilled in place so the adapter sees new
     * rows.
     */
    List<ReportKindOfSignboard> reportKindOfSignboards;



    ConnectionDetector cd;
    /**
     * Last connectivity result written by internet_Detection; the search button uses its own local
     * copy.
     */
    Boolean isInternetPresent = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_signboard, container, false);

        // Checks connectivity at the start; when offline this only shows the retry dialog, and
        // setup carries on anyway.
        cd = new ConnectionDetector(mContext);
        internet_Detection();

        // Requires at least one stored profile; the first row supplies the identity and shop type
        // used everywhere else.
        ProfileDB mProfileDB = new ProfileDB(mContext);
        profile = mProfileDB.getAllProfileLst();
        username = profile.get(0).getStaffCode();
        token = profile.get(0).getToken();
        language = Utils.getCurrentLanguage(mContext);
        userLevel = profile.get(0).getShopType();
        userID = profile.get(0).getStaffId();
        // Shown before any request starts and left to the tasks to dismiss, so the screen is
        // blocked while the first data loads.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();

        initFragment(view);
        return view;
    }

    /**
     * Binds the views, builds the fixed status list and the empty report list, and wires the
     * selection listeners. It then applies the status lock for level "3" and starts loading
     * through initListProvince.
     */
    private void initFragment(View view) {

        status = new ArrayList<>();

        textView_search_district = view.findViewById(R.id.textView_search_district);
        textView_search_branch = view.findViewById(R.id.textView_search_branch);
        tvKindOfSignboard = view.findViewById(R.id.tvKindOfSignboard);
        // The status label and status list are bound to the fields named tvBtsNearest,
        // lnBtsNearest and lsvBtsNearest.
        tvBtsNearest = view.findViewById(R.id.tv_status);
        lnBranch = (LinearLayout) view.findViewById(R.id.lnBranch);
        lnDistrict = (LinearLayout) view.findViewById(R.id.lnDistrict);
        lnKindOfSignboard = (LinearLayout) view.findViewById(R.id.lnKindOfSignboard);
        lnBtsNearest = (LinearLayout) view.findViewById(R.id.lnSelectStatus);
        lnReport = (LinearLayout) view.findViewById(R.id.lnReport);
        list_branch =  view.findViewById(R.id.list_branch);
        list_district = view.findViewById(R.id.list_district);
        lsvKindOfSignboard = view.findViewById(R.id.lsvKindOfSignboard);
        lsvBtsNearest = view.findViewById(R.id.lsvStatus);
        lsvReport = view.findViewById(R.id.lsvReport);
        btnSearch = view.findViewById(R.id.btnSearch);

        lnBranch.setOnClickListener(this);
        lnDistrict.setOnClickListener(this);
        lnKindOfSignboard.setOnClickListener(this);
        lnBtsNearest.setOnClickListener(this);
        btnSearch.setOnClickListener(this);

        // Replaces each hint with the same text plus a red asterisk through the private getString
        // overload, which marks the field as required.
        textView_search_district.setHint(getString(textView_search_district.getHint().toString()));
        textView_search_branch.setHint(getString(textView_search_branch.getHint().toString()));

        // The order here matters, because position 0, 1 or 2 is sent as the status value.
        status.add(getResources().getString(R.string.stype_waiting));
        status.add(getResources().getString(R.string.stype_reject));
        status.add(getResources().getString(R.string.stype_Working));

        // The adapter keeps this list instance, so later results are copied into it and never
        // replace it. The report panel stays hidden until a search returns rows.
        reportKindOfSignboards = new ArrayList<>();
        reportSignboardAdapter = new ReportSignboardAdapter(mContext,R.layout.item_report_signboard,reportKindOfSignboards);
        lsvReport.setAdapter(reportSignboardAdapter);
        lnReport.setVisibility(View.GONE);

        statusSignboardAdapter = new StatusSignboardAdapter(mContext,R.layout.station_search_list_adapter, status);
        lsvBtsNearest.setAdapter(statusSignboardAdapter);

        // Stops parent views from intercepting this list's touches so the list can scroll on its
        // own inside the page; returning false leaves the normal list handling in place.
        lsvKindOfSignboard.setOnTouchListener(new View.OnTouchListener()
        {public boolean onTouch(View v, MotionEvent event)
        {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;}});

        // Same touch handling, so the district list scrolls independently.
        list_district.setOnTouchListener(new View.OnTouchListener()
        {public boolean onTouch(View v, MotionEvent event)
        {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;}});

        // Same touch handling for the status list.
        lsvBtsNearest.setOnTouchListener(new View.OnTouchListener()
        {public boolean onTouch(View v, MotionEvent event)
        {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;}});

        // A district pick shows "name : code", closes the list and stores the code for the search.
        // The position indexes districts, the list that call 2 loaded last and that backs the
        // adapter.
        list_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                textView_search_district.setText(districts.get(i).getName()+" : "+districts.get(i).getDistrict());
                list_district.setVisibility(View.GONE);
                districtCode = districts.get(i).getDistrict();
            }
        });

        // Stores the id as text; for example, a type with id 5 gives "5".
        lsvKindOfSignboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                tvKindOfSignboard.setText(signboardTypes.get(i).getSignBoardName());
                lsvKindOfSignboard.setVisibility(View.GONE);
                type="" + signboardTypes.get(i).getSignBoardTypeId();
            }
        });

        // Shop type "3" fixes the status to the third label and sends "2". The selector is
        // disabled, and onClick also skips it for this level.
        if(userLevel.equals("3")){
            tvBtsNearest.setText(status.get(2));
            lsvBtsNearest.setVisibility(View.GONE);
            lnBtsNearest.setEnabled(false);
            tvBtsNearest.setEnabled(false);
            statusRequest = "2";
        }
        // The clicked position becomes the status value; for example, picking the second label
        // sends "1".
        lsvBtsNearest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                tvBtsNearest.setText(status.get(position));
                lsvBtsNearest.setVisibility(View.GONE);
                statusRequest = "" + position;
            }
        });
        initListProvince();
    }

    /**
     * Loads provinces from the local database into the branch list and requests the signboard
     * kinds (call 1). It then presets branch and districts according to checkUserRole.
     */
    private void initListProvince() {
        ProvinceDB provinceDB = new ProvinceDB(mContext);
        provinces = provinceDB.getAllProvince();
        stationSearchListAdapter = new StationSearchListAdapter(mContext, R.layout.station_search_list_adapter, provinces);
        list_branch.setAdapter(stationSearchListAdapter);
        list_branch.setOnTouchListener(new View.OnTouchListener()
        {public boolean onTouch(View v, MotionEvent event)
        {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;}});

        // These locals copy the same first-profile values as the fields and are captured by the
        // branch click listener.
        final List<Profile> profileList = profile;
        final String username = profileList.get(0).getStaffCode();
        final String token = profileList.get(0).getToken();
        String language = Utils.getCurrentLanguage(mContext);
        final String userLevel = profileList.get(0).getShopType();
        final String userID = profileList.get(0).getStaffId();
        // The profile's own province code becomes the fixed branch for roles 2 and 3; its display
        // name is looked up in the local province table.
        String defaultProvinceCode = profileList.get(0).getProvince();
        String defaultProvinceName = provinceDB.getProvinceByProvinceCode(defaultProvinceCode);

        // Call 1 parameters, in order: kind, username, token, language, user level, user id.
        new ReportSignboardFragment.CallWSAsynTask(mContext).execute("1",username,token,language,userLevel,userID);

        list_branch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Changing the branch makes any district invalid: the old list is cleared, the
                // district label and code are reset, and call 2 loads the districts of the new
                // province code.
                textView_search_branch.setText(provinces.get(i).getProvince_name());
                if (districts != null) // districts may not be loaded yet
                    districts.clear();
                textView_search_district.setText("");
                districtCode = "";

                branchCode = provinces.get(i).getProvince_code();
                list_branch.setVisibility(View.GONE);

                new ReportSignboardFragment.CallWSAsynTask(mContext).execute("2", username, token, provinces.get(i).getProvince_code());

            }
        });

        // The role is the numeric shop type of the first profile, or 0 when there is none. Role 1
        // may choose both branch and district. Roles 2 and 3 get their own province fixed with its
        // districts loaded at once, leaving only the district open. Any other value keeps the
        // layout defaults and loads no districts.
        int userRole = checkUserRole();
        switch (userRole) {
            case 1: {
                lnBranch.setEnabled(true);
                textView_search_branch.setEnabled(true);
                textView_search_district.setEnabled(true);
                lnDistrict.setEnabled(true);
                break;
            }
            case 2: {
                lnBranch.setEnabled(false);
                lnDistrict.setEnabled(true);
                textView_search_branch.setEnabled(false);
                textView_search_district.setEnabled(true);
                textView_search_branch.setText(defaultProvinceName);
                if (districts != null)  // districts may not be loaded yet
                    if (!districts.isEmpty())
                        districts.clear();
                textView_search_district.setText("");
                districtCode = "";
                branchCode = defaultProvinceCode;
                list_branch.setVisibility(View.GONE);

                new ReportSignboardFragment.CallWSAsynTask(mContext).execute("2", username, token, defaultProvinceCode);
                break;
            }
            case 3: {
                lnBranch.setEnabled(false);
                textView_search_branch.setEnabled(false);
                textView_search_branch.setText(defaultProvinceName);

                if (districts != null)  // districts may not be loaded yet
                    if (!districts.isEmpty())
                        districts.clear();
                textView_search_district.setText("");
                districtCode = "";
                branchCode = defaultProvinceCode;
                list_branch.setVisibility(View.GONE);

                new ReportSignboardFragment.CallWSAsynTask(mContext).execute("2", username, token, defaultProvinceCode);
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lnBranch: {
                if (provinces != null && !provinces.isEmpty() && list_branch.getVisibility() == View.GONE) {
                    list_branch.setVisibility(View.VISIBLE);
                    list_district.setVisibility(View.GONE);
                    lsvKindOfSignboard.setVisibility(View.GONE);
                    lsvBtsNearest.setVisibility(View.GONE);
                } else {
                    list_branch.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.lnDistrict: {
                if (districts != null && !districts.isEmpty() && list_district.getVisibility() == View.GONE) {
                    list_district.setVisibility(View.VISIBLE);
                    list_branch.setVisibility(View.GONE);
                    lsvKindOfSignboard.setVisibility(View.GONE);
                    lsvBtsNearest.setVisibility(View.GONE);
                } else {
                    list_district.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.lnKindOfSignboard: {
                if (signboardTypes != null && !signboardTypes.isEmpty() && lsvKindOfSignboard.getVisibility() == View.GONE) {
                    lsvKindOfSignboard.setVisibility(View.VISIBLE);
                    list_branch.setVisibility(View.GONE);
                    list_district.setVisibility(View.GONE);
                    lsvBtsNearest.setVisibility(View.GONE);
                } else {
                    lsvKindOfSignboard.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.lnSelectStatus: {
                // For level "3" the status list never opens, which keeps the fixed value.
                if(!userLevel.equals("3")) {
                    if (status != null && !status.isEmpty() && lsvBtsNearest.getVisibility() == View.GONE) {
                        lsvBtsNearest.setVisibility(View.VISIBLE);
                        list_branch.setVisibility(View.GONE);
                        list_district.setVisibility(View.GONE);
                        lsvKindOfSignboard.setVisibility(View.GONE);
                    } else {
                        lsvBtsNearest.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case R.id.btnSearch: {
                lsvBtsNearest.setVisibility(View.GONE);
                list_branch.setVisibility(View.GONE);
                list_district.setVisibility(View.GONE);
                lsvKindOfSignboard.setVisibility(View.GONE);
                // This local result shadows the field. When offline, the dialog appears and the
                // search does nothing else.
                Boolean isInternetPresent = internet_Detection();
                if (isInternetPresent) {
                    // Only branch and district are required; an unpicked kind or status is sent as
                    // an empty string.
                    if (TextUtils.isEmpty(branchCode)) {
                        String positive = getString(R.string.ok);
                        String negative = "";
                        String message = getString(R.string.alert_error_select_branch_competitor);
                        showErrorInput(message,positive,negative);
                        return;
                    }
                    if (TextUtils.isEmpty(districtCode)) {
                        String positive = getString(R.string.ok);
                        String negative = "";
                        String message = getString(R.string.alert_error_select_district_competitor);
                        showErrorInput(message,positive,negative);
                        return;
                    }

                    progressDialog.show();
                    // Call 3 reads the filter fields when it runs in the background, so it sends
                    // the selections current at that moment.
                    new ReportSignboardFragment.CallWSAsynTask(mContext).execute("3", username, token,language,userLevel,userID);
                }
                break;
            }
        }
    }
    /**
     * Shows a non-cancelable message with one button, reusing the confirm_logout layout. The
     * second button receives negative as its text but is hidden, so only positive, which
     * dismisses, is visible.
     */
    public void showErrorInput(String message, String positive, String negative){
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);
        final Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        TextView textView_message = (TextView) dialog.findViewById(R.id.textView_message);
        textView_message.setText(message);
        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
        btn_exit.setText(positive);
        btn_no.setText(negative);
        btn_no.setVisibility(View.GONE);

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Appends " *" and colours only the last character red. For "District" the value is "District
     * *" with length 10, so the span runs from 9 to 10 and covers just the asterisk.
     */
    private SpannableString getString(String input) {
        String value = input.concat(" *");
        SpannableString content = new SpannableString(value);
        int start = content.length() - 1;
        ForegroundColorSpan color = new ForegroundColorSpan(Color.RED);
        content.setSpan(color, start, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return content;
    }

    /**
     * Returns true when connected. Otherwise it returns false at once and shows a non-cancelable
     * dialog: setup dismisses it and runs this check again, which opens a new dialog if still
     * offline, while skip closes every activity of the task through finishAffinity. Any exception
     * is logged and gives false.
     */
    public boolean internet_Detection() {
        // Detect for internet connection
        boolean flag = false;

        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                flag = true;
            } else {
                final Dialog dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                final Window window = dialog.getWindow();
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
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
                        getActivity().finishAffinity();
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
        return flag;
    }

    /**
     * Sends the user to sign in again after a token is rejected. An empty stored PIN (checked
     * again after decryption) opens Login; any other PIN opens Pin. The flags start that screen in
     * a fresh task and the host is finished, so back cannot return here. Failures are logged and
     * also saved through SaveBugLog.
     */
    public void checkTimeout() {
        try {
            String pin = new AccountDB(getActivity()).getPin();
            if (!pin.equals("")) {
                pin = PassTranformer.decrypt(pin);
            }
            if (pin.equals("")) {
                Intent intent = new Intent(getActivity(), Login.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getActivity().finish();
            } else {
                Intent intent = new Intent(getActivity(), Pin.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getActivity().finish();
            }
        } catch (Exception ex) {
            Log.e("error: ", ex.toString());
            new SaveBugLog().logBugByException(getActivity(), "Competitor Management Fragment", "checkTimeout", ex.toString());
        }
    }
    public void showMessage(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Reads the profile table again and parses the first shop type; for example, "2" gives 2. An
     * empty table gives 0, and a non-numeric value throws NumberFormatException.
     */
    public int checkUserRole() {
        int provinceLevel = 0;
        ProfileDB profileDB = new ProfileDB(mContext);
        List<Profile> profileList = profileDB.getAllProfileLst();
        if (!profileList.isEmpty()) {
            provinceLevel = Integer.parseInt(profileList.get(0).getShopType());
        }
        return provinceLevel;
    }

    /**
     * Runs one gateway call per instance, chosen by params[0]. req holds both the request
     * parameters and the parsed reply, so onPostExecute reads its results from the same object.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private Context context;
        private RequestGatewayStationManagementWS req;
        GetServiceString getServiceString = new GetServiceString();

        /**
         * Runs on the thread that creates the task, the UI thread here, and shows the shared
         * dialog if it is hidden.
         */
        CallWSAsynTask(Context context) {
            this.context = context;
            req = new RequestGatewayStationManagementWS(context);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Returns the call kind multiplied by the result of sendRequestWSLog; for example,
            // call 2 with 1 gives 2 and with 0 gives 0. An unknown kind such as 4 gives -4, and an
            // exception gives 0; onPostExecute treats both as failure.
            int k = Integer.parseInt(params[0]);

            try {

                switch (k) {
                    case 1: {
                        // Call 1 takes userName, token, language, userLevel and userId from
                        // params[1] to params[5]; the token is also passed to the logging call.
                        req.addParam("userName", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("language", params[3]);
                        req.addParam("userLevel", params[4]);
                        req.addParam("userId", params[5]);
                        k = k * req.sendRequestWSLog(context, "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "wsGetListSignBoardType",
                                "ReportSignboardFragment", params[2], "doInBackground");
                        break;
                    }
                    case 2: {
                        // Call 2 takes only the user name, the token and the province code in
                        // params[3].
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("province", params[3]);
                        k = k * req.sendRequestWSLog(context, "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListOfShowroomByBranch",
                                "ReportSignboardFragment", params[2], "doInBackground");
                        break;
                    }
                    case 3: {
                        req.addParam("userName", params[1]);
                        req.addParam("token", params[2]);
                        req.addParam("language", params[3]);
                        req.addParam("userLevel", params[4]);
                        req.addParam("userId", params[5]);
                        // reportType is always "1"; the four filters come from the fragment
                        // fields, not from params.
                        req.addParam("reportType", "1");
                        req.addParam("branchCode", branchCode);
                        req.addParam("districtCode", districtCode);
                        req.addParam("status", statusRequest);
                        req.addParam("kindOfSignBoard", type);
                        k = k * req.sendRequestWSLog(context, "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "wsGetReportSignBoard",
                                "ReportSignboardFragment", params[2], "doInBackground");// Báo cáo sau khi lọc
                        break;
                    }
                    default: {
                        k = -1 * k;
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return 0;
            }
            return k;
        }

        @Override
        protected void onPostExecute(Integer k) {
            try {
                if (k <= 0) {
                    progressDialog.dismiss();
                }
                if (k > 0) {
                    String errorGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    // Maps messageCode to a user message through GetServiceString; only the call 3
                    // error path shows it.
                    final String messageBCCS = getServiceString.getMessage(mContext, messageCode);
                    List<String> resultMessage;
                    switch (k) {
                        case 1:
                        {
                            progressDialog.dismiss();
                            if (errorGW.equals("0") && errorCode.equals("0")) {
                                // Replaces signboardTypes with the parsed sbType entries; the
                                // report rows take their names from this list.
                                signboardTypes = req.parseXMLToListObject("sbType", SignboardType.class);
                                signboardTypeAdapter = new SignboardTypeAdapter(mContext, R.layout.station_search_list_adapter, signboardTypes);
                                lsvKindOfSignboard.setAdapter(signboardTypeAdapter);

                            } else {
                                if (messageCode.equals("err.invalid.token")) {
                                    checkTimeout();
                                }
                            }
                            break;
                        }
                        case 2: {
                            progressDialog.dismiss();
                            if (errorGW.equals("0") && errorCode.equals("0")) {
                                // Builds a new districts list and adapter, so positions in
                                // list_district index into this list.
                                districts = req.parseXMLToListObject("area", District.class);
                                districtAdapter = new DistrictAdapter(mContext, R.layout.station_search_list_adapter, districts);

                                list_district.setAdapter(districtAdapter);

                            } else {
                                if (messageCode.equals("err.invalid.token")) {
                                    checkTimeout();
                                }
                            }

                            break;
                        }
                        case 3:// Báo cáo sau khi lọc
                        {
                            progressDialog.dismiss();
                            if (errorGW.equals("0") && errorCode.equals("0")) {
                                resultMessage = req.parseXMLToListObject("resultMessage", String.class);
                                // Success requires the first resultMessage, trimmed and
                                // lower-cased, to equal "success".
                                if (!resultMessage.isEmpty() && resultMessage.get(0).toLowerCase().trim().equals("success")) {
                                    // Clearing and refilling keeps the list instance that the
                                    // adapter holds.
                                    reportKindOfSignboards.clear();
                                    reportKindOfSignboards.addAll(req.parseXMLToListObject("sbReportKind", ReportKindOfSignboard.class));

                                    // Names each report row after the signboard type with the same
                                    // id; a row with no match keeps its parsed name. This relies
                                    // on call 1 having filled signboardTypes; while it is still
                                    // null, the exception handler hides the report.
                                    for (int i = 0; i < reportKindOfSignboards.size(); i++) {
                                        for (int j = 0; j < signboardTypes.size(); j++) {
                                            if (signboardTypes.get(j).getSignBoardTypeId() == reportKindOfSignboards.get(i).getSignBoardTypeId()) {
                                                reportKindOfSignboards.get(i).setName(signboardTypes.get(j).getSignBoardName());
                                                break;
                                            }
                                        }
                                    }
                                    reportSignboardAdapter.notifyDataSetChanged();
                                    // The panel shows only when there are rows; an empty result
                                    // hides it and shows no_data_found.
                                    if(reportKindOfSignboards.size() > 0){
                                        lnReport.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        lnReport.setVisibility(View.GONE);
                                        showMessage(getString(R.string.no_data_found));
                                    }

                                } else {
                                    // A reply that is not "success" is shown to the user as it
                                    // stands.
                                    showMessage(resultMessage.get(0));
                                    lnReport.setVisibility(View.GONE);
                                }
                            } else {
                                // An error reply either starts a new sign-in for a rejected token
                                // or hides the report and shows a dialog.
                                if (messageCode.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else if (!TextUtils.isEmpty(messageBCCS)) {
                                    lnReport.setVisibility(View.GONE);
                                    MessageDailog messageDailog = new MessageDailog(mContext, messageBCCS);
                                    messageDailog.show();
                                } else {
                                    // When GetServiceString gives no text, the dialog falls back
                                    // to the first resultMessage of the reply.
                                    lnReport.setVisibility(View.GONE);
                                    resultMessage = req.parseXMLToListObject("resultMessage", String.class);
                                    MessageDailog messageDailog = new MessageDailog(mContext, resultMessage.get(0));
                                    messageDailog.show();
                                }
                            }
                            break;
                        }
                        default: {
                            // Reached by positive products other than 1, 2 or 3; it only hides the
                            // report and dismisses the dialog.
                            lnReport.setVisibility(View.GONE);
                            progressDialog.dismiss();
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure while reading the reply hides the report and releases the blocking
                // dialog.
                lnReport.setVisibility(View.GONE);
                progressDialog.dismiss();

            }
        }
    }
}
