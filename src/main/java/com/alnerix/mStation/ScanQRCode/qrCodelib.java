/*
 * Shows a full-screen camera scanner and hands the first decoded code back to the calling
 * activity. onCreate styles the action bar, keeps the screen on, builds the scanner view through
 * callCamera and loads the alert sound. The scanner then calls handleResult, which signals the
 * scan, stops the camera and finishes with the decoded text as the result.
 */
package com.alnerix.mStation.ScanQRCode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;

import com.google.zxing.Result;
import com.alnerix.mStation.BarcodeReader.ZXingScannerView;
import com.alnerix.mStation.R;

public class qrCodelib extends Activity
implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;
    MediaPlayer mp;

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setIcon(R.drawable.sub_icon);
        //doi mau thanh action bar
        ColorDrawable colorDraw = new ColorDrawable(Color.rgb(23, 146, 134));
        getActionBar().setBackgroundDrawable(colorDraw);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        callCamera();
        mp = MediaPlayer.create(this, R.raw.scan_alert);

    }

    private void callCamera() {

        // The scanner view is built in code, with displayButton cleared, and becomes the whole
        // content of the activity.
        mScannerView = new ZXingScannerView(this);
        mScannerView.displayButton = false;
        setContentView(mScannerView);

        // Register ourselves as a handler for scan results.
        mScannerView.setResultHandler(this);
        // Start the camera preview
        mScannerView.startCamera();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        // Refresh and keyboard items do nothing here; every other item, including the home arrow,
        // acts as Back.
        switch (id) {
            case R.id.refresh:
                break;
            case R.id.keyboard:
                break;
            default:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void handleResult(Result rawResult) {

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        int ringerMode = am.getRingerMode();
        // Only vibrate mode vibrates, for 500 ms; normal and silent modes both take the default
        // branch and play the alert sound.
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_VIBRATE:

                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(500);
                break;
            default:
                mp.start();
                Log.d("Scan", "Play bip");
                break;
        }

        // Stop the camera once a code has been read
        mScannerView.stopCamera();

        // The decoded text goes back under the extra key QR_CODE with RESULT_OK, so the caller
        // reads it in its activity-result callback.
        String text = rawResult.getText();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("QR_CODE", text);
        setResult(RESULT_OK, returnIntent);
        this.finish();
    }
    @Override
    protected void onDestroy() {
        // Stops the camera also when the activity closes without a scan, for example on Back; the
        // null check covers destruction before callCamera ran.
        if (mScannerView != null) {
            mScannerView.stopCamera();
        }
        super.onDestroy();
    }

}
