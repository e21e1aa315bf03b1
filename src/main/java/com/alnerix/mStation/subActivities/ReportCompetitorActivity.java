/*
 * Shows a pie chart of competitor agent counts from a gateway web service, filtered by branch
 * (province), showroom (district) and an agent-size tab. Setup runs location and connectivity
 * checks, then loads provinces from the local database. Depending on the user's shop type it
 * either fetches the report at once or locks the branch and fetches that branch's districts first.
 * One AsyncTask serves two request types: type 1 fills the district list and type 2 fills the
 * chart, and the filter fields branchCode, districtCode and agentType are shared state read when a
 * type 2 request runs. An invalid-token reply sends the user to the PIN or login screen.
 */
package com.alnerix.mStation.subActivities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.Utils.Utils;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.bean.ReportCompetitor;
import com.alnerix.mStation.customAdapter.ShowroomListAdapter;
import com.alnerix.mStation.customAdapter.StationSearchListAdapter;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.database.Profile;
import com.alnerix.mStation.database.ProfileDB;
import com.alnerix.mStation.database.Province;
import com.alnerix.mStation.database.ProvinceDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.utility.DebugLog;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.utility.MessageDailog;
import com.alnerix.mStation.ws.Area;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ReportCompetitorActivity extends FragmentActivity implements View.OnClickListener {
    ProgressDialog progressDialog;
    MessageDailog dailog;
    List<Profile> profile;
    CollectionPagerAdapter collectionPagerAdapter;
    List<Province> provinces;
    List<Area> districts;
    ViewPager viewPager;
    ConnectionDetector cd;
    /**
     * Holds the result of the last connectivity check made by internet_Detection.
     */
    Boolean isInternetPresent = false;
    private TextView textView_search_branch, textView_search_district;
    private Button btnSearch;
    private ListView list_branch, list_district;
    private RelativeLayout tvNoData;
    private LinearLayout lnBranch, lnDistrict;
    private PieChart chart;
    private StationSearchListAdapter stationSearchListAdapter;
    private ShowroomListAdapter districtAdapter;
    /**
     * Both start empty and are sent unchanged in every type 2 request. Choosing a branch resets
     * districtCode to empty, and districtCode is set to a district's name, not to its district
     * field.
     */
    private String branchCode = "", districtCode = "";
    public static Activity act;
    /**
     * Set by onPageSelected from the tab position: empty for the first tab, then "B", "M" and "S".
     */
    String agentType = "";
    private PagerTabStrip pagerTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_competitor);
        // The detector is created before initUI because initUI calls internet_Detection, which
        // reads cd.
        cd = new ConnectionDetector(getApplicationContext());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Every later read takes profile.get(0), so the profile table must hold at least one row
        // for the screen to work.
        profile = new ProfileDB(this).getAllProfileLst();
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setIcon(R.drawable.sub_icon);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));
        // One shared, non-cancelable dialog covers all requests; each task shows it when
        // constructed and onPostExecute dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        initUI();
    }

    /**
     * Runs one gateway request off the main thread, and the first string picks the type. "1" takes
     * username, token and shop id and returns the district list; "2" takes username, token,
     * language and agentType and returns the report. The request object keeps the response so
     * onPostExecute can read its error codes and parse it.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private Context context;
        private RequestGatewayStationManagementWS req;

        CallWSAsynTask(Context context) {
            this.context = context;
            req = new RequestGatewayStationManagementWS(context);
            // The constructor runs on the thread that creates the task, which in this file is
            // always the main thread, so the dialog is showing before the background work starts.
            if (progressDialog != null) {
                if (!progressDialog.isShowing()) progressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(String... input) {
            int key = Integer.parseInt(input[0]);
            // The result is the request type multiplied by the service result, so its sign tells success
            try {
                switch (key) {
                    case 1:
                        req.addParam("username", input[1]);
                        req.addParam("token", input[2]);
                        req.addParam("shopId", input[3]);
                        int res2 = req.sendRequestWSLog(context, "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getListShopShowRoom", "RequestCompetitorActivity", input[2], "doInBackground");
                        return key * res2;
                    case 2:
                        req.addParam("username", input[1]);
                        req.addParam("token", input[2]);
                        req.addParam("language", input[3]);
                        // branchCode and districtCode are read when the background work runs, so
                        // they hold whatever the UI last set, not values captured at execute time.
                        req.addParam("branchCode", branchCode);
                        req.addParam("showroomCode", districtCode);
                        req.addParam("agentType", input[4]);
                        int res1 = req.sendRequestWSLog(context, "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getReportCompetitor", "RequestCompetitorActivity", input[2], "doInBackground");
                        return key * res1;
                    // An unknown type yields a negative value, which onPostExecute treats as a
                    // refused request.
                    default:
                        return -key;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only after an exception; 0 also falls into the refused-request branch.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer res_code) {
            super.onPostExecute(res_code);
            try {
                // A positive product means the service result had the same sign as the type, and
                // the switch handles only products 1 and 2. For example, type 2 with a service
                // result of 1 gives 2 and fills the chart, while a result of -1 gives -2 and shows
                // the refusal message.
                if (res_code > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    // Turns the service message code into display text; it is computed before the
                    // switch so both cases can show it.
                    String message = new GetServiceString().getMessage(ReportCompetitorActivity.this, messageCode);
                    switch (res_code) {
                        case 1:
                            // Both the gateway and the service error codes must be "0" before the
                            // body is parsed.
                            if ((errorCodeGW.equals("0")) && (errorCode.equals("0"))) {
                                districts = req.parseXMLToListObject("area",
                                        Area.class);
                                districtAdapter = new ShowroomListAdapter(getApplicationContext(),
                                        R.layout.station_search_list_adapter, districts);
                                list_district.setAdapter(districtAdapter);
                                // For shop type 3 the district picker is disabled, so the code
                                // picks the district whose name equals the profile's shop code and
                                // starts the report search with it. If none matches, nothing is
                                // selected.
                                if (checkUserRole() == 3) {
                                    String shopCode = profile.get(0).getShopCode();
                                    try {
                                        for (int i = 0; i < districts.size(); i++) {
                                            if (districts.get(i)
                                                    .getName()
                                                    .equals(shopCode)) {
                                                textView_search_district.setText(districts.get(i).getName() +
                                                        " : " + districts.get(i).getDistrict());
                                                list_district.setVisibility(View.GONE);
                                                districtCode = districts.get(i).getName();
                                                btnSearch.performClick();
                                                break;
                                            }
                                        }
                                    } catch (NullPointerException ne) {
                                        DebugLog.d(ne.getMessage());
                                    }


                                }
                            } else {
                                // An expired token leaves the screen through checkTimeout instead
                                // of showing a dialog.
                                if (messageCode.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    MessageDailog dailog = new MessageDailog(ReportCompetitorActivity.this, message);
                                    dailog.show();
                                }
                            }
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            break;
                        case 2:
                            // The dialog is dismissed first here so it is gone before any message
                            // dialog or the chart appears.
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if ((errorCodeGW.equals("0")) && (errorCode.equals("0"))) {
                                List<ReportCompetitor> lst = req.parseXMLToListObject("reportCompetitor", ReportCompetitor.class);
                                // An empty list swaps the chart for the no-data view rather than
                                // drawing an empty pie.
                                if (lst.isEmpty()) {
                                    chart.setVisibility(View.GONE);
                                    tvNoData.setVisibility(View.VISIBLE);
                                } else {
                                    setData(lst);
                                    chart.setVisibility(View.VISIBLE);
                                    tvNoData.setVisibility(View.GONE);
                                }
                            } else {
                                if (messageCode.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    chart.setVisibility(View.GONE);
                                    tvNoData.setVisibility(View.VISIBLE);
                                    // A service error with no mapped text only hides the chart and
                                    // shows no dialog.
                                    if (!TextUtils.isEmpty(message)) {
                                        dailog = new MessageDailog(ReportCompetitorActivity.this, message);
                                        dailog.show();
                                    }

                                }
                            }

                            break;
                    }
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    MessageDailog dailog = new MessageDailog(ReportCompetitorActivity.this, getResources()
                            .getString(R.string.request_denied_from_server));
                    dailog.show();
                }

            } catch (Exception e) {
                showMessage(e.toString());
                new SaveBugLog().logBugByException(ReportCompetitorActivity.this, "ReportCompetitorActivity", "onPostExecute", e.toString());
            }
        }
    }

    /**
     * Order matters: the pager and its listener are set up and the views are found and wired
     * first. Then the location and connectivity checks run, and internet_Detection(true) loads
     * provinces and may already start requests. initChart runs after those requests start; this
     * works because their onPostExecute is posted to the main thread and runs only after this
     * method returns.
     */
    private void initUI() {
        collectionPagerAdapter =
                new CollectionPagerAdapter(
                        getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(collectionPagerAdapter);
        // Each tab change refetches the report with the tab's agent type and the current branch
        // and district.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                String username = profile.get(0).getStaffCode();
                String token = profile.get(0).getToken();
                String language = Utils.getCurrentLanguage(getApplicationContext());
                for (int i = 1; i == pagerTab.getChildCount(); i++) {
                    ((TextView) pagerTab.getChildAt(i)).setTextColor(getResources().getColor(R.color.black_p50));
                }
                ((TextView) pagerTab.getChildAt(1)).setTextColor(getResources().getColor(R.color.bg_color));
                // Positions 0 to 3 match the four tab titles in CollectionPagerAdapter: all, big,
                // medium and small.
                switch (position) {
                    case 0: agentType = "";
                        break;
                    case 1:agentType = "B";
                        break;
                    case 2:agentType = "M";
                        break;
                    case 3:agentType = "S";
                        break;
                }
                // Called with false so a tab change never reloads provinces. If location or
                // internet is off, the fetch is skipped and a dialog shows.
                if (!checkInternetLocation(false)) return;
                new ReportCompetitorActivity.CallWSAsynTask(getApplicationContext()).execute("2", username, token, language, agentType);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        lnBranch = (LinearLayout) findViewById(R.id.lnBranch);
        list_branch = (ListView) findViewById(R.id.list_branch);
        list_district = (ListView) findViewById(R.id.list_district);
        lnDistrict = (LinearLayout) findViewById(R.id.lnDistrict);
        textView_search_district = (TextView) findViewById(R.id.textView_search_district);
        textView_search_branch = (TextView) findViewById(R.id.textView_search_branch);
        tvNoData = (RelativeLayout) findViewById(R.id.tvNoData);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        pagerTab = (PagerTabStrip) findViewById(R.id.pagerTab);
        pagerTab.setTabIndicatorColor(getResources().getColor(R.color.bg_color));
        pagerTab.setTextColor(getResources().getColor(android.R.color.black));
        pagerTab.setDrawFullUnderline(false);
        lnBranch.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        lnDistrict.setOnClickListener(this);
        // The String overload at the bottom of the file is chosen here, so the hint text is
        // wrapped as a SpannableString instead of being looked up as a resource.
        textView_search_branch.setHint(getString(textView_search_branch.getHint().toString()));

        // Stops the parent view from taking the touch so the list can scroll inside a scrolling
        // layout; returning false leaves normal list handling in place.
        list_district.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        list_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int pos, long arg3) {
                // A manual choice shows only the name, while the automatic choice for shop type 3
                // shows "name : district".
                textView_search_district.setText(districts.get(pos).getName()
                );
                list_district.setVisibility(View.GONE);
                districtCode = districts.get(pos).getName();
            }
        });

        location_Detection();
        internet_Detection(true);
        initChart();
        viewPager.setCurrentItem(0);
    }

    /**
     * Fills the branch list from the local province table, then applies the user's shop type. Type
     * 1 keeps branch selection open and fetches the report at once. Types 2 and 3 fix the branch
     * to the profile's province, reset any district, fetch that province's districts with a type 1
     * request and start a report search; type 3 also disables the district picker. Any other type,
     * including the 0 from checkUserRole when no profile exists, starts no request.
     */
    private void initListProvince() {
        provinces = new ProvinceDB(getApplicationContext()).getAllProvince();
        stationSearchListAdapter = new StationSearchListAdapter(getApplicationContext(),
                R.layout.station_search_list_adapter, provinces);
        list_branch.setAdapter(stationSearchListAdapter);
        list_branch.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        String branch = profile.get(0).getProvince();
        // Looks up the display name of the profile's province code for the fixed branch label.
        String province_name = new ProvinceDB(getApplicationContext()).getProvinceByProvinceCode(branch);
        String username = profile.get(0).getStaffCode();
        String token = profile.get(0).getToken();
        String language = Utils.getCurrentLanguage(getApplicationContext());
        int role = checkUserRole();
        switch (role) {
            case 1:
                lnBranch.setEnabled(true);
                textView_search_branch.setEnabled(true);
                new ReportCompetitorActivity.CallWSAsynTask(getApplicationContext()).execute("2", username, token, language, agentType);
                break;
            case 2:
                lnBranch.setEnabled(false);
                lnDistrict.setEnabled(true);
                textView_search_branch.setEnabled(false);
                textView_search_district.setEnabled(true);
                textView_search_branch.setText(getString(province_name));
                // Old districts are cleared and the district code reset so a report never pairs
                // the new branch with a district of the previous one.
                if ((districts != null) && (!districts.isEmpty())) {
                    districts.clear();
                }
                textView_search_district.setText("");
                districtCode = "";
                branchCode = branch;
                list_branch.setVisibility(View.GONE);
                new ReportCompetitorActivity.CallWSAsynTask(getApplicationContext()).execute("1", username, token, branch);
                // performClick goes through onClick, which repeats the location and connectivity
                // checks and shows the progress dialog before sending a type 2 request with the
                // branch just set.
                btnSearch.performClick();
                break;
            case 3:
                lnBranch.setEnabled(false);
                lnDistrict.setEnabled(false);
                textView_search_branch.setEnabled(false);
                textView_search_district.setEnabled(false);
                textView_search_branch.setText(getString(province_name));
                if ((districts != null) && (!districts.isEmpty())) {
                    districts.clear();
                }
                textView_search_district.setText("");
                districtCode = "";
                branchCode = branch;
                list_branch.setVisibility(View.GONE);
                new ReportCompetitorActivity.CallWSAsynTask(getApplicationContext()).execute("1", username, token, branch);
                btnSearch.performClick();
                break;
        }
        // Choosing a branch hides the list, clears the district choice and fetches the new
        // province's districts. The report is refetched only when the user presses search or
        // changes tab.
        list_branch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int pos, long arg3) {
                textView_search_branch.setText(getString(provinces.get(pos).getProvince_name()));
                if ((districts != null) && (!districts.isEmpty())) {
                    districts.clear();
                }
                textView_search_district.setText("");
                districtCode = "";
                branchCode = provinces.get(pos).getProvince_code();
                list_branch.setVisibility(View.GONE);
                String username = profile.get(0).getStaffCode();
                String token = profile.get(0).getToken();
                Utils.getCurrentLanguage(getApplicationContext());
                new ReportCompetitorActivity.CallWSAsynTask(getApplicationContext()).execute("1", username, token, provinces.get(pos).getProvince_code());
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The title is set on each resume, wrapped in a white font tag so it shows white on the
        // action bar colored in onCreate.
        getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.report_competitor_title) + "</font>"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onClick(View v) {
        // Every click, including opening a picker, first needs location and internet. If either is
        // off, a dialog shows and the click does nothing.
        if (!checkInternetLocation(false)) return;
        switch (v.getId()) {
            case R.id.lnBranch:
                // The list opens only when it has rows and is hidden; any other click closes it,
                // so an empty list never opens.
                if ((provinces != null) && (!provinces.isEmpty())
                        && (list_branch.getVisibility() == View.GONE)) {
                    list_branch.setVisibility(View.VISIBLE);
                } else {
                    list_branch.setVisibility(View.GONE);
                }

                break;
            case R.id.lnDistrict:
                if ((districts != null) && (!districts.isEmpty())
                        && (list_district.getVisibility() == View.GONE)) {
                    list_district.setVisibility(View.VISIBLE);
                } else {
                    list_district.setVisibility(View.GONE);
                }
                break;
            case R.id.btnSearch:
                // Shown here as well as in the task constructor; the constructor skips it when it
                // is already showing.
                progressDialog.show();
                String username = profile.get(0).getStaffCode();
                String token = profile.get(0).getToken();
                String language = Utils.getCurrentLanguage(getApplicationContext());
                new ReportCompetitorActivity.CallWSAsynTask(getApplicationContext()).execute("2", username, token, language, agentType);
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);

    }

    /**
     * Shows a non-cancelable message dialog with a single button, because the second button is
     * hidden. The visible button only closes the dialog.
     */
    public void showErrorInput(String mess, String textYes, String textNo) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.confirm_logout);
        Window window = dialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView mess_confirm = (TextView) dialog.findViewById(R.id.textView_message);
        mess_confirm.setText(mess);
        Button btn_Yes = (Button) dialog.findViewById(R.id.btn_exit);
        Button btn_No = (Button) dialog.findViewById(R.id.btn_no);
        btn_Yes.setText(textYes);
        btn_No.setText(textNo);
        btn_No.setVisibility(View.GONE);
        btn_Yes.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }));
        dialog.show();
    }

    /**
     * Configures the pie once: slices show percentages without labels on them, and tapping a slice
     * puts its agent and quantity in the center. The legend sits below the chart in wrapping rows
     * with circle markers.
     */
    private void initChart() {
        this.chart = (PieChart) findViewById(R.id.chart1);
        chart.setUsePercentValues(true);
        chart.getDescription().setEnabled(false);
        chart.setDrawCenterText(true);
        chart.setHighlightPerTapEnabled(true);
        chart.setDrawEntryLabels(false);
        chart.setCenterTextTypeface(Typeface.DEFAULT);
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Each entry carries its ReportCompetitor as data (see setData), so the cast
                // recovers the tapped row.
                SpannableString s = new SpannableString(((ReportCompetitor) e.getData()).getCompetitorAgent()
                        + "\n" + ((ReportCompetitor) e.getData()).getQuantity());
                RelativeSizeSpan descriptionTextSize = new RelativeSizeSpan(1.2f);
                RelativeSizeSpan quantityTextSize = new RelativeSizeSpan(1.7f);
                // The agent covers positions 0 to its length, and the quantity starts after the
                // newline. For agent "ABC" and quantity 12 the text is "ABC\n12", with 1.2x size
                // on 0 to 3 and 1.7x on 4 to 6.
                s.setSpan(descriptionTextSize, 0, ((ReportCompetitor) e.getData()).getCompetitorAgent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(quantityTextSize, (((ReportCompetitor) e.getData()).getCompetitorAgent() + "\n").length(), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                chart.setCenterText(s);
            }

            @Override
            public void onNothingSelected() {

            }
        });
        chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setXEntrySpace(20f);
        l.setYEntrySpace(5f);
        l.setYOffset(15f);
        l.setWordWrapEnabled(true);
        l.setForm(Legend.LegendForm.CIRCLE);
    }

    /**
     * Rebuilds the chart from a report list with one slice per row, valued by quantity, labelled
     * by agent, and carrying the row for the tap handler. Because percent values are on, slices
     * show their share of the total; for example, quantities 30 and 10 show as 75.00 and 25.00.
     */
    private void setData(List<ReportCompetitor> lst) {
        // Clearing the chart and blanking the center text remove the old data and any earlier
        // selection's text before the new data goes in.
        chart.clear();
        chart.setCenterText("");
        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
        ArrayList<Integer> listColor = new ArrayList<>();
        for (ReportCompetitor reportCompetitor : lst) {
            entries.add(new PieEntry((float) reportCompetitor.getQuantity(),
                    reportCompetitor.getCompetitorAgent(),
                    reportCompetitor));
            // Each recognised competitor code appends its own color. A code not listed appends
            // none, so colors follow the order of the matched rows.
            switch (reportCompetitor.getCode()) {
                case "Ly Hour":
                    listColor.add(getResources().getColor(R.color.report_ly_hour));
                    break;
                case "AMK":
                    listColor.add(getResources().getColor(R.color.report_amk));
                    break;
                case "Asia":
                    listColor.add(getResources().getColor(R.color.report_asian));
                    break;
                case "True":
                    listColor.add(getResources().getColor(R.color.report_true));
                    break;
                case "Wing":
                    listColor.add(getResources().getColor(R.color.report_wing));
                    break;
                case "Speed Pay":
                    listColor.add(getResources().getColor(R.color.report_speed_day));
                    break;
                case "Smart Luy":
                    listColor.add(getResources().getColor(R.color.report_smart_luy));
                    break;
                case "Dara pay":
                    listColor.add(getResources().getColor(R.color.report_dara_pay));
                    break;
                default: {
                }
            }
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setDrawIcons(false);
        dataSet.setColors(listColor);
        dataSet.setValueLinePart1OffsetPercentage(10f);
        dataSet.setValueLinePart1Length(0.43f);
        dataSet.setValueLinePart2Length(0.1f);
        dataSet.setValueTextColor(Color.BLACK);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        PieData data = new PieData(dataSet);
        // Formats the percentage values with two decimals and digit grouping.
        data.setValueFormatter(new PercentFormatter(new DecimalFormat("###,###,##0.00")));
        data.setValueTextSize(8f);
        data.setValueTextColor(Color.GRAY);
        chart.setEntryLabelColor(Color.GRAY);
        chart.setData(data);

        // Clears any slice highlighted from earlier data, then redraws.
        chart.highlightValues(null);
        chart.invalidate();
    }

    public void showMessage(String message) {
        Toast.makeText(ReportCompetitorActivity.this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Leaves the screen after the service rejects the token. If a stored PIN decrypts to a
     * non-empty value, the user goes to the PIN screen, otherwise to login. The flags start a
     * fresh task so back cannot return here.
     */
    public void checkTimeout() {
        try {
            String pin = new AccountDB(ReportCompetitorActivity.this).getPin();
            // Decryption is attempted only for a non-empty stored value.
            if (!pin.equals("")) {
                pin = PassTranformer.decrypt(pin);
            }
            if (!pin.equals("")) {
                Intent i = new Intent(ReportCompetitorActivity.this, Pin.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            } else {
                Intent login = new Intent(ReportCompetitorActivity.this, Login.class);
                login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(login);
                finish();
            }

        } catch (Exception e) {
            Log.e("error: ", e.toString());
            new SaveBugLog().logBugByException(ReportCompetitorActivity.this,
                    "Add Competitor Activity", "checkTimeout", e.toString());
        }
    }

    /**
     * Reads the shop type of the first profile as a number. It returns 0 when there is no profile,
     * and a non-numeric shop type throws NumberFormatException to the caller.
     */
    public int checkUserRole() {
        ProfileDB profileDB = new ProfileDB(getApplicationContext());
        if (!profileDB.getAllProfileLst().isEmpty()) {
            return Integer.parseInt(profileDB.getAllProfileLst().get(0).getShopType());
        }
        return 0;
    }

    /**
     * Supplies four tabs whose titles name the agent-size filters. getItem returns an empty
     * fragment, so the pager acts only as a tab selector and onPageSelected does the work.
     */
    public class CollectionPagerAdapter extends FragmentPagerAdapter {
        String[] tabTitles = new String[]{getString(R.string.competitor_filter_all),
                getString(R.string.competitor_filter_big),
                getString(R.string.competitor_filter_medium),
                getString(R.string.competitor_filter_small)};

        public CollectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = new Fragment();
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    /**
     * Named like Context.getString but takes a String, so calls with text resolve here and just
     * wrap it without any resource lookup.
     */
    private SpannableString getString(String temp) {
        SpannableString spString = new SpannableString(temp);
        return spString;
    }

    public boolean checkInternetLocation(boolean init) {
        // The && short-circuits, so connectivity is checked only once location is on, and at most
        // one of the two dialogs opens per call.
        return location_Detection()
                && internet_Detection(init);
    }

    /**
     * Returns whether GPS is on. If it is off, or the check throws, it shows a non-cancelable
     * dialog and returns false. Setup opens location settings; skip closes the dialog and checks
     * again, which reopens it while GPS stays off.
     */
    public boolean location_Detection() {
        final LocationManager manager = (LocationManager) ReportCompetitorActivity.this.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        try {
            gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!gps_enabled) {
            final Dialog dialog = new Dialog(ReportCompetitorActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            Window window = dialog.getWindow();
            window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_setup.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            }));
            btn_skip.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    location_Detection();
                }
            }));
            dialog.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true when connected and, if initData is true, loads the province list and starts the
     * first requests. Otherwise it shows a non-cancelable dialog and returns false. Retry runs the
     * check again with the same flag, so the initial load still happens once the connection
     * returns; skip closes this activity along with those below it in the task.
     */
    public boolean internet_Detection(final boolean initData) {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                if(initData) {
                    initListProvince();
                }
                return true;
            }
            final Dialog dialog = new Dialog(ReportCompetitorActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.internet_detect_dailog);
            Window window = dialog.getWindow();
            window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_setup.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    internet_Detection(initData);
                }
            }));
            btn_skip.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportCompetitorActivity.this.finishAffinity();
                }
            }));
            dialog.show();
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
        return false;
    }

}
