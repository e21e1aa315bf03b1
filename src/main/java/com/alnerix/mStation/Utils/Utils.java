package com.alnerix.mStation.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alnerix.mStation.InternetDetection.ConnectionDetector;
import com.alnerix.mStation.utility.SetupLanguage;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

    /** The chosen language, "kh" or "en". */
    public static String getCurrentLanguage(Context context) {
        return new SetupLanguage().readFromFile(context);
    }

    public static boolean hasConnection(Context context) {
        return new ConnectionDetector(context).isConnectingToInternet();
    }

    public static void hideKeyBoard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Turns a photo the camera saved at imageUri (a file Uri) upright, as its EXIF orientation
     * says; the bitmap as it is when the photo has no orientation.
     */
    public static Bitmap rotateImageAfterCapture(Uri imageUri, Bitmap bitmap) {
        int degrees = 0;
        try {
            ExifInterface exif = new ExifInterface(imageUri.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
