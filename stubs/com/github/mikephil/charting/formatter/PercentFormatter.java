/* Stand-in for MPAndroidChart's PercentFormatter (not served here): keeps the number format it is given. */
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class PercentFormatter {
    private final DecimalFormat format;

    /**
     * Only stores the format; the library's formatter also appends a percent sign to each value.
     */
    public PercentFormatter(DecimalFormat format) {
        this.format = format;
    }
}
