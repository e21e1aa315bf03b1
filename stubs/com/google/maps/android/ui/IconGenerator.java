/* Stand-in for android-maps-utils' IconGenerator (not served here): snapshots the content view into a Bitmap
 * at its measured size (at least 1x1) and writes the given text, if any, in its middle; no bubble background. */
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class IconGenerator {
    private final Context context;
    private View contentView;

    public IconGenerator(Context context) {
        this.context = context;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public Bitmap makeIcon() {
        return makeIcon(null);
    }

    public Bitmap makeIcon(CharSequence text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);

        int width = 1;
        int height = 1;
        if (contentView != null) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            contentView.measure(unspecified, unspecified);
            width = Math.max(1, contentView.getMeasuredWidth());
            height = Math.max(1, contentView.getMeasuredHeight());
            contentView.layout(0, 0, width, height);
        } else if (text != null) {
            width = Math.max(1, (int) Math.ceil(paint.measureText(text.toString())));
            height = Math.max(1, (int) Math.ceil(paint.descent() - paint.ascent()));
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (contentView != null) {
            contentView.draw(canvas);
        }
        // Drawn over any content view; once a content view is set, the library shows text only
        // through that view's amu_text TextView and otherwise drops it.
        if (text != null) {
            float baseline = height / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(text.toString(), width / 2f, baseline, paint);
        }
        return bitmap;
    }
}
