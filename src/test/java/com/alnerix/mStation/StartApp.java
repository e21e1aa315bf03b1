/*
 * Renders the launcher screen to a PNG after setting up the gateway and a GPS fix, as the other
 * tests do. The launcher class is found through the package manager's launch intent rather than
 * named in the code, then built through its lifecycle with Robolectric. The decor view is measured
 * and laid out at exactly 1080 x 1920 pixels so that the drawing has fixed dimensions, and the
 * bitmap is compressed to PNG.
 */
package com.alnerix.mStation;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the gateway stand-in, points the app at it, launches the manifest's
 * launcher activity under Robolectric and saves a picture of its screen to target/screen-login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.startGateway();
        AppTestSupport.deviceReady(11.5564, 104.9282);
        PackageManager pm = AppTestSupport.app().getPackageManager();
        // The class is taken from the manifest's launcher entry, so changing the launcher activity
        // changes what is drawn.
        Intent launch = pm.getLaunchIntentForPackage(AppTestSupport.app().getPackageName());
        Class<?> screen = Class.forName(launch.getComponent().getClassName());
        android.app.Activity activity = (android.app.Activity) Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class), launch).setup().get();
        View decor = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to fill 1080 x 1920, whatever size it had before.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Draws real pixels because the class runs in Robolectric's NATIVE graphics mode.
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screen-login.png");
        // Creates the target folder, since FileOutputStream does not create missing folders.
        out.getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("Screen saved to " + out.getAbsolutePath());
    }
}
