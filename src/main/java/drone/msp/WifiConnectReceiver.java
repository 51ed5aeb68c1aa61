/*
 * On each broadcast, reads the current WiFi connection and shows a long toast when DeviceUtils
 * matches its SSID and IP address to the drone's network.
 */
package drone.msp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import app.device.DeviceUtils;

import java.net.UnknownHostException;

/**
 * Registered for connectivity changes while the user picks a WiFi network in the system settings:
 * tells the user once the phone is on the drone's network, so that they can go back and connect.
 */
public class WifiConnectReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // Without connection info or an SSID there is nothing to compare, so the broadcast is
        // ignored.
        if (info == null || info.getSSID() == null) {
            return;
        }
        try {
            if (DeviceUtils.matchesWifiDrone(info.getSSID(), info.getIpAddress(), context)) {
                Toast.makeText(context, "Connected to the drone's WiFi: go back to connect", Toast.LENGTH_LONG).show();
            }
        } catch (UnknownHostException e) {
            Log.d("WifiConnectReceiver", "no address on " + info.getSSID());
        }
    }
}
