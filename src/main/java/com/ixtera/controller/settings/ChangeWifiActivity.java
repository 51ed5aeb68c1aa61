/*
 * Takes a new WiFi name and password for the drone and sends both together. createIntent picks
 * whether the screen opens for a new password or a new name, which sets the title and the focused
 * field; the name starts as the phone's current network. apply checks the fields and the drone
 * link, sends the pair to the drone on its own thread, stores it through the content provider and
 * closes the screen. The stored pair is what lets the password be looked up by name later.
 */
package com.ixtera.controller.settings;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtera.controller.R;
import com.ixtera.controller.data.IxteraAviationContentProvider;
import com.ixtera.controller.multiwiiremote.App;

import app.data.WifiCredentials;
import app.device.DeviceUtils;

/**
 * Sets the drone's WiFi name and password, which the drone takes together, and keeps them on this
 * device so that WifiSsidDialog can show the password for that name later. Opened for a new name
 * or for a new password; the name field starts with the network that the phone is on.
 */
public class ChangeWifiActivity extends AppCompatActivity {
    /**
     * A missing extra reads as false, so the screen opens for a new name.
     */
    private static final String EXTRA_CHANGE_PASSWORD = "changePassword";
    /** WPA2's shortest passphrase. */
    private static final int MIN_PASSWORD_LENGTH = 8;

    private App app;
    private EditText ssidEdit;
    private EditText passwordEdit;

    /** changePassword: opened for a new password (true) or a new name (false). */
    public static Intent createIntent(Context context, boolean changePassword) {
        return new Intent(context, ChangeWifiActivity.class).putExtra(EXTRA_CHANGE_PASSWORD, changePassword);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_wifi_activity);
        app = (App) getApplication();
        boolean changePassword = getIntent().getBooleanExtra(EXTRA_CHANGE_PASSWORD, false);
        ((TextView) findViewById(R.id.change_wifi_title)).setText(
                changePassword ? R.string.calib_change_wifi_password : R.string.calib_change_wifi);
        ssidEdit = findViewById(R.id.change_wifi_ssid);
        passwordEdit = findViewById(R.id.change_wifi_password);
        ssidEdit.setText(currentSsid());
        (changePassword ? passwordEdit : ssidEdit).requestFocus();
        findViewById(R.id.change_wifi_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
    }

    /** The phone's WiFi network without its quotes, or "" when Android doesn't tell it. */
    private String currentSsid() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // No WiFi service or no connection info counts as an unknown network.
        String ssid = wifi == null || wifi.getConnectionInfo() == null ? null : wifi.getConnectionInfo().getSSID();
        // Android reports "<unknown ssid>" when it won't tell the network and wraps a known name
        // in quotes, so "\"Home\"" becomes Home.
        return ssid == null || ssid.equals("<unknown ssid>") ? "" : ssid.replace("\"", "");
    }

    private void apply() {
        // Only the name is trimmed; spaces in a password are kept.
        final String ssid = ssidEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString();
        if (ssid.isEmpty()) {
            ssidEdit.setError(getString(R.string.change_wifi_name_hint));
            return;
        }
        if (password.length() < MIN_PASSWORD_LENGTH) {
            passwordEdit.setError(getString(R.string.change_wifi_password_hint));
            return;
        }
        // Checked before anything is sent or stored, so nothing is saved while the drone is
        // unreachable.
        if (!app.flightController.connected) {
            DeviceUtils.showToast("The drone is not connected", this);
            return;
        }
        // setWifi runs on its own thread and isn't awaited; the pair is stored and the screen
        // closes straight after starting it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                app.telemetry.setWifi(ssid, password);
            }
        }).start();
        // Stores the name with its password so the pair can be looked up by name later.
        getContentResolver().insert(IxteraAviationContentProvider.plutoWifiUri,
                WifiCredentials.toContentValues(ssid, password));
        DeviceUtils.showToast("The drone restarts its WiFi as " + ssid + ": connect the phone to it", this);
        finish();
    }
}
