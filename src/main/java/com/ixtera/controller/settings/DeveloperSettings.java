/*
 * Builds a settings screen whose switches change app-wide state kept on the App object: heading
 * sending as an in-memory flag, flight data display as a stored preference, and position sending
 * through Android location updates. Turning position on first checks fine location permission; if
 * it is missing, the screen asks for it and resumes in onRequestPermissionsResult.
 * startLocationUpdates then prompts for location settings and registers network and GPS updates on
 * a static manager and listener. When the flight controller is connected, a background task asks
 * telemetry for device info and then fills the firmware, controller and UUID labels. The layout
 * also shifts past a display cutout and keeps an immersive system UI.
 */
package com.ixtera.controller.settings;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixtera.controller.R;
import com.ixtera.controller.multiwiiremote.App;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import device.DeviceLocationListener;
import app.device.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Developer settings: whether the flight screen sends the phone's heading and GPS position to the
 * drone and shows its flight data, and the connected drone's firmware, flight controller and UUID.
 */
public class DeveloperSettings extends AppCompatActivity {
    /**
     * Shared application object; the switches write headingEnabled, positionEnabled and prefs
     * here, and the device info labels read flightController and telemetry from it.
     */
    private App app;

    // The updates outlive this screen, so they are kept for the app's run: a screen opened later
    // can stop them.
    private static LocationManager locationManager = null;
    private static DeviceLocationListener locationListener;

    /**
     * Kept as a field so onRequestPermissionsResult can set it on after the user grants the
     * permission.
     */
    private Switch sendGpsSwitch;
    private View decorView;
    private TextView uuidText;
    private TextView fcIdText;
    private TextView firmwareText;

    /**
     * Set true before the permission check loop and cleared if any permission is missing; a later
     * grant sets it again.
     */
    private boolean permissionsGranted;

    /**
     * Held so onDestroy can cancel the lookup while it is still running.
     */
    private DeviceInfoTask deviceInfoTask;

    private FirebaseAnalytics firebaseAnalytics;

    // Asks the user to enable location services when the current settings don't allow high accuracy.
    private void requestLocationSettings() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(100);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Only failures are handled; when the settings already fit the request, nothing happens.
        LocationServices.getSettingsClient(this).checkLocationSettings(builder.build()).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Each failure from this check is treated as an ApiException, and its status code
                // picks the branch below.
                int statusCode = ((ApiException) e).getStatusCode();
                // This branch opens the system resolution dialog with request code 37, whose
                // answer comes back in onActivityResult; if the dialog cannot be sent, the
                // exception is dropped silently. Any status other than the two checked shows
                // nothing.
                if (statusCode == 6) {
                    try {
                        ((ResolvableApiException) e).startResolutionForResult(DeveloperSettings.this, 37);
                    } catch (IntentSender.SendIntentException ignored) {

                    }
                } else if (statusCode == LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE) {
                    DeviceUtils.showToast("Go to Settings in your device and turn on location service", DeveloperSettings.this);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the answer to request 37 with result code 0 shows the toast; every other result
        // passes without a message.
        if (requestCode == 37 && resultCode == 0) {
            DeviceUtils.showToast("Gps access will not be available. Kindly turn on location service.", this);
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().addFlags(1536);
        this.app = (App) getApplication();
        // The theme has to be set before setContentView, so that the inflated views take its
        // styles.
        setTheme(DeviceUtils.getThemeResId(this.app.settings.getThemeId()));
        setContentView(R.layout.activity_dev_settings);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent("DevelopersSettings_Settings", null);

        this.decorView = getWindow().getDecorView();
        this.decorView.setSystemUiVisibility(4102);
        DeviceUtils.keepImmersiveMode(this.decorView);
        // The cutout adjustment runs only on API 28 and later, where DisplayCutout is available.
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            final View contentView = findViewById(R.id.contentview);
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // This runs on every global layout until a cutout with at least one
                            // bounding rect is found. Only then is the listener removed, so a
                            // screen with no cutout keeps checking on each layout.
                            DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
                            if (displayCutout != null) {
                                if (displayCutout.getBoundingRects().size() > 0) {
                                    Rect rect = displayCutout.getBoundingRects().get(0);
                                    RelativeLayout.LayoutParams layoutParams =
                                            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    // The new params replace the ones from the layout file. The
                                    // content gets a left margin equal to the first cutout rect's
                                    // width: for example, an 80-pixel-wide cutout gives an
                                    // 80-pixel left margin.
                                    layoutParams.setMargins(rect.width(), 0, 0, 0);

                                    contentView.setLayoutParams(layoutParams);
                                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                        }
                    });
        }

        Switch switchAppHeadingEnabled = findViewById(R.id.app_rc_app_heading);
        if (this.app.headingEnabled) {
            switchAppHeadingEnabled.setChecked(true);
        }
        switchAppHeadingEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Heading sending lives only in memory on App, unlike the flight data choice,
                // which is stored in prefs. Analytics are logged only when a switch turns on,
                // never when it turns off.
                DeveloperSettings.this.app.headingEnabled = isChecked;
                if (isChecked) {

                    Bundle bundle = new Bundle();
                    bundle.putString("switch_app_heading_enabled", "send heading enabled");
                    firebaseAnalytics.logEvent("switch_app_heading_enabled", bundle);
                    Log.d("test", String.valueOf(bundle));
                }
            }
        });

        Switch switchFlightDataEnabled = findViewById(R.id.app_rc_flight_data);
        // The preference stores 1 for on and 0 for off. If no value is stored, the default 0
        // leaves the switch off.
        if (this.app.prefs.getInt("show_flight_data", 0) == 1) {
            switchFlightDataEnabled.setChecked(true);
        }
        switchFlightDataEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // commit writes synchronously, so the choice is saved before the callback returns.
                DeveloperSettings.this.app.prefsEditor.putInt("show_flight_data", isChecked ? 1 : 0);
                DeveloperSettings.this.app.prefsEditor.commit();

                if (isChecked) {

                    Bundle bundle = new Bundle();
                    bundle.putString("switch_flight_data_enabled", "flight data enabled");
                    firebaseAnalytics.logEvent("switch_flight_data_enabled", bundle);
                    Log.d("test", String.valueOf(bundle));
                }
            }
        });

        this.firmwareText = findViewById(R.id.firmware);
        this.uuidText = findViewById(R.id.uuid);
        this.fcIdText = findViewById(R.id.fcid);
        this.sendGpsSwitch = findViewById(R.id.app_rc_gps);
        // The position switch reflects app.positionEnabled, which startLocationUpdates sets and
        // turning the switch off clears.
        if (this.app.positionEnabled) {
            this.sendGpsSwitch.setChecked(true);
        }

        this.sendGpsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {

                    Bundle bundle = new Bundle();
                    bundle.putString("switch_Send_GPS_enabled", "Send GPS enabled");
                    firebaseAnalytics.logEvent("switch_Send_GPS_enabled", bundle);
                    Log.d("test", String.valueOf(bundle));
                    String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
                    ArrayList notGranted = new ArrayList();
                    DeveloperSettings.this.permissionsGranted = true;
                    for (String permission : permissions) {
                        // A permission not granted is queued for the request.
                        if (ContextCompat.checkSelfPermission(DeveloperSettings.this, permission) != PackageManager.PERMISSION_GRANTED) {
                            notGranted.add(permission);
                            DeveloperSettings.this.permissionsGranted = false;
                        }
                    }
                    if (!DeveloperSettings.this.permissionsGranted) {
                        // Request code 76 ties this request to onRequestPermissionsResult.
                        // Returning here means updates start only from that callback, once the
                        // user has answered.
                        ActivityCompat.requestPermissions(DeveloperSettings.this, (String[]) notGranted.toArray(new String[0]), 76);
                        return;
                    }
                    // This is reached only when every listed permission is already granted.
                    startLocationUpdates();
                } else {
                    if (DeveloperSettings.this.locationManager != null) {
                        // One removeUpdates call drops both provider registrations because they
                        // share a single listener. Until the switch has been turned on in this
                        // run of the app, locationManager is still null and the call is skipped.
                        DeveloperSettings.this.locationManager.removeUpdates(DeveloperSettings.this.locationListener);
                    }
                    // Cleared even when no updates were ever registered.
                    DeveloperSettings.this.app.positionEnabled = false;
                }
            }
        });

        findViewById(R.id.dev_settings_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeveloperSettings.this.finish();
            }
        });
        // The lookup runs only while a flight controller is connected; otherwise the three labels
        // keep the text from the layout.
        if (this.app.flightController.connected) {
            this.deviceInfoTask = new DeviceInfoTask(this);
            this.deviceInfoTask.execute(new String[0]);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Only a task still in RUNNING state is cancelled. After cancel, AsyncTask skips
        // onPostExecute, so the labels are not touched.
        if (this.deviceInfoTask != null && this.deviceInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.deviceInfoTask.cancel(true);
            this.deviceInfoTask = null;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 76) {
            // An empty result array, as when the request is interrupted, counts as a refusal. In
            // that case the toast shows and no updates start.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Grant location permission to send device gps to Pluto", Toast.LENGTH_SHORT).show();
                return;
            }
            this.permissionsGranted = true;
            // setChecked notifies the listener only when the state actually changes, so updates
            // are started by the explicit call below.
            this.sendGpsSwitch.setChecked(true);
            startLocationUpdates();
        }
    }

    /** Sends the phone's position to the drone: location updates from both providers. */
    private void startLocationUpdates() {
        // The settings check runs asynchronously, and the updates below are registered whatever
        // its outcome.
        requestLocationSettings();
        // Each start stores a new listener in the static field. That field is the one the
        // switch-off path passes to removeUpdates.
        this.locationListener = new DeviceLocationListener(this.app);
        this.locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (this.locationManager != null) {
            // A minimum time of 0 and a minimum distance of 0 ask for every fix each provider
            // delivers. Both providers feed the same listener.
            this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0f, this.locationListener);
            this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, this.locationListener);
        }
        this.app.positionEnabled = true;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The system UI flags are reapplied each time the window regains focus, using a
            // different set from the one applied in onCreate.
            this.decorView.setSystemUiVisibility(2055);
        }
    }

    /**
     * Static, so it holds no implicit reference to the screen. It reaches the screen only through
     * settingsRef, and each step checks that reference for null.
     */
    private static class DeviceInfoTask extends AsyncTask<String, String, String> {
        /**
         * Weak, so a destroyed screen can be collected while the task is still pending.
         */
        WeakReference<DeveloperSettings> settingsRef;

        DeviceInfoTask(DeveloperSettings developerSettings) {
            this.settingsRef = new WeakReference<>(developerSettings);
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread, so the telemetry request stays off the UI thread.
            return loadDeviceInfo(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after loadDeviceInfo returns, which is why it may set the text
            // views.
            showDeviceInfo(result);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            handleProgress(progress);
        }

        @Override
        protected void onPreExecute() {
        }

        protected String loadDeviceInfo(String... params) {
            // If the screen has already been collected, no request is sent.
            DeveloperSettings developerSettings = this.settingsRef.get();
            if (developerSettings != null) {
                developerSettings.app.telemetry.requestDeviceInfo();
            }
            // The result is unused, because showDeviceInfo reads the values straight from
            // app.telemetry.
            return null;
        }

        /**
         * No progress is published, so this is never reached with data.
         */
        protected void handleProgress(String... progress) {
        }

        protected void showDeviceInfo(String result) {
            DeveloperSettings developerSettings = this.settingsRef.get();
            if (developerSettings != null) {
                // Shows firmware as major.minor with a fixed ".0" patch: for example, major 1 and
                // minor 2 show "1.2.0". When no controller is connected, it shows "---".
                developerSettings.firmwareText.setText(developerSettings.app.flightController.connected ? developerSettings.app.telemetry.firmwareMajor + "." + developerSettings.app.telemetry.firmwareMinor + ".0" : "---");
                // Whitespace is stripped from the controller name, and two spaces separate it from
                // the version: for example, a name of "Flight Ctrl" with version 1.3.5 shows
                // "FlightCtrl  1.3.5". A null name leaves only the spaces and the version.
                developerSettings.fcIdText.setText(developerSettings.app.flightController.connected ? (developerSettings.app.telemetry.flightControllerName != null ? developerSettings.app.telemetry.flightControllerName.replaceAll("\\s+", "") : "") + "  " + developerSettings.app.telemetry.fcVersionMajor + "." + developerSettings.app.telemetry.fcVersionMinor + "." + developerSettings.app.telemetry.fcVersionPatch : "---");
                // The UUID has its whitespace removed; a null UUID shows empty text while
                // connected, and "---" shows when not connected.
                developerSettings.uuidText.setText(developerSettings.app.flightController.connected ? developerSettings.app.telemetry.uuid != null ? developerSettings.app.telemetry.uuid.replaceAll("\\s+", "") : "" : "---");
            }
        }
    }
}
