/* Stand-in for Google Play services' MapView (not served here): an empty FrameLayout usable from layout XML that
 * hands out one in-memory GoogleMap; the lifecycle calls have nothing to do. */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private GoogleMap map;

    /**
     * Only the layout constructor here; the library also offers MapView(Context) and one taking
     * GoogleMapOptions.
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }
}
