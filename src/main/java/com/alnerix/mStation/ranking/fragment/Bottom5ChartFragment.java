/*
 * Shows the five provinces with the lowest current-year value from a shared ranking list as a
 * two-bar column chart, and opens a province detail screen when a bar is tapped. onCreateView
 * takes the list from SharedData, drops a trailing summary row, sorts it, and hands it to
 * generateDefaultData, which builds the chart and fills five label views through setLabel.
 * CallWSAsynTask is a path that fetches the ranking from a web service, rebuilds the chart on
 * success and falls back to checkTimeout or a toast on failure. location_Detection and
 * internet_Detection show blocking dialogs and share the isOnDailog flag so that only one dialog
 * is raised at a time.
 */
package com.alnerix.mStation.ranking.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.activities.Login;
import com.alnerix.mStation.activities.Pin;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.database.AccountDB;
import com.alnerix.mStation.foregroundservice.SaveBugLog;
import com.alnerix.mStation.ranking.Object.RankingObj;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * Column chart fragment whose column order and label order both follow the order of lstRanking, so
 * a tapped column index can be looked up directly in that list.
 */
public class Bottom5ChartFragment extends Fragment {
    private ColumnChartView chart;
    private ColumnChartData data;
    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    private boolean hasLabels = false;
    private boolean hasLabelForSelected = false;

    // parse data for Bar chart
    private List<RankingObj> lstRanking = new ArrayList<>();

    /**
     * Static, so it holds the most recently created host activity; CallWSAsynTask reads it when
     * its request object is built.
     */
    public static Activity act;
    private ProgressDialog progressDialog;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Set when a location or internet dialog is shown and cleared by its buttons; while it is
     * true, later checks still return false but do not show a second dialog.
     */
    boolean isOnDailog = false;

    /**
     * The label row and the five province-code views under the chart; these are hidden together
     * with the chart whenever there is no data.
     */
    private LinearLayout ln_label;
    private TextView tv_top_1, tv_top_2, tv_top_3, tv_top_4, tv_top_5;
    private TextView tv_no_data;

    /**
     * Inflates the layout, wires the views, then either draws the chart from the cached ranking or
     * shows the no-data text.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.bottom5_column_chart, container, false);
        act = getActivity();
        cd = new ConnectionDetector(act);

        chart = (ColumnChartView) rootView.findViewById(R.id.chart);
        chart.setOnValueTouchListener(new ValueTouchListener());

        tv_top_1 = (TextView) rootView.findViewById(R.id.tv_top_1);
        tv_top_2 = (TextView) rootView.findViewById(R.id.tv_top_2);
        tv_top_3 = (TextView) rootView.findViewById(R.id.tv_top_3);
        tv_top_4 = (TextView) rootView.findViewById(R.id.tv_top_4);
        tv_top_5 = (TextView) rootView.findViewById(R.id.tv_top_5);
        ln_label = (LinearLayout) rootView.findViewById(R.id.ln_label);
        tv_no_data = (TextView) rootView.findViewById(R.id.tv_no_data);

        // This is the same list object held by SharedData, so the removal and sort below change
        // the shared list as well.
        lstRanking = SharedData.getInstance().rankingListSaveInstance;
        // An empty list skips the chart building entirely, which avoids indexing into it.
        if(!lstRanking.isEmpty()) {
            chart.setVisibility(View.VISIBLE);
            tv_no_data.setVisibility(View.GONE);
            ln_label.setVisibility(View.VISIBLE);

            // remove summary total ranking record if exists
            if (lstRanking.get(lstRanking.size() - 1).getProvinceCode().equals(getString(R.string.total_ranking)))
                lstRanking.remove(lstRanking.size() - 1);

            // sort ascending by cpYearN
            Collections.sort(lstRanking, new Comparator<RankingObj>() {
                @Override
                public int compare(RankingObj one, RankingObj other) {
                    return Double.compare(one.getCpYearN(), other.getCpYearN());
                }
            });

            // Runs only after the summary row is removed and the list is sorted ascending, so the
            // first five entries are the lowest. For example, cpYearN values 3.0, 1.5 and 2.0 come
            // out as 1.5, 2.0, 3.0.
            generateDefaultData();
        }
        else {
            chart.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.VISIBLE);
            ln_label.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Opens the detail view for the tapped province; column i was built from lstRanking.get(i), so
     * the column index maps straight to the list entry.
     */
    private class ValueTouchListener implements ColumnChartOnValueSelectListener {

        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
            // The detail fragment has no arguments passed to it; it is given the province through
            // SharedData, so this must be set before the transaction.
            SharedData.getInstance().provinceCode = lstRanking.get(columnIndex).getProvinceCode();
            getFragmentManager().beginTransaction().replace(R.id.container, new ProvinceRankingDetailFragmentLand()).commit();
        }

        @Override
        public void onValueDeselected() {

        }
    }

    /**
     * Builds five columns from the first five list entries, each holding the previous-year value
     * as a grey bar and then the current-year value as a red bar, and writes each province code
     * into the matching label. It needs at least five entries in lstRanking.
     */
    private void generateDefaultData() {
        int numSubcolumns = 2;
        int numColumns = 5;

        List<Column> columns = new ArrayList<Column>();
        List<SubcolumnValue> values;

        for (int i = 0; i < numColumns; ++i) {

            // The bar heights come from the sub-year getters, while the list order comes from
            // cpYearN in onCreateView.
            double cpYearN = lstRanking.get(i).getSubYearN();
            double cpYearNMinus1 = lstRanking.get(i).getSubYearNMinus1();

            String provinceCode = lstRanking.get(i).getProvinceCode();

            values = new ArrayList<SubcolumnValue>();
            // Subcolumn order is fixed: index 0 holds the previous year and index 1 holds the
            // current year, so the older value is always drawn on the left.
            for (int j = 0; j < numSubcolumns; ++j) {
                if(j == 0)
                    values.add(new SubcolumnValue((float) cpYearNMinus1, getResources().getColor(R.color.hint_text)));
                else
                    values.add(new SubcolumnValue((float) cpYearN, ChartUtils.COLOR_RED));
            }

            Column column = new Column(values);
            // Prints each bar's value on the column itself, in place of the hasLabels field.
            column.setHasLabels(true);
            columns.add(column);

            // The label row under the chart takes the place of X-axis text; column i gets label i.
            setLabel(i, provinceCode);
        }

        data = new ColumnChartData(columns);

        // Only a left Y axis with grid lines is attached; the X axis is left off so that the
        // TextView labels name the columns.
        if (hasAxes) {
            Axis axisX = new Axis();
            Axis axisY = new Axis().setHasLines(true);
            data.setAxisYLeft(axisY);
        }
        else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }

        // Selection has to stay enabled for ValueTouchListener to receive onValueSelected.
        chart.setValueSelectionEnabled(true);
        chart.setColumnChartData(data);

        // Scrolling and zooming are turned off so the five columns stay lined up with the fixed
        // label views below.
        chart.setScrollEnabled(false);
        chart.setZoomEnabled(false);
    }

    /**
     * Runs a web-service call away from the UI thread. params[0] is a task id, and for task 1
     * params[1] and params[2] are the username and token.
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {

        /**
         * Created when the task is constructed, so act must already be set by onCreateView.
         */
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

        @Override
        protected Integer doInBackground(String... params) {
            int asyntTaskId = Integer.parseInt(params[0]);
            int result = 0;

            switch (asyntTaskId) {
                case 1: {
                    try {
                        req.addParam("username", params[1]);
                        req.addParam("token", params[2]);

                        // A readable copy of the request arguments, passed only to the logging
                        // call below.
                        String param = "username:" + params[1] + "," + "token:" + params[2];

                        result = req.sendRequestWSLog1(getActivity(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getProvinceRanking", "Top5ChartFragment", params[2], "doInBackground", param);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default: {
                    result = -1;
                    break;
                }
            }
            // Multiplying by the id keeps the request's result for task 1 and turns an unknown id
            // into -id. onPostExecute treats any value that is zero or below as a timeout.
            return result * asyntTaskId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it stays on screen until onPostExecute dismisses
            // it.
            progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            progressDialog.dismiss();

            try {

                // A positive result means the request returned, and the error and message codes
                // can be read from req.
                if (result > 0) {
                    String error_code_gw = req.getErrorCodeGW();
                    String error_code = req.getErrorCode();
                    String message_code = req.getMessageCode();
                    GetServiceString getString = new GetServiceString();
                    String message_descr = getString.getMessage(getActivity(), message_code);

                    if (result == 1) {
                        if (error_code_gw.equals("0") && error_code.equals("0")) {

                            // This replaces lstRanking with the parsed list, which is not filtered
                            // or sorted the way it is in onCreateView.
                            lstRanking = req.parseXMLToListObject("lstRanking", RankingObj.class);

                            if(!lstRanking.isEmpty()) {
                                generateDefaultData();

                                chart.setVisibility(View.VISIBLE);
                                tv_no_data.setVisibility(View.GONE);
                                ln_label.setVisibility(View.VISIBLE);
                            }
                            else {
                                chart.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                                ln_label.setVisibility(View.GONE);
                            }
                        }
                        else {
                            // An invalid token sends the user to re-authenticate rather than
                            // showing the server message.
                            if (message_code.equals("err.invalid.token")) {
                                checkTimeout();
                            }
                            else {
                                showMessage(message_descr);
                            }

                            chart.setVisibility(View.GONE);
                            tv_no_data.setVisibility(View.VISIBLE);
                            ln_label.setVisibility(View.GONE);
                        }
                    }
                }
                else {
                    // Zero or a negative result, from an exception in doInBackground or an unknown
                    // task id, is shown as a request timeout.
                    showMessage(getResources().getString(R.string.request_timeout));

                    chart.setVisibility(View.GONE);
                    tv_no_data.setVisibility(View.VISIBLE);
                    ln_label.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                showMessage(e.toString());
                SaveBugLog save_bug_log = new SaveBugLog();
                save_bug_log.logBugByException(getActivity(), "Top5ChartFragment", "onPostExecute", e.toString());
            }
        }
    }

    /**
     * Checks location first and only checks the network when GPS is on, because the && operator
     * skips the second call.
     */
    public boolean checkInternetLocation() {
        return location_Detection() && internet_Detection();
    }

    /**
     * Returns true when the GPS provider is enabled. Otherwise it shows a dialog offering the
     * location settings or a retry, and returns false.
     */
    public boolean location_Detection() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(act.LOCATION_SERVICE);
        boolean isGPSEnable = false;
        try {
            isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If isProviderEnabled throws, isGPSEnable stays false and the dialog path is taken.
        if (!isGPSEnable) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            final Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            btn_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isOnDailog = false;
                    dialog.dismiss();

                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            final Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isOnDailog = false;
                    dialog.dismiss();

                    // Skip does not dismiss the problem; it runs the check again, which raises the
                    // dialog once more while GPS is still off.
                    location_Detection();
                }
            });

            if (!isOnDailog) {
                dialog.show();
                isOnDailog = true;
            }

            // This returns false straight away, without waiting for the user to choose in the
            // dialog.
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true when ConnectionDetector reports a connection. Otherwise it shows a dialog whose
     * setup button retries the check and whose skip button closes the app's task, and returns
     * false.
     */
    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (!isInternetPresent) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                final Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                btn_setup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isOnDailog = false;
                        dialog.dismiss();
                        // Retrying after clearing isOnDailog lets the dialog be shown again if
                        // there is still no connection.
                        internet_Detection();
                    }
                });
                final Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isOnDailog = false;
                        // finishAffinity closes this activity and every activity below it in the
                        // same task.
                        getActivity().finishAffinity();
                    }
                });

                if (!isOnDailog) {
                    dialog.show();
                    isOnDailog = true;
                }

                return false;
            }
            else {
                return true;
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
            return false;
        }
    }

    /**
     * Sends the user back to authentication after the token has expired. If a stored PIN decrypts
     * to a non-empty value the PIN screen opens, otherwise the Login screen opens, and the current
     * activity is finished in either case.
     */
    public void checkTimeout() {
        try {
            // Pass PIN
            AccountDB accountDB = new AccountDB(getActivity());
            String passPin = accountDB.getPin();

            // The decrypt call is skipped for an empty stored PIN, and such a PIN leads to Login.
            if (!passPin.equals(""))
                passPin = PassTranformer.decrypt(passPin);

            if (!passPin.equals("")) {
                Intent outside_pin = new Intent(getActivity(), Pin.class);
                startActivity(outside_pin);
                getActivity().finish();
            }
            else {
                Intent intent = new Intent(getActivity(), Login.class);
                startActivity(intent);
                getActivity().finish();
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
            SaveBugLog save_bug_log = new SaveBugLog();
            save_bug_log.logBugByException(getActivity(), "Top5ChartFragment", "checkTimeout", e.toString());
        }
    }

    /**
     * Short toast used for server messages, timeouts and exception text.
     */
    public void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps a column index from 0 to 4 onto the five label views; any other index is ignored.
     */
    public void setLabel(int i, String provinceCode) {
        switch (i) {
            case 0: {
                tv_top_1.setText(provinceCode);
                break;
            }
            case 1: {
                tv_top_2.setText(provinceCode);
                break;
            }
            case 2: {
                tv_top_3.setText(provinceCode);
                break;
            }
            case 3: {
                tv_top_4.setText(provinceCode);
                break;
            }
            case 4: {
                tv_top_5.setText(provinceCode);
                break;
            }
        }
    }
}
