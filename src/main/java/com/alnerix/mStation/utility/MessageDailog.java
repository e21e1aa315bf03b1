/*
 * Shows a one-button notice. The constructor only stores the context and the message; each show()
 * call builds and displays a new Dialog from the shared common_dialog layout, cut down to a single
 * OK button.
 */
package com.alnerix.mStation.utility;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alnerix.mStation.R;

/**
 * Notification dialog with one message and an OK button that closes it (the common_dialog layout,
 * as Utils.CommonActivity.createAlertDialogOK builds it).
 */
public class MessageDailog {

    /**
     * Must be a context that can host a window, such as an Activity, since show() builds the
     * Dialog on it.
     */
    private Context context;
    private String message;

    public MessageDailog(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.common_dialog);
        TextView tvDialogTitle = (TextView) dialog.findViewById(R.id.tvDialogTitle);
        tvDialogTitle.setText(R.string.notification);
        TextView tvDialogContent = (TextView) dialog.findViewById(R.id.tvDialogContent);
        tvDialogContent.setText(message);
        Button btnLeft = (Button) dialog.findViewById(R.id.btnLeft);
        btnLeft.setText(context.getString(R.string.ok));
        Button btnRight = (Button) dialog.findViewById(R.id.btnRight);
        // The shared layout has two buttons; hiding the right one leaves OK as the only button.
        btnRight.setVisibility(View.GONE);
        dialog.findViewById(R.id.btnView).setVisibility(View.VISIBLE);
        // Not cancelable, so the back key and outside touches leave the dialog open until OK is
        // pressed.
        dialog.setCancelable(false);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check keeps a repeated tap from dismissing a dialog that is
                // already closed.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
}
