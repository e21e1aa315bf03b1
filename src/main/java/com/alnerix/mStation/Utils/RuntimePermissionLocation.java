/*
 * Static helpers check and request runtime permissions. One group covers external storage writing,
 * camera, and fine and coarse location; the other covers only phone state. The check methods
 * return a boolean built from ContextCompat results. The request methods go through
 * ActivityCompat, and the answer arrives in the Activity's permission-result callback with the
 * matching request code.
 */
package com.alnerix.mStation.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class RuntimePermissionLocation {
    public static final int REQUEST_PHONE_STATE_PERMISSION_CODE = 6;
    public static final int REQUEST_PHONE_PERMISSION_CODE = 7;

    public static boolean CheckingPermissionIsEnabledOrNot(Context mcontext) {
        int FirstPermissionResult = ContextCompat.checkSelfPermission(mcontext, WRITE_EXTERNAL_STORAGE);
        int SecondPermissionResult = ContextCompat.checkSelfPermission(mcontext, CAMERA);
        int FindGPSResult = ContextCompat.checkSelfPermission(mcontext, ACCESS_FINE_LOCATION);
        int FindGPSCoarseResult = ContextCompat.checkSelfPermission(mcontext, Manifest.permission.ACCESS_COARSE_LOCATION);
        ContextCompat.checkSelfPermission(mcontext, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Returns true only when none of the four results is PERMISSION_DENIED, so a single
        // denial, e.g. CAMERA, makes it false.
        return FirstPermissionResult != PackageManager.PERMISSION_DENIED && FindGPSResult != PackageManager.PERMISSION_DENIED &&
                FindGPSCoarseResult != PackageManager.PERMISSION_DENIED && SecondPermissionResult != PackageManager.PERMISSION_DENIED;
    }

    public static boolean CheckingPermissionPhoneState(Context mcontext) {
        int ThirdPermissionResult = ContextCompat.checkSelfPermission(mcontext, READ_PHONE_STATE);
        // Returns true only for an explicit PERMISSION_GRANTED result on READ_PHONE_STATE.
        return ThirdPermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestReadAndPermission(Activity activity) {
        // Asks for the same four permissions that CheckingPermissionIsEnabledOrNot checks; the
        // result comes back with request code 6.
        ActivityCompat.requestPermissions(
                activity,
                new String[]{WRITE_EXTERNAL_STORAGE, CAMERA, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION},
                REQUEST_PHONE_STATE_PERMISSION_CODE);
    }

    public static void requestPhoneState(Activity activity) {
        // The result comes back with request code 7, which lets the callback tell this request
        // apart from the group request.
        ActivityCompat.requestPermissions(
                activity,
                new String[]{READ_PHONE_STATE},
                REQUEST_PHONE_PERMISSION_CODE);
    }
}
