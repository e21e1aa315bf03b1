/* Stand-in for MPAndroidChart's Highlight (not served here): a selected value; the stand-in chart makes none itself. */
package com.github.mikephil.charting.highlight;

/**
 * Empty here; the library's Highlight holds the entry's x, y and data set index.
 */
public class Highlight {
}
