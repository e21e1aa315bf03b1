/*
 * Stand-in for the R class the Android build generates for recyclerview-v7's own resources (its R.txt); the
 * Debian aapt step makes only com.alnerix.mStation.R, so RecyclerView could not be inflated under Robolectric.
 * Drop this once the build generates it (aapt --extra-packages android.support.v7.recyclerview with the AAR's res/).
 */
package android.support.v7.recyclerview;

public final class R {
    public static final class attr {
        public static final int layoutManager = 0x7f010000;
        public static final int spanCount = 0x7f010001;
        public static final int reverseLayout = 0x7f010002;
        public static final int stackFromEnd = 0x7f010003;
    }

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f020000;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f020001;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f020002;
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 0x7f030000;
    }

    public static final class styleable {
        public static final int[] RecyclerView = {0x010100c4, 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003};
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_stackFromEnd = 4;
    }
}
