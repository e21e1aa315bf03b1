/*
 * Builds non-cancelable dialogs for an Activity without showing them; the caller calls show() on
 * the result. createAlertDialog gives a Yes/No confirm layout with no button handlers. The two
 * createAlertDialogOK overloads give common_dialog with a single OK button that dismisses the
 * dialog, and the second one also runs a caller's listener. Each builder returns null if any step
 * throws. setOnItemClickListener only stores a listener in a field.
 */
package com.alnerix.mStation.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alnerix.mStation.R;

public class CommonActivity extends Activity {
    OnClickListernerDialog onClickListernerDialog;

    /**
     * Puts the message into tvDialogContent and labels btnLeft No and btnRight Yes. No click
     * listeners are set here, so the caller must attach them to the returned dialog's buttons.
     */
    public Dialog createAlertDialog(final Activity activity, String message, String title) {
        try {

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_notification_confirm);
            TextView mTitle = (TextView) dialog.findViewById(R.id.tvDialogContent);
            mTitle.setText(message);
            Button btnLeft = (Button) dialog.findViewById(R.id.btnLeft);
            btnLeft.setText(activity.getString(R.string.No));
            Button btnRight = (Button) dialog.findViewById(R.id.btnRight);
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText(activity.getString(R.string.Yes));
            // With setCancelable(false), back press or a tap outside won't close the dialog; only
            // a button handler that dismisses it will.
            dialog.setCancelable(false);
            return dialog;
        } catch (Exception e) {

        }
        return null;
    }
    /**
     * Uses common_dialog with both title and message, hides btnRight so only the OK button shows,
     * and makes btnView visible.
     */
    public Dialog createAlertDialogOK(final Activity activity, String message, String title) {
        try {

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.common_dialog);
            TextView mTitle = (TextView) dialog.findViewById(R.id.tvDialogTitle);
            mTitle.setText(title);
            TextView mContent = (TextView) dialog.findViewById(R.id.tvDialogContent);
            mContent.setText(message);
            Button btnLeft = (Button) dialog.findViewById(R.id.btnLeft);
            btnLeft.setText(activity.getString(R.string.ok));
            Button btnRight = (Button) dialog.findViewById(R.id.btnRight);
            btnRight.setVisibility(View.GONE);
            btnRight.setText(activity.getString(R.string.Yes));
            dialog.findViewById(R.id.btnView).setVisibility(View.VISIBLE);
            dialog.setCancelable(false);
            // Tapping OK closes the dialog; the isShowing check dismisses only while it is still
            // on screen.
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            return dialog;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Works like the overload above but hides btnView and takes a listener to run when OK is
     * tapped.
     */
    public Dialog createAlertDialogOK(final Activity activity, String message, String title, final View.OnClickListener onClick) {
        try {

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.common_dialog);
            TextView mTitle = (TextView) dialog.findViewById(R.id.tvDialogTitle);
            mTitle.setText(title);
            TextView mContent = (TextView) dialog.findViewById(R.id.tvDialogContent);
            mContent.setText(message);
            Button btnLeft = (Button) dialog.findViewById(R.id.btnLeft);
            btnLeft.setText(activity.getString(R.string.ok));
            Button btnRight = (Button) dialog.findViewById(R.id.btnRight);
            btnRight.setVisibility(View.GONE);
            btnRight.setText(activity.getString(R.string.Yes));
            dialog.findViewById(R.id.btnView).setVisibility(View.GONE);
            dialog.setCancelable(false);
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // This listener replaces the one set just before on the same button. An OK tap runs
            // onClick when it is non-null, then always dismisses the dialog.
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onClick != null) onClick.onClick(view);
                    dialog.dismiss();
                }
            });
            return dialog;
        } catch (Exception e) {

        }
        return null;
    }


    /**
     * Stores the listener in onClickListernerDialog, replacing any earlier one; null is accepted.
     */
    public void setOnItemClickListener(OnClickListernerDialog _onClickListernerDialog) {
        this.onClickListernerDialog = _onClickListernerDialog;
    }

    public interface OnClickListernerDialog {
        void onItemClick(View view);
    }
}
