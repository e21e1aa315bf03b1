/*
 * Shows a column chart of up to five provinces taken from the end of a ranking list, where each
 * column pairs a previous-year value with a current-year value. onCreateView reads the list held
 * in SharedData, removes a trailing total row, sorts the list ascending by getCpYearN and passes
 * it to generateDefaultData, which builds the columns and fills the five labels through setLabel.
 * Touching a column maps its index back into the same list, stores that entry's province code in
 * SharedData and swaps in ProvinceRankingDetailFragmentLand. CallWSAsynTask can load the list from
 * the gateway instead, and the helper methods show GPS and connectivity dialogs, send the user to
 * Pin or Login on an invalid token, and show toasts.
 */
package com.alnerix.mStation.ranking.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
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
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * This code is for Top 5 Chart
 */

public class Top5ChartFragment extends Fragment {

    private ColumnChartView chart;
    private ColumnChartData data;
    private TextView tv_top_1, tv_top_2, tv_top_3, tv_top_4, tv_top_5, tv_no_data;
    private LinearLayout ln_label;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Shared by both detection dialogs so that a second dialog is not shown while one is open;
     * each dialog button clears it before dismissing.
     */
    boolean isOnDailog = false;
    /**
     * Created in onPreExecute and dismissed in onPostExecute of CallWSAsynTask.
     */
    private ProgressDialog progressDialog;
    private boolean hasAxes = true;

    /**
     * Static, and assigned only in onCreateView; CallWSAsynTask's constructor reads it, so the
     * task must be built after the view exists.
     */
    public static Activity act;
    private List<RankingObj> lstRanking = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.top5_column_chart, container, false);
        act = getActivity();
        cd = new ConnectionDetector(act);

        chart = (ColumnChartView) rootView.findViewById(R.id.chart);
        chart.setOnValueTouchListener(new ValueTouchListener());

        tv_top_1 = rootView.findViewById(R.id.tv_top_1);
        tv_top_2 = rootView.findViewById(R.id.tv_top_2);
        tv_top_3 = rootView.findViewById(R.id.tv_top_3);
        tv_top_4 = rootView.findViewById(R.id.tv_top_4);
        tv_top_5 = rootView.findViewById(R.id.tv_top_5);
        ln_label = rootView.findViewById(R.id.ln_label);
        tv_no_data = rootView.findViewById(R.id.tv_no_data);

        //get CP ranking list from Activity
        lstRanking = SharedData.getInstance().rankingListSaveInstance;
        // The field is assigned the SharedData list itself, not a copy, so the removal and the
        // sort below change that shared list in place.
        if (!lstRanking.isEmpty()) {
            chart.setVisibility(View.VISIBLE);
            tv_no_data.setVisibility(View.GONE);
            ln_label.setVisibility(View.VISIBLE);

            // drop the trailing total row, if present
            int size = lstRanking.size();
            // The total row is checked while it is still last; it must go before sorting, or the
            // sort could move it into the charted five.
            String lastProvinceCode = lstRanking.get(size - 1).getProvinceCode();
            if (lastProvinceCode.equals(getString(R.string.total_ranking))) {
                lstRanking.remove(size - 1);
            }

            // Ascending order puts the largest getCpYearN values at the end, which is where
            // generateDefaultData starts reading; for example, values 3, 9, 1 become 1, 3, 9.
            Collections.sort(lstRanking, new Comparator<RankingObj>() {
                @Override
                public int compare(RankingObj rankingObj, RankingObj t1) {
                    return Double.compare(rankingObj.getCpYearN(), t1.getCpYearN());
                }
            });

            // Checked again because removing the total row can empty the list, for example when it
            // held only that row.
            if (lstRanking.isEmpty()) {
                chart.setVisibility(View.GONE);
                tv_no_data.setVisibility(View.VISIBLE);
                ln_label.setVisibility(View.GONE);
            } else {
                generateDefaultData();
            }

        } else {
            chart.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.VISIBLE);
            ln_label.setVisibility(View.GONE);
        }


        return rootView;
    }

    /**
     * Top 5 Chart built from the last five entries of the sorted ranking list
     */

    private void generateDefaultData() {
        int numSubcolumns = 2;
        int numColumns = 5;
        // Each column has 2 subcolumns: previous year and current year.
        List<Column> columns = new ArrayList<>();
        List<SubcolumnValue> values;
        // Start of the last five entries: with 8 entries it starts at 3 and charts 3 to 7; with 3
        // entries it starts at 0.
        int index = Math.max(0, lstRanking.size() - 5);
        for (int i = 0; i < numColumns; ++i) {
            values = new ArrayList<>();
            // The bar heights come from getSubYearN and getSubYearNMinus1, not from the getCpYearN
            // sort key.
            double subYearN = lstRanking.get(index).getSubYearN();
            double subYearNMinus1 = lstRanking.get(index).getSubYearNMinus1();
            String provinceName = lstRanking.get(index).getProvinceCode();
            for (int j = 0; j < numSubcolumns; ++j) {
                // The first subcolumn is always the previous year in the hint_text color, and the
                // second is the current year in light_orange.
                if (j == 0)
                    values.add(new SubcolumnValue((float) subYearNMinus1, getResources().getColor(R.color.hint_text)));
                else
                    values.add(new SubcolumnValue((float) subYearN, getResources().getColor(R.color.light_orange)));
            }
            Column column = new Column(values);
            column.setHasLabels(true);
            columns.add(column);
            // Label slot i matches column i, so the label text views read left to right in the
            // same order as the columns.
            setLabel(i, provinceName);
            index++;
            // Stops early when the list has fewer than five entries; with 3 entries only three
            // columns are built, and labels 4 and 5 are left unchanged.
            if (index == lstRanking.size())
                break;
        }

        data = new ColumnChartData(columns);
        // hasAxes is always true here, so only a left Y axis with grid lines is attached to the
        // data.
        if (hasAxes) {
            Axis axisX = new Axis();
            Axis axisY = new Axis().setHasLines(true);
            data.setAxisYLeft(axisY);
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }
        // Selection must be on for ValueTouchListener to receive onValueSelected; scroll and zoom
        // are turned off, so all columns stay in view.
        chart.setValueSelectionEnabled(true);
        chart.setColumnChartData(data);
        chart.setScrollEnabled(false);
        chart.setZoomEnabled(false);
    }

    /**
     * ValueTouchListener
     */
    private class ValueTouchListener implements ColumnChartOnValueSelectListener {

        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {

            // Repeats the start index used by generateDefaultData so that the column maps to its
            // list entry; with 8 entries, column 2 is entry 5.
            SharedData.getInstance().provinceCode = lstRanking.get(Math.max(0, lstRanking.size() - 5) + columnIndex).getProvinceCode();
            // The detail fragment reads the province code stored just above, so the code must be
            // set before the replace is committed.
            getFragmentManager().beginTransaction().replace(R.id.container, new ProvinceRankingDetailFragmentLand()).commit();
        }

        @Override
        public void onValueDeselected() {

        }
    }

    public boolean checkInternetLocation() {
        // Location is checked first, so the internet dialog can only appear once GPS is on; the
        // result is true only when both checks pass.
        if (location_Detection() == true) {
            if (internet_Detection() == true) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean location_Detection() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        // If this throws, gps_enabled stays false and the dialog is shown.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The dialog cannot be cancelled, so the user must pick either the setup button or the
        // skip button.
        if (!gps_enabled) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);

            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            btn_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isOnDailog = false;
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);

                }
            });

            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isOnDailog = false;
                    dialog.dismiss();
                    // Skip runs the check again, which shows the dialog again for as long as GPS
                    // stays off.
                    location_Detection();
                }
            });

            if (!isOnDailog) {
                dialog.show();
                isOnDailog = true;
            }
            // Returns false at once, whatever the user later picks; a caller has to check again
            // after the user returns.
            return false;
        } else {
            return true;
        }
    }

    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                return true;
            } else {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);

                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                btn_setup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isOnDailog = false;
                        dialog.dismiss();
                        // The setup button only retries the check, and shows a new dialog if there
                        // is still no connection.
                        internet_Detection();
                    }
                });

                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isOnDailog = false;
                        // Skip closes this activity together with the activities below it in the
                        // same task.
                        getActivity().finishAffinity();
                    }
                });

                if (!isOnDailog) {
                    dialog.show();
                    isOnDailog = true;
                }
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
        // Reached both when there is no connection and after an exception, so either case reads as
        // offline.
        return false;
    }

    public void checkTimeout() {
        try {
            AccountDB accountDB = new AccountDB(getActivity());
            String token = accountDB.getPin();
            // An empty stored PIN is not decrypted and leads straight to Login.
            if (!token.equals(""))
                token = PassTranformer.decrypt(token);
            // A non-empty PIN after decryption sends the user to Pin, and otherwise to Login; the
            // current activity is finished in both cases.
            if (!token.equals("")) {
                Intent intent = new Intent(getActivity(), Pin.class);
                startActivity(intent);
                getActivity().finish();
            } else {
                Intent intent = new Intent(getActivity(), Login.class);
                startActivity(intent);
                getActivity().finish();
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
            SaveBugLog saveBugLog = new SaveBugLog();
            // Failures are written through SaveBugLog under this class and method name, and no
            // navigation happens.
            saveBugLog.logBugByException(getActivity(), "Top5ChartFragment", "checkTimeout", e.toString());
        }
    }

    public void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps column positions 0 to 4 to the five label views; any other index is ignored.
     */
    public void setLabel(int index, String label) {
        switch (index) {
            case 0:
                tv_top_1.setText(label);
                break;
            case 1:
                tv_top_2.setText(label);
                break;
            case 2:
                tv_top_3.setText(label);
                break;
            case 3:
                tv_top_4.setText(label);
                break;
            case 4:
                tv_top_5.setText(label);
                break;
            default:
                break;
        }

    }

    /**
     * Async task to get top 5
     */
    private class CallWSAsynTask extends AsyncTask<String, Byte, Integer> {
        private RequestGatewayStationManagementWS req;

        public CallWSAsynTask() {
            // Uses the static act, so onCreateView must have run before this task is created.
            req = new RequestGatewayStationManagementWS(act);
        }

        @Override
        protected Integer doInBackground(String... strings) {
            int userStation = 0;
            String methodName = strings[0];
            // The first argument selects the operation; only 1, the province ranking request, is
            // handled, and strings[1] and strings[2] must hold the username and token.
            int result = Integer.parseInt(methodName);
            String messageRequest = "";
            switch (result) {
                case 1: {
                    try {
                        req.addParam("username", strings[1]);
                        req.addParam("token", strings[2]);
                        messageRequest = "username:" + strings[1] + ",token:" + strings[2];

                        // If this throws, userStation stays 0, which onPostExecute treats as a
                        // timeout.
                        userStation = req.sendRequestWSLog1(getActivity(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl"
                                , "getProvinceRanking", "Top5ChartFragment", strings[2]
                                , "doInBackground", messageRequest);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
                default:
                    // Unknown codes become zero or negative, so they take the timeout branch in
                    // onPostExecute.
                    userStation = -1 * result;
                    break;
            }
            return userStation;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Blocks user input until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            try {
                // Zero or negative results, from a failed request or an unknown code, show the
                // timeout message and the no-data view.
                if (result > 0) {
                    String errorCodeGW = req.getErrorCodeGW();
                    String errorCode = req.getErrorCode();
                    String messageCode = req.getMessageCode();
                    String message = new GetServiceString().getMessage(getActivity(), messageCode);

                    switch (result) {
                        // Only a result of 1 changes the view; other positive results only read
                        // the request's error codes.
                        case 1://getProvinceRanking
                        {
                            if (errorCodeGW.equals("0") && errorCode.equals("0")) {
                                //get the province ranking list
                                lstRanking = req.parseXMLToListObject("lstRanking", RankingObj.class);
                                if (!lstRanking.isEmpty()) {
                                    generateDefaultData();
                                    chart.setVisibility(View.VISIBLE);
                                    tv_no_data.setVisibility(View.GONE);
                                    ln_label.setVisibility(View.VISIBLE);
                                } else {
                                    chart.setVisibility(View.GONE);
                                    tv_no_data.setVisibility(View.VISIBLE);
                                    ln_label.setVisibility(View.GONE);
                                }
                            } else {
                                // An invalid token leaves this screen for Pin or Login, and any
                                // other error code shows the looked-up message as a toast.
                                if (messageCode.equals("err.invalid.token")) {
                                    checkTimeout();
                                } else {
                                    showMessage(message);
                                }
                                chart.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                                ln_label.setVisibility(View.GONE);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                } else {//time out request
                    showMessage(getResources().getString(R.string.request_timeout));
                    chart.setVisibility(View.GONE);
                    tv_no_data.setVisibility(View.VISIBLE);
                    ln_label.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                // Any exception while handling the result is shown as a toast and logged through
                // SaveBugLog.
                showMessage(ex.toString());
                //log the error
                SaveBugLog saveBugLog = new SaveBugLog();
                saveBugLog.logBugByException(getActivity(), "Top5ChartFragment", "onPostExecute", ex.toString());
            }
        }
    }
}
