/*
 * Sets the contract for picking a date or time. The two dialog methods take listeners and return a
 * TimeManagement, so calls can be chained before a show method.
 */
package com.alnerix.mStation.Utils;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;

public interface TimeManagement {
    TimeManagement dialogDatePicker(DatePickerDialog.OnDateSetListener dateSetListener);

    TimeManagement dialogTimePicker(TimePickerDialog.OnTimeSetListener timeSetListener);

    void showDatePickerDialog();

    void showTimePickerDialog();
}
