/*
 * Shows live battery readings in one screen, with a banner ad underneath. onCreate binds the views
 * and registers a receiver for power-connect, power-disconnect and battery-changed broadcasts, and
 * onDestroy unregisters it. Each broadcast goes to updateBatteryData, which reads the intent's
 * extras for level, status, health, plug type, technology, temperature and voltage. It also asks
 * BatteryManager for the instantaneous current, since the intent does not carry it. The status
 * image and label are rewritten only when the status changes, tracked in preStatus across
 * broadcasts.
 */
package com.mirinia.batteryamperemeter;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends AppCompatActivity {

    /**
     * Used by the property getters below for values that are not in the battery intent.
     */
    BatteryManager mBatteryManager;
    private TextView chargeStatusTextView;
    private TextView batteryLevelTextView;
    private TextView voltageTextView;
    private TextView currentTextView;
    private TextView otherParametersTextView;
    GifImageView gifImageView;
    AdView adView;
    /**
     * Holds the last status shown. It starts at a value unlike any status constant in the switch,
     * so the first broadcast always sets the image and label.
     */
    int preStatus = 999999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The ads SDK is initialized before the banner below requests its first ad.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        mBatteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);

        chargeStatusTextView = findViewById(R.id.chargeStatusTextView);
        batteryLevelTextView = findViewById(R.id.batteryLevelTextView);
        currentTextView = findViewById(R.id.currentTextView);
        voltageTextView = findViewById(R.id.voltageTextView);
        otherParametersTextView = findViewById(R.id.otherParametersTextView);
        gifImageView = findViewById(R.id.gifImageview);

        // ACTION_BATTERY_CHANGED is sticky, so the last battery state may be delivered while
        // registering. The views above are assigned first, so that delivery can update them.
        loadBatteryInfo();

        // Keeps the screen awake while this activity is visible, so the readings can be watched
        // without the display turning off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the single registration in onCreate; without it the activity's receiver would
        // stay registered after the activity is destroyed.
        unregisterReceiver(batteryInfoReceiver);
        super.onDestroy();
    }

    private void loadBatteryInfo() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryInfoReceiver, filter);
    }

    /**
     * Created as a field initializer, so it already exists when onCreate registers it. Every
     * action in the filter is handled the same way: a power-connect intent lacks EXTRA_PRESENT, so
     * only battery-changed intents pass the check in updateBatteryData.
     */
    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBatteryData(intent);
        }
    };

    private void updateBatteryData(final Intent intent) {

        // Without a battery reported present nothing is updated, and the screen keeps its previous
        // values.
        boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
        if (present) {

            StringBuilder otherParametersTextViewBuilder = new StringBuilder();

            String health = " ";
            int healthCode = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            // A code not listed here leaves health as a single space.
            switch (healthCode) {
                case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    health = "Unknown";
                    break;
                case BatteryManager.BATTERY_HEALTH_COLD:
                    health = "Cold";
                    break;
                case BatteryManager.BATTERY_HEALTH_DEAD:
                    health = "Dead!";
                    break;
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    health = "Good";
                    break;
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    health = "Overheat!";
                    break;
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    health = "Over Voltage!";
                    break;
                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                    health = "Unspecified Failure";
                    break;
            }
            otherParametersTextViewBuilder.append("Health : " + health);
            otherParametersTextViewBuilder.append("\n");

            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level != -1 && scale != -1) {
                // The float division keeps fractions before truncation, for example level 3 and
                // scale 4 give 0.75, then 75%.
                int batteryLevelInPercent = (int) (((float) level / (float) scale) * 100.0f);
                batteryLevelTextView.setText(Integer.toString(batteryLevelInPercent) + "%");
            }

            String powerSource = " ";
            int powerSrcCode = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            // EXTRA_PLUGGED is 0 when on battery. A value not matched here leaves a single space
            // as the source.
            switch (powerSrcCode) {
                case 0:
                    powerSource = "Battery";
                    break;
                case BatteryManager.BATTERY_PLUGGED_AC:
                    powerSource = "AC Charger";
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    powerSource = "USB Port";
                    break;
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    powerSource = "Wireless Charger";
                    break;
            }
            otherParametersTextViewBuilder.append("Power Source : " + powerSource);
            otherParametersTextViewBuilder.append("\n");

            int currentStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Only a change of status reloads the GIF, which avoids restarting the animation on
            // every battery-changed broadcast.
            if (currentStatus != preStatus) {
                preStatus = currentStatus;
                switch (currentStatus) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        gifImageView.setImageResource(R.drawable.anim_bat_green);
                        chargeStatusTextView.setText("CHARGING");
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        gifImageView.setImageResource(R.drawable.anim_bat_orange);
                        chargeStatusTextView.setText("DISCHARGING");
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        gifImageView.setImageResource(R.drawable.battery_full);
                        chargeStatusTextView.setText("BATTERY IS FULL");
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        gifImageView.setImageResource(R.drawable.anim_bat_not_charging);
                        chargeStatusTextView.setText("NOT CHARGING");
                        break;
                    case BatteryManager.BATTERY_STATUS_UNKNOWN:
                        gifImageView.setImageResource(R.drawable.anim_unknown_status);
                        chargeStatusTextView.setText("UNKNOWN STATUS");
                        break;
                }
            }

            if (intent.getExtras() != null) {
                // If the intent has no technology extra, getString gives null and the line reads
                // "Technology : null".
                otherParametersTextViewBuilder.append("Technology : " + intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY));
                otherParametersTextViewBuilder.append("\n");
            }

            // The extra is in tenths of a degree, so 254 shows as 25.4 °C; zero or negative
            // readings leave the temperature line out.
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            if (temperature > 0) {
                otherParametersTextViewBuilder.append("Temperature : " + temperature / 10f);
                otherParametersTextViewBuilder.append(" °C");
                otherParametersTextViewBuilder.append("\n");
            }

            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            // The extra is in millivolts, so 4123 shows as 4.123 V.
            voltageTextView.setText(Float.toString(voltage / 1000f) + " V");

            // The current is read on each broadcast rather than taken from the intent, because
            // BATTERY_CHANGED does not carry it. It is returned in microamperes and shown in mA.
            int current = getBatteryCurrent() / 1000;
            // The integer division truncates toward zero, so -1234567 µA shows as -1234 mA.
            currentTextView.setText(Integer.toString(current) + " mA");

            // The health, power source, technology and temperature lines are joined and set in one
            // call, replacing the previous text.
            otherParametersTextView.setText(otherParametersTextViewBuilder.toString());
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int getBatteryCurrent() {
        // getIntProperty was added to BatteryManager in Lollipop, which is why the method carries
        // that target.
        return mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private long getBatteryCapacity() {
        if (Build.VERSION.SDK_INT > -Build.VERSION_CODES.LOLLIPOP) {
            long chargeCounter = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
            long capacity = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            // Returns 0 unless both properties read as positive.
            if (chargeCounter > 0 && capacity > 0) {
                return (long) ((float) chargeCounter * capacity * 100.0f);
            }
        }
        return 0;
    }
}
