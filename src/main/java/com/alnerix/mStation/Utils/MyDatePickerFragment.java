/*
 * Shows a date picker opened at today's date. When the user confirms, it pops a short Toast with
 * the picked date as year / month / day.
 */
package com.alnerix.mStation.Utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.Toast;

import java.util.Calendar;

public class MyDatePickerFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //create a Calendar instance, get the date information
        Calendar mcCurrentDate = Calendar.getInstance();
        int mYear = mcCurrentDate.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), the same convention DatePickerDialog
        // expects, so it is passed through unchanged.
        int mMonth = mcCurrentDate.get(Calendar.MONTH);
        int mDay = mcCurrentDate.get(Calendar.DAY_OF_MONTH);

        //create a DatePickerDialog instance
        DatePickerDialog mDpd = new DatePickerDialog(getActivity(), dateSetListener, mYear, mMonth, mDay);

        //return the DatePickerDialog instance
        return mDpd;
    }

    /**
     * As a field initializer, this is assigned when the fragment is constructed, so it is ready
     * before onCreateDialog passes it to the dialog.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The month is shown plus one to turn the zero-based value into a calendar month, e.g.
            // picking March gives getMonth() 2 and displays 3.
            Toast.makeText(getActivity(), "selected date is " + view.getYear() +
                    " / " + (view.getMonth() + 1) +
                    " / " + view.getDayOfMonth(), Toast.LENGTH_SHORT).show();

        }
    };
}
