/* Stand-in for MPAndroidChart's Description (not served here): the chart's description label switch. */
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    /**
     * Only the on/off switch here; the library's Description also holds text and position.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
