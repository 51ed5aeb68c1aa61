package com.ixtera.controller;

import com.ixtera.controller.multiwiiremote.App;

import drone.standin.DroneStandIn;

import java.io.IOException;

/**
 * The app with a drone stand-in started for it, and its DRONE_PREFS setting pointing at it.
 */
public class StandInApp extends App {
    static DroneStandIn drone;

    @Override
    public void onCreate() {
        try {
            if (drone != null) {
                drone.close();
            }
            drone = new DroneStandIn(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        getSharedPreferences("DRONE_PREFS", MODE_PRIVATE).edit()
                .putString("ipAddress", "127.0.0.1").putInt("channel", drone.port())
                .putString("fallbackIp", "127.0.0.1").putInt("port", drone.port())
                .commit();
        super.onCreate();
    }
}
