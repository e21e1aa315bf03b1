/*
 * Shows a list of uploaded images inside a fragment, with a one-row header list above it. When the
 * view is created it checks GPS and then network, and only if both pass does it copy the entries
 * of SharedData's tempListImage into numbered rows for ImageListAdapter. Tapping a row starts
 * ViewImage with that row's image id. A failed check shows a non-cancelable dialog: the GPS dialog
 * offers location settings or a re-check, and the network dialog offers a re-check or closing the
 * app's task.
 */
package com.alnerix.mStation.subActivities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.R;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.customAdapter.ImageHeaderListAdapter;
import com.alnerix.mStation.customAdapter.ImageListAdapter;
import com.alnerix.mStation.ws.Image;

import java.util.ArrayList;
import java.util.List;

public class ImageLists extends Fragment {
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    private ProgressDialog progressDialog;
    private String progressTitle = "";
    public static Activity act;
    private ListView listView;
    private ListView listViewHeader;
    /**
     * Built in onCreateView, so it stays null when a check fails or the shared list is empty; no
     * adapter is set in those cases, so the item listener below can never be reached with it null.
     */
    List<Image> lstImage;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.image_lists,container,false);
        cd = new ConnectionDetector(getActivity());

        listView = (ListView)rootView.findViewById(R.id.listView);
        listViewHeader = (ListView)rootView.findViewById(R.id.listHeader);
        // The same lstImage backs the adapter, so the clicked position is also the index into
        // lstImage.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position,
                                    long arg3) {
                Intent intent = new Intent(getActivity(), ViewImage.class);
                intent.putExtra("imageId",lstImage.get(position).getImageId());
                startActivity(intent);
            }
        });
        //Header
        Image imageHeader = new Image();
        // The header is an ordinary Image whose fields hold the localized column titles, shown
        // through its own one-row adapter so it lines up with the data rows.
        imageHeader.setNo(getString(R.string.order));
        imageHeader.setImgType(getString(R.string.image_type));
        imageHeader.setTimeUpload(getString(R.string.uploaded));
        List<Image> image2 = new ArrayList<Image>();
        image2.add(imageHeader);
        ImageHeaderListAdapter rowAdapter2 = new ImageHeaderListAdapter(getActivity(), R.layout.image_list_header_list_adapter, image2);
        listViewHeader.setAdapter(rowAdapter2);

        // Runs once per view creation; enabling GPS or network from the dialogs does not refill
        // the list until the view is created again.
        if (checkInternetLocation() == true) {
            List<Image> tempList = SharedData.getInstance().tempListImage;
            if(!tempList.isEmpty()) {
                lstImage = new ArrayList<Image>();
                for (int i = 0; i < tempList.size(); i++) {
                    // Only id, upload time and type are copied into a fresh Image, so the row
                    // number set next goes on the copy and not on the shared list's objects.
                    Image image = new Image();
                    // Numbers start at 1 and are stored as text: the third entry gets "3".
                    image.setNo((i + 1) + "");
                    image.setImageId(tempList.get(i).getImageId());
                    image.setTimeUpload(tempList.get(i).getTimeUpload());
                    image.setImgType(tempList.get(i).getImgType());
                    lstImage.add(image);
                }
                ImageListAdapter rowAdapter = new ImageListAdapter(getActivity(), R.layout.image_list_list_adapter, lstImage);
                listView.setAdapter(rowAdapter);
            }
        }
        return rootView;
    }
    public void showMessage(String message) {
        Toast.makeText(
                getActivity(),
                message,
                Toast.LENGTH_SHORT).show();
    }
    public boolean checkInternetLocation() {
        // The && short-circuits, so the network check and its dialog only run when GPS is on; at
        // most one dialog appears per call.
        return location_Detection() && internet_Detection();
    }
    public boolean location_Detection() {
        // Needs the fragment attached, since getActivity() supplies both the system service and
        // the dialog context.
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;

        // An exception from the provider query is printed and treated the same as GPS being off.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The method returns false as soon as the dialog is shown; the user's later button choice
        // never changes this result.
        if (!gps_enabled) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.location_detect_dailog);
            dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
            btn_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(i);
                }
            });
            Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Re-running the check shows a fresh dialog while GPS is still off; its return
                    // value is ignored here.
                    location_Detection();

                }
            });
            dialog.show();
            return false;
        } else
            return true;
    }
    public boolean internet_Detection() {
        //Internet problem
        try {
            // Any exception from the detector is logged in the catch below and ends in false
            // without a dialog.
            isInternetPresent = cd.isConnectingToInternet();
            if(isInternetPresent)
                return true;
            else {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.internet_detect_dailog);
                dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                Button btn_setup = (Button) dialog.findViewById(R.id.btn_setup);
                btn_setup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Retrying calls this method again, which either returns true silently or
                        // shows another dialog.
                        internet_Detection();
                    }
                });
                Button btn_skip = (Button) dialog.findViewById(R.id.btn_skip);
                btn_skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishes this activity and every activity below it in the same task.
                        getActivity().finishAffinity();
                    }
                });
                dialog.show();
            }

        }catch (Exception e){Log.e("error: ",e.toString());}
        return false;
    }
}
