/*
 * Shows a province ranking table built from the ranking list saved in SharedData. It sorts that
 * list by getSubN, largest first, adds a total row, and binds it to a body ListView under a
 * one-row header ListView. A nested AsyncTask sends a username and token to a gateway web service;
 * its result either switches between the table and the no-data text, or sends the user to the PIN
 * or login screen when the token is invalid. Separate helpers check for GPS and network and show
 * blocking dialogs, and one shared flag keeps those dialogs from being shown twice.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.alnerix.mStation.ranking.adapter.VtcHeaderListAdapter;
import com.alnerix.mStation.ranking.adapter.VtcListAdapter;
import com.alnerix.mStation.utility.GetServiceString;
import com.alnerix.mStation.wsrequest.RequestGatewayStationManagementWS;
import com.viettel.security.PassTranformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VTCTableFragment extends Fragment {
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Shared by both detection dialogs: it is set when a dialog is shown and cleared by every
     * button handler, so while one dialog is open, a later check builds a dialog but does not show
     * it.
     */
    boolean isOnDailog = false;
    /**
     * Static and set in onCreateView; CallWSAsynTask builds its request object from it when the
     * task is created, so the view must be created before the task.
     */
    public static Activity act;
    private ProgressDialog progressDialog;
    private TextView tv_no_data;
    private ListView lv_vtc;
    private ListView lv_vtc_header;
    private LinearLayout ln_list;
    /**
     * Written only by the task's onPostExecute; setData reads the SharedData list into its own
     * local copy instead.
     */
    private List<RankingObj> lstRanking = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be looked up before setHeader and setData run, because both use them.
        View view = inflater.inflate(R.layout.vtc_table_layout, container, false);
        act = getActivity();
        //check internet
        cd = new ConnectionDetector(getActivity());
        tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
        lv_vtc = (ListView) view.findViewById(R.id.lv_vtc);
        lv_vtc_header = (ListView) view.findViewById(R.id.lv_vtc_header);
        ln_list = (LinearLayout) view.findViewById(R.id.ln_list);

        setHeader();

        setData();
        setFooter();

        return view;
    }

    public void setData() {
        // A copy of the shared list from SharedData, so the sort and the appended total row stay
        // out of it when the view is created again.
        List<RankingObj> lstRanking = new ArrayList<>(SharedData.getInstance().rankingListSaveInstance);
        if (!lstRanking.isEmpty()) {
            ln_list.setVisibility(View.VISIBLE);
            tv_no_data.setVisibility(View.GONE);
            // The comparator passes its arguments in reverse order to Double.compare, which gives
            // descending order; for example, getSubN values 5, 12, 8 sort to 12, 8, 5.
            Collections.sort(lstRanking, new Comparator<RankingObj>() {
                @Override
                public int compare(RankingObj rankingObj, RankingObj rankingTemp) {
                    return Double.compare(rankingTemp.getSubN(), rankingObj.getSubN());
                }
            });
            // The sums do not depend on the order, but the total row is added after the sort, so
            // it always ends up last and is never ranked among the provinces.
            double subN = 0.0;
            double subNMinus1 = 0.0;
            double cpSubN = 0.0;
            double subYearN = 0.0;
            double subYearNMinus1 = 0.0;
            double cpYearN = 0.0;
            for (int i = 0; i < lstRanking.size(); i++) {
                subN += lstRanking.get(i).getSubN();
                subNMinus1 += lstRanking.get(i).getSubNMinus1();
                cpSubN += lstRanking.get(i).getCpSubN();
                subYearN += lstRanking.get(i).getSubYearN();
                subYearNMinus1 += lstRanking.get(i).getSubYearNMinus1();
                cpYearN += lstRanking.get(i).getCpYearN();
            }

            // Append a total row summing all provinces
            RankingObj rankingObj = new RankingObj();
            // The total row uses the localized total label in the province code column, and every
            // numeric column holds the sum over all provinces.
            rankingObj.setProvinceCode(getString(R.string.total_ranking));
            rankingObj.setSubN(subN);
            rankingObj.setSubNMinus1(subNMinus1);
            rankingObj.setCpSubN(cpSubN);
            rankingObj.setSubYearN(subYearN);
            rankingObj.setSubYearNMinus1(subYearNMinus1);
            rankingObj.setCpYearN(cpYearN);
            lstRanking.add(rankingObj);


            // The body adapter uses the same row layout as the header, so header and body columns
            // share one row structure.
            VtcListAdapter adapter = new VtcListAdapter(getActivity(), R.layout.vtc_header_list_adapter, lstRanking);
            lv_vtc.setAdapter(adapter);
        } else {
            // With an empty list no total row is built; the table is hidden and only the no-data
            // text shows.
            ln_list.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses a separate ListView holding one RankingObj whose province code is the literal label;
     * its other fields keep their defaults, and VtcHeaderListAdapter decides how the row is drawn.
     */
    public void setHeader() {
        List<RankingObj> lstRankingHeader = new ArrayList<>();

        RankingObj rankingObjHeader = new RankingObj();
        rankingObjHeader.setProvinceCode("Province");

        lstRankingHeader.add(rankingObjHeader);

        VtcHeaderListAdapter adapterHeader = new VtcHeaderListAdapter(getActivity(), R.layout.vtc_header_list_adapter, lstRankingHeader);
        lv_vtc_header.setAdapter(adapterHeader);
    }

    public void setFooter() {
    }


    /**
     * Parameters are arg0[0] as a numeric type, arg0[1] as the username and arg0[2] as the token;
     * a positive Integer result means the service answered.
     */
    private class CallWSAsynTask extends
            AsyncTask<String, Byte, Integer> {
        private RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(act);

        protected Integer doInBackground(String... arg0) {
            int result = 0;
            // Any type other than 1 returns the negated type, so "2" gives -2 and "0" gives 0, and
            // onPostExecute treats both as a timeout; an exception thrown during the request also
            // leaves 0.
            int type = Integer.parseInt(arg0[0]);
            if (type != 1) {
                result = type * -1;
            } else {
                try {
                    req.addParam("username", arg0[1]);
                    req.addParam("token", arg0[2]);

                    String description = "username:" + arg0[1] + ",token:" + arg0[2];
                    result = type * req.sendRequestWSLog1(getActivity(), "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl", "getProvinceRanking", "VTCChartFragment", arg0[2], "doInBackground", description);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            // Show loading
            super.onPreExecute();
            // The progress dialog cannot be cancelled; onPostExecute dismisses it before doing
            // anything else.
            progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
        }

        protected void onPostExecute(Integer result) {
            // Stop loading
            super.onPostExecute(result);
            progressDialog.dismiss();
            try {
                // A positive result other than 1, for example when type 1 is multiplied by a
                // request result of 2, matches neither inner branch, so only the dialog is
                // dismissed.
                if (result > 0) {
                    String gatewayError = req.getErrorCodeGW();
                    String wsError = req.getErrorCode();
                    String wsCode = req.getMessageCode();
                    String message = new GetServiceString().getMessage(getActivity(), wsCode);
                    if (result == 1) {
                        // Success requires both the gateway code and the service code to be the
                        // string "0"; on success the parsed list replaces the field, and only the
                        // table and no-data visibility is switched.
                        if (gatewayError.equals("0") && wsError.equals("0")) {
                            // Success
                            lstRanking = req.parseXMLToListObject("lstRanking", RankingObj.class);

                            if (!lstRanking.isEmpty()) {
                                tv_no_data.setVisibility(View.GONE);
                                ln_list.setVisibility(View.VISIBLE);
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                ln_list.setVisibility(View.GONE);
                            }
                        } else {
                            // An invalid token leads to checkTimeout, which leaves the activity;
                            // any other code is shown as a toast with the message looked up from
                            // wsCode.
                            if (wsCode.equals("err.invalid.token")) {
                                checkTimeout();
                            } else {
                                showMessage(message);
                            }

                            tv_no_data.setVisibility(View.VISIBLE);
                            ln_list.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Notify timeout
                    showMessage(getResources().getString(R.string.request_timeout));
                    tv_no_data.setVisibility(View.VISIBLE);
                    ln_list.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                // Any exception here, for example a null error code from the request, is shown as
                // a toast and also written to the bug log.
                showMessage(ex.toString());
                SaveBugLog saveBugLog = new SaveBugLog();
                saveBugLog.logBugByException(getActivity(), "Top5ChartFragment", "onPostExecute", ex.toString());
            }
        }
    }

    public boolean checkInternetLocation() {
        // Because && short-circuits, the internet check and its dialog run only when the GPS check
        // passes.
        return (location_Detection() && internet_Detection());
    }

    public boolean location_Detection() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean GpsStatus = false;
        try {
            // If the provider query throws, GpsStatus stays false and the dialog path is taken.
            GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!GpsStatus) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            btn_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setup opens the system location settings, and the caller has already
                    // received false.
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
                    // Skip runs the check again, so while GPS is still off the same dialog comes
                    // back and cannot be bypassed.
                    location_Detection();
                }
            });
            // The dialog is always built, but it is shown only if no other detection dialog is
            // open; false is returned in both cases.
            if (!isOnDailog) {
                dialog.show();
                isOnDailog = true;
            }
            return false;
        }

        return true;
    }

    public boolean internet_Detection() {
        try {
            isInternetPresent = cd.isConnectingToInternet();
            if (!isInternetPresent) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                btn_setup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry checks connectivity again, which shows a new dialog if the network
                        // is still missing.
                        isOnDailog = false;
                        dialog.dismiss();
                        internet_Detection();
                    }
                });
                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isOnDailog = false;
                        // Skip closes this activity and the activities below it in the task
                        // through finishAffinity.
                        getActivity().finishAffinity();
                    }
                });
                if (!isOnDailog) {
                    dialog.show();
                    isOnDailog = true;
                }
                return false;
            }
            return true;
        } catch (Exception e) {
            // If the check throws, it logs the error and returns false without showing a dialog.
            Log.e("error: ", e.toString());
        }
        return false;
    }

    /**
     * Reads the stored PIN from AccountDB; an empty stored value, or an empty value after
     * decrypting, opens Login, and otherwise Pin opens. Every branch finishes the host activity.
     */
    public void checkTimeout() {
        try {
            AccountDB accountDB = new AccountDB(getActivity());
            String pin = accountDB.getPin();

            // Check if used pin yet?
            if (!pin.equals("")) {
                // Decrypt pin
                pin = PassTranformer.decrypt(pin);

                if (!pin.equals("")) {
                    // Finishing right after starting the next screen removes the expired session's
                    // activity from the back stack.
                    startActivity(new Intent(getActivity(), Pin.class));
                    getActivity().finish();
                } else {
                    // Go to login
                    startActivity(new Intent(getActivity(), Login.class));
                    getActivity().finish();
                }
            } else {
                // Go to login
                startActivity(new Intent(getActivity(), Login.class));
                getActivity().finish();
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
            SaveBugLog saveBugLog = new SaveBugLog();
            saveBugLog.logBugByException(getActivity(), "Top5ChartFragment", "checkTimeout", e.toString());
        }
    }

    public void showMessage(String s) {
        // Shows a short toast using the host activity as context, so it must only be called while
        // the fragment is attached.
        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
    }
}
