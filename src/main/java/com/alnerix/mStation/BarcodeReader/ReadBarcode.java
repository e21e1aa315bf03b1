/*
 * Runs a camera barcode scanner that accepts only reads that are 19 characters long after
 * trimming, and collects them in a list it shares through SharedData.tempSerialListScan. A keypad
 * dialog lets the user type a phone number and serial pair in place of a scan. onCreate copies the
 * sale-point extras into SharedData and clears the shared list. onResume builds a fresh scanner
 * view, starts the camera and adopts any shared list; onPause and onStop stop the camera. After a
 * good read, handleResult stops the camera and appends the text; a handler restarts the camera
 * after one second unless flaw is "1", in which case the serial goes back to the caller and the
 * activity finishes.
 */
package com.alnerix.mStation.BarcodeReader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.alnerix.mStation.R;
import com.alnerix.mStation.common.SharedData;
import com.alnerix.mStation.common.Utils;

import java.util.ArrayList;
import java.util.List;

public class ReadBarcode extends Activity implements ZXingScannerView.ResultHandler {

	/**
	 * Replaced by a new instance on every onResume and on a refresh while stopped; callCamera
	 * restarts whichever instance is current.
	 */
	private ZXingScannerView mScannerView;  
	private Camera camera;
	private boolean hasFlash;
	Camera.Parameters params;
	/**
	 * The last scanned text after trimming; it is also the value returned to the caller when flaw
	 * is "1".
	 */
	private String serialSim = "";
	/**
	 * Holds raw 19-character scans and keypad entries of the form isdn_serial. After the first
	 * write-back it is the same list object as SharedData.tempSerialListScan, so additions are
	 * visible there at once.
	 */
	private List<String> lstSerialSimList = new ArrayList<>();
	private String tempSalePointId = "";
	private String tempSalePointCode = "";
	private String tempLatitude = "";
	private String tempLongitude = "";
	/**
	 * True only between a start and a stop of the camera by this class; the refresh menu item uses
	 * it to avoid starting a camera that is already running.
	 */
	private boolean cameraStatus = false;
	/**
	 * Runs the delayed camera restart after a good scan; onPause clears its queue so the restart
	 * cannot reopen the camera once the activity is paused.
	 */
	private Handler restartHandler = new Handler();
	private boolean isFlashOn = false; 
	/**
	 * Chooses which keypad field receives digits and deletions: true targets the ISDN field, false
	 * the serial field. Each new dialog starts on the ISDN field unless a serial click or a failed
	 * check changed it.
	 */
	private boolean inputIsdn = true;
	/**
	 * Stops the keyboard menu item from stopping the camera and stacking a second keypad dialog
	 * while one is open.
	 */
	private boolean isKeyboardOn = false;
	public static final String MyPREFERENCES = "MyPrefs" ;
	SharedPreferences sharedpreferences;
	/**
	 * When "1", the first two menu items are hidden, the camera starts through startCamera(flaw),
	 * and the first accepted scan ends the activity with that serial as the result.
	 */
	String flaw = "0";

	@Override  
	public void onCreate(Bundle state) {
		super.onCreate(state);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);  
		getActionBar().setIcon(R.drawable.sub_icon);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(23, 146, 134)));

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent mIntent = getIntent();
		// All four extras must be present; if any one is missing, nothing is copied and the
		// SharedData sale-point values keep what they held before.
		if(mIntent.getStringExtra("salePointId")!=null && mIntent.getStringExtra("salePointCode")!=null && mIntent.getStringExtra("latitude")!=null && mIntent.getStringExtra("longitude")!=null){
			tempSalePointId = mIntent.getStringExtra("salePointId");
			tempSalePointCode = mIntent.getStringExtra("salePointCode");
			tempLatitude = mIntent.getStringExtra("latitude");
			tempLongitude = mIntent.getStringExtra("longitude");
			SharedData.getInstance().scanSim_salePointId = tempSalePointId;
			SharedData.getInstance().scanSim_salePointCode = tempSalePointCode;
			SharedData.getInstance().scanSim_latitude = tempLatitude;
			SharedData.getInstance().scanSim_longitude = tempLongitude;
		}

		if(mIntent.getStringExtra("flaw4G")!=null){
			flaw = mIntent.getStringExtra("flaw4G");
		}

		// Clearing here means every new activity instance starts with an empty shared list, so
		// onResume's check finds nothing to adopt on the first start.
		SharedData.getInstance().tempSerialListScan.clear();
	} 
	
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();

		Intent mIntent = getIntent();
		// Reads the extra again here as well as in onCreate, so flaw is set before the camera mode
		// is chosen below.
		if(mIntent.getStringExtra("flaw4G")!=null){
			flaw = mIntent.getStringExtra("flaw4G");
		}

		// A new view is built on each resume because onPause and onStop stopped the camera on the
		// previous one.
		mScannerView = new ZXingScannerView(this);   
		setContentView(mScannerView);

		mScannerView.setResultHandler(this);
		// Only the single-scan mode uses the overload that receives flaw; every other value uses
		// the plain start.
		if("1".equals(flaw)) mScannerView.startCamera(flaw);
		else mScannerView.startCamera();
		mScannerView.setAutoFocus(true);
		cameraStatus = true;

		// After a pause, entries that handleResult or the keypad wrote back are picked up again,
		// so the list survives the camera being stopped and restarted.
		if(SharedData.getInstance().tempSerialListScan!=null && !SharedData.getInstance().tempSerialListScan.isEmpty()){
			lstSerialSimList = SharedData.getInstance().tempSerialListScan;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		super.onPause();
		// Without this, a restart posted by handleResult less than a second ago could start the
		// camera after it has been stopped here.
		restartHandler.removeCallbacksAndMessages(null);
		mScannerView.stopCamera();
		cameraStatus = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.read_barcode_action_bar, menu);
		// Items are hidden by position, so this depends on the order of items in the
		// read_barcode_action_bar menu resource.
		if("1".equals(flaw)){
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch (item.getItemId()) {

		case R.id.refresh:
			// Refresh rebuilds the view only when the camera is stopped. It always uses the plain
			// startCamera(), so in single-scan mode it starts the camera in the other mode.
			if (cameraStatus == false) {
				mScannerView = new ZXingScannerView(this);
				setContentView(mScannerView);

				mScannerView.setResultHandler(this);
				mScannerView.startCamera();
				cameraStatus = true;
			}
			break;

		}

		// Any other item id, including the action bar home button enabled in onCreate, leaves the
		// screen through onBackPressed.
		if(item.getItemId() != R.id.keyboard && item.getItemId() != R.id.refresh) onBackPressed();

		// The camera stays stopped while the keypad is open; the dialog's OK (on success) and
		// Cancel buttons restart it through callCamera.
		if(item.getItemId() == R.id.keyboard){
			if(isKeyboardOn == false){
				mScannerView.stopCamera();	
				showInputSerail();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reattaches the result handler and restarts the camera on the current view; used by the
	 * delayed restart, the wrong-scan dialog and the keypad buttons.
	 */
	private void callCamera(){
		mScannerView.setResultHandler(this);
		mScannerView.startCamera();
		cameraStatus = true;
	}

	@Override
	public void handleResult(Result result) {
		serialSim = result.getText();
		// Trimming comes before the length check, so a 21-character read with one space at each
		// end becomes 19 characters and is accepted.
		serialSim = serialSim.trim();
		if(serialSim!=null && serialSim.length()==19){
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Feedback follows the ringer mode: nothing when silent, a 500 ms vibration when set
			// to vibrate, and the scan_alert sound when normal.
			switch (audioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibe.vibrate(500);
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				MediaPlayer mp = MediaPlayer.create(ReadBarcode.this, R.raw.scan_alert);
				mp.start();
				break;
			}

			// Stopping the camera keeps a barcode that stays in view from being added again on
			// every frame until the delayed restart.
			mScannerView.stopCamera();
			cameraStatus = false;
			
			Toast.makeText(getApplicationContext(),serialSim, Toast.LENGTH_SHORT).show();

			if(lstSerialSimList == null) lstSerialSimList = new ArrayList<>();
			lstSerialSimList.add(serialSim);

			// Writes the list back so SharedData refers to the same list this activity appends to.
			SharedData.getInstance().tempSerialListScan = lstSerialSimList;

			// Resume scanning shortly after a successful read
			restartHandler.postDelayed(new Runnable() {
				@Override
				public void run() {  
					callCamera();
				}
			}, 1000);

			// In single-scan mode the restart posted above is still queued, but finish() leads to
			// onPause, which removes it from restartHandler.
			if("1".equals(flaw)) {
				Intent myIntent = new Intent();
				myIntent.putExtra("SerialSim", serialSim);
				setResult(RESULT_OK, myIntent);
				finish();
			}

		} else {
			// A read of the wrong length stops the camera and shows a dialog; scanning resumes
			// only when the user taps its button.
			mScannerView.stopCamera();
			final String messageConfirm = getString(R.string.wrong_barcode);
			final String moreConfirm = getString(R.string.got_it);
			// Empty because the exit button is hidden in the dialog; only the got_it button is
			// shown.
			final String exitConfirm = "";
			showConfirmWrongScan(messageConfirm, moreConfirm, exitConfirm);
		}
	}

	/**
	 * The dialog cannot be cancelled, so the camera, stopped by the caller, is restarted only
	 * through btn_more. btn_exit is set to GONE, so its handler, which would go back, cannot be
	 * reached.
	 */
	public void showConfirmWrongScan(String message, String txtMore, String txtExit) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.show_confirm_upload_image);
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView textView_messgae = (TextView) dialog.findViewById(R.id.textView_messgae);
		textView_messgae.setText(message);
		final Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
		btn_exit.setText(txtExit);
		final Button btn_more = (Button) dialog.findViewById(R.id.btn_more);
		btn_more.setText(txtMore);
		btn_exit.setVisibility(View.GONE);
		btn_exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onBackPressed();
			}
		});
		btn_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callCamera();
			}
		});
		dialog.show();
	}

	@Override
	protected void onStop() {		
		super.onStop();

		mScannerView.stopCamera();
		cameraStatus = false;
	}

	public void showInputSerail() {

		// Set before the dialog is built so a second keyboard menu tap is ignored until OK
		// succeeds or Cancel is pressed.
		isKeyboardOn = true;

		final Dialog dialog = new Dialog(ReadBarcode.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.input_serial);
		// Not cancelable, so Back cannot close the dialog and leave the camera stopped with
		// isKeyboardOn still true.
		dialog.setCancelable(false);
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		final TextView textView_label_text = (TextView) dialog.findViewById(R.id.textView_label_text);
		final TextView textView_label_text_isdn =  (TextView) dialog.findViewById(R.id.textView_label_text_isdn);		
		final LinearLayout serialLayout = (LinearLayout) dialog.findViewById(R.id.ll_click_serial);
		final LinearLayout isdnLayout = (LinearLayout) dialog.findViewById(R.id.ll_click_isdn);

		final TextView textView_text = (TextView) dialog.findViewById(R.id.textView_text);
		final TextView textView_text_isdn =  (TextView) dialog.findViewById(R.id.textView_text_isdn); 	

		// Tapping a field makes it active: the active label and text turn white and its label
		// grows to 18, while the other field turns white2 and its label shrinks to 15.
		serialLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				inputIsdn = false;

				textView_label_text.setTextColor(getResources().getColor(R.color.white));
				textView_text.setTextColor(getResources().getColor(R.color.white));
				textView_label_text.setTextSize(18);
				textView_label_text_isdn.setTextColor(getResources().getColor(R.color.white2));
				textView_text_isdn.setTextColor(getResources().getColor(R.color.white2));
				textView_label_text_isdn.setTextSize(15);

			}
		});

		isdnLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				inputIsdn = true;

				textView_label_text.setTextColor(getResources().getColor(R.color.white2));
				textView_text.setTextColor(getResources().getColor(R.color.white2));
				textView_label_text.setTextSize(15);
				textView_label_text_isdn.setTextColor(getResources().getColor(R.color.white));
				textView_text_isdn.setTextColor(getResources().getColor(R.color.white));
				textView_label_text_isdn.setTextSize(18);

			}
		});

		// Each digit button, 0 to 9, appends its digit to whichever field inputIsdn selects; the
		// ten handlers differ only in the digit.
		final Button btn1 = (Button) dialog.findViewById(R.id.pin_1);
		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(inputIsdn){
					String concat = textView_text_isdn.getText().toString() + "1";
					textView_text_isdn.setText(concat);
				} else {
					String concat = textView_text.getText().toString() + "1";
					textView_text.setText(concat);
				}

			}
		});

		final Button btn2 = (Button) dialog.findViewById(R.id.pin_2);
		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(inputIsdn){
					String concat = textView_text_isdn.getText().toString() + "2";
					textView_text_isdn.setText(concat);
				} else {
					String concat = textView_text.getText().toString() + "2";
					textView_text.setText(concat);
				}

			}
		});

		final Button btn3 = (Button) dialog.findViewById(R.id.pin_3);
		btn3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(inputIsdn){
					String concat = textView_text_isdn.getText().toString() + "3";
					textView_text_isdn.setText(concat);
				} else {
					String concat = textView_text.getText().toString() + "3";
					textView_text.setText(concat);
				}

			}
		});

		final Button btn4 = (Button) dialog.findViewById(R.id.pin_4);
		btn4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(inputIsdn){
					String concat = textView_text_isdn.getText().toString() + "4";
					textView_text_isdn.setText(concat);
				} else {
					String concat = textView_text.getText().toString() + "4";
					textView_text.setText(concat);
				}

			}
		});

		final Button btn5 = (Button) dialog.findViewById(R.id.pin_5);
		btn5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(inputIsdn){
					String concat = textView_text_isdn.getText().toString() + "5";
					textView_text_isdn.setText(concat);
				} else {
					String concat = textView_text.getText().toString() + "5";
					textView_text.setText(concat);
				}

			}
		});

		final Button btn6 = (Button) dialog.findViewById(R.id.pin_6);
		btn6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(inputIsdn){
					String concat = textView_text_isdn.getText().toString() + "6";
					textView_text_isdn.setText(concat);
				} else {
					String concat = textView_text.getText().toString() + "6";
					textView_text.setText(concat);
				}

			}
		});

		final Button btn7 = (Button) dialog.findViewById(R.id.pin_7);
		btn7.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(inputIsdn){
					String concat = textView_text_isdn.getText().toString() + "7";
					textView_text_isdn.setText(concat);
				} else {
					String concat = textView_text.getText().toString() + "7";
					textView_text.setText(concat);
				}

			}
		});

		final Button btn8 = (Button) dialog.findViewById(R.id.pin_8);
		btn8.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(inputIsdn){
					String concat = textView_text_isdn.getText().toString() + "8";
					textView_text_isdn.setText(concat);
				} else {
					String concat = textView_text.getText().toString() + "8";
					textView_text.setText(concat);
				}

			}
		});

		final Button btn9 = (Button) dialog.findViewById(R.id.pin_9);
		btn9.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(inputIsdn){
					String concat = textView_text_isdn.getText().toString() + "9";
					textView_text_isdn.setText(concat);
				} else {
					String concat = textView_text.getText().toString() + "9";
					textView_text.setText(concat);
				}

			}
		});

		final Button btn0 = (Button) dialog.findViewById(R.id.pin_0);
		btn0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(inputIsdn){
					String concat = textView_text_isdn.getText().toString() + "0";
					textView_text_isdn.setText(concat);
				} else {
					String concat = textView_text.getText().toString() + "0";
					textView_text.setText(concat);
				}

			}
		});

		final Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Checks run in order: the ISDN must be at least 8 characters, then one leading
				// "855" is removed, then one leading "0", then Utils.checkMetPhone must accept the
				// rest, and the serial must be non-empty and at least 3 characters.
				final String serial = textView_text.getText().toString();
				String isdn = textView_text_isdn.getText().toString();																

				// The length is checked before prefixes are removed: for example "85512345" passes
				// at 8 characters and reaches checkMetPhone as "12345". "085512345678" loses only
				// its leading "0", since the "855" check runs first.
				if(!isdn.equals("") && isdn.length() >= 8) {

					if (isdn.startsWith("855")) {
						isdn = isdn.substring(3);
					}
					if (isdn.startsWith("0")) {
						isdn = isdn.substring(1);
					}

					if(Utils.checkMetPhone(isdn)){

						if (!serial.equals("")) {

							if(serial.length() >= 3){
								// A stored entry joins the cleaned ISDN and the serial with an
								// underscore, for example ISDN "012345678" and serial "123" give
								// "12345678_123".
								lstSerialSimList.add(isdn + "_" + serial);
								SharedData.getInstance().tempSerialListScan = lstSerialSimList;

								dialog.dismiss();
								isKeyboardOn = false;
								callCamera();
							} else {
								// A short serial moves focus to the serial field with the same
								// highlighting as tapping it, so the next digits go where the
								// fault is.
								inputIsdn = false;
								textView_label_text.setTextColor(getResources().getColor(R.color.white));
								textView_text.setTextColor(getResources().getColor(R.color.white));
								textView_label_text.setTextSize(18);
								textView_label_text_isdn.setTextColor(getResources().getColor(R.color.white2));
								textView_text_isdn.setTextColor(getResources().getColor(R.color.white2));
								textView_label_text_isdn.setTextSize(15);

								Toast.makeText(getApplicationContext(), getString(R.string.serial_invalid), Toast.LENGTH_SHORT).show();
							}

						} else {
							inputIsdn = false;
							textView_label_text.setTextColor(getResources().getColor(R.color.white));
							textView_text.setTextColor(getResources().getColor(R.color.white));
							textView_label_text.setTextSize(18);
							textView_label_text_isdn.setTextColor(getResources().getColor(R.color.white2));
							textView_text_isdn.setTextColor(getResources().getColor(R.color.white2));
							textView_label_text_isdn.setTextSize(15);

							Toast.makeText(getApplicationContext(), getString(R.string.serial_invalid), Toast.LENGTH_SHORT).show();
						}

					} else {
						// A number rejected by checkMetPhone moves focus back to the ISDN field
						// and shows the isdn_invalid_alnerix message. A number that is too short
						// shows isdn_invalid instead.
						inputIsdn = true;
						textView_label_text.setTextColor(getResources().getColor(R.color.white2));
						textView_text.setTextColor(getResources().getColor(R.color.white2));
						textView_label_text.setTextSize(15);
						textView_label_text_isdn.setTextColor(getResources().getColor(R.color.white));
						textView_text_isdn.setTextColor(getResources().getColor(R.color.white));
						textView_label_text_isdn.setTextSize(18);

						Toast.makeText(getApplicationContext(), getString(R.string.isdn_invalid_alnerix), Toast.LENGTH_SHORT).show();
					}

				} else {                			

					inputIsdn = true;
					textView_label_text.setTextColor(getResources().getColor(R.color.white2));
					textView_text.setTextColor(getResources().getColor(R.color.white2));
					textView_label_text.setTextSize(15);
					textView_label_text_isdn.setTextColor(getResources().getColor(R.color.white));
					textView_text_isdn.setTextColor(getResources().getColor(R.color.white));
					textView_label_text_isdn.setTextSize(18);

					Toast.makeText(getApplicationContext(), getString(R.string.isdn_invalid), Toast.LENGTH_SHORT).show();
				}

			}
		});

		final Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Closes the keypad without adding anything, clears the guard flag and restarts
				// the camera.
				dialog.dismiss();
				isKeyboardOn = false;
				callCamera();

			}
		});

		final Button btn_delete = (Button) dialog.findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Removes the last character from the active field; an empty field stays empty, so
				// substring is never called on an empty string.
				String set = "";
				if(inputIsdn){
					set = textView_text_isdn.getText().toString();
					if(!set.equals("")) {
						set = set.substring(0,set.length()-1);
						textView_text_isdn.setText(set);
					} else textView_text_isdn.setText("");
				} else {
					set = textView_text.getText().toString();
					if(!set.equals("")) {
						set = set.substring(0,set.length()-1);
						textView_text.setText(set);
					} else textView_text.setText("");
				}

			}
		});

		final Button btn_add_more = (Button) dialog.findViewById(R.id.btn_add_more);
		btn_add_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Uses the same checks and the same entry format as OK, but keeps the dialog open
				// so several pairs can be entered in a row.
				final String serial = textView_text.getText().toString();
				String isdn = textView_text_isdn.getText().toString();

				if(!isdn.equals("") && isdn.length() >= 8) {

					if (isdn.startsWith("855")) {
						isdn = isdn.substring(3);
					}
					if (isdn.startsWith("0")) {
						isdn = isdn.substring(1);
					}

					if(Utils.checkMetPhone(isdn)){

						if (!serial.equals("")) {

							if(serial.length() >= 3){
								lstSerialSimList.add(isdn + "_" + serial);
								SharedData.getInstance().tempSerialListScan = lstSerialSimList;

								// After a successful add, both fields are cleared and focus
								// returns to the ISDN field for the next pair. The camera stays
								// stopped until OK or Cancel closes the dialog.
								textView_text.setText("");
								textView_text_isdn.setText("");

								inputIsdn = true;
								textView_label_text.setTextColor(getResources().getColor(R.color.white2));
								textView_text.setTextColor(getResources().getColor(R.color.white2));
								textView_label_text.setTextSize(15);
								textView_label_text_isdn.setTextColor(getResources().getColor(R.color.white));
								textView_text_isdn.setTextColor(getResources().getColor(R.color.white));
								textView_label_text_isdn.setTextSize(18);

							} else {
								inputIsdn = false;
								textView_label_text.setTextColor(getResources().getColor(R.color.white));
								textView_text.setTextColor(getResources().getColor(R.color.white));
								textView_label_text.setTextSize(18);
								textView_label_text_isdn.setTextColor(getResources().getColor(R.color.white2));
								textView_text_isdn.setTextColor(getResources().getColor(R.color.white2));
								textView_label_text_isdn.setTextSize(15);

								Toast.makeText(getApplicationContext(), getString(R.string.serial_invalid), Toast.LENGTH_SHORT).show();

							}

						} else {
							inputIsdn = false;
							textView_label_text.setTextColor(getResources().getColor(R.color.white));
							textView_text.setTextColor(getResources().getColor(R.color.white));
							textView_label_text.setTextSize(18);
							textView_label_text_isdn.setTextColor(getResources().getColor(R.color.white2));
							textView_text_isdn.setTextColor(getResources().getColor(R.color.white2));
							textView_label_text_isdn.setTextSize(15);

							Toast.makeText(getApplicationContext(), getString(R.string.serial_invalid), Toast.LENGTH_SHORT).show();
						}

					} else {
						inputIsdn = true;
						textView_label_text.setTextColor(getResources().getColor(R.color.white2));
						textView_text.setTextColor(getResources().getColor(R.color.white2));
						textView_label_text.setTextSize(15);
						textView_label_text_isdn.setTextColor(getResources().getColor(R.color.white));
						textView_text_isdn.setTextColor(getResources().getColor(R.color.white));
						textView_label_text_isdn.setTextSize(18);

						Toast.makeText(getApplicationContext(), getString(R.string.isdn_invalid_alnerix), Toast.LENGTH_SHORT).show();
					}

				} else {                			
					inputIsdn = true;
					textView_label_text.setTextColor(getResources().getColor(R.color.white2));
					textView_text.setTextColor(getResources().getColor(R.color.white2));
					textView_label_text.setTextSize(15);
					textView_label_text_isdn.setTextColor(getResources().getColor(R.color.white));
					textView_text_isdn.setTextColor(getResources().getColor(R.color.white));
					textView_label_text_isdn.setTextSize(18);

					Toast.makeText(getApplicationContext(), getString(R.string.isdn_invalid), Toast.LENGTH_SHORT).show();
				}
			}
		});
		// All listeners are attached before the dialog is shown, so the first tap already reaches
		// the handlers above.
		dialog.show();
	} 
}
