/* Stand-in for MPAndroidChart's Entry (not served here): a value and the object the app attached to it. */
package com.github.mikephil.charting.data;

public class Entry {
    private final float y;
    private final Object data;

    /**
     * Package-private and without x here; the library's Entry is built with public x and y
     * constructors.
     */
    Entry(float y, Object data) {
        this.y = y;
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
