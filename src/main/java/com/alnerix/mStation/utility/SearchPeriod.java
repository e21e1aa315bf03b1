/*
 * Checks a search date range in a fixed order and returns the message id of the first rule that
 * fails, so callers show at most one message.
 */
package com.alnerix.mStation.utility;

import com.alnerix.mStation.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The date range of a search screen (ReportTaskSearch, SearchMyTargetActivity), both dates
 * dd/MM/yyyy: neither may be after today, the first may not be after the last, and they may be at
 * most 30 days apart.
 */
public final class SearchPeriod {

    private SearchPeriod() {
    }

    /**
     * The message (a string resource) refusing the range fromDate - toDate, or 0 when it is fine.
     *
     * @throws ParseException when a date is not dd/MM/yyyy
     */
    public static int refusal(String fromDate, String toDate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date fromDateValue = sdf.parse(fromDate);
        Date toDateValue = sdf.parse(toDate);
        // Today is formatted and parsed back with the same pattern, so it is at midnight like the
        // other two dates and the comparisons ignore the time of day.
        Date currentValue = sdf.parse(GetDateTime.getDateOnlyFormat());
        // Integer division counts whole days: dates 30 days apart pass, and dates 31 days apart
        // return confirm_search_period.
        long days = (toDateValue.getTime() - fromDateValue.getTime()) / (24 * 60 * 60 * 1000);

        if (fromDateValue.after(currentValue)) {
            return R.string.confirm_fromDate_cannot_bigger_than_currentDate;
        } else if (toDateValue.after(currentValue)) {
            return R.string.confirm_toDate_cannot_bigger_than_currentDate;
        } else if (fromDateValue.after(toDateValue)) {
            return R.string.confirm_fromDate_cannot_bigger_than_toDate;
        } else if (days > 30) {
            return R.string.confirm_search_period;
        }
        return 0;
    }
}
