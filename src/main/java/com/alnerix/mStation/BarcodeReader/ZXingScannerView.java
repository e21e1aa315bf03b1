package com.alnerix.mStation.BarcodeReader;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.alnerix.mStation.R;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview that reads barcodes and QR codes with ZXing and hands each code read to its
 * ResultHandler. While scanning a list of serials it shows a button that opens PreviewListSerial;
 * the button is hidden when displayButton is false (QR check-in) or in the single-serial mode
 * started with startCamera("1").
 */
public class ZXingScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    public boolean displayButton = true;

    private ResultHandler mResultHandler;
    private Camera mCamera;
    private SurfaceView mPreview;
    private Button mButton;
    private boolean mAutoFocus = true;
    private String mFlaw = "0";
    private final MultiFormatReader mReader = new MultiFormatReader();

    public ZXingScannerView(Context context) {
        super(context);
        init();
    }

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPreview = new SurfaceView(getContext());
        mPreview.getHolder().addCallback(mSurfaceCallback);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mButton = new Button(getContext());
        mButton.setText(R.string.done);
        mButton.setVisibility(View.GONE);
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), PreviewListSerial.class));
            }
        });
        addView(mButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void startCamera() {
        stopCamera();
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Log.e("ZXingScannerView", "Camera not available: " + e.toString());
            mCamera = null;
        }
        if (mCamera != null) {
            setAutoFocus(mAutoFocus);
            mCamera.setPreviewCallback(mPreviewCallback);
            if (mPreview.getHolder().getSurface() != null && mPreview.getHolder().getSurface().isValid()) {
                showPreview(mPreview.getHolder());
            }
        }
        mButton.setVisibility(displayButton && !"1".equals(mFlaw) ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts the camera in the mode ReadBarcode is in: "1" reads one serial for the caller (no
     * list, so no button); any other value scans a list of serials.
     */
    public void startCamera(String flaw) {
        mFlaw = flaw;
        startCamera();
    }

    public void stopCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void setAutoFocus(boolean state) {
        mAutoFocus = state;
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> modes = parameters.getSupportedFocusModes();
            String mode = state ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : Camera.Parameters.FOCUS_MODE_FIXED;
            if (modes != null && modes.contains(mode)) {
                parameters.setFocusMode(mode);
                mCamera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            Log.e("ZXingScannerView", "setAutoFocus: " + e.toString());
        }
    }

    /**
     * Decodes one camera frame (or any picture given as a LuminanceSource) and hands the code
     * read, if any, to the result handler.
     */
    public void decodeFrame(LuminanceSource source) {
        Result result = null;
        try {
            result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            mReader.reset();
        }
        if (result != null && mResultHandler != null) {
            mResultHandler.handleResult(result);
        }
    }

    private void showPreview(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e("ZXingScannerView", "showPreview: " + e.toString());
        }
    }

    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (mCamera != null) {
                showPreview(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mCamera != null) {
                mCamera.stopPreview();
            }
        }
    };

    private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            try {
                Camera.Size size = camera.getParameters().getPreviewSize();
                decodeFrame(new PlanarYUVLuminanceSource(data, size.width, size.height,
                        0, 0, size.width, size.height, false));
            } catch (RuntimeException e) {
                Log.e("ZXingScannerView", "onPreviewFrame: " + e.toString());
            }
        }
    };
}
