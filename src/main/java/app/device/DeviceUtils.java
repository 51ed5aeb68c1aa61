/*
 * Static helpers shared across the app: linear value mapping and rounding for control channels,
 * gamepad discovery, Wi-Fi address checks against addresses held by App, a preference-backed drone
 * type, and UI helpers for immersive mode, toasts and vibration. State lives in static fields.
 * findGamepad writes deviceDescriptor and deviceId, and showToast keeps the last toast so that a
 * new one replaces it. Methods taking App read its telemetry, prefs, settings and vibrator, so App
 * must have set these up before they are called.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.os.VibrationEffect;
import android.view.InputDevice;
import android.view.View;
import android.widget.Toast;

import com.ixtera.controller.multiwiiremote.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public abstract class DeviceUtils {
    /**
     * Descriptor of the gamepad that findGamepad last found. It starts equal to defaultController,
     * so the default mapping applies until a gamepad is seen.
     */
    public static String deviceDescriptor = "default_id";
    /** Device id of the mapping that App starts with, before any gamepad has been found. */
    public static final String defaultController = "default_id";
    /**
     * Id of that gamepad. It stays 0 until findGamepad succeeds.
     */
    public static int deviceId = 0;
    /**
     * Last toast created by showToast, touched only inside the UI-thread runnable.
     */
    private static Toast toast;

    /**
     * One gamepad axis with the bounds that its readings map between. max below min means the
     * axis is inverted, as the game_controller table stores it.
     */
    public static class ChannelRange {
        private float min;
        private float max;
        private int channel;

        // Takes max before min, the order in which ControlMappingDialog passes them.
        public ChannelRange (int channel, float max, float min) {
            this.channel = channel;
            this.max = max;
            this.min = min;
        }

        public float getMin(){
            return min;
        }

        public float getMax(){
            return max;
        }

        public int getChannel(){
            return channel;
        }
    }

    // Vibration pattern: timings in ms, alternating on/off
    public static final long[] vibrationTimings =    {0, 100, 100, 100, 100, 100, 100};
    // Vibration amplitudes: 0 = OFF, 255 = MAX, must match with the timings specified above
    public static final int[] vibrationAmplitudes =  {0,255,   0, 255,   0, 255,   0};

    /**
     * Returns the nearer bound when in lies outside [min, max]. NaN passes through unchanged
     * because both comparisons are false.
     */
    private static float clamp(float in, float min, float max) {
        if (in < min){
            return min;
        }
        if (in > max){
            return max;
        }
        return in;
    }

    public static void copyFile(File sourceFile, File destFile) throws IOException {
        // A missing source returns without error and leaves destFile untouched.
        if(!sourceFile.exists()) {
            return;
        }

        FileChannel source = new FileInputStream(sourceFile).getChannel();
        // Opening the output stream creates destFile or truncates it, so the copy replaces any old
        // contents.
        FileChannel destination = new FileOutputStream(destFile).getChannel();
        // Copies source.size() bytes, starting at position 0 of the destination.
        destination.transferFrom(source, 0, source.size());
        source.close();
        destination.close();
    }

    /**
     * A known telemetry name is mapped and saved before the read. Otherwise the last saved type is
     * returned, or 0 if none was ever saved.
     */
    public static int loadDroneType(App app) {
        // Cache the detected drone type, then read it back from the preferences
        if (app.telemetry.droneTypeName != null) {
            // Any name other than the three listed saves 0, overwriting an earlier type.
            int droneType = 0;
            switch (app.telemetry.droneTypeName) {
                case "PRIMUSX":
                    droneType = 1;
                    break;
                case "PRIMUSV4":
                    droneType = 2;
                    break;
                case "PRIMUS X2":
                    droneType = 3;
            }
            app.prefsEditor.putInt("default_drone_type", droneType);
            // commit stores the value synchronously, before the getInt below reads it back.
            app.prefsEditor.commit();
        }

        return app.prefs.getInt("default_drone_type", 0);
    }

    public static int toPwm(int rcChannelValue) {
        // Maps 0..200 linearly onto 240..500 without clamping, and the cast drops the fraction.
        // For example, 100 gives 100 * 260 / 200 + 240 = 370.
        return (int)mapRange(rcChannelValue, 0.0F, 200.0F, 240.0F, 500.0F);
    }

    // Only "theme_002" selects the alternative theme, everything else the default one
    public static int getThemeResId(String theme) {
        // Null is tested before equals, so it falls back to the default instead of throwing.
        if (theme == null) {
            return 2132017167;
        }
        if (!theme.equals("theme_002")) {
            return 2132017167;
        }
        return 2132017168;
    }

    public static boolean isMagis(App app) {
        // A null model name gives false. Each of the three names must match exactly, case
        // included.
        return app.telemetry.droneModelName != null && (app.telemetry.droneModelName.equals("MAGIS") || app.telemetry.droneModelName.equals("MAGISX") || app.telemetry.droneModelName.equals("MAGIS V2"));
    }

    public static boolean findGamepad() {
        int[] deviceIds = InputDevice.getDeviceIds();
        InputDevice dev;
        int sources;

        // Takes the first device in getDeviceIds order whose sources include gamepad or joystick.
        // Each mask is compared whole because it spans several bits.
        for(int id:deviceIds){
            dev = InputDevice.getDevice(id);
            sources = dev.getSources();
            if ( ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) || ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) ) {
                deviceDescriptor = dev.getDescriptor();
                deviceId = dev.getId();
                return true;
            }
        }

        // With no match, the previous deviceDescriptor and deviceId are kept.
        return false;
    }

    /**
     * True when the address, without its last octet, equals fallbackIp with its last two
     * characters dropped, and the SSID contains one of the two markers.
     */
    public static boolean matchesWifiDrone(String SSID, int netIP, Context context) throws UnknownHostException {
        // Convert to correct order
        byte[] addrBytes = BigInteger.valueOf(ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN) ?
                Integer.reverseBytes(netIP) :
                netIP).toByteArray();
        // getByAddress accepts only 4- or 16-byte arrays and throws UnknownHostException for any
        // other length.
        String ipString = InetAddress.getByAddress(addrBytes).getHostAddress();

        String fallbackIp = ((App) context.getApplicationContext()).fallbackIp;

        String parts[] = ipString.split("\\.");
        // Anything that does not split into four dotted parts, such as an IPv6 form, is rejected.
        if (parts.length != 4) {
            return false;
        }
        String lastPart = parts[parts.length - 1];
        // Drops the last octet and its dot, so a.b.c.d becomes a.b.c.
        ipString = ipString.substring(0, ipString.length() - lastPart.length() - 1);

        String currentWifiName = SSID;

        return ipString.equals(fallbackIp.substring(0, fallbackIp.length() - 2)) && (currentWifiName.contains("WiFi-") || currentWifiName.contains("_Cam_"));
    }

    public static boolean isSameNetwork(int netIP, Context context) throws UnknownHostException {
        // Convert to correct order
        byte[] addrBytes = BigInteger.valueOf(ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN) ?
                Integer.reverseBytes(netIP) :
                netIP).toByteArray();
        String ipString = InetAddress.getByAddress(addrBytes).getHostAddress();

        String myIp = ((App) context.getApplicationContext()).ipAddress;

        // Compares everything before the last dot of both addresses, so a.b.c.x and a.b.c.y count
        // as the same network.
        return ipString.substring(0, ipString.lastIndexOf('.')).equals(myIp.substring(0, myIp.lastIndexOf('.')));
    }

    public static float mapRange(float value, float fromMin, float fromMax, float toMin, float toMax) {
        // A value at fromMin gives toMin and one at fromMax gives toMax, while values outside that
        // range extrapolate. Equal from bounds divide by zero and yield infinity or NaN.
        return (value - fromMin) * (toMax - toMin) / (fromMax - fromMin) + toMin;
    }

    public static float mapRangeClamped(float in, float fromMin, float fromMax, float toMin, float toMax) {
        // The mapped value is limited to [toMin, toMax]. For example, 250 mapped from 0..200 to
        // 0..100 gives 125, which is returned as 100.
        return clamp(mapRange(in, fromMin, fromMax, toMin, toMax), toMin, toMax);
    }

    public static float roundTo(float n, int d) {
        // Building the BigDecimal from Float.toString avoids the float's binary expansion.
        // Rounding mode 4 is half-up, so 2.345f with d=2 gives 2.35.
        return new BigDecimal(Float.toString(n)).setScale(d, 4).floatValue();
    }

    public static void keepImmersiveMode(final View view) {
        view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int flags) {
                // Reapplies the flags only once fullscreen has been cleared, so the change made
                // here does not keep retriggering itself.
                if((flags & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
                }
            }
        });
    }

    public static void showToast(final String message, final Activity activity) {
        // Posting to the UI thread lets callers on any thread show a message.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancelling the previous toast makes a new message replace it instead of queueing
                // behind it.
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }

                toast = Toast.makeText(activity.getBaseContext(), message, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    public static void vibratePattern(App app) {
        if (!app.settings.isVibrate()) return;

        final int api = android.os.Build.VERSION.SDK_INT;
        // Below API 26 nothing vibrates, because VibrationEffect is unavailable there.
        if(api >= 26) {
            // Repeat index -1 plays the pattern once. createWaveform needs timings and amplitudes
            // of equal length.
            VibrationEffect vibrationEffect = VibrationEffect.createWaveform(vibrationTimings, vibrationAmplitudes, -1);
            app.vibrator.vibrate(vibrationEffect);
        }
    }

    public static void vibrate(App app, long milis) {
        if (!app.settings.isVibrate()) return;

        // Unlike vibratePattern, this path has no API level check.
        app.vibrator.vibrate(milis);
    }
}
