/* Stand-in for MPAndroidChart's Easing (not served here): names of animation curves; nothing is animated. */
package com.github.mikephil.charting.animation;

public final class Easing {
    private Easing() {
    }

    public enum EasingOption {
        /**
         * Only EaseInOutQuad here; the library's EasingOption has many more curves.
         */
        EaseInOutQuad
    }
}
