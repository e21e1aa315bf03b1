/* Stand-in for MPAndroidChart's PieEntry (not served here): one pie slice value with its label and attached object. */
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    /**
     * Kept but never read back: there is no getLabel here, unlike the library.
     */
    private final String label;

    public PieEntry(float value, String label, Object data) {
        super(value, data);
        this.label = label;
    }
}
