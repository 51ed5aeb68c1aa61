/*
 * Runs the drone calibration and test screen: one-motor or all-motor spin tests through toggles, X
 * and Y trim fields, accelerometer and magnetometer calibration, and links to config, graph and
 * PID screens. onCreate binds every view and, when the flight controller is connected, starts
 * background reads of PID and trim data; fixed 300 ms delays then copy telemetry values into the
 * toggles and trim fields. Toggle changes fill the shared static motorValues array and hand it to
 * telemetry.onServoData on a new thread. Trim edits stay in xValue and yValue until onPause writes
 * them into telemetry. onDestroy unchecks every toggle, which sends idle values when connected,
 * and cancels running tasks.
 */
package com.ixtera.controller.settings;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtera.controller.multiwiiremote.App;
import com.ixtera.controller.multiwiiremote.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.device.AccelerometerCalibrationTask;
import app.device.DeviceUtils;
import app.device.MagnetoCalibTask;
import app.dialog.CountdownDialog;
import app.dialog.RotationTestDialog;
import app.dialog.WifiSsidDialog;
import drone.msp.MspProtocol;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import view.MotorTestAnimView;

/**
 * The activity listens for clicks and toggle changes on its own views and dispatches on the view
 * id, so any new button needs its id handled in onClick or onCheckedChanged.
 */
public class DroneSettings extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Cast from getApplication in onCreate; its settings, flightController.connected flag and
     * telemetry are read by nearly every handler, so those handlers assume onCreate has run.
     */
    private App app;
    private FirebaseAnalytics analytics;
    /**
     * Created in applyThemeColors at the end of onCreate and released in onDestroy; it plays when
     * an action needs a connection that is absent and sounds are enabled.
     */
    private MediaPlayer mediaPlayer;
    private View decorView;
    /**
     * Range and increment shared by both trim fields, set in onCreate to -1000, 1000 and 1; each
     * trim button and editor action clamps into this range.
     */
    private int minValue;
    private int maxValue;
    private int step;
    private MagnetoCalibTask magnetoCalibTask;
    private WifiSsidDialog recoverPwdDialog;
    private CountdownDialog accelerometerDialog;
    private RotationTestDialog magnetometerDialog;
    private ToggleButton toggleAll;
    private ToggleButton toggleFront;
    private ToggleButton toggleRight;
    private ToggleButton toggleBack;
    private ToggleButton toggleLeft;
    private EditText trimFieldX;
    private EditText trimFieldY;
    private MotorTestAnimView motorAnimFront;
    private MotorTestAnimView motorAnimRight;
    private MotorTestAnimView motorAnimBack;
    private MotorTestAnimView motorAnimLeft;
    /**
     * Accelerometer calibration task started from onClick; kept so onDestroy can cancel it while
     * it is running.
     */
    private AccelerometerCalibrationTask connectTask;
    /**
     * Both handlers are created on the main thread in onCreate; pollHandler carries
     * fieldSyncRunnable and uiHandler carries toggleSyncRunnable, and onPause removes each from
     * its own handler.
     */
    private Handler pollHandler;
    private Handler uiHandler;
    /**
     * Last trim values the user produced; onCreate sets them to 2000, outside the clamped range,
     * so onPause can tell an untouched axis from an edited one.
     */
    private int xValue;
    private int yValue;
    private RefreshTask refreshTask;
    // 1200 runs a motor for the test, 1000 keeps it idle
    private static int[] motorValues = new int[8];

    /**
     * Relabels the four single-motor toggles as M5 to M8 for a nonzero drone type; type 0 keeps
     * the layout's labels. It runs in onCreate before the checked-change listeners are attached,
     * so these setChecked calls send no motor command.
     */
    private void resetToggleLabels() {
        if (DeviceUtils.loadDroneType(app) != 0) {
            this.toggleFront.setTextOff("M5");
            this.toggleRight.setTextOff("M8");
            this.toggleBack.setTextOff("M6");
            this.toggleLeft.setTextOff("M7");
            this.toggleFront.setChecked(false);
            this.toggleRight.setChecked(false);
            this.toggleBack.setChecked(false);
            this.toggleLeft.setChecked(false);
        }
    }

    /**
     * Builds the media player for the not-connected sound and colors both trim fields by theme id;
     * any other theme id leaves the colors from the layout. theme_001's color equals the idle
     * toggle color used in onCheckedChanged.
     */
    private void applyThemeColors() {
        this.mediaPlayer = MediaPlayer.create(this, R.raw.nogo);
        switch (this.app.settings.getThemeId()) {
            case "theme_001":
                this.trimFieldX.setTextColor(-3010209);
                this.trimFieldY.setTextColor(-3010209);
                break;
            case "theme_002":
                this.trimFieldX.setTextColor(-13790539);
                this.trimFieldY.setTextColor(-13790539);
                break;
        }
    }

    /**
     * Keeps at most one motor toggle checked. Checking one unchecks the others, and each one that
     * was checked runs this listener again with isChecked false. setChecked on a button already in
     * that state does not call the listener. Color.GREEN marks a running motor; -3010209, the same
     * value applyThemeColors uses for theme_001, marks an idle one.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // In each checked branch the other toggles are unchecked before this one starts its
        // animation and turns green. An unchecked toggle's branch stops its animation, colors it
        // idle and, when connected, sends all channels at 1000, so running the unchecks afterwards
        // would undo the new state. Example: with All checked, pressing Front first runs All's
        // unchecked branch, which stops all four animations and sends idle, then Front starts and
        // sends channel 3 at 1200.
        switch (buttonView.getId()) {
            case R.id.toggleAll:
                if (isChecked) {
                    this.toggleFront.setChecked(false);
                    this.toggleRight.setChecked(false);
                    this.toggleBack.setChecked(false);
                    this.toggleLeft.setChecked(false);
                    this.motorAnimFront.start2();
                    this.motorAnimRight.start2();
                    this.motorAnimBack.start2();
                    this.motorAnimLeft.start2();
                    this.toggleFront.setTextColor(Color.GREEN);
                    this.toggleRight.setTextColor(Color.GREEN);
                    this.toggleBack.setTextColor(Color.GREEN);
                    this.toggleLeft.setTextColor(Color.GREEN);
                    this.toggleAll.setTextColor(Color.GREEN);
                    // Without a connection only the animations and colors change; no command is
                    // built or sent.
                    if (this.app.flightController.connected) {
                        // The fill is fully overwritten here: all eight channels end at 1200, so
                        // All runs every channel, not only the four shown.
                        Arrays.fill(motorValues, 1000);
                        motorValues[0] = 1200;
                        motorValues[1] = 1200;
                        motorValues[2] = 1200;
                        motorValues[3] = 1200;
                        motorValues[4] = 1200;
                        motorValues[5] = 1200;
                        motorValues[6] = 1200;
                        motorValues[7] = 1200;
                        // onServoData runs on a new thread for every change, off the main thread,
                        // and is given the shared static array that the next toggle change
                        // refills.
                        new Thread(new Runnable() {
                            public void run() {
                                DroneSettings.this.app.telemetry.onServoData(DroneSettings.motorValues);
                            }
                        }).start();
                        break;
                    }
                    break;
                }
                // Unchecking All returns every toggle to the idle color and stops all four
                // animations, even those of toggles already off.
                this.toggleFront.setTextColor(-3010209);
                this.toggleRight.setTextColor(-3010209);
                this.toggleBack.setTextColor(-3010209);
                this.toggleLeft.setTextColor(-3010209);
                this.toggleAll.setTextColor(-3010209);
                this.motorAnimFront.stop();
                this.motorAnimRight.stop();
                this.motorAnimBack.stop();
                this.motorAnimLeft.stop();
                if (this.app.flightController.connected) {
                    // Every unchecked branch sends all eight channels at 1000, not only its own
                    // channel.
                    Arrays.fill(motorValues, 1000);
                    new Thread(new Runnable() {
                        public void run() {
                            DroneSettings.this.app.telemetry.onServoData(DroneSettings.motorValues);
                        }
                    }).start();
                    return;
                }
                break;
            case R.id.toggleBack:
                if (isChecked) {
                    this.toggleRight.setChecked(false);
                    this.toggleFront.setChecked(false);
                    this.toggleLeft.setChecked(false);
                    this.toggleAll.setChecked(false);
                    this.motorAnimBack.start2();
                    this.toggleBack.setTextColor(Color.GREEN);
                    if (this.app.flightController.connected) {
                        Arrays.fill(motorValues, 1000);
                        // Back drives channel 2; front, right and left below use channels 3, 1 and
                        // 0, the same indices toggleSyncRunnable reads.
                        motorValues[2] = 1200;
                        new Thread(new Runnable() {
                            public void run() {
                                DroneSettings.this.app.telemetry.onServoData(DroneSettings.motorValues);
                            }
                        }).start();
                        break;
                    }
                    break;
                }
                this.toggleBack.setTextColor(-3010209);
                this.motorAnimBack.stop();
                if (this.app.flightController.connected) {
                    Arrays.fill(motorValues, 1000);
                    new Thread(new Runnable() {
                        public void run() {
                            DroneSettings.this.app.telemetry.onServoData(DroneSettings.motorValues);
                        }
                    }).start();
                    return;
                }
                break;
            case R.id.toggleFront:
                if (isChecked) {
                    this.toggleRight.setChecked(false);
                    this.toggleBack.setChecked(false);
                    this.toggleLeft.setChecked(false);
                    this.toggleAll.setChecked(false);
                    this.motorAnimFront.start2();
                    this.toggleFront.setTextColor(Color.GREEN);
                    if (this.app.flightController.connected) {
                        Arrays.fill(motorValues, 1000);
                        motorValues[3] = 1200;
                        new Thread(new Runnable() {
                            public void run() {
                                DroneSettings.this.app.telemetry.onServoData(DroneSettings.motorValues);
                            }
                        }).start();
                        break;
                    }
                    break;
                }
                this.toggleFront.setTextColor(-3010209);
                this.motorAnimFront.stop();
                if (this.app.flightController.connected) {
                    Arrays.fill(motorValues, 1000);
                    new Thread(new Runnable() {
                        public void run() {
                            DroneSettings.this.app.telemetry.onServoData(DroneSettings.motorValues);
                        }
                    }).start();
                    return;
                }
                break;
            case R.id.toggleLeft:
                if (isChecked) {
                    this.toggleRight.setChecked(false);
                    this.toggleBack.setChecked(false);
                    this.toggleFront.setChecked(false);
                    this.toggleAll.setChecked(false);
                    this.motorAnimLeft.start2();
                    this.toggleLeft.setTextColor(Color.GREEN);
                    if (this.app.flightController.connected) {
                        Arrays.fill(motorValues, 1000);
                        motorValues[0] = 1200;
                        new Thread(new Runnable() {
                            public void run() {
                                DroneSettings.this.app.telemetry.onServoData(DroneSettings.motorValues);
                            }
                        }).start();
                        break;
                    }
                    break;
                }
                this.toggleLeft.setTextColor(-3010209);
                this.motorAnimLeft.stop();
                if (this.app.flightController.connected) {
                    Arrays.fill(motorValues, 1000);
                    new Thread(new Runnable() {
                        public void run() {
                            DroneSettings.this.app.telemetry.onServoData(DroneSettings.motorValues);
                        }
                    }).start();
                    return;
                }
                break;
            case R.id.toggleRight:
                if (isChecked) {
                    this.toggleFront.setChecked(false);
                    this.toggleBack.setChecked(false);
                    this.toggleLeft.setChecked(false);
                    this.toggleAll.setChecked(false);
                    this.motorAnimRight.start2();
                    this.toggleRight.setTextColor(Color.GREEN);
                    if (this.app.flightController.connected) {
                        Arrays.fill(motorValues, 1000);
                        motorValues[1] = 1200;
                        new Thread(new Runnable() {
                            public void run() {
                                DroneSettings.this.app.telemetry.onServoData(DroneSettings.motorValues);
                            }
                        }).start();
                        // Returning here has the same effect as the breaks in the other cases,
                        // since nothing follows the switch.
                        return;
                    }
                    return;
                }
                this.toggleRight.setTextColor(-3010209);
                this.motorAnimRight.stop();
                if (this.app.flightController.connected) {
                    Arrays.fill(motorValues, 1000);
                    new Thread(new Runnable() {
                        public void run() {
                            DroneSettings.this.app.telemetry.onServoData(DroneSettings.motorValues);
                        }
                    }).start();
                    return;
                }
                break;
        }
    }

    /**
     * txtBack finishes the screen; the trim buttons step a field; calibration and config-change
     * entries need a connection; recover, graph and PID open without one. Ids not listed fall
     * through to the innermost default and do nothing.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.txtBack) {
            switch (id) {
                case R.id.trimDownX:
                    // Reset to 0 first so an empty or unparsable field counts as 0: an empty X
                    // field followed by trimDownX gives -1.
                    this.xValue = 0;
                    try {
                        this.xValue = Integer.parseInt(this.trimFieldX.getText().toString().replace(",", "."));
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                    // Clamped after stepping: 1000 stays 1000 on trimUpX because 1001 is cut back,
                    // and -1000 stays -1000 on trimDownX.
                    this.xValue -= this.step;
                    if (this.xValue > this.maxValue) {
                        this.xValue = this.maxValue;
                    }
                    if (this.xValue < this.minValue) {
                        this.xValue = this.minValue;
                    }
                    // Only the field text and xValue change here; the value reaches telemetry only
                    // in onPause.
                    this.trimFieldX.setText(String.valueOf(this.xValue));
                    return;
                case R.id.trimDownY:
                    this.yValue = 0;
                    try {
                        this.yValue = Integer.parseInt(this.trimFieldY.getText().toString().replace(",", "."));
                    } catch (NumberFormatException nfe2) {
                        nfe2.printStackTrace();
                    }
                    // Same steps as trimDownX, applied to the Y field and yValue.
                    this.yValue -= this.step;
                    if (this.yValue > this.maxValue) {
                        this.yValue = this.maxValue;
                    }
                    if (this.yValue < this.minValue) {
                        this.yValue = this.minValue;
                    }
                    this.trimFieldY.setText(String.valueOf(this.yValue));
                    return;
                case R.id.trimUpX:
                    this.xValue = 0;
                    try {
                        this.xValue = Integer.parseInt(this.trimFieldX.getText().toString().replace(",", "."));
                    } catch (NumberFormatException nfe22) {
                        nfe22.printStackTrace();
                    }
                    // trimUpX and trimUpY mirror the down buttons with +step instead of -step.
                    this.xValue += this.step;
                    if (this.xValue > this.maxValue) {
                        this.xValue = this.maxValue;
                    }
                    if (this.xValue < this.minValue) {
                        this.xValue = this.minValue;
                    }
                    this.trimFieldX.setText(String.valueOf(this.xValue));
                    return;
                case R.id.trimUpY:
                    this.yValue = 0;
                    try {
                        this.yValue = Integer.parseInt(this.trimFieldY.getText().toString().replace(",", "."));
                    } catch (NumberFormatException nfe222) {
                        nfe222.printStackTrace();
                    }
                    this.yValue += this.step;
                    if (this.yValue > this.maxValue) {
                        this.yValue = this.maxValue;
                    }
                    if (this.yValue < this.minValue) {
                        this.yValue = this.minValue;
                    }
                    this.trimFieldY.setText(String.valueOf(this.yValue));
                    return;
                default:
                    switch (id) {
                        case R.id.txtAccelerometer:
                            // When connected, the calibration task runs in the background while a
                            // countdown dialog is shown; both are stored so onDestroy can cancel
                            // or dismiss them.
                            if (this.app.flightController.connected) {
                                this.connectTask = new AccelerometerCalibrationTask(this);
                                this.connectTask.execute(new String[0]);
                                this.accelerometerDialog = new CountdownDialog();
                                this.accelerometerDialog.show(getFragmentManager(), "tagAccelerometerDialog");
                                return;
                            }
                            // Not connected: a toast and, if sounds are enabled, the sound; when
                            // it is already playing it is paused and started again.
                            DeviceUtils.showToast("Pluto is not connected", this);
                            if (this.app.settings.isSounds()) {
                                if (this.mediaPlayer.isPlaying()) {
                                    this.mediaPlayer.pause();
                                }
                                this.mediaPlayer.start();
                                return;
                            }
                            return;
                        case R.id.txtMagnetometer:
                            if (this.app.flightController.connected) {
                                // Same pattern as the accelerometer, with a rotation dialog shown
                                // while the task runs.
                                this.magnetoCalibTask = new MagnetoCalibTask(this);
                                this.magnetoCalibTask.execute(new String[0]);
                                this.magnetometerDialog = new RotationTestDialog();
                                this.magnetometerDialog.show(getFragmentManager(), "tagMagnetometerDialog");
                                return;
                            }
                            DeviceUtils.showToast("Pluto is not connected", this);
                            if (this.app.settings.isSounds()) {
                                if (this.mediaPlayer.isPlaying()) {
                                    this.mediaPlayer.pause();
                                }
                                this.mediaPlayer.start();
                                return;
                            }
                            return;
                        case R.id.tvRecover:
                            // The recover dialog opens without any connection check.
                            this.recoverPwdDialog = new WifiSsidDialog();
                            this.recoverPwdDialog.show(getFragmentManager(), "tagRecoverPwdDialog");
                            return;
                        default:
                            switch (id) {
                                case R.id.txtChangeConfigPassword:
                                    if (this.app.flightController.connected) {
                                        // The password and Wi-Fi entries open the same activity,
                                        // differing only in the flag passed to createIntent, true
                                        // here and false below.
                                        startActivity(ChangeWifiActivity.createIntent(this, true));
                                        return;
                                    }
                                    DeviceUtils.showToast("Pluto is not connected", this);
                                    if (this.app != null && this.app.settings.isSounds()) {
                                        if (this.mediaPlayer.isPlaying()) {
                                            this.mediaPlayer.pause();
                                        }
                                        this.mediaPlayer.start();
                                        return;
                                    }
                                    return;
                                case R.id.txtChangeConfigWifi:
                                    if (this.app.flightController.connected) {
                                        startActivity(ChangeWifiActivity.createIntent(this, false));
                                        return;
                                    }
                                    DeviceUtils.showToast("Pluto is not connected", this);
                                    if (this.app != null && this.app.settings.isSounds()) {
                                        if (this.mediaPlayer.isPlaying()) {
                                            this.mediaPlayer.pause();
                                        }
                                        this.mediaPlayer.start();
                                        return;
                                    }
                                    return;
                                case R.id.txtGraph:
                                    // Graph and PID screens open whether or not the drone is
                                    // connected.
                                    startActivity(new Intent(this, GraphActivity.class));
                                    return;
                                case R.id.txtPID:
                                    startActivity(new Intent(this, TunePIDActivity.class));
                                    return;
                                default:
                                    return;
                            }
                    }
            }
        } else {
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(1536);
        this.app = (App) getApplication();
        // The theme is applied before setContentView so the inflated layout uses it.
        setTheme(DeviceUtils.getThemeResId(this.app.settings.getThemeId()));
        setContentView(R.layout.drone_settings_activity);
        this.decorView = getWindow().getDecorView();
        this.decorView.setSystemUiVisibility(4102);
        DeviceUtils.keepImmersiveMode(this.decorView);
        // On API 28 and later, after layout the main view gets a left margin equal to the width of
        // the first cutout rectangle. The listener removes itself only once that margin is
        // applied, so with no cutout it runs again on every layout pass.
        if (Build.VERSION.SDK_INT >= 28) {
            final View layout = findViewById(R.id.mainSetting);
            layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    RelativeLayout.LayoutParams mParam;
                    DisplayCutout displayCutout = DroneSettings.this.decorView.getRootWindowInsets().getDisplayCutout();
                    if (displayCutout != null) {
                        if (displayCutout.getBoundingRects().size() > 0) {
                            Rect cutoutRect = displayCutout.getBoundingRects().get(0);
                            mParam = new RelativeLayout.LayoutParams(-1, -1);
                            mParam.setMargins(cutoutRect.width(), 0, 0, 0);
                            layout.setLayoutParams(mParam);
                            layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });
        }
        this.analytics = FirebaseAnalytics.getInstance(this);
        this.analytics.setCurrentScreen(this, "Calibration Settings", null);
        getWindow().setSoftInputMode(2);
        findViewById(R.id.txtPID).setOnClickListener(this);
        this.motorAnimFront = findViewById(R.id.motorAnimFront);
        this.motorAnimRight = findViewById(R.id.motorAnimRight);
        this.motorAnimBack = findViewById(R.id.motorAnimBack);
        this.motorAnimLeft = findViewById(R.id.motorAnimLeft);
        this.toggleFront = findViewById(R.id.toggleFront);
        // Each toggle loads the same font asset in its own call.
        this.toggleFront.setTypeface(Typeface.createFromAsset(getAssets(), "font/montserrat.ttf"));
        this.toggleRight = findViewById(R.id.toggleRight);
        this.toggleRight.setTypeface(Typeface.createFromAsset(getAssets(), "font/montserrat.ttf"));
        this.toggleBack = findViewById(R.id.toggleBack);
        this.toggleBack.setTypeface(Typeface.createFromAsset(getAssets(), "font/montserrat.ttf"));
        this.toggleLeft = findViewById(R.id.toggleLeft);
        this.toggleLeft.setTypeface(Typeface.createFromAsset(getAssets(), "font/montserrat.ttf"));
        this.toggleAll = findViewById(R.id.toggleAll);
        this.toggleAll.setTypeface(Typeface.createFromAsset(getAssets(), "font/montserrat.ttf"));
        // Called before the listeners below are attached, so its unchecking triggers no motor
        // command.
        resetToggleLabels();
        this.toggleFront.setOnCheckedChangeListener(this);
        this.toggleRight.setOnCheckedChangeListener(this);
        this.toggleBack.setOnCheckedChangeListener(this);
        this.toggleLeft.setOnCheckedChangeListener(this);
        this.toggleAll.setOnCheckedChangeListener(this);
        this.pollHandler = new Handler();
        this.uiHandler = new Handler();
        // PID data is requested on a background thread and toggleSyncRunnable reads it 300 ms
        // later; the delay is fixed and does not wait for the request to finish.
        if (this.app.flightController.connected) {
            new Thread(new Runnable() {
                public void run() {
                    DroneSettings.this.app.telemetry.onPidData();
                }
            }).start();
            this.uiHandler.postDelayed(this.toggleSyncRunnable, 300);
        }
        // The range is set before the trim listeners can run, since every clamp reads these
        // fields.
        this.minValue = -1000;
        this.maxValue = 1000;
        this.step = 1;
        this.trimFieldX = findViewById(R.id.editTrimX);
        // Puts the cursor after any text the layout already holds.
        this.trimFieldX.setSelection(this.trimFieldX.getText().length());
        this.trimFieldY = findViewById(R.id.editTrimY);
        this.trimFieldY.setSelection(this.trimFieldY.getText().length());
        this.trimFieldX.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // xValue is reset to 0 on every editor action whatever its id, and only the action
                // id compared below parses the field. Typing 1500 and confirming sets xValue to
                // 1000 and rewrites the field; an unparsable entry leaves xValue at 0 with the
                // text unchanged.
                DroneSettings.this.xValue = 0;
                if (i == 5) {
                    // An empty field is replaced with "0" and xValue stays 0.
                    if (DroneSettings.this.trimFieldX.getText().length() == 0) {
                        DroneSettings.this.trimFieldX.setText("0");
                    } else {
                        try {
                            DroneSettings.this.xValue = Integer.parseInt(DroneSettings.this.trimFieldX.getText().toString().replace(",", "."));
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                        }
                        if (DroneSettings.this.xValue > DroneSettings.this.maxValue) {
                            DroneSettings.this.xValue = DroneSettings.this.maxValue;
                            DroneSettings.this.trimFieldX.setText(String.valueOf(DroneSettings.this.xValue));
                        } else if (DroneSettings.this.xValue < DroneSettings.this.minValue) {
                            DroneSettings.this.xValue = DroneSettings.this.minValue;
                            DroneSettings.this.trimFieldX.setText(String.valueOf(DroneSettings.this.xValue));
                        }
                    }
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });
        this.trimFieldY.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Mirrors the X listener for the Y field, but reacts to a different action id than
                // the X field.
                DroneSettings.this.yValue = 0;
                if (i == 6) {
                    if (DroneSettings.this.trimFieldY.getText().length() == 0) {
                        DroneSettings.this.trimFieldY.setText("0");
                    } else {
                        try {
                            DroneSettings.this.yValue = Integer.parseInt(DroneSettings.this.trimFieldY.getText().toString().replace(",", "."));
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                        }
                        if (DroneSettings.this.yValue > DroneSettings.this.maxValue) {
                            DroneSettings.this.yValue = DroneSettings.this.maxValue;
                            DroneSettings.this.trimFieldY.setText(String.valueOf(DroneSettings.this.yValue));
                        } else if (DroneSettings.this.yValue < DroneSettings.this.minValue) {
                            DroneSettings.this.yValue = DroneSettings.this.minValue;
                            DroneSettings.this.trimFieldY.setText(String.valueOf(DroneSettings.this.yValue));
                        }
                    }
                }
                return false;
            }
        });
        findViewById(R.id.txtAccelerometer).setOnClickListener(this);
        findViewById(R.id.txtMagnetometer).setOnClickListener(this);
        findViewById(R.id.txtBack).setOnClickListener(this);
        findViewById(R.id.trimUpX).setOnClickListener(this);
        findViewById(R.id.trimDownX).setOnClickListener(this);
        findViewById(R.id.trimUpY).setOnClickListener(this);
        findViewById(R.id.trimDownY).setOnClickListener(this);
        findViewById(R.id.txtGraph).setOnClickListener(this);
        findViewById(R.id.txtChangeConfigWifi).setOnClickListener(this);
        findViewById(R.id.txtChangeConfigPassword).setOnClickListener(this);
        TextView recoverTv = findViewById(R.id.tvRecover);
        // The recover link is underlined by adding the underline flag to the paint's existing
        // flags.
        recoverTv.setPaintFlags(recoverTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        recoverTv.setOnClickListener(this);
        // 2000 marks a trim value that was not edited
        this.xValue = 2000;
        this.yValue = 2000;
        // When connected, RefreshTask reads trim in the background and fieldSyncRunnable copies
        // the telemetry values into both fields 300 ms later. Setting the text does not touch
        // xValue or yValue, so they stay 2000 until a trim button or editor action changes them.
        if (this.app.flightController.connected) {
            this.refreshTask = new RefreshTask(this);
            this.refreshTask.execute(new String[0]);
            this.pollHandler.postDelayed(this.fieldSyncRunnable, 300);
        }
        // Called last, so mediaPlayer is null until onCreate finishes; the click handlers that use
        // it run only after that.
        applyThemeColors();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Unchecking a checked toggle runs its listener, which sends all channels idle when
        // connected.
        this.toggleAll.setChecked(false);
        this.toggleFront.setChecked(false);
        this.toggleRight.setChecked(false);
        this.toggleBack.setChecked(false);
        this.toggleLeft.setChecked(false);
        // Tasks are cancelled only while RUNNING; a pending or finished task is left as it is.
        if (this.connectTask != null && this.connectTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.connectTask.cancel(true);
            this.connectTask = null;
        }
        if (this.magnetoCalibTask != null && this.magnetoCalibTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.magnetoCalibTask.cancel(true);
            this.magnetoCalibTask = null;
        }
        if (this.refreshTask != null && this.refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.refreshTask.cancel(true);
            this.refreshTask = null;
        }
        // Dialogs are dismissed only when visible.
        if (this.accelerometerDialog != null && this.accelerometerDialog.isVisible()) {
            this.accelerometerDialog.dismiss();
        }
        if (this.magnetometerDialog != null && this.magnetometerDialog.isVisible()) {
            this.magnetometerDialog.dismiss();
        }
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
    }

    private Runnable toggleSyncRunnable = new Runnable() {
        public void run() {
            // Runs once, 300 ms after onPidData was requested in onCreate, and is not posted
            // again. pidValues 3, 1, 2 and 0 drive front, right, back and left, the same channels
            // the toggles write. Each setChecked(true) here goes through
            // onCheckedChanged, so it unchecks the others and, when connected, sends a motor
            // command. If several values are 1200, left is checked last and stays checked.
            DroneSettings.this.toggleFront.setChecked(((int) DroneSettings.this.app.telemetry.pidValues[3]) == 1200);
            DroneSettings.this.toggleRight.setChecked(((int) DroneSettings.this.app.telemetry.pidValues[1]) == 1200);
            DroneSettings.this.toggleBack.setChecked(((int) DroneSettings.this.app.telemetry.pidValues[2]) == 1200);
            DroneSettings.this.toggleLeft.setChecked(((int) DroneSettings.this.app.telemetry.pidValues[0]) == 1200);
        }
    };

    /**
     * Holds the activity only through a WeakReference, so a running read does not keep a destroyed
     * screen alive. Its result is always null, and the post-execute hook is empty.
     */
    private static class RefreshTask extends AsyncTask<String, String, String> {
        WeakReference<DroneSettings> settingsRef;

        RefreshTask(DroneSettings settings) {
            this.settingsRef = new WeakReference<>(settings);
        }

        protected void onPreExecute() {
        }

        protected String doInBackground(String... params) {
            // The reference is null once the activity has been collected; cancellation is checked
            // once, before readTrim starts.
            DroneSettings settings = (DroneSettings) this.settingsRef.get();
            if (settings != null && !isCancelled()) {
                settings.app.telemetry.readTrim();
            }
            return null;
        }

        protected void onProgressUpdate(String... args) {
        }

        protected void onPostExecute(String result) {
            // onResult is an empty hook, so nothing happens on the main thread when the read
            // finishes.
            onResult(result);
        }

        protected void onResult(String result) {
        }

        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Posted once from onCreate. X is filled from magX and Y from magZ, the same telemetry fields
     * onPause writes back, so values copied here and then edited return to where they came from.
     */
    private Runnable fieldSyncRunnable = new Runnable() {
        public void run() {
            DroneSettings.this.trimFieldY.setText(String.valueOf(DroneSettings.this.app.telemetry.magZ));
            DroneSettings.this.trimFieldX.setText(String.valueOf(DroneSettings.this.app.telemetry.magX));
        }
    };

    /**
     * Pending sync runnables are removed first, so they cannot touch the views after the screen is
     * paused. Each axis is written back only if it left the 2000 sentinel: xValue 15 with yValue
     * 2000 sets magX to 15 and leaves magZ unchanged. trimChanged is set only when at least
     * one axis was written and app.getActivity() is not null.
     */
    protected void onPause() {
        super.onPause();
        this.uiHandler.removeCallbacks(this.toggleSyncRunnable);
        this.pollHandler.removeCallbacks(this.fieldSyncRunnable);
        if (this.app.flightController.connected) {
            if (!(this.xValue == 2000 && this.yValue == 2000)) {
                MspProtocol telemetry = this.app.telemetry;
                telemetry.magX = this.xValue == 2000 ? telemetry.magX : this.xValue;
                telemetry = this.app.telemetry;
                telemetry.magZ = this.yValue == 2000 ? telemetry.magZ : this.yValue;
                if (this.app.getActivity() != null) {
                    this.app.getActivity().trimChanged = true;
                }
            }
        }
    }

    /**
     * The system UI flags are reapplied only when focus is gained, with a value different from the
     * one set in onCreate.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            this.decorView.setSystemUiVisibility(4103);
        }
    }
}
