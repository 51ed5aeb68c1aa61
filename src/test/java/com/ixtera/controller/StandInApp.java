/*
 * Robolectric application named in SettingsHubTest's @Config, run in place of App. Before App's
 * own onCreate it starts a DroneStandIn on a free loopback port and gives the shadow WifiManager a
 * connection at 127.0.0.9. It registers the app's raw sounds with ShadowMediaPlayer and writes
 * DRONE_PREFS, so App finds them when it starts.
 */
package com.ixtera.controller;

import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ixtera.controller.multiwiiremote.App;

import drone.standin.DroneStandIn;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * The app with a drone stand-in started for it, and its DRONE_PREFS setting pointing at it: the
 * phone is on the drone's own WiFi (ipAddress), and the camera's address (fallbackIp) is another,
 * or with -Dstart.camera the drone's too: a drone with a camera module, reached through the camera.
 */
public class StandInApp extends App {
    /**
     * Static, so tests reach it as StandInApp.drone and the next application's onCreate can close
     * the previous drone.
     */
    static DroneStandIn drone;

    @Override
    public void onCreate() {
        try {
            if (drone != null) {
                drone.close();
            }
            // Port 0 lets the system choose a port; port() reports it for DRONE_PREFS.
            drone = new DroneStandIn(0);
            WifiInfo wifi = ShadowWifiInfo.newInstance();
            shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.9"));
            shadowOf((WifiManager) getSystemService(WIFI_SERVICE)).setConnectionInfo(wifi);
            // Robolectric's MediaPlayer plays only what it is told of: the app's raw sounds.
            for (Field sound : R.raw.class.getFields()) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + getPackageName() + "/"
                        + sound.getInt(null)), new ShadowMediaPlayer.MediaInfo());
            }
        } catch (IOException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // commit writes synchronously, so the values are in place before super.onCreate. channel
        // and port both get the drone's port.
        getSharedPreferences("DRONE_PREFS", MODE_PRIVATE).edit()
                .putString("ipAddress", "127.0.0.1").putInt("channel", drone.port())
                .putString("fallbackIp", System.getProperty("start.camera") == null ? "127.0.0.2" : "127.0.0.1").putInt("port", drone.port())
                .commit();
        super.onCreate();
    }
}
