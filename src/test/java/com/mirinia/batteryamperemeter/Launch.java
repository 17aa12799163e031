/*
 * Runs as one Robolectric test that sets the battery inputs before the activity exists, so the
 * first layout already shows them. It then draws the whole window with native graphics and saves
 * it as a lossless image.
 */
package com.mirinia.batteryamperemeter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Plays the phone: hands MainActivity the current from -Dcurrent and the battery state from
 * -Dbattery (an intent URI) as the sticky broadcast, then writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Integer.parseInt throws NumberFormatException if the property is unset or not an
        // integer, so the run fails before anything is drawn.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(
                BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, Integer.parseInt(System.getProperty("current")));
        // With flags of 0 the string is parsed as an intent URI; a malformed one throws
        // URISyntaxException.
        app.sendStickyBroadcast(Intent.parseUri(System.getProperty("battery"), 0));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        View screen = activity.getWindow().getDecorView();
        // The decor view has a size only after setup has laid it out, so the bitmap covers the
        // whole window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and opening the file fails if target does
        // not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
