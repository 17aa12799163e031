/*
 * Drives MainActivity through Robolectric broadcasts and checks the texts and status image it
 * shows. Helpers build a full ACTION_BATTERY_CHANGED intent and stage a sticky one plus a fixed
 * current before the activity is created. Later broadcasts are delivered by running the main
 * looper, so their effects can be asserted at once. Views are read by id, and the image is
 * compared with the resource it was loaded from.
 */
package com.mirinia.batteryamperemeter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    /**
     * Scale is fixed at 200, so the expected percentage is level*100/200, truncated: level 199
     * gives 99.5, shown as "99%", and 90 gives "45%". Temperature 315 is expected as "31.5 °C" and
     * voltage 4123 as "4.123 V".
     */
    private static Intent battery(int status, int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4123);
    }

    /**
     * The sticky broadcast goes out before the activity is built, so its values are on screen
     * right after setup with no further delivery. The current of -420000 is expected as "-420 mA".
     */
    private void start(Intent sticky) {
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -420000);
        app.sendStickyBroadcast(sticky);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * sendBroadcast only queues delivery on the main looper; idling it runs the receivers before
     * the caller asserts.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ImageView image() {
        return activity.findViewById(R.id.gifImageview);
    }

    /**
     * Returns the drawable resource id the image was created from, so tests can compare it
     * directly with R.drawable ids.
     */
    private int imageRes() {
        return shadowOf(image().getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mainScreenOpensUnderActionBarKeepingScreenOn() {
        // No battery state is staged here, so this test checks only the layout and the window
        // flags.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(activity.findViewById(R.id.adView).isShown());
        assertTrue(image().isShown());
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void batteryStateAtStartAndLaterChangesAreShown() {
        start(battery(BatteryManager.BATTERY_STATUS_CHARGING, 199));

        assertEquals("CHARGING", text(R.id.chargeStatusTextView));
        assertEquals(R.drawable.anim_bat_green, imageRes());
        assertEquals("99%", text(R.id.batteryLevelTextView));
        assertEquals("-420 mA", text(R.id.currentTextView));
        assertEquals("4.123 V", text(R.id.voltageTextView));
        assertEquals("Health : Good\nPower Source : USB Port\nTechnology : Li-ion\nTemperature : 31.5 °C\n",
                text(R.id.otherParametersTextView));

        // Only the fields overridden here differ from the first intent; plugged 0 is expected as
        // "Battery", and level 200 of 200 as "100%".
        send(battery(BatteryManager.BATTERY_STATUS_FULL, 200)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0));

        assertEquals("BATTERY IS FULL", text(R.id.chargeStatusTextView));
        assertEquals(R.drawable.battery_full, imageRes());
        assertEquals("100%", text(R.id.batteryLevelTextView));
        assertTrue(text(R.id.otherParametersTextView).startsWith("Health : Overheat!\nPower Source : Battery\n"));
    }

    @Test
    public void powerBroadcastsAndAnAbsentBatteryChangeNothing() {
        start(battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 90));
        // Saved to show that the later broadcasts leave the details text untouched.
        String others = text(R.id.otherParametersTextView);

        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        // A battery intent marked not present must be ignored, even though it carries a new status
        // and level.
        send(battery(BatteryManager.BATTERY_STATUS_CHARGING, 20).putExtra(BatteryManager.EXTRA_PRESENT, false));

        assertEquals("DISCHARGING", text(R.id.chargeStatusTextView));
        assertEquals(R.drawable.anim_bat_orange, imageRes());
        assertEquals("45%", text(R.id.batteryLevelTextView));
        assertEquals(others, text(R.id.otherParametersTextView));
    }

    @Test
    public void sameStatusKeepsItsImageAndMissingLevelKeepsPercentage() {
        start(battery(BatteryManager.BATTERY_STATUS_NOT_CHARGING, 100));
        Object shown = image().getDrawable();

        Intent noLevel = battery(BatteryManager.BATTERY_STATUS_NOT_CHARGING, 0);
        // With the level extra removed, the percentage must stay at the earlier 50% while the
        // voltage of 3900 still updates to "3.9 V".
        noLevel.removeExtra(BatteryManager.EXTRA_LEVEL);
        send(noLevel.putExtra(BatteryManager.EXTRA_VOLTAGE, 3900));

        // assertSame checks that the very same drawable object stays in place when the status
        // repeats.
        assertSame(shown, image().getDrawable());
        assertEquals("50%", text(R.id.batteryLevelTextView));
        assertEquals("3.9 V", text(R.id.voltageTextView));
    }

    @Test
    public void unlistedCodesShowBlankAndZeroTemperatureIsLeftOut() {
        // Health and plugged codes of 99 match no known value and are expected to show blank; a
        // temperature of 0 drops its line entirely.
        start(battery(BatteryManager.BATTERY_STATUS_UNKNOWN, 100)
                .putExtra(BatteryManager.EXTRA_HEALTH, 99)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 99)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 0));

        assertEquals(R.drawable.anim_unknown_status, imageRes());
        assertEquals("Health :  \nPower Source :  \nTechnology : Li-ion\n", text(R.id.otherParametersTextView));
    }
}
