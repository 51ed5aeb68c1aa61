/*
 * Runs the drone flight screen. It turns touch sticks, gamepad axes and keys, phone tilt and
 * volume keys into RC channel state in controlFlags and trim values in the shared app.telemetry
 * object, and shows the telemetry that comes back as status text, battery, Wi-Fi and attitude.
 * performUpdate, an override of the parent's update hook, sends channels and one-shot commands and
 * feeds the reported status code into updateFlightStatus, which also drives the arm switch and the
 * flight timer. Connecting runs through ConnectTask and then onConnectClicked, while user
 * disconnects and lost links end in resetConnectionUi. For a signed-in user, onCreate first pulls
 * profile, settings, gaming, personal data, drones, flight logs and stats from Firestore into
 * local storage. Background tasks hold weak references to the activity, and onCreate must create
 * controlFlags and both handlers before setupControls and initCameraView use them.
 */
package com.ixtera.controller.multiwiiremote;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lorraTec.BottomNavActivity;
import com.ixtera.controller.LoginPages.OtpLoginActivity;
import com.ixtera.controller.data.IxteraAviationContentProvider;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.galnovik.lib.BaseParams;
import com.galnovik.lib.GalnovikLib;
import com.galnovik.lib.Stream93;
import com.galnovik.multiple.view.MySurfaceView;
import com.zoho.salesiqembed.ZohoSalesIQ;

import controls.JoystickCallbacks;
import app.data.ControllerConfig;
import app.data.DatabaseManager;
import app.data.Drone;
import app.data.FlightDatabaseHelper;
import app.data.FlightTracker;
import app.data.GamingProgress;
import app.data.User;
import app.device.AccelerometerCalibrationTask;
import app.device.DeviceUtils;
import app.device.HeadingSensor;
import app.device.HeadingTracker;
import app.device.InputDeviceTracker;
import app.device.MagnetoCalibTask;
import app.dialog.CountdownDialog;
import app.dialog.RotationTestDialog;
import feedback.FeedbackController;
import drone.msp.RcSignals;
import drone.msp.WifiConnectReceiver;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import view.ArtificialHorizonView;
import view.CircularImageView;
import view.joystick.JoystickBackgroundView;
import view.joystick.JoystickView;

/**
 * The text on mainButton ("Connect", "Disconnect", "Take Off", "Land") doubles as connection and
 * flight state. performUpdate, updateFlightTimer, onConnectionLost and onMainButtonClicked all
 * branch on it, so changing a label, or the point where it is set, changes behaviour and not only
 * the display.
 */
public class MainActivity extends UpdatingActivity implements View.OnClickListener, InputDeviceTracker.InputDeviceListener, View.OnLongClickListener {
   /**
    * Firebase user id, assigned in onCreate only after a signed-in user is found. fetchGamingData,
    * syncPersonalInfo and the instance fetch methods build their Firestore document paths from it,
    * so none of them may run before onCreate has assigned it.
    */
   private static String currentUserId;
   /**
    * Cleared by ConnectTask.onPreExecute before each attempt. When it reads true after a failed
    * connect, onConnectClicked only shows a toast and skips the Wi-Fi settings and permission
    * flow.
    */
   public static boolean plutoWifiFailed;
   private FloatingActionButton leftAuxButton;
   private FloatingActionButton rightAuxButton;
   private ImageView headerIcon;
   private TextView statusText;
   /**
    * Set by the arm switch click handler when the switch is turned off while the status still
    * reads IN-FLIGHT. The crash case of updateFlightStatus then records "In-flight Disarm" instead
    * of "Crashed" and clears the flag.
    */
   private boolean inFlightDisarm;
   private FloatingActionButton devAuxButton;
   /**
    * Shows pitch trim magZ shifted by 100 on a 0..200 bar, so trims of -100..100 fill the whole
    * range. For example, magZ -15 shows as progress 85.
    */
   SeekBar pitchTrimBar;
   private ConstraintLayout cameraPanel;
   private FloatingActionButton cameraPanelButton;
   public JoystickView leftStick;
   public JoystickView rightStick;
   private JoystickBackgroundView leftJoystickBg;
   private JoystickBackgroundView rightJoystickBg;
   private MySurfaceView cameraSurface;
   private MySurfaceView streamSurface;
   private ImageButton chatButton;
   private ImageView leftJoyIndicator;
   private ImageView rightJoyIndicator;
   private Animation blinkAnimation;
   private TextView takeOffLabel;
   private TextView readyLabel;
   private TextView minutesText;
   private TextView secondsText;
   private TextView voltageText;
   RelativeLayout trimPanel;
   LinearLayout trimControls;
   private ImageButton recordButton;
   private ImageButton snapshotButton;
   private ImageButton flipCameraButton;
   private Button trimToggleButton;
   private Button pitchUpButton;
   private Button pitchDownButton;
   private Button rollLeftButton;
   private Button rollRightButton;
   private ArtificialHorizonView artificialHorizon;
   private CountdownDialog accelDialog;
   private RotationTestDialog magDialog;
   private Button mainButton;
   private Switch armSwitch;
   /**
    * Streams into cameraSurface. It is created only while connected to app.fallbackIp, by
    * onConnectClicked or onStart, and stopped by resetConnectionUi and onStop; the null check at
    * both creation sites keeps it to one instance.
    */
   private Stream93 streamer;
   /**
    * A separate stream for the drop-down camera panel's streamSurface. cameraPanelButton starts
    * and stops it, and onDestroy stops it.
    */
   private Stream93 panelStreamer;
   private CardView profileCard;
   private CircularImageView profileImage;
   private TextView usernameText;
   SeekBar rollTrimBar;
   private ImageView batteryIcon;
   private ImageView wifiIcon;
   private TextView throttleValueText;
   private TextView rollValueText;
   private TextView pitchValueText;
   private View cameraOverlay;
   private ImageView levelIcon;
   private FeedbackController captureHelper;
   /**
    * Set once in setupControls and passed to telemetry.onRcValues on every connected update.
    */
   private int[] rangeValues;
   private Boolean pendingFlag;
   /**
    * The stick that carries primaryCallback and roll/pitch. applyControlMode chooses it; gamepad
    * roll/pitch axes and phone tilt in updateHeadingTrim move it, while the other stick takes yaw
    * and throttle.
    */
   public JoystickView activeStick;
   private View decorView;
   /**
    * Status colours picked per theme in setupControls. A theme id that matches neither case leaves
    * activeColor and inactiveColor at 0.
    */
   public int activeColor;
   public int inactiveColor;
   public int warnColor;
   private AppUpdateManager updateManager;
   /**
    * Channel state for the flight controller. It is created in onCreate before setupControls,
    * whose first channel writes need it, and read back on each update through getChannels.
    */
   public RcSignals controlFlags;
   private TextView elapsedText;
   /**
    * uiHandler runs the two once-a-second tick runnables on the main thread; keyHandler delays the
    * release of the user aux channels in onKeyUp.
    */
   private Handler uiHandler;
   private Handler keyHandler;
   private View progressOverlay;
   /**
    * These task references are kept so that onDestroy can cancel any that are still running.
    */
   private TrimSendTask trimTask;
   private RcSendTask rcTask;
   private boolean headingActive;
   private AccelerometerCalibrationTask accelCalibrationTask;
   private MagnetoCalibTask magCalibrationTask;
   /**
    * Seconds shown on the recording overlay. setRecordingActive sets it to 0 before the first
    * tick.
    */
   public int elapsedSeconds;
   private Runnable flightTimerTick;
   private Runnable elapsedTick;
   /**
    * 0 while no SD card recording runs and 1 while one does. The record button and the gamepad
    * record key both toggle this one field, so they stay in step with each other.
    */
   private int sdRecording = 0;
   /**
    * True when the smallest screen width is at least 720dp. It picks the tablet layout in onCreate
    * and adds the extra colour and background changes wherever mainButton is restyled.
    */
   private Boolean isWideLayout;
   private boolean permissionGranted;
   private WifiConnectReceiver wifiReceiver;
   /**
    * Set on the first status-7 update, so the warning sound and the 500 ms vibration play once
    * while later updates only repeat the toast.
    */
   boolean lowBatteryWarned;

   /**
    * Consumed by onResume, which clears it and, if connected, sends the current trim values again
    * through TrimSendTask.
    */
   public boolean trimChanged;

   /**
    * Consumed by onResume, which clears it and, if connected, has RcSendTask send
    * telemetry.distanceCm.
    */
   public boolean failsafeChanged;
   WifiManager wifiManager;
   ConnectivityManager connectivityManager;
   /**
    * Registered in setupControls and unregistered in onDestroy; it stores each newly available
    * Wi-Fi network on the flight controller.
    */
   private ConnectivityManager.NetworkCallback networkCallback;
   /**
    * Makes checkLocationAndWifi report the connected SSID to analytics only once per activity
    * instance.
    */
   private boolean wifiSsidLogged = false;
   /**
    * Limits the location-services dialog in checkLocationAndWifi to one showing per activity
    * instance.
    */
   private boolean locationPromptShown = false;
   /**
    * True while the developer aux button is in place. A long press clears it and shows the
    * communication overlay; the next tap sets it again without sending anything to the drone.
    */
   private boolean auxReady;
   private Animation fadeInAnimation;
   private Animation fadeOutAnimation;
   /**
    * Set by onLongClick, which returns false, so the platform still delivers a click after the
    * long press. onClick sees the flag, clears it and ignores that one click.
    */
   private boolean longPressed;
   /**
    * Flight seconds ticked by flightTimerTick. It is reset to 0 when the timer stops, and its
    * value at disarm is the score passed to ScoreSaveTask.
    */
   public int flightTime;
   /**
    * One-shot flight command for performUpdate: 1 is take off, 2 is land and 3 comes from the
    * play-mode aux button. performUpdate sends it once and sets it back to 0.
    */
   public int autoCommand;
   /**
    * Counters for the in-flight trim direction analytics; an event is logged only when a count
    * reaches 1.
    */
   private int leftTrimCount;
   private int rightTrimCount;
   private int forwardTrimCount;
   private int backwardTrimCount;
   /**
    * smoothLandCount grows on each Land press and is stored through FlightTracker; noobCrashCount
    * does the same for early crashes.
    */
   private int smoothLandCount;
   private int crashCount;
   private int noobCrashCount;

   /**
    * Keeps onResume from showing the gamepad dialog again once it has been shown, or once a
    * gamepad was added while the screen was open.
    */
   private boolean inputDeviceAttached;
   /**
    * True from arming until disarm or connection loss. The menu and profile buttons refuse to open
    * while it is set, and the flight timer only starts while it is set.
    */
   public boolean inFlight;
   private HeadingTracker headingTracker;
   private HeadingSensor headingSensor;

   private InputDeviceTracker deviceSensorHub;

   private final int trimStep;
   /**
    * updateBatteryVoltage uses fullVoltage as its top threshold; its 3.45 step is written there as
    * a literal equal to lowVoltage.
    */
   private final float lowVoltage;
   private final float fullVoltage;

   /**
    * 1 is developer mode, where the aux button, the user key and the volume keys toggle AUX2. 0 is
    * play mode, where the aux button sends autoCommand 3. refreshAuxState sets it from
    * preferences, and the left and right aux buttons set it directly.
    */
   public int auxMode;
   final int longPressDelay;
   final int shortDelay;

   /**
    * These flags gate the volume-key trim branches in dispatchKeyEvent. While one is set, those
    * keys are consumed there and never reach the AUX2 handling in onKeyDown and onKeyUp.
    */
   private boolean rollTrimEnabled;
   private boolean pitchTrimEnabled;

   private int keyCountA;
   private int keyCountB;

   /**
    * Trim limits. Every change to magX or magZ is clamped to -100..100, which matches the 0..200
    * trim bars with their +100 offset.
    */
   private int maxTrim;
   private int minTrim;

   /**
    * Edge flag so that logTakeOff fires once per timer run. It is set when the seconds field first
    * reads 1 or more and cleared when it reads 0 again.
    */
   private boolean timerRunning;

   /**
    * Edge flag so that a noob crash is logged and counted once while its condition holds.
    */
   private boolean noobCrashed;

   private ConnectTask connectTask;
   boolean userReloaded;
   /**
    * Once set, confirmHangarThen runs its action at once. It is set before the dialog is shown, so
    * the dialog appears at most once per activity instance, whichever button closes it.
    */
   private boolean hangarPromptShown;
   /**
    * The last recorded flight duration, as minutes:seconds text joined from the two timer fields.
    */
   private String flightTimeText;
   /**
    * Outcome of the latest flight: "Smooth Land", "Crashed" or "In-flight Disarm".
    * updateFlightTimer reads "Crashed" to detect early crashes.
    */
   private String landStatus;
   private Boolean landRequested;

   private JoystickCallbacks joystickCallbacks;
   private RecordingMessageHandler telemetryHandler;
   /**
    * controlHandler delivers delayed UI changes: message 2 relabels the button Land and message 3
    * restores the aux tint. telemetryHandler is handed to the streamers and to galnovik for their
    * messages.
    */
   private ControlHandler controlHandler;

   /**
    * Only plain values are set here. The two runnables use views and uiHandler that onCreate
    * assigns later, which works because neither runnable is posted before onCreate has run.
    */
   public MainActivity() {
      this.trimStep = 5;
      this.lowVoltage = 3.45F;
      this.fullVoltage = 4.0F;
      this.flightTime = 0;
      this.elapsedSeconds = 0;
      this.longPressDelay = 200;
      this.shortDelay = 100;
      this.rollTrimEnabled = false;
      this.pitchTrimEnabled = false;
      this.keyCountA = 0;
      this.keyCountB = 0;
      this.maxTrim = 100;
      this.minTrim = -100;
      this.timerRunning = false;
      this.noobCrashed = false;
      this.lowBatteryWarned = false;
      this.leftTrimCount = 0;
      this.rightTrimCount = 0;
      this.forwardTrimCount = 0;
      this.backwardTrimCount = 0;
      this.smoothLandCount = 0;
      this.crashCount = 0;
      this.noobCrashCount = 0;
      this.inFlightDisarm = false;
      this.userReloaded = false;
      this.hangarPromptShown = false;

      // Flight timer shown as minutes and seconds, ticking every second
      this.flightTimerTick = new Runnable() {
         @Override
         public void run() {
            // Above a minute both fields are written, each padded with a zero below 10. For
            // example, flightTime 75 gives minutes 1 and seconds 15, shown as "01" and "15". Below
            // a minute only the seconds field changes.
            if (flightTime >= 60) {
               int minutes = flightTime / 60;
               int seconds = flightTime % 60;
               minutesText.setText((minutes > 9 ? "" : "0") + Integer.toString(minutes));
               secondsText.setText((seconds > 9 ? "" : "0") + Integer.toString(seconds));
            } else {
               secondsText.setText((flightTime > 9 ? "" : "0") + Integer.toString(flightTime));
            }
            // The value shown is the one from before this increment, so the first tick after a
            // reset shows 00.
            flightTime++;
            // Reposts itself every second until updateFlightTimer(false) removes it.
            uiHandler.postDelayed(flightTimerTick, 1000L);
         }
      };

      // Recording time shown as mm:ss, ticking every second
      this.elapsedTick = new Runnable() {
         @Override
         public void run() {
            String text;
            if (elapsedSeconds >= 60) {
               int minutes = elapsedSeconds / 60;
               int seconds = elapsedSeconds % 60;
               // Same padding as the flight timer, but in a single mm:ss string: 125 seconds gives
               // minutes 2 and seconds 5, shown as "02:05".
               text = (minutes > 9 ? "" : "0") + Integer.toString(minutes) + ":" + (seconds > 9 ? "" : "0") + Integer.toString(seconds);
            } else {
               // Below a minute the minutes part is fixed, so 7 gives "00:07".
               text = "00:" + (elapsedSeconds > 9 ? "" : "0") + Integer.toString(elapsedSeconds);
            }
            elapsedText.setText(text);
            elapsedSeconds++;
            // Runs every second until setRecordingActive(false), resetConnectionUi or onStop
            // removes it.
            uiHandler.postDelayed(elapsedTick, 1000L);
         }
      };
   }

   @Override
   protected int getNavigationItemId() {
      return -1;
   }

   @Override
   protected void onResetUi() {
      // Both preference resets are committed before refreshAuxState reads them and before
      // applyControlMode rebuilds the sticks. The screen therefore comes back with the default aux
      // mode and the roll/pitch readout instead of the flight monitor.
      super.onResetUi();
      this.rightStick.invalidate();
      this.leftStick.invalidate();
      this.rightJoystickBg.invalidate();
      this.leftJoystickBg.invalidate();
      this.app.prefsEditor.putInt("default_aux_mode", 0);
      this.app.prefsEditor.putInt("show_flight_data", 0);
      this.app.prefsEditor.commit();
      this.refreshAuxState();
      this.applyControlMode();
   }

   @Override
   void onStartFlow() {
      this.beginFlow();
   }

   @Override
   protected void refreshAuxState() {
      super.refreshAuxState();
      // Developers get a choice of readout and aux mode that is driven by preferences. Other users
      // are fixed to the roll/pitch readout and play mode (auxMode 0).
      boolean isDev = this.app.user.isDeveloper();
      if (isDev) {
         this.voltageText.setVisibility(View.VISIBLE);
         if (this.app.prefs.getInt("show_flight_data", 0) == 1) {
            this.findViewById(R.id.rollPitchLayout).setVisibility(View.GONE);
            this.findViewById(R.id.flightMonitor).setVisibility(View.VISIBLE);
         } else {
            this.findViewById(R.id.rollPitchLayout).setVisibility(View.VISIBLE);
            this.findViewById(R.id.flightMonitor).setVisibility(View.GONE);
         }

         // The stored value is the inverse of auxMode: preference 0 gives developer mode (auxMode
         // 1) and 1 gives play mode. leftAuxButton and rightAuxButton in onClick write the
         // preference the same way.
         if (this.app.prefs.getInt("default_aux_mode", 0) == 0) {
            this.auxMode = 1;
            this.devAuxButton.setImageResource(R.drawable.ic_aux_dev);
         } else {
            this.auxMode = 0;
            this.devAuxButton.setImageResource(R.drawable.ic_aux_play);
         }
      } else {
         this.voltageText.setVisibility(View.VISIBLE);
         this.devAuxButton.setImageResource(R.drawable.ic_aux_play);
         this.auxMode = 0;
         this.findViewById(R.id.rollPitchLayout).setVisibility(View.VISIBLE);
         this.findViewById(R.id.flightMonitor).setVisibility(View.GONE);
      }

      // The button's current alpha is its on/off state. Alpha 1.0 keeps it tinted active; any
      // other alpha redraws it inactive.
      this.updateAuxButtonTint(this.devAuxButton.getAlpha() == 1.0F);
   }

   @Override
   public void performUpdate() {
      // With tilt control (flight control 1), message 9 is posted to telemetryHandler on every
      // update, before the connection check below.
      if (this.app.settings.getFlightControl() == 1) {
         this.telemetryHandler.sendEmptyMessage(9);
      }

      // Everything below needs a live link. Each update reads the latest telemetry fields and
      // writes the current stick and channel values.
      if (this.app.flightController.connected) {
         // Views are updated through runOnUiThread, which runs the block on the main thread
         // whichever thread performUpdate is called on. The telemetry sends after this block do
         // not wait for it.
         this.runOnUiThread(new Runnable() {
            public void run() {
               // cmdStatus is shown as volts after dividing by 10. For example, 37 becomes 3.7 V,
               // which picks the second-highest battery icon in updateBatteryVoltage.
               MainActivity.this.updateBatteryVoltage((float) ((double) MainActivity.this.app.telemetry.cmdStatus / 10.0D));
               MainActivity.this.rollValueText.setText(String.valueOf(MainActivity.this.app.telemetry.i2cErrors));
               MainActivity.this.pitchValueText.setText(String.valueOf(MainActivity.this.app.telemetry.loadPercent));
               MainActivity.this.throttleValueText.setText(String.valueOf(MainActivity.this.app.telemetry.cycleTime));
               // calculateSignalLevel with 4 levels returns 0..3, which matches the cases of
               // updateWifiIcon.
               MainActivity.this.updateWifiIcon(WifiManager.calculateSignalLevel(MainActivity.this.wifiManager.getConnectionInfo().getRssi(), 4));
               if (MainActivity.this.inFlight) {
                  // The horizon moves only while in flight. onResume and disarm set it back to
                  // level.
                  MainActivity.this.artificialHorizon.setAttitude((float) (-MainActivity.this.app.telemetry.loadPercent), (float) MainActivity.this.app.telemetry.i2cErrors);
               }

               // retryLimit carries the status code that updateFlightStatus turns into text.
               // resetTelemetry sets it to -1, which shows NOT CONNECTED.
               MainActivity.this.updateFlightStatus(MainActivity.this.app.telemetry.retryLimit);
               Log.d("cameraTest", String.valueOf(MainActivity.this.app.telemetry.retryLimit));
            }
         });
         // The channel array and rangeValues are handed over on every update, so the drone keeps
         // receiving the current stick state.
         this.app.telemetry.onBoxData(this.controlFlags.getChannels());
         this.app.telemetry.onRcValues(this.rangeValues);
         // One-shot command. autoCommand 2 (land) sets flightCommand 1, while 1 and 3 set it to 2.
         // It is then cleared, so the mode change goes out only once.
         if (this.autoCommand != 0) {
            this.app.telemetry.flightCommand = this.autoCommand == 2 ? 1 : 2;
            this.app.telemetry.onModeChange(this.autoCommand);
            this.autoCommand = 0;
         }

        // While the button reads Land, the landing is followed through. With flightCommand 1,
        // onInit is called on every update. Once flightCommand is 0 and modeFlags is 2, the switch
        // is unchecked, which runs its disarm listener, and the button is enabled again.
        if (this.mainButton.getText().equals("Land")) {
           if (this.app.telemetry.flightCommand == 1) {
              this.app.telemetry.onInit();
           } else if (this.app.telemetry.flightCommand == 0 && this.app.telemetry.modeFlags == 2) {
              this.runOnUiThread(new Runnable() {
                 public void run() {
                    MainActivity.this.armSwitch.setChecked(false);
                    MainActivity.this.inFlight = false;
                    MainActivity.this.mainButton.setEnabled(true);
                 }
              });
           }
        }

         // headingActive is true only when onResume started headingTracker successfully, so the
         // heading read here comes from a running tracker.
         if (this.headingActive) {
            this.app.telemetry.onWaypoint((int) this.headingTracker.heading);
         }

         if (this.app.positionEnabled) {
            this.app.telemetry.onPosition(this.app.trimX, this.app.trimY);
         }

         // If either reply field is still null, as after resetTelemetry, this update calls
         // onError.
         if (this.app.telemetry.lastError == null || this.app.telemetry.lastMessage == null) {
            this.app.telemetry.onError();
         }

         // The link can drop during this update, so it is checked again after the sends, and the
         // UI is reset if it has dropped.
         if (!this.app.flightController.connected) {
            this.onConnectionLost();
         }
      }

   }

   /**
    * Switches the recording indicator and overlay. The elapsed counter restarts from 0 on both
    * start and stop, and the SD card icon shows whenever getSdcardStatus reports more than 0.
    */
   public void setRecordingActive(boolean active) {
      this.recordButton.setImageResource(active ? R.drawable.ic_record_active : R.drawable.ic_record);
      this.captureHelper.playRecordingCue();
      this.progressOverlay.setVisibility(active ? View.VISIBLE : View.GONE);
      this.elapsedSeconds = 0;
      this.findViewById(R.id.sd_tfcard_icon).setVisibility(GalnovikLib.getSdcardStatus() > 0 ? View.VISIBLE : View.GONE);
      Log.d("SdCheck", String.valueOf(GalnovikLib.getSdcardStatus()));
      if (active) {
         this.uiHandler.post(this.elapsedTick);
      } else {
         this.uiHandler.removeCallbacks(this.elapsedTick);
      }

   }

   public void showJoystickAttachedDialog() {
      // The saved config for this gamepad is used if there is one. Otherwise a copy of
      // secondaryControls becomes primary and is tagged with this device's id.
      if (DeviceUtils.findGamepad()) {
         this.runOnUiThread(new Runnable() {
            public void run() {
               MainActivity.this.leftJoyIndicator.setVisibility(View.GONE);
               MainActivity.this.rightJoyIndicator.setVisibility(View.GONE);
            }
         });
         ControllerConfig cfg = ControllerConfig.findByDeviceId(this, DeviceUtils.deviceDescriptor);
         if (cfg != null) {
            this.app.primaryControls = cfg;
         } else {
            this.app.primaryControls = new ControllerConfig(this.app.secondaryControls);
            this.app.primaryControls.setDeviceId(DeviceUtils.deviceDescriptor);
         }

         // Gamepad flight sets flight control to 0. performUpdate then stops posting the tilt
         // message, and updateHeadingTrim stops moving the stick.
         InputDevice dev = InputDevice.getDevice(DeviceUtils.deviceId);
         this.app.settings.setFlightControl(0);
         AlertDialog builder = (new AlertDialog.Builder(this)).create();
         builder.setMessage("Fly pluto with Joystick (" + (dev != null ? dev.getName() : "") + ") \nGo to Controller Settings --> Connect External Controller");
         builder.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
            }
         });
         builder.show();
         this.analytics.logEvent("EXTERNAL_CONTROLLER_ATTACHED", null);
      }

   }

   public void updateFlightTimer(boolean active) {
      // secondsText must hold an integer, or parseInt throws NumberFormatException. The arm
      // listener writes "00" and the tick writes padded digits.
      int seconds = Integer.parseInt(this.secondsText.getText().toString());

      // A recorded second with the button reading "Disconnect" and inFlight cleared means a flight
      // just ended, so its mm:ss text is stored. timerRunning makes logTakeOff fire once per run
      // and is cleared when the seconds field is back to 0.
      if(seconds>=1) {
         // A nonzero timer, with the button back on Disconnect and inFlight cleared, is the moment
         // just after disarm, so the shown time is stored as the flight entry. For example, "01"
         // and "15" are stored as "01:15".
         if(mainButton.getText().toString().equals("Disconnect") && !inFlight) {
            flightTimeText = minutesText.getText().toString() + ":" + secondsText.getText().toString();
            FlightTracker.getInstance().recordFlightEntry(this, flightTimeText);
            Log.d("timily", "Time in min: " + minutesText.getText().toString() + "\n"+ "Time in sec: " + secondsText.getText().toString());
         }
         if (!timerRunning)
         {
            timerRunning = true;
            logTakeOff();
         }
      }
      else{
         if (timerRunning)
         {
            timerRunning =false;
            Log.d("Timy", "Not Started");
            Log.d("Timy", String.valueOf(seconds));
         }
      }

      // A seconds field under 10, with the button on Disconnect and the last landing "Crashed",
      // logs and counts one noob crash. The flag resets as soon as this condition fails, so the
      // next crash can count again.
      if(seconds < 10 && mainButton.getText().toString().equals("Disconnect") &&  Objects.equals(landStatus, "Crashed")) {
         if (!noobCrashed) {
            noobCrashed = true;
            logNoobCrash();
            noobCrashCount++;
            FlightTracker.getInstance().setNoobCount(this, noobCrashCount);
         }
      }
      else if (noobCrashed)
         noobCrashed = false;


      if (active) {
         // A running blink animation marks a running timer, so repeated IN-FLIGHT updates do not
         // post flightTimerTick again. Nothing starts unless inFlight is set.
         if (this.secondsText.getAnimation() == null && this.inFlight) {
            // After a take-off command, message 2 relabels the button Land 200 ms later.
            if (this.mainButton.getText().equals("Take Off")) {
               this.controlHandler.sendEmptyMessageDelayed(2, 200L);
            }

            this.uiHandler.post(flightTimerTick);
            this.secondsText.startAnimation(this.blinkAnimation);
            this.minutesText.startAnimation(this.blinkAnimation);
         }
      } else {
         // Stopping removes the tick, clears the blink marker and resets flightTime, so the next
         // start counts from 0.
         this.uiHandler.removeCallbacks(flightTimerTick);
         this.secondsText.clearAnimation();
         this.minutesText.clearAnimation();
         this.flightTime = 0;
      }

   }

   public void logTakeOff()
   {
      // timerRunning is true only when this is called from updateFlightTimer right after it is
      // set; any other call only logs "False".
      if (timerRunning)
      {
         Bundle bundle = new Bundle();
         bundle.putString("Total_take_off", "Username: " + app.user.getUserName());
         analytics.logEvent("Total_Take_Off", bundle);
         Log.d("TakeTest", String.valueOf(bundle));
      }
      else
      {
         Log.d("TakeTest", "False");
      }


   }

   public void logNoobCrash() {
      // Same guard as logTakeOff: updateFlightTimer sets noobCrashed just before calling this.
      if (noobCrashed) {
         Bundle bundle = new Bundle();
         bundle.putString("Noob_Crash_Detected", "Username: " + app.user.getUserName());
         analytics.logEvent("Noob_Crash_Detected", bundle);

         Log.d("Noob", "NoobCrash");
      } else {
         Log.d("Noob", "NotNoobCrash");
      }
   }

   public void applyControlMode() {

      // The two sticks always get opposite settings. With swipe control on, the left stick gets
      // primaryCallback and becomes activeStick; with it off, the right stick does. activeStick
      // therefore always carries primaryCallback.
      this.leftStick.setSwipeMode(!this.app.settings.isSwipeControl());
      this.rightStick.setSwipeMode(this.app.settings.isSwipeControl());
      this.leftJoystickBg.setActive(!this.app.settings.isSwipeControl());
      this.rightJoystickBg.setActive(this.app.settings.isSwipeControl());

      this.rightStick.setOnJostickMovedListener(this.app.settings.isSwipeControl() ? this.joystickCallbacks.secondaryCallback : this.joystickCallbacks.primaryCallback);

      this.leftStick.setOnJostickMovedListener(this.app.settings.isSwipeControl() ? this.joystickCallbacks.primaryCallback : this.joystickCallbacks.secondaryCallback);

      this.activeStick = this.app.settings.isSwipeControl() ? this.leftStick : this.rightStick;

      //Let's set the default values first
      this.leftStick.setAutoReturnToCenter(true);
      this.leftStick.setAutoReturnToMid(false);
      this.leftStick.setHoldPosition(false);

      this.leftJoystickBg.setShowGuides(false);

      this.rightStick.setAutoReturnToCenter(true);
      this.rightStick.setAutoReturnToMid(false);
      this.rightStick.setHoldPosition(false);

      this.rightJoystickBg.setShowGuides(false);

      this.leftJoyIndicator.setVisibility(View.GONE);
      this.rightJoyIndicator.setVisibility(View.GONE);

      // The defaults above first return both sticks to spring-back-to-centre, so leaving flight
      // mode 1 leaves no stick holding its position. In flight mode 1, the stick that is not
      // activeStick instead holds its position and returns to mid, with guides drawn, and AUX3 is
      // reset; other modes set AUX3 on.
      if (this.app.settings.getFlightMode() == 1) {
         this.controlFlags.resetChannel(RcSignals.AUX3);
         JoystickView joystickView = null;
         if (this.app.settings.isSwipeControl()) {
            joystickView = this.rightStick;
         } else {
            joystickView = this.leftStick;
         }

         JoystickBackgroundView joystickBackgroundView = null;
         if (this.app.settings.isSwipeControl()) {
            joystickBackgroundView = this.rightJoystickBg;
         } else {
            joystickBackgroundView = this.leftJoystickBg;
         }

         //Let's modify by checking the params
         joystickView.setAutoReturnToCenter(false);
         joystickView.setAutoReturnToMid(true);
         joystickView.setHoldPosition(true);
         joystickBackgroundView.setShowGuides(true);
      } else {
         this.controlFlags.setChannel(RcSignals.AUX3, true);
      }

      // With tilt control, the indicator marks activeStick, which is the stick that
      // updateHeadingTrim moves.
      if (this.app.settings.getFlightControl() == 1) {
         if (this.app.settings.isSwipeControl()) {
            this.leftJoyIndicator.setVisibility(View.VISIBLE);
         } else {
            this.rightJoyIndicator.setVisibility(View.VISIBLE);
         }
      }

      // Head-free mode enables AUX1 and sets the matching header icon; turning it off clears AUX1.
      if (this.app.settings.isHeadFreeMode()) {
         this.headerIcon.setImageResource(R.drawable.ic_header_1);
         this.controlFlags.enableChannel(RcSignals.AUX1);
      } else {
         this.headerIcon.setImageResource(R.drawable.ic_header_2);
         this.controlFlags.setChannel(RcSignals.AUX1, false);
      }

      // Same readout choice as in refreshAuxState: only a developer with show_flight_data 1 sees
      // the flight monitor.
      if (this.app.user.isDeveloper() && this.app.prefs.getInt("show_flight_data", 0) == 1) {
         this.findViewById(R.id.rollPitchLayout).setVisibility(View.GONE);
         this.findViewById(R.id.flightMonitor).setVisibility(View.VISIBLE);
      } else {
         this.findViewById(R.id.rollPitchLayout).setVisibility(View.VISIBLE);
         this.findViewById(R.id.flightMonitor).setVisibility(View.GONE);
      }

   }

   @Override
   public boolean dispatchKeyEvent(KeyEvent event){
      int keyCode = event.getKeyCode();

      if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && rollTrimEnabled && event.getAction() == KeyEvent.ACTION_UP){
         rightTrimCount = 0;

         captureHelper.playTrimCue();
         DeviceUtils.vibrate(app, 50L);
         // Clamped at minTrim. For example, magX -98 becomes max(-103, -100) = -100; the toast
         // shows only the magnitude.
         app.telemetry.magX = Math.max(app.telemetry.magX - 5, minTrim);
         Toast.makeText(this, "Trim Left: " + Math.abs(app.telemetry.magX), Toast.LENGTH_SHORT).show();

         leftTrimCount++;
         if (leftTrimCount == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("infight_Trim_Left", "Trimmed Left");
            analytics.logEvent("infight_Trim_Left", bundle);
            Log.d("TrimCheck", "TrimLeft");
         }

         // Each press starts a new task that sends both trims and, when it completes, logs them
         // and moves the trim bars.
         trimTask = new TrimSendTask(this);
         trimTask.execute(new String[0]);
         return true;
      }
      else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && rollTrimEnabled && event.getAction() == KeyEvent.ACTION_DOWN) {
         backwardTrimCount = 0;

         captureHelper.playTrimCue();
         DeviceUtils.vibrate(app, 50L);

         // Clamped at maxTrim. For example, 98 becomes min(103, 100) = 100.
         app.telemetry.magX = Math.min(app.telemetry.magX + 5, maxTrim);
         Toast.makeText(this, "Trim Right: " + Math.abs(app.telemetry.magX), Toast.LENGTH_SHORT).show();

         rightTrimCount++;
         if (rightTrimCount == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("infight_Trim_right", "Trimmed Right");
            analytics.logEvent("infight_Trim_right", bundle);
            Log.d("TrimCheck", "trim right");
         }

         trimTask = new TrimSendTask(this);
         trimTask.execute(new String[0]);
         return true;
      }

      else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && pitchTrimEnabled && event.getAction() == KeyEvent.ACTION_UP){
         leftTrimCount = 0;

         captureHelper.playTrimCue();
         DeviceUtils.vibrate(app, 50L);

         app.telemetry.magZ = Math.min(app.telemetry.magZ + 5, maxTrim);
         Toast.makeText(this, "Trim Forward: " + Math.abs(app.telemetry.magZ), Toast.LENGTH_SHORT).show();

         forwardTrimCount++;
         if (forwardTrimCount == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("infight_Trim_Forward", "Trimmed Forward");
            analytics.logEvent("infight_Trim_Forward", bundle);
            Log.d("TrimCheck", "TrimForward");
         }

         trimTask = new TrimSendTask(this);
         trimTask.execute(new String[0]);
         return true;
      }
      else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && pitchTrimEnabled && event.getAction() == KeyEvent.ACTION_DOWN) {
         forwardTrimCount = 0;

         captureHelper.playTrimCue();
         DeviceUtils.vibrate(app, 50L);

         app.telemetry.magZ = Math.max(app.telemetry.magZ - 5, minTrim);
         Toast.makeText(this, "Trim Backward: " + Math.abs(app.telemetry.magZ), Toast.LENGTH_SHORT).show();

         backwardTrimCount++;
         if (backwardTrimCount == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("infight_Trim_Backward", "Trimmed Backward");
            analytics.logEvent("infight_Trim_Backward", bundle);
            Log.d("TrimCheck", "Trim Backward");
         }

         trimTask = new TrimSendTask(this);
         trimTask.execute(new String[0]);
         return true;
      }

      // Reached only when no trim branch took the key.
      Log.d("VolumeTest", "Trim roll Value: " + app.telemetry.magX);
      Log.d("VolumeTest", "Trim Pitch Value: " + app.telemetry.magZ);

      return super.dispatchKeyEvent(event);
   }

   private void syncTrimBars() {
      // The bars use progress = trim + 100, so a trim of -100 shows as 0, 0 as 100 and 100 as 200.
      this.pitchTrimBar.setProgress(this.app.telemetry.magZ + 100);
      this.rollTrimBar.setProgress(this.app.telemetry.magX + 100);
      Log.d("trimy", String.valueOf(this.app.telemetry.magZ + 100));
   }

   /**
    * Runs after ConnectTask finishes, so flightController.connected reflects that attempt. On
    * success the button becomes Disconnect and, when the address is the fallback address, camera
    * streaming and its controls start. On failure the user is sent to Wi-Fi settings, through a
    * location permission request on API 27 and later.
    */
   private void onConnectClicked() {
      if (this.app.flightController.connected) {
         this.checkLocationAndWifi();
         Log.d("cameraTest", "Button clicked, calling check_version");
         // check_version is called on every successful connect.
         BaseParams.check_version();

         this.mainButton.setText("Disconnect");
         this.mainButton.setTextColor(-15549808);
         if (this.isWideLayout) {
            this.mainButton.setTextColor(-1);
            this.mainButton.setBackgroundResource(R.drawable.main_button_bg);
         }

         this.app.log("Pluto, Connected");
         DeviceUtils.vibrate(this.app, 50L);
         Bundle bundle = new Bundle();
         bundle.putString("drone_connection", "Connect button pressed");
         analytics.logEvent("connect_pressed_connected_to_pluto", bundle);
         Log.d("connection", bundle.toString());
         if (this.app.flightController.address.equals(this.app.fallbackIp)) {
            // Posting to cameraSurface runs the creation on the main thread through the view's
            // queue. connected and streamer are checked again inside because either can change
            // before the block runs; onStart creates the same streamer the same way.
            this.cameraSurface.post(new Runnable() {
               public void run() {
                  if (MainActivity.this.app.flightController.connected && MainActivity.this.streamer == null) {
                     MainActivity.this.streamer = new Stream93(MainActivity.this.app, MainActivity.this.telemetryHandler, MainActivity.this.cameraSurface);
                     MainActivity.this.streamer.startStream93();
                     Log.d("TestView", "Inside CameraSurfaceView ");
                  } else {
                     Log.d("TestView", "Inside CameraSurfaceView Failed");
                  }

               }
            });
            // The camera controls become usable here; resetConnectionUi hides the surface and
            // makes them unclickable again.
            this.cameraSurface.setAlpha(1.0F);
            this.cameraOverlay.setAlpha(1.0F);
            this.snapshotButton.setClickable(true);
            this.flipCameraButton.setClickable(true);
            this.recordButton.setClickable(true);
            // The storage permission is requested with code 83 whenever it is missing.
            String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
            List<String> listPermission = new ArrayList<>();
            this.permissionGranted = true;

            for (String permission : permissions) {
               if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                  listPermission.add(permission);
                  this.permissionGranted = false;
               }
            }

            if (!this.permissionGranted) {
               ActivityCompat.requestPermissions(this, (String[]) listPermission.toArray(new String[0]), 83);
            }
         }
      } else {
         if (!plutoWifiFailed) {
            DeviceUtils.showToast("You are connected to wrong WiFi", this);
            Bundle bundle = new Bundle();
            bundle.putString("drone_connection", "Connect button pressed");
            analytics.logEvent("connect_pressed_but_wrong_wifi", bundle);
            Log.d("connection", bundle.toString());
            // From API 27 on, the location permission is asked for first, as the dialog explains,
            // to get Wi-Fi information. Code 27 comes back to onRequestPermissionsResult, which
            // registers the Wi-Fi receiver.
            if (Build.VERSION.SDK_INT >= 27) {
               String[] permissions = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
               final List<String> listPermission = new ArrayList<>();
               this.permissionGranted = true;

               for (String permission : permissions) {
                  if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                     listPermission.add(permission);
                     this.permissionGranted = false;
                  }
               }

               if (!this.permissionGranted) {
                  AlertDialog alertDialog = (new AlertDialog.Builder(this)).create();
                  alertDialog.setMessage("Grant location permission to get Pluto Wifi information");
                  alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String[] empty = new String[0];
                        ActivityCompat.requestPermissions(MainActivity.this, (String[]) listPermission.toArray(empty), 27);
                     }
                  });
                  alertDialog.show();
               } else {
                  // The receiver is registered before Wi-Fi settings open with request code 5;
                  // onActivityResult for code 5 unregisters it and clears the field.
                  this.wifiReceiver = new WifiConnectReceiver();
                  this.registerReceiver(this.wifiReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                  this.startActivityForResult(new Intent("android.settings.WIFI_SETTINGS"), 5);
               }
            } else {
               this.wifiReceiver = new WifiConnectReceiver();
               this.registerReceiver(this.wifiReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
               this.startActivityForResult(new Intent("android.settings.WIFI_SETTINGS"), 5);
            }
         } else {
            DeviceUtils.showToast("Pluto wifi can not be accessed", this);
         }
      }
   }

   /**
    * With isDev true, both communication buttons fade out and their layout is hidden 300 ms later,
    * so the fade can play, and then the developer button fades in. With isDev false, the
    * communication overlay and the chat and camera row are shown. In both cases the developer
    * button gets the given icon.
    */
   private void animateAuxPanel(boolean isDev, int icon) {
      if (isDev) {
         //Hide the communication overlay
         this.rightAuxButton.startAnimation(this.fadeOutAnimation);
         this.leftAuxButton.startAnimation(this.fadeOutAnimation);
         (new Handler()).postDelayed(new Runnable() {
            public void run() {
               MainActivity.this.findViewById(R.id.commnLayout).setVisibility(View.GONE);
            }
         }, 300L);

         //Show the developer play button
         this.devAuxButton.setVisibility(View.VISIBLE);
         this.devAuxButton.startAnimation(this.fadeInAnimation);

         //Hide the chat button, record, switch camera
         this.findViewById(R.id.chatCameraLayout).setVisibility(View.GONE);
      } else {
         //Show the communication overlay
         this.findViewById(R.id.commnLayout).setVisibility(View.VISIBLE);
         this.rightAuxButton.startAnimation(this.fadeInAnimation);
         this.leftAuxButton.startAnimation(this.fadeInAnimation);

         //Show the chat button, record, switch camera
         this.findViewById(R.id.chatCameraLayout).setVisibility(View.VISIBLE);
      }

      this.devAuxButton.setImageResource(icon);
   }

   private void updateAuxButtonTint(boolean isActive) {
      // Alpha doubles as state: 1.0 means active and is read back by refreshAuxState and by the
      // play-mode branch of the developer button. A theme id other than the two known ones keeps
      // the previous colour filter when the button goes inactive.
      if (isActive) {
         this.devAuxButton.setAlpha(1.0F);
         this.devAuxButton.setColorFilter(this.activeColor, PorterDuff.Mode.MULTIPLY);
      } else {
         this.devAuxButton.setAlpha(0.5F);
         String theme = app.settings.getThemeId();
         switch (theme) {
            case "theme_001":
               this.devAuxButton.setColorFilter(-3010209, PorterDuff.Mode.MULTIPLY);
               break;
            case "theme_002":
               this.devAuxButton.setColorFilter(-1, PorterDuff.Mode.MULTIPLY);
               break;
         }
      }

   }

   private void checkForAppUpdate() {
      // The check runs asynchronously. Update type 1 is tried before type 0, and the result comes
      // back to onActivityResult with code 123, where a failed result starts this check again.
      this.updateManager.getAppUpdateInfo().addOnSuccessListener((appUpdateInfo) -> {
         if (appUpdateInfo.updateAvailability() == 2 && appUpdateInfo.isUpdateTypeAllowed(1)) {
            try {
               this.updateManager.startUpdateFlowForResult(appUpdateInfo, 1, this, 123);
            } catch (IntentSender.SendIntentException e) {
               e.printStackTrace();
            }
         } else if (appUpdateInfo.updateAvailability() == 2 && appUpdateInfo.isUpdateTypeAllowed(0)) {
            try {
               this.updateManager.startUpdateFlowForResult(appUpdateInfo, 0, this, 123);
            } catch (IntentSender.SendIntentException e) {
               e.printStackTrace();
            }
         }
      });
   }

   private boolean isLocalDataEmpty() {
      // The drone table counts as empty when the query gives no cursor or no first row; the cursor
      // is closed in either case.
      Cursor cursor = DatabaseManager.getInstance(this).queryDrones(null);
      boolean dataempty = cursor == null || !cursor.moveToFirst();
      if (cursor != null) cursor.close();

      return dataempty;
   }

   private Boolean isWideScreen() {
      // A smallest width of 720dp is the tablet threshold; this value stays the same when the
      // screen rotates.
      return this.getResources().getConfiguration().smallestScreenWidthDp >= 720;
   }

   private void confirmHangarThen(final Runnable proceed) {
      // After the first call, proceed runs at once, whichever button ended the dialog.
      if(this.hangarPromptShown) {
         proceed.run();

      } else{
         this.hangarPromptShown = true;
         LayoutInflater inflater = LayoutInflater.from(this);
         View dialogView = inflater.inflate(R.layout.nocontent_dialog, (ViewGroup) null);

         AlertDialog dialog = (new AlertDialog.Builder(this)).setView(dialogView).setCancelable(true).create();

         // Back or a tap outside cancels the dialog and runs proceed. dismiss() from the buttons
         // does not fire the cancel listener, so Continue runs proceed itself and Go to Hangar
         // skips it.
         dialog.setOnCancelListener((d) -> proceed.run());

         Button goToHangarButton = dialogView.findViewById(R.id.goToHangar);
         Button continueButton = dialogView.findViewById(R.id.continueNoContent);

         goToHangarButton.setOnClickListener((v) -> {
            Intent intent = new Intent(this, ProfileHostActivity.class);
            intent.putExtra("openHangar", true);
            this.startActivity(intent);
            dialog.dismiss();
            this.analytics.logEvent("Went_to_hangar_from_controller", (Bundle)null);
         });
         continueButton.setOnClickListener((v) -> {
            dialog.dismiss();
            proceed.run();
            this.analytics.logEvent("Continue_from_controller", (Bundle)null);
         });
         if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
         }

         dialog.show();
      }
   }

   private void onConnectionLost() {
      // Acts only while the button reads Disconnect. Once it switches to Connect here, further
      // calls do nothing.
      this.runOnUiThread(new Runnable() {
         public void run() {
            if (MainActivity.this.mainButton.getText().toString().equals("Disconnect")) {
               // The switch is unchecked before inFlight is cleared and resources are released, so
               // its disarm listener still sees the flying state.
               MainActivity.this.armSwitch.setChecked(false);
               MainActivity.this.inFlight = false;
               MainActivity.this.app.log("Pluto's Connection lost, please reconnect");
               DeviceUtils.showToast("Pluto's Connection lost, please reconnect", MainActivity.this);
               MainActivity.this.app.releaseResources();
               MainActivity.this.mainButton.setText("Connect");
               MainActivity.this.mainButton.setTextColor(-3010209);
               if (MainActivity.this.isWideLayout) {
                  MainActivity.this.mainButton.setTextColor(-7829368);
                  MainActivity.this.mainButton.setBackgroundResource(R.drawable.main_button_bg);
               }

               MainActivity.this.resetConnectionUi();
            }
         }
      });
   }

   private void showUpdateSnackbar() {
      // Offered from onResume once an update has been downloaded; Restart calls completeUpdate.
      Snackbar snackbar = Snackbar.make(this.findViewById(android.R.id.content), "Update downloaded. Restart to apply.", Snackbar.LENGTH_INDEFINITE);
      snackbar.setAction("Restart", (v) -> {
         this.updateManager.completeUpdate();
      });
      snackbar.show();
   }

   /**
    * Each raw axis is mapped from its configured min/max onto plus or minus half the stick's
    * movement range. An index of -1 reads the current sample instead of a historical one. Roll and
    * pitch go to the stick that carries them (activeStick), yaw and throttle to the other.
    */
   private void handleJoystickMotion(MotionEvent event, int historyPos) {
      InputDevice inputDevice = event.getDevice();
      // For example, with a movement range of 200 each mapped axis lands in -100..100, so an axis
      // at its configured maximum puts the stick at its edge.
      JoystickView yawThrottleStick = this.activeStick == this.leftStick ? this.rightStick : this.leftStick;
      // The first pair of values, from the yaw and throttle axes, goes to the stick that is not
      // activeStick, even though the locals carry roll and pitch names.
      float rollPos = DeviceUtils.mapRange(readAxisValue(event, inputDevice, this.app.primaryControls.getYawAxis(), historyPos), this.app.primaryControls.getYawMin(), this.app.primaryControls.getYawMax(), -yawThrottleStick.getMovementRange() / 2.0F, yawThrottleStick.getMovementRange() / 2.0F);
      float pitchPos = DeviceUtils.mapRange(readAxisValue(event, inputDevice, this.app.primaryControls.getThrottleAxis(), historyPos), this.app.primaryControls.getThrottleMin(), this.app.primaryControls.getThrottleMax(), -yawThrottleStick.getMovementRange() / 2.0F, yawThrottleStick.getMovementRange() / 2.0F);
      yawThrottleStick.setPosition(rollPos, pitchPos);
      rollPos = DeviceUtils.mapRange(readAxisValue(event, inputDevice, this.app.primaryControls.getRollAxis(), historyPos), this.app.primaryControls.getRollMin(), this.app.primaryControls.getRollMax(), -this.activeStick.getMovementRange() / 2.0F, this.activeStick.getMovementRange() / 2.0F);
      pitchPos = DeviceUtils.mapRange(readAxisValue(event, inputDevice, this.app.primaryControls.getPitchAxis(), historyPos), this.app.primaryControls.getPitchMin(), this.app.primaryControls.getPitchMax(), -this.activeStick.getMovementRange() / 2.0F, this.activeStick.getMovementRange() / 2.0F);
      this.activeStick.setPosition(rollPos, pitchPos);
      Log.d("pitch", String.valueOf(this.app.primaryControls.getPitchMin()));
   }

   private void loadLocalUser() {
      // Reads the local row stored under the fixed id that every local write in this class uses,
      // and shows its user name.
      app.user = User.findByUserId(this, "PLUTO_DEFAULT_USER");
      usernameText.setText(app.user.getUserName());
   }

   /**
    * Fetches the signed-in user's Gaming document and stores it locally under the fixed default
    * user id through saveGamingData. It runs asynchronously, and failures are only logged.
    */
   public static void fetchGamingData(Context context) {
      FirebaseFirestore firestore = FirebaseFirestore.getInstance();

      firestore.collection("users")
              .document(currentUserId)
              .collection("userLoginInfo")
              .document("Gaming")
              .get()
              .addOnSuccessListener(documentSnapshot -> {
                 if (documentSnapshot.exists()) {
                    // The four fields are read as numbers and narrowed to int or float.
                    int levelNo = documentSnapshot.getLong("level_no").intValue();
                    float totalFlightTime = documentSnapshot.getDouble("total_flight_time").floatValue();
                    float bestTime = documentSnapshot.getDouble("best_time").floatValue();
                    int points = documentSnapshot.getLong("points").intValue();

                    // Save to SQLite
                    saveGamingData(context, "PLUTO_DEFAULT_USER", levelNo, totalFlightTime, bestTime, points);

                    Log.d("FirestoreSync", "✅ Gaming data fetched & stored locally for: " + currentUserId);
                 } else {
                    Log.w("FirestoreSync", "⚠️ No Gaming document found for: " + currentUserId);
                 }
              })
              .addOnFailureListener(e -> {
                 Log.e("FirestoreSync", "❌ Failed to fetch Gaming data for: " + currentUserId, e);
              });
   }


   /**
    * Update first, then insert. The row matching user_id is updated; if no row matched, a new one
    * is inserted, so repeated syncs keep one row per user id.
    */
   private static void saveGamingData(Context context, String user_id, int levelNo, float totalFlightTime, float bestTime, int points) {
      ContentValues values = new ContentValues();
      values.put("user_id", user_id);
      values.put("level_no", levelNo);
      values.put("total_flight_time", totalFlightTime);
      values.put("best_time", bestTime);
      values.put("points", points);

      // Try update first
      int rowsAffected = context.getContentResolver().update(
              IxteraAviationContentProvider.gamingUri,
              values,
              "user_id = ?",
              new String[]{user_id}
      );

      if (rowsAffected == 0) {
         // If no row was updated → insert new
         context.getContentResolver().insert(IxteraAviationContentProvider.gamingUri, values);
         Log.d("SQLite", "Inserted new Gaming data for user: " + user_id);
      } else {
         Log.d("SQLite", "Updated Gaming data for user: " + user_id);
      }
   }

   /**
    * Same update-then-insert as saveGamingData, for the fixed local user; only user_id, user_name
    * and is_developer are written.
    */
   private void saveUserName(String userName, boolean isDeveloper, String institution) {
      ContentValues values = new ContentValues();
      String currentUserID = "PLUTO_DEFAULT_USER";
      values.put("user_id", currentUserID);
      values.put("user_name", userName);

      values.put("is_developer", isDeveloper);

      int rows = getContentResolver().update(
              IxteraAviationContentProvider.userUri,
              values,
              "user_id = ?",
              new String[]{currentUserID}
      );

      if (rows == 0) {
         getContentResolver().insert(IxteraAviationContentProvider.userUri, values);
      }
   }

   /**
    * Update-then-insert of the flight settings row keyed by userId.
    */
   private void saveUserSettings(String userId, int flightControl, int flightMode, int flightSensitivity, boolean headfreeMode, boolean swipeControl) {
      ContentValues values = new ContentValues();
      values.put("user_id", userId);
      values.put("flight_control", flightControl);
      values.put("flight_mode", flightMode);
      values.put("flight_sensitivity", flightSensitivity);
      values.put("head_free_mode", headfreeMode);
      values.put("swipe_control", swipeControl);

      int rows = getContentResolver().update(
              IxteraAviationContentProvider.flightSettingsUri,
              values,
              "user_id = ?",
              new String[]{userId}
      );

      if (rows == 0) {
         getContentResolver().insert(IxteraAviationContentProvider.flightSettingsUri, values);
         Log.d("SQLite", "Inserted new UserSettings for user: " + userId);
      } else {
         Log.d("SQLite", "Updated UserSettings for user: " + userId);
      }
   }


   private static String getStringOrEmpty(Cursor cursor, String column) {
      // Returns "" when the column is absent (index -1) or its value is SQL NULL, so callers never
      // get null.
      int index = cursor.getColumnIndex(column);
      return (index != -1 && !cursor.isNull(index)) ? cursor.getString(index) : "";
   }

   private void updateBatteryVoltage(float voltage) {
      // Thresholds from the top: 4.0 V and above is level 5, from 3.7 level 4, from 3.45 level 3,
      // and anything lower level 0. For example, 3.6 V shows level 3.
      if (voltage >= this.fullVoltage) {
         batteryIcon.setImageResource(R.drawable.ic_battery_5);
      } else if (voltage >= 3.7F) {
         batteryIcon.setImageResource(R.drawable.ic_battery_4);
      } else if (voltage >= 3.45F) {
         batteryIcon.setImageResource(R.drawable.ic_battery_3);
      } else {
         batteryIcon.setImageResource(R.drawable.ic_battery_0);
      }

      voltageText.setText(voltage + " V");
   }

   private void resetTelemetry() {
      // Null reply fields make the next performUpdate call onError, and retryLimit -1 shows NOT
      // CONNECTED.
      this.app.telemetry.lastError = null;
      this.app.telemetry.lastMessage = null;
      this.app.telemetry.retryLimit = -1;
      this.app.telemetry.cmdStatus = 0;
      this.app.telemetry.i2cErrors = 0;
      this.app.telemetry.loadPercent = 0;
      this.app.telemetry.cycleTime = 0;
   }

   private void updateFlightStatus(int code) {
      switch (code) {
         case -1:
            // & -9 clears and | 8 sets the same single paint flag. It is set only on the two
            // calibration prompts, which a tap on statusText acts on in onClick.
            this.statusText.setPaintFlags(this.statusText.getPaintFlags() & -9);
            this.statusText.setText("NOT CONNECTED");
            this.statusText.setTextColor(this.inactiveColor);
            this.statusText.setBackgroundResource(R.drawable.pill_bg);
            break;
         case 0:
            this.statusText.setPaintFlags(this.statusText.getPaintFlags() | 8);
            this.statusText.setText("CALIBRATE ACCELEROMETER");
            this.statusText.setTextColor(this.warnColor);
            this.statusText.setBackgroundResource(R.drawable.pill_warn_bg);
            break;
         case 1:
            this.statusText.setPaintFlags(this.statusText.getPaintFlags() | 8);
            this.statusText.setText("CALIBRATE MAGNETOMETER");
            this.statusText.setTextColor(this.warnColor);
            this.statusText.setBackgroundResource(R.drawable.pill_warn_bg);
            break;
         // IN-FLIGHT starts the flight timer; updateFlightTimer starts it only when inFlight is
         // set and it is not already running.
         case 2:
            this.statusText.setPaintFlags(this.statusText.getPaintFlags() & -9);
            this.statusText.setText("IN-FLIGHT");
            this.statusText.setTextColor(this.activeColor);
            this.statusText.setBackgroundResource(R.drawable.pill_bg);
            this.updateFlightTimer(true);
            break;
         case 3:
            // Tilt control needs activeStick's touch Y within ±21 to allow arming. For example, 30
            // falls outside and shows the hold-flat warning and unchecks the switch. Stick or
            // gamepad control (0) shows ARMED in this case.
            if (this.app.settings.getFlightControl() == 1 && -21.0F <= this.activeStick.getTouchY() && this.activeStick.getTouchY() <= 21.0F) {
               if (!this.inFlight) {
                  this.statusText.setPaintFlags(this.statusText.getPaintFlags() & -9);
                  this.statusText.setText("READY TO ARM");
                  this.statusText.setTextColor(this.activeColor);
                  this.statusText.setBackgroundResource(R.drawable.pill_bg);
                  this.armSwitch.setActivated(true);
                  this.takeOffLabel.setEnabled(true);
               } else {
                  this.statusText.setPaintFlags(this.statusText.getPaintFlags() & -9);
                  this.statusText.setText("ARMED");
                  this.statusText.setTextColor(this.activeColor);
                  this.statusText.setBackgroundResource(R.drawable.pill_bg);
                  this.armSwitch.setActivated(true);
                  this.takeOffLabel.setEnabled(true);
               }
            } else if (this.app.settings.getFlightControl() == 0) {
               this.statusText.setPaintFlags(this.statusText.getPaintFlags() & -9);
               this.statusText.setText("ARMED");
               this.statusText.setTextColor(this.activeColor);
               this.statusText.setBackgroundResource(R.drawable.pill_bg);
               this.armSwitch.setActivated(true);
               this.takeOffLabel.setEnabled(true);
            } else {
               this.statusText.setText("HOLD YOUR PHONE FLAT BEFORE TAKE OFF");
               this.statusText.setTextColor(this.warnColor);
               this.statusText.setBackgroundResource(R.drawable.pill_warn_bg);
               this.armSwitch.setChecked(false);
               this.armSwitch.setActivated(false);
               this.takeOffLabel.setEnabled(false);
            }
            break;
         case 4:
            this.statusText.setPaintFlags(this.statusText.getPaintFlags() & -9);
            this.statusText.setText("KEEP PLUTO ON FLAT SURFACE");
            this.statusText.setTextColor(this.warnColor);
            this.statusText.setBackgroundResource(R.drawable.pill_warn_bg);
            this.armSwitch.setChecked(false);
            this.armSwitch.setActivated(false);
            this.takeOffLabel.setEnabled(false);
            break;
         case 5:
            this.statusText.setPaintFlags(this.statusText.getPaintFlags() & -9);
            this.statusText.setText("SIGNAL LOSS");

            Bundle bundle = new Bundle();
            bundle.putString("Signal_loss", "Pluto signal loss");
            analytics.logEvent("Signal_loss", bundle);

            this.statusText.setTextColor(this.warnColor);
            this.statusText.setBackgroundResource(R.drawable.pill_warn_bg);
            break;
         case 6:
            // Crash handling runs once per crash: only while in flight, and only when the text is
            // not already CRASHED. The landing status is "In-flight Disarm" if the arm switch
            // flagged it, and "Crashed" otherwise.
            if (!this.statusText.getText().equals("CRASHED") && this.inFlight) {
               DeviceUtils.vibratePattern(app);
               Bundle bundle2 = new Bundle();
               bundle2.putString("Crash_check", "Pluto Crashed, Username: " + app.user.getUserName());
               analytics.logEvent("Crashed_Pluto_android", bundle2);
               Log.d("crashed", bundle2.toString());

              if (inFlightDisarm) {
                 landStatus = "In-flight Disarm";
              } else {
                 landStatus = "Crashed";
              }
               FlightTracker.getInstance().recordLandingStatus(this, landStatus);
               Log.d("landStatus", landStatus);
               inFlightDisarm = false;
            }

            this.statusText.setPaintFlags(this.statusText.getPaintFlags() & -9);
            this.statusText.setText("CRASHED");
            this.statusText.setTextColor(this.warnColor);
            this.statusText.setBackgroundResource(R.drawable.pill_warn_bg);
            this.armSwitch.setChecked(false);
            break;
         case 7:
            this.statusText.setPaintFlags(this.statusText.getPaintFlags() & -9);
            this.statusText.setText("LOW BATTERY in-flight");
            // The sound and the long vibration play only on the first low-battery-in-flight
            // update; the toast repeats on every one.
            if (!this.lowBatteryWarned) {
               this.captureHelper.playWarning();
               DeviceUtils.vibrate(this.app, 500L);
               this.lowBatteryWarned = true;
            }

            Toast.makeText(this, "Please Charge your Pluto", Toast.LENGTH_SHORT).show();
            this.statusText.setTextColor(this.warnColor);
            this.statusText.setBackgroundResource(R.drawable.pill_warn_bg);
            break;
         case 8:
            // Vibrates only on the change into LOW BATTERY, not on each repeated update.
            if (!this.statusText.getText().equals("LOW BATTERY")) {
               DeviceUtils.vibrate(this.app, 50L);
            }
            this.statusText.setPaintFlags(this.statusText.getPaintFlags() & -9);
            this.statusText.setText("LOW BATTERY");
            this.statusText.setTextColor(this.warnColor);
            this.statusText.setBackgroundResource(R.drawable.pill_warn_bg);
            this.armSwitch.setChecked(false);
            this.armSwitch.setActivated(false);
            this.takeOffLabel.setEnabled(false);
            break;
         // Any code not listed shows the connected state and allows arming.
         default:
            this.statusText.setPaintFlags(this.statusText.getPaintFlags() & -9);
            this.statusText.setText("PLUTO CONNECTED");
            this.statusText.setTextColor(this.activeColor);
            this.statusText.setBackgroundResource(R.drawable.pill_bg);
            this.armSwitch.setActivated(true);
            this.takeOffLabel.setEnabled(true);
      }

   }

   /**
    * Levels 1 to 10 have icons; any other level leaves the current icon unchanged.
    */
   private void updateLevelIcon(GamingProgress progress) {
      //Check level no
      int levelNo = progress.getLevelNo();
      Log.d("level", String.valueOf(levelNo));

      //Update level icon accordingly
      switch (levelNo) {
         case 1:
            levelIcon.setImageResource(R.drawable.ic_level_1);
            break;
         case 2:
            levelIcon.setImageResource(R.drawable.ic_level_2);
            break;
         case 3:
            levelIcon.setImageResource(R.drawable.ic_level_3);
            break;
         case 4:
            levelIcon.setImageResource(R.drawable.ic_level_4);
            break;
         case 5:
            levelIcon.setImageResource(R.drawable.ic_level_5);
            break;
         case 6:
            levelIcon.setImageResource(R.drawable.ic_level_6);
            break;
         case 7:
            levelIcon.setImageResource(R.drawable.ic_level_7);
            break;
         case 8:
            levelIcon.setImageResource(R.drawable.ic_level_8);
            break;
         case 9:
            levelIcon.setImageResource(R.drawable.ic_level_9);
            break;
         case 10:
            levelIcon.setImageResource(R.drawable.ic_level_10);
            break;
      }
   }

   private void resetConnectionUi() {
      // Telemetry is reset before the status update, so the shown values and retryLimit agree.
      this.resetTelemetry();
      this.wifiIcon.setImageResource(R.drawable.ic_wifi_0);
      this.batteryIcon.setImageResource(R.drawable.ic_battery_0);
      this.voltageText.setText("-- V");
      this.rollValueText.setText("--");
      this.pitchValueText.setText("--");
      this.throttleValueText.setText("--");
      this.updateFlightStatus(-1);
      this.mainButton.setText("Connect");
      this.mainButton.setTextColor(-3010209);
      if (this.isWideLayout) {
         this.mainButton.setTextColor(-7829368);
         this.mainButton.setBackgroundResource(R.drawable.main_button_bg);
      }

      this.armSwitch.setActivated(false);
      this.takeOffLabel.setEnabled(false);
      this.findViewById(R.id.maximizeButtonL).setVisibility(View.GONE);
      this.updateAuxButtonTint(false);
      this.controlFlags.setChannel(RcSignals.AUX2, false);
      this.cameraSurface.setAlpha(0.0F);
      this.cameraOverlay.setAlpha(0.5F);
      this.recordButton.setClickable(false);
      this.snapshotButton.setClickable(false);
      this.flipCameraButton.setClickable(false);
      this.recordButton.setImageResource(R.drawable.ic_record);
      this.uiHandler.removeCallbacks(this.elapsedTick);
      this.progressOverlay.setVisibility(View.GONE);
      // Only a streamer started for the fallback address is stopped here, matching the condition
      // it was created under.
      if (this.streamer != null) {
         if (this.app.flightController.address.equals(this.app.fallbackIp)) {
            streamer.stopStream93();
            streamer = null;
         }
      }

   }

   private void updateWifiIcon(int level) {
      // Level 3 and anything above it fall to the default, full icon.
      switch (level) {
         case 0:
            wifiIcon.setImageResource(R.drawable.ic_wifi_0);
            break;
         case 1:
            wifiIcon.setImageResource(R.drawable.ic_wifi_1);
            break;
         case 2:
            wifiIcon.setImageResource(R.drawable.ic_wifi_2);
            break;
         default:
            wifiIcon.setImageResource(R.drawable.ic_wifi_3);
            break;
      }
   }

   private void showLocationDialog() {
      // The dialog cannot be cancelled; only Enable, which opens location settings, or Cancel
      // closes it.
      new AlertDialog.Builder(this)
              .setTitle("Location Required")
              .setMessage("Pluto firmware updates need access to your drone’s Wi-Fi, which requires Location " +
                      "services due to Android's permission policy. Enable Location now?")
              .setPositiveButton("Enable", (dialog, which) -> {
                 Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                 startActivity(intent);
              })
              .setNegativeButton("Cancel", (dialog, which) -> {
                 dialog.dismiss();
              })
              .setCancelable(false)
              .show();
   }

   /**
    * Syncs personal info between Firestore and the local store in three cases. A remote document
    * with a non-blank name, phone, dob or institution is copied down. A remote document with none
    * of these is overwritten from the local row. With no remote document, the local row is
    * uploaded. Email alone does not count as data.
    */
   public static void syncPersonalInfo(Context context) {
      FirebaseFirestore firestore = FirebaseFirestore.getInstance();

      firestore.collection("users")
              .document(currentUserId)
              .collection("userLoginInfo")
              .document("userPersonalInfo")
              .get()
              .addOnSuccessListener(doc -> {
                 Log.d("FirestoreSync", "➡️ Fetched userPersonalInfo doc");

                 if (doc.exists()) {
                    String name = doc.getString("name");
                    String phone = doc.getString("phone");
                    String dob = doc.getString("dob");
                    String institution = doc.getString("institute");
                    String email = doc.getString("email");

                    boolean hasValidData =
                            (name != null && !name.trim().isEmpty()) ||
                                    (phone != null && !phone.trim().isEmpty()) ||
                                    (dob != null && !dob.trim().isEmpty()) ||
                                    (institution != null && !institution.trim().isEmpty());

                    if (hasValidData) {
                       // The local column "institution" pairs with the remote field "institute",
                       // and missing values are stored as "".
                       ContentValues values = new ContentValues();
                       values.put("user_id", "PLUTO_DEFAULT_USER");
                       values.put("email", email != null ? email : "");
                       values.put("name", name != null ? name : "");
                       values.put("phone", phone != null ? phone : "");
                       values.put("dob", dob != null ? dob : "");
                       values.put("institution", institution != null ? institution : "");

                       // Debug: log all values going into SQLite
                       Log.d("FirestoreSync", "📥 Inserting into SQLite:");
                       Log.d("FirestoreSync", "👤 UserID: " + currentUserId);
                       Log.d("FirestoreSync", "📧 Email: " + (email != null ? email : ""));
                       Log.d("FirestoreSync", "🧑 Name: " + (name != null ? name : ""));
                       Log.d("FirestoreSync", "📱 Phone: " + (phone != null ? phone : ""));
                       Log.d("FirestoreSync", "🎂 DOB: " + (dob != null ? dob : ""));
                       Log.d("FirestoreSync", "🏫 Institution: " + (institution != null ? institution : ""));

                       context.getContentResolver().insert(
                               IxteraAviationContentProvider.userPersonalUri,
                               values
                       );
                       Log.d("FirestoreSync", "✅ Synced Firestore → SQLite");
                    } else {
                       Log.w("FirestoreSync", "⚠️ userPersonalInfo is partial. Syncing local to Firestore");

                       Cursor cursor = context.getContentResolver().query(
                               IxteraAviationContentProvider.userPersonalUri,
                               null,
                               "user_id = ?",
                               new String[]{"PLUTO_DEFAULT_USER"},
                               null
                       );

                       if (cursor != null && cursor.moveToFirst()) {
                          ContentValues localValues = new ContentValues();
                          localValues.put("user_id", "PLUTO_DEFAULT_USER");
                          localValues.put("email", getStringOrEmpty(cursor, "email"));
                          localValues.put("name", getStringOrEmpty(cursor, "name"));
                          localValues.put("phone", getStringOrEmpty(cursor, "phone"));
                          localValues.put("dob", getStringOrEmpty(cursor, "dob"));
                          localValues.put("institution", getStringOrEmpty(cursor, "institution"));

                          // The local row is inserted again before its values are pushed up.
                          context.getContentResolver().insert(IxteraAviationContentProvider.userPersonalUri, localValues);

                          Map<String, Object> updatedMap = new HashMap<>();
                          updatedMap.put("email", localValues.getAsString("email"));
                          updatedMap.put("name", localValues.getAsString("name"));
                          updatedMap.put("phone", localValues.getAsString("phone"));
                          updatedMap.put("dob", localValues.getAsString("dob"));
                          updatedMap.put("institute", localValues.getAsString("institution"));

                          // set() replaces the whole remote document with these five fields.
                          FirebaseFirestore.getInstance()
                                  .collection("users")
                                  .document(currentUserId)
                                  .collection("userLoginInfo")
                                  .document("userPersonalInfo")
                                  .set(updatedMap)
                                  .addOnSuccessListener(aVoid -> Log.d("FirestoreSync", "✅ Updated Firestore with local UserPersonal"))
                                  .addOnFailureListener(e -> Log.e("FirestoreSync", "❌ Failed to update Firestore", e));

                          cursor.close();
                       } else {
                          Log.w("FirestoreSync", "⚠️ No local UserPersonal data found");
                       }
                    }

                 } else {
                    Log.w("FirestoreSync", "❌ No Firestore userPersonalInfo doc found. Trying to push local → Firestore");

                    // Push local to Firestore if nothing exists
                    Cursor cursor = context.getContentResolver().query(
                            IxteraAviationContentProvider.userPersonalUri,
                            null,
                            "user_id = ?",
                            new String[]{"PLUTO_DEFAULT_USER"},
                            null
                    );

                    // The local row is uploaded only if one exists; otherwise only a warning is
                    // logged.
                    if (cursor != null && cursor.moveToFirst()) {
                       Map<String, Object> updatedMap = new HashMap<>();
                       updatedMap.put("email", getStringOrEmpty(cursor, "email"));
                       updatedMap.put("name", getStringOrEmpty(cursor, "name"));
                       updatedMap.put("phone", getStringOrEmpty(cursor, "phone"));
                       updatedMap.put("dob", getStringOrEmpty(cursor, "dob"));
                       updatedMap.put("institute", getStringOrEmpty(cursor, "institution"));

                       FirebaseFirestore.getInstance()
                               .collection("users")
                               .document(currentUserId)
                               .collection("userLoginInfo")
                               .document("userPersonalInfo")
                               .set(updatedMap)
                               .addOnSuccessListener(aVoid -> Log.d("FirestoreSync", "✅ Uploaded local UserPersonal to Firestore"))
                               .addOnFailureListener(e -> Log.e("FirestoreSync", "❌ Failed to upload local UserPersonal", e));

                       cursor.close();
                    } else {
                       Log.w("FirestoreSync", "⚠️ No local UserPersonal data to upload");
                    }
                 }
              })
              .addOnFailureListener(e -> {
                 Log.e("FirestoreSync", "❌ Firestore fetch failed", e);
              });
   }

   private void logWifiSsid() {
      // A known SSID is logged with its quotes stripped; null or "<unknown ssid>" is logged as
      // unknown.
      WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
      if (wm != null) {
         String raw = wm.getConnectionInfo().getSSID();

         if (raw == null || raw.equals("<unknown ssid>")) {
            Log.d("yolos", "SSID is unknown — check connection or permissions");
         } else {
            // Remove quotes if present and show clean SSID
            String clean = raw.replace("\"", "");
            Log.d("yolos", "Connected SSID: " + clean);
         }
      } else {
         Log.d("yolos", "WifiManager is null");
      }
   }

   /**
    * Location services must be on before the SSID is examined. If they are off, the dialog shows
    * once and nothing else runs. With location on, a network id of -1 means no Wi-Fi, an unknown
    * SSID is reported to analytics, and a known one is reported once.
    */
   public void checkLocationAndWifi() {
      WifiManager wm = (WifiManager)
              getApplicationContext().getSystemService(Context.WIFI_SERVICE);
      WifiInfo connInfo = wm.getConnectionInfo();

      // 1) Location-services enabled?
      LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
      boolean locationOn = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
              || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
      Log.d("yolos", "Location Services Enabled: " + locationOn);

      // 2) Network ID
      int networkId = connInfo.getNetworkId();
      Log.d("yolos", "Network ID: " + networkId);

      // 3) SSID. The raw String may be quoted
      String ssid = connInfo.getSSID();
      Log.d("yolos", "Raw SSID: " + ssid);

      if (!locationOn) {
         if (!locationPromptShown) {
            showLocationDialog();   // ask user to enable location
            locationPromptShown = true;
         }
         return;
      }

      if (networkId == -1) {
         Toast.makeText(this, "Not connected to Wi-Fi", Toast.LENGTH_SHORT).show();
      } else if (ssid == null || ssid.equals("<unknown ssid>")) {
         Bundle bundle = new Bundle();
         bundle.putString("wifi_ssid", ssid);
         analytics.logEvent("connected_wifi_unknown", bundle);

         Log.d("yolos", "SSID is unknown — check connection or permissions");
      } else {
         // strip surrounding quotes if present
         String cleanSsid = ssid.replace("\"", "");
         Log.d("yolos", "Connected SSID: " + cleanSsid);

         if (!wifiSsidLogged) {
            Bundle bundle = new Bundle();
            bundle.putString("wifi_ssid", cleanSsid);
            analytics.logEvent("connected_wifi_ssid", bundle);
            wifiSsidLogged = true;
         }
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Code 5 returns from the Wi-Fi settings opened in onConnectClicked, and the receiver
      // registered just before them is unregistered here.
      if (requestCode == 5) {
         if (this.wifiReceiver != null) {
            this.unregisterReceiver(this.wifiReceiver);
            this.wifiReceiver = null;
         }
      } else {
         // Code 123 comes from the in-app update flow. A result of -1 shows success; anything else
         // shows failure and starts a new check.
         if (requestCode == 123) {
            if (resultCode == -1) {
               Toast.makeText(this, "Update successful!", Toast.LENGTH_LONG).show();
            } else {
               Toast.makeText(this, "Update failed! Please try again.", Toast.LENGTH_LONG).show();
               this.checkForAppUpdate();
            }
         }
         else if (requestCode == 2001) {
            // Code 2001 returns from the location settings opened in onRequestPermissionsResult;
            // the SSID is logged only if a provider is now on.
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean on = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (on) {
               logWifiSsid();
            } else {
               Toast.makeText(this, "Location Services still disabled", Toast.LENGTH_SHORT).show();
            }
         }
      }
   }

   @Override
   public void onBackPressed() {
      // After the default back handling, an open link is released and marked disconnected.
      super.onBackPressed();
      if (this.app.flightController.connected) {
         this.app.releaseResources();
         this.app.flightController.connected = false;
      }

   }

   @Override
   public void onClick(View view) {
      super.onClick(view);
      switch (view.getId()) {
         case R.id.mainButton:
            // With no drones stored, the first press offers the hangar before connecting; later
            // presses go straight through.
            if (this.isLocalDataEmpty()) {
               this.confirmHangarThen(() -> {
                  this.onMainButtonClicked();
               });
            } else {
               this.onMainButtonClicked();
            }
            break;
         case R.id.menuButton:
            // Settings stay closed while connected and in flight.
            if (this.app.flightController.connected && this.inFlight) {
               DeviceUtils.showToast("Pluto is in flying mode, please disarm to access Settings", this);
               DeviceUtils.vibrate(this.app, 100L);
            } else {
               this.startActivity(new Intent(this, BottomNavActivity.class));
               Bundle bundle = new Bundle();
               bundle.putString("toMenu", "to Menu");
               analytics.logEvent("Menu_button_pressed", bundle);
            }
            break;
         case R.id.devAuxButton:
            // A long press already handled this touch
            if (this.longPressed) {
               this.longPressed = false;
               break;
            }
            // The first tap after a long press only brings back the developer panel and sends
            // nothing.
            if (!this.auxReady) {
               this.auxReady = true;
               this.animateAuxPanel(true, this.auxMode != 0 ? R.drawable.ic_aux_dev : R.drawable.ic_aux_play);
               this.updateAuxButtonTint(false);
               break;
            }
            if (this.app.flightController.connected) {
               // Developer mode toggles AUX2. A value equal to midChannel counts as on, so the tap
               // turns it off; any other value is turned on.
               if (this.auxMode == 1) {
                  this.animateAuxPanel(true, R.drawable.ic_aux_dev);
                  Log.d("Dev_mode", "Developer Mode");
                  Bundle devBundle = new Bundle();
                  if (this.controlFlags.getChannel(RcSignals.AUX2) == this.controlFlags.midChannel) {
                     this.controlFlags.setChannel(RcSignals.AUX2, false);
                     DeviceUtils.vibrate(this.app, 100L);
                     this.captureHelper.playClick();
                     this.updateAuxButtonTint(false);
                     Log.d("Dev_mode", "Developer Mode Disabled");
                     devBundle.putString("Developer_option", "Disabled");
                     analytics.logEvent("Dev_mode_Disabled", devBundle);
                     break;
                  }
                  this.controlFlags.setChannel(RcSignals.AUX2, true);
                  DeviceUtils.vibrate(this.app, 100L);
                  this.captureHelper.playClick();
                  this.updateAuxButtonTint(true);
                  Log.d("Dev_mode", "Developer Mode Enabled");
                  devBundle.putString("Developer_option", "Enabled");
                  analytics.logEvent("Dev_mode_Enabled", devBundle);
                  break;
               }
               // Play mode: a tap sends autoCommand 3 and greys the button only while the button
               // is active (alpha 1.0). Message 3 restores the tint a second later.
               if (this.devAuxButton.getAlpha() == 1.0F) {
                  this.autoCommand = 3;
                  Bundle flipBundle = new Bundle();
                  flipBundle.putString("flipType", "back");
                  analytics.logEvent("FLIP_EVENT", flipBundle);
                  this.updateAuxButtonTint(false);
                  this.controlHandler.sendEmptyMessageDelayed(3, 1000L);
               }
            }
            break;
         // For developers only, the left aux button picks developer mode and stores preference 0,
         // and the right one picks play mode, stores 1 and clears AUX2.
         case R.id.leftAuxButton:
            DeviceUtils.vibrate(this.app, 100L);
            this.captureHelper.playClick();
            if (this.app.user.isDeveloper()) {
               this.animateAuxPanel(true, R.drawable.ic_aux_dev);
               this.auxReady = true;
               this.updateAuxButtonTint(false);
               this.auxMode = 1;
               this.app.prefsEditor.putInt("default_aux_mode", 0);
               this.app.prefsEditor.commit();
            }
            break;
         case R.id.rightAuxButton:
            DeviceUtils.vibrate(this.app, 100L);
            this.captureHelper.playClick();
            if (this.app.user.isDeveloper()) {
               this.animateAuxPanel(true, R.drawable.ic_aux_play);
               this.auxReady = true;
               this.updateAuxButtonTint(this.inFlight);
               this.auxMode = 0;
               this.app.prefsEditor.putInt("default_aux_mode", 1);
               this.app.prefsEditor.commit();
               this.controlFlags.setChannel(RcSignals.AUX2, false);
            }
            break;
         case R.id.captureButton:
            this.captureHelper.playCaptureCue();
            this.app.galnovik.takeSDcardCapture();
            Bundle bundle = new Bundle();
            bundle.putString("camera_captured", "Captured image from drone cam");
            analytics.logEvent("camera_captured", bundle);
            break;
         case R.id.rotateButton:
            // The camera flip toggles between values 0 and 3; any other value is left as it is.
            int cameraFlip = GalnovikLib.LW93SendGetCameraFlip();
            if (cameraFlip == 0) {
               GalnovikLib.LW93SendSetCameraFlip(3);
            } else if (cameraFlip == 3) {
               GalnovikLib.LW93SendSetCameraFlip(0);
            }
            break;
         case R.id.recordButton:
            // With an SD card present the button toggles SD recording; without one, the camera
            // streamer records.
            if (GalnovikLib.getSdcardStatus() > 0) {
               Log.d("SdCard", "Success");
               if (this.sdRecording == 0) {
                  this.app.galnovik.startSdCardRecord();
                  this.sdRecording = 1;

                  Bundle bundle3 = new Bundle();
                  bundle3.putString("start_Camera_record_withSDCard", "Recording video with SD Card");
                  analytics.logEvent("start_Camera_record_withSDCard", bundle3);

                  Log.d("SdCard", "Recording started");
               } else {
                  this.app.galnovik.stopSdCardRecord();
                  this.sdRecording = 0;

                  Bundle bundle2 = new Bundle();
                  bundle2.putString("stopped_Camera_record_withSDCard", "Stopped Recording video with SD Card");
                  analytics.logEvent("stopped_Camera_record_withSDCard", bundle2);

                  Log.d("SdCard", "Recording stopped");
               }
            } else {
               this.streamer.takeRecord();
               Bundle bundle3 = new Bundle();
               bundle3.putString("start_normal_Camera_record", "Recording video without SD Card");
               analytics.logEvent("start_normal_Camera_record", bundle3);
               Log.d("SdCard", "Failed");
            }
            break;
         case R.id.armSwitch:
            boolean currentState = this.armSwitch.isChecked();
            // The tag holds the previous checked state, so analytics logs only real changes and
            // not repeated clicks.
            boolean previousState = this.armSwitch.getTag() != null && (Boolean) this.armSwitch.getTag();
            if (previousState != currentState) {
               if (currentState) {
                  Log.d("arm", "Switch was toggled ON");
                  Bundle armBundle = new Bundle();
                  armBundle.putString("switch_state", "armed"); // Log state in event
                  analytics.logEvent("switch_arm_toggled_ON", armBundle);
               } else {
                  Log.d("arm", "Switch was toggled OFF");
                  Bundle armBundle = new Bundle();
                  armBundle.putString("switch_state", "disarmed");
                  analytics.logEvent("switch_arm_toggled_OFF", armBundle);
               }
            }

            this.armSwitch.setTag(currentState);
            // Taps while the switch is not activated only vibrate; the checked-change listener
            // undoes the check.
            if (!this.armSwitch.isActivated()) {
               DeviceUtils.vibrate(this.app, 100L);
            } else if(!this.inFlight && statusText.getText().equals("IN-FLIGHT")) {
               // The disarm's checked-change listener has recorded it as the landing status.
               inFlightDisarm= true;
               Log.d("DisarmTest", "In-flight disarm detected");
            }
            else {
               inFlightDisarm = false;
            }
            break;
         case R.id.statusText:
               // The two calibration prompts (retryLimit 0 and 1) can be tapped. 0 runs
               // accelerometer calibration with a countdown dialog, and 1 runs magnetometer
               // calibration with a rotation dialog.
               switch (this.app.telemetry.retryLimit) {
                  case 0:
                     this.accelCalibrationTask = new AccelerometerCalibrationTask(this);
                     this.accelCalibrationTask.execute(new String[0]);
                     this.accelDialog = new CountdownDialog();
                     this.accelDialog.show(this.getFragmentManager(), "tagMainActAccelerometerDialog");
                     break;
                  case 1:
                     this.magCalibrationTask = new MagnetoCalibTask(this);
                     this.magCalibrationTask.execute(new String[0]);
                     this.magDialog = new RotationTestDialog();
                     this.magDialog.show(this.getFragmentManager(), "tagMainActMagnetometerDialog");
                     break;
                  default:
                     break;
               }
            break;
         default:
            break;
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // Called first: the signed-out path below finishes and returns early.
      super.onCreate(savedInstanceState);
      FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> {
         if (task.isSuccessful()) {
            String fid = task.getResult();
            Log.d("FIREBASE_ID", "Installation ID: " + fid);
         }
      });

      FirebaseAnalytics mAnalytics = FirebaseAnalytics.getInstance(this);
      mAnalytics.setAnalyticsCollectionEnabled(true);
      FirebaseAnalytics.getInstance(this).logEvent("app_open", null);

      FirebaseAuth mAuth = FirebaseAuth.getInstance();
      FirebaseUser currentUser = mAuth.getCurrentUser();
      // Signed-in path. The default local user is ensured first, then all cloud fetches start;
      // they complete asynchronously and in no fixed order.
      if (currentUser != null) {
         currentUserId = currentUser.getUid();

         DatabaseManager.ensureDefaultUser(this);

         fetchUserInfoFromCloud();

         fetchUserSettingsFromCloud();

         fetchGamingData(this);

         syncPersonalInfo(this);

         fetchDronesFromCloud();

         fetchFlightLogsFromCloud(this);

         fetchFlightStatsFromCloud(this);


         // Location is requested with code 1001; if it is already granted, the SSID is logged at
         // once.
         if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION")
                 != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{"android.permission.ACCESS_FINE_LOCATION"},
                    1001);
         } else {
            logWifiSsid();
         }

      } else {
         Log.e("MainActivity", "User is null. Redirecting to login.");
         Intent intent = new Intent(this, OtpLoginActivity.class);
         startActivity(intent);
         finish();
         return;         // stop executing the rest of onCreate
      }


        this.getWindow().addFlags(1536);
        FirebaseMessaging.getInstance().subscribeToTopic("notification");
        ZohoSalesIQ.init(this.getApplication(), "YOUR_SALESIQ_APP_KEY", "YOUR_SALESIQ_ACCESS_KEY");
        // The layout must be set before any of the findViewById calls below.
        this.isWideLayout = this.isWideScreen();
        if (this.isWideLayout) {
           this.setContentView(R.layout.flight_activity_tablet);
        } else {
           this.setContentView(R.layout.flight_activity);
        }
        this.pendingFlag = false;
        // The update manager is created here, and onResume reads it to offer the restart snackbar.
        this.updateManager = AppUpdateManagerFactory.create(this);
        this.checkForAppUpdate();

       decorView = getWindow().getDecorView();
       decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
       if (Build.VERSION.SDK_INT >= 28) { //on SDK 28+ read the notch cutout bounds and shift the layouts past it
          final View content = findViewById(R.id.profCon);
          content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
           @Override
           public void onGlobalLayout() {
              //access cutout bounds for the notch
              DisplayCutout dc = decorView.getRootWindowInsets().getDisplayCutout();
              // Only the first cutout rectangle is used. Its width becomes the left margin of the
              // main content and of the panels, and the overlay view is made 2 pixels wider than
              // it.
              if (dc != null && dc.getBoundingRects().size() > 0) {
                 final Rect cutoutRect = dc.getBoundingRects().get(0);
                 //RELATIVE LAYOUT
                 ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                 //Set Layout margin for the left Dynamically
                 params.setMargins(cutoutRect.width(), 0, 0, 0);//Arg1: LEFT margin, Arg2: TOP margin, Arg3: RIGHT margin, Arg4: BOTTOM margin
                 content.setLayoutParams(params);
                 // The listener removes itself after applying the margins, so they are set once.
                 // Without a cutout it stays registered and runs again on later layout passes.
                 content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                 View viewLe = findViewById(R.id.overlaViewLe);
                 viewLe.setVisibility(View.VISIBLE);
                 ViewGroup.LayoutParams viewPa = viewLe.getLayoutParams();
                 viewPa.width = cutoutRect.width() + 2;//2 for extra factor
                 viewLe.setLayoutParams(viewPa);
                 //Frame LAYOUT
                 View flightView = findViewById(R.id.flightContButton);
                 FrameLayout.LayoutParams layoutParamsForFlightView = (FrameLayout.LayoutParams) flightView.getLayoutParams();
                 layoutParamsForFlightView.leftMargin = cutoutRect.width();
                 flightView.setLayoutParams(layoutParamsForFlightView);
                 //Relative LAYOUT for trimNSettings
                 View gttA = findViewById(R.id.gttA);
                 RelativeLayout.LayoutParams layoutParamsForGt = (RelativeLayout.LayoutParams) gttA.getLayoutParams();
                 layoutParamsForGt.leftMargin = cutoutRect.width();
                 gttA.setLayoutParams(layoutParamsForGt);
                 //Frame LAYOUT for Level panel
                 View levelPanelId = findViewById(R.id.levelPanelId);
                 FrameLayout.LayoutParams layoutParamsForGamePanel = (FrameLayout.LayoutParams) levelPanelId.getLayoutParams();
                 layoutParamsForGamePanel.leftMargin = cutoutRect.width();
                 levelPanelId.setLayoutParams(layoutParamsForGamePanel);
              }
           }
        });
        }

        pitchTrimBar = this.findViewById(R.id.pitchTrimBar);
      // The trim bars only display values; the buttons below change them.
      pitchTrimBar.setEnabled(false);

        rollTrimBar = this.findViewById(R.id.rollTrimBar);
      rollTrimBar.setEnabled(false);

      trimPanel = this.findViewById(R.id.trim_panel);
      trimControls = this.findViewById(R.id.commnLayout2);
      trimToggleButton = findViewById(R.id.toggleTrimPanel);

      pitchUpButton = findViewById(R.id.pitchUpButton);
      pitchDownButton = findViewById(R.id.pitchDownButton);

      rollLeftButton = findViewById(R.id.rollLeftButton);
      rollRightButton = findViewById(R.id.rollRightButton);

      // 200 steps cover trims of -100..100 with the +100 offset used by syncTrimBars.
      pitchTrimBar.setMax(200);
      rollTrimBar.setMax(200);

      // If already connected, the current trims are read from the drone and the bars synced.
      if(app.flightController.connected){
         final TrimSyncTask syncTask = new TrimSyncTask(this);
         syncTask.execute(new String[0]);
      }

      Log.d("trim", String.valueOf(this.app.telemetry.magZ + 100));

      usernameText = findViewById(R.id.username);
      profileImage = findViewById(R.id.profilePic);
      profileCard = findViewById(R.id.pilotProfile);

      levelIcon = findViewById(R.id.levelIcon);

      Log.d("pilotProf", "PATH: " + app.user.getUserProfilePath());

      // The screen starts with the developer button in place.
      auxReady = true;

      uiHandler = new Handler();
      keyHandler = new Handler();

      fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.feed_in);
      fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.feed_out);

      devAuxButton = this.findViewById(R.id.devAuxButton);
      devAuxButton.setOnClickListener(this);
      devAuxButton.setOnLongClickListener(this);

      rightAuxButton = this.findViewById(R.id.rightAuxButton);
      rightAuxButton.setOnClickListener(this);

      leftAuxButton = this.findViewById(R.id.leftAuxButton);
      leftAuxButton.setOnClickListener(this);

      MainActivity activity = this;
      //Toggle Trim Panel
      trimToggleButton = findViewById(R.id.toggleTrimPanel);
      // Trim panel toggle: when both views are hidden, both are shown; any other mix hides both.
      trimToggleButton.setOnClickListener(view -> {
         if (activity.trimPanel.getVisibility() == View.GONE && activity.trimControls.getVisibility() == View.GONE){
            activity.trimPanel.setVisibility(View.VISIBLE);
            activity.trimControls.setVisibility(View.VISIBLE);
            activity.trimToggleButton.setTextColor(-15549808);
            Toast.makeText(activity, "Trim Mode Enabled", Toast.LENGTH_SHORT).show();
         }
         else {
            activity.trimPanel.setVisibility(View.GONE);
            activity.trimControls.setVisibility(View.GONE);
            activity.trimToggleButton.setTextColor(-30123);
            Toast.makeText(activity, "Trim Mode Disabled", Toast.LENGTH_SHORT).show();
         }
      });

      pitchUpButton.setOnClickListener(view -> {
         if (activity.app.flightController.connected){
            activity.app.vibrator.vibrate(50L);
            activity.pitchUpButton.setAlpha(1.0F);
            int trimValue = activity.pitchTrimBar.getProgress();
            // Pitch up acts only while the bar is below 200. The bar and magZ move by 5 together,
            // and magZ is clamped to maxTrim. The analytics event is logged on every connected
            // press, even at the limit.
            if (trimValue < 200) {
               trimValue = activity.pitchTrimBar.getProgress();
               activity.pitchTrimBar.setProgress(trimValue + 5);

               activity.app.telemetry.magZ = Math.min(activity.app.telemetry.magZ + 5, activity.maxTrim);
               activity.trimTask = new TrimSendTask(activity);
               activity.trimTask.execute(new String[0]);
            }

            Bundle bundle = new Bundle();
            bundle.putString("infight_Trim_Forward", "Trimmed Forward");
            activity.analytics.logEvent("infight_Trim_Forward", bundle);
            Log.d("TrimCheck", "TrimForward");
         }
         else {
            activity.pitchUpButton.setAlpha(0.5F);
            Toast.makeText(activity, "Pluto is not connected", Toast.LENGTH_SHORT).show();
         }
      });

      pitchDownButton.setOnClickListener(view -> {
         if (activity.app.flightController.connected){
            activity.app.vibrator.vibrate(50L);
            activity.pitchDownButton.setAlpha(1.0F);
            int trimValue = activity.pitchTrimBar.getProgress();
            // Pitch down acts only while the bar is above 0; magZ is clamped to minTrim. The roll
            // buttons below follow the same pattern with magX.
            if (trimValue > 0) {
               trimValue = activity.pitchTrimBar.getProgress();
               activity.pitchTrimBar.setProgress(trimValue - 5);

               activity.app.telemetry.magZ = Math.max(activity.app.telemetry.magZ - 5, activity.minTrim);
               Log.d("trimm", String.valueOf(activity.app.telemetry.magZ));
               activity.trimTask = new TrimSendTask(activity);
               activity.trimTask.execute(new String[0]);
            }

            Bundle bundle = new Bundle();
            bundle.putString("infight_Trim_Backward", "Trimmed Backward");
            activity.analytics.logEvent("infight_Trim_Backward", bundle);
            Log.d("TrimCheck", "Trim Backward");
         }
         else {
            activity.pitchDownButton.setAlpha(0.5F);
            Toast.makeText(activity, "Pluto is not connected", Toast.LENGTH_SHORT).show();
         }
      });

      rollRightButton.setOnClickListener(view -> {
         if (activity.app.flightController.connected){
            activity.app.vibrator.vibrate(50L);
            activity.rollRightButton.setAlpha(1.0F);
            int trimValue = activity.rollTrimBar.getProgress();
            if (trimValue < 200) {
               trimValue = activity.rollTrimBar.getProgress();
               activity.rollTrimBar.setProgress(trimValue + 5);

               activity.app.telemetry.magX = Math.min(activity.app.telemetry.magX + 5, activity.maxTrim);
               activity.trimTask = new TrimSendTask(activity);
               activity.trimTask.execute(new String[0]);
            }

            Bundle bundle = new Bundle();
            bundle.putString("infight_Trim_right", "Trimmed Right");
            activity.analytics.logEvent("infight_Trim_right", bundle);
            Log.d("TrimCheck", "trim right");
         }
         else {
            activity.rollRightButton.setAlpha(0.5F);
            Toast.makeText(activity, "Pluto is not connected", Toast.LENGTH_SHORT).show();
         }
      });

      rollLeftButton.setOnClickListener(view -> {
         if (activity.app.flightController.connected){
            activity.app.vibrator.vibrate(50L);
            activity.rollLeftButton.setAlpha(1.0F);
            int trimValue = activity.rollTrimBar.getProgress();
            if (trimValue > 0) {
               trimValue = activity.rollTrimBar.getProgress();
               activity.rollTrimBar.setProgress(trimValue - 5);

               activity.app.telemetry.magX = Math.max(activity.app.telemetry.magX - 5, activity.minTrim);
               activity.trimTask = new TrimSendTask(activity);
               activity.trimTask.execute(new String[0]);
            }

            Bundle bundle = new Bundle();
            bundle.putString("infight_Trim_Left", "Trimmed Left");
            activity.analytics.logEvent("infight_Trim_Left", bundle);
            Log.d("TrimCheck", "TrimLeft");
         }
         else {
            activity.rollLeftButton.setAlpha(0.5F);
            Toast.makeText(activity, "Pluto is not connected", Toast.LENGTH_SHORT).show();
         }
      });

      cameraPanelButton = this.findViewById(R.id.cameraPanelButton);
      cameraPanel = this.findViewById(R.id.cameraDropDownPanel);
      streamSurface = this.findViewById(R.id.streamSurfaceView);

      // Opening the panel starts its own streamer if none exists; closing it stops that streamer
      // and drops the reference.
      cameraPanelButton.setOnClickListener(view -> {
         if (activity.cameraPanel.getVisibility() == View.VISIBLE){
            activity.cameraPanel.setVisibility(View.GONE);
            if (activity.panelStreamer != null) {
               activity.panelStreamer.stopStream93();
               activity.panelStreamer = null;
            }
         }
         else {
            activity.cameraPanel.setVisibility(View.VISIBLE);

            if (activity.panelStreamer == null) {
               activity.panelStreamer = new Stream93(activity.app, activity.telemetryHandler, activity.streamSurface);
               activity.panelStreamer.startStream93();
            }
            Log.d("Test", "Works");
         }
      });

      this.inFlight = false;
      this.autoCommand = 0;

      wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
      connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

      deviceSensorHub = InputDeviceTracker.InputDeviceTrackerFactory.create(this);

      chatButton = findViewById(R.id.chatButton);
      // The chat visitor's name and email are set empty before the chat window is shown.
      chatButton.setOnClickListener(view -> {
         Bundle bundle = new Bundle();
         bundle.putString("plubo", "Plubo Open Button");
         analytics.logEvent("Plubo_open_button", bundle);

         ZohoSalesIQ.Visitor.setName("");
         ZohoSalesIQ.Visitor.setEmail("");
         ZohoSalesIQ.Chat.show();
      });

      //Set Onclick listener for pilot profile
      profileCard.setOnClickListener(view -> {
         if (activity.inFlight) {
            Toast.makeText(activity, "Pluto is in flying mode, pxlease disarm to access Pilot Profile", Toast.LENGTH_SHORT).show();
         } else {
            Bundle bundle = new Bundle();
            bundle.putString("pilotProfMainActivity", "Opened Pilot profile from MainActivity");
            analytics.logEvent("pilotProfMainActivity", bundle);

            activity.startActivity(new Intent(activity.getApplicationContext(), ProfileHostActivity.class));
         }
      });

      // The level icon comes from the locally stored gaming progress of the current user.
      updateLevelIcon(GamingProgress.findByUserId(this, app.user.getUserId()));

        this.takeOffLabel = findViewById(R.id.takingOffLabel);
        this.readyLabel = findViewById(R.id.readyLabel);

        this.findViewById(R.id.menuButton).setOnClickListener(this);
        this.wifiIcon = findViewById(R.id.wifiIcon);
        this.batteryIcon = findViewById(R.id.batteryIcon);
        this.voltageText = findViewById(R.id.voltageText);

      this.snapshotButton = this.findViewById(R.id.captureButton);
      this.snapshotButton.setOnClickListener(this);
      this.recordButton = this.findViewById(R.id.recordButton);
      this.recordButton.setOnClickListener(this);
      this.flipCameraButton = this.findViewById(R.id.rotateButton);
      this.flipCameraButton.setOnClickListener(this);
      this.rollValueText = findViewById(R.id.rollValueText);
      this.pitchValueText = findViewById(R.id.pitchValueText);
      this.throttleValueText = findViewById(R.id.throttleValueText);
        this.mainButton = this.findViewById(R.id.mainButton);
        this.mainButton.setOnClickListener(this);

       this.leftStick = this.findViewById(R.id.leftStick);
       this.leftStick.setThemeId(this.app.settings.getThemeId());
       this.rightStick = this.findViewById(R.id.rightStick);
       this.rightStick.setThemeId(this.app.settings.getThemeId());

       this.leftJoystickBg = this.findViewById(R.id.leftJoystickBg);
       this.rightJoystickBg = this.findViewById(R.id.rightJoystickBg);

      this.artificialHorizon = this.findViewById(R.id.artificialHorizon);
       this.cameraOverlay = this.findViewById(R.id.noVideoIcon);
       this.progressOverlay = this.findViewById(R.id.progressLayout);
       this.elapsedText = this.findViewById(R.id.elapsedTextView);

       // initLayout runs after the sticks and overlay views have been found.
       this.initLayout(true);

       // Order matters here. controlFlags must exist before setupControls writes channels, and
       // telemetryHandler before initCameraView hands it to galnovik.
       controlFlags = new RcSignals(this);
      this.joystickCallbacks = new JoystickCallbacks(this);
      this.telemetryHandler = new RecordingMessageHandler(this);
       controlHandler = new ControlHandler(this);

       // armSwitch is found before setupControls, which attaches its checked-change listener.
       armSwitch = this.findViewById(R.id.armSwitch);
       armSwitch.setOnClickListener(this);
       //Set-up controls
       this.setupControls();

       // Runs after setupControls because it uses cameraSurface from initCameraView and uses
       // controlFlags. The screen starts in the disconnected state.
       this.resetConnectionUi();
       // autoconnect is a one-shot preference: it is cleared as soon as the connect task starts.
       if (app.prefs.getInt("autoconnect", 0) == 1) {
          this.connectTask = new ConnectTask(this);
          this.connectTask.execute(new String[0]);
          app.prefsEditor.putInt("autoconnect", 0);
          app.prefsEditor.commit();
       }

   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Each task is cancelled only if its status is RUNNING.
      if (this.trimTask != null && this.trimTask.getStatus() == AsyncTask.Status.RUNNING) {
         this.trimTask.cancel(true);
         this.trimTask = null;
      }

      if (this.rcTask != null && this.rcTask.getStatus() == AsyncTask.Status.RUNNING) {
         this.rcTask.cancel(true);
         this.rcTask = null;
      }

      if (this.accelCalibrationTask != null && this.accelCalibrationTask.getStatus() == AsyncTask.Status.RUNNING) {
         this.accelCalibrationTask.cancel(true);
         this.accelCalibrationTask = null;
      }

      if (this.magCalibrationTask != null && this.magCalibrationTask.getStatus() == AsyncTask.Status.RUNNING) {
         this.magCalibrationTask.cancel(true);
         this.magCalibrationTask = null;
      }

      if (this.connectTask != null && this.connectTask.getStatus() == AsyncTask.Status.RUNNING) {
         this.connectTask.cancel(true);
         this.connectTask = null;
      }

      if (this.scoreTask != null && this.scoreTask.getStatus() == AsyncTask.Status.RUNNING) {
         this.scoreTask.cancel(true);
         this.scoreTask = null;
      }

      // The link is released here as well as on back, so destroying the screen also disconnects.
      if (this.app.flightController.connected) {
         this.app.releaseResources();
         this.app.flightController.connected = false;
      }

      if (this.wifiReceiver != null) {
         this.unregisterReceiver(this.wifiReceiver);
      }

      if (this.networkCallback != null) {
         this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
         this.networkCallback = null;
      }

      if (this.panelStreamer != null) {
         this.panelStreamer.stopStream93();
         this.panelStreamer = null;
      }

      if (this.accelDialog != null && this.accelDialog.isVisible()) {
         this.accelDialog.dismiss();
      }

      if (this.magDialog != null && this.magDialog.isVisible()) {
         this.magDialog.dismiss();
      }

   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the first event of a key is handled here; repeats skip this block. Arm and user-key
        // releases are consumed, because onKeyDown handled their presses.
        if (event.getRepeatCount() == 0) {
           // release the user keys shortly after they are let go
           if (app.primaryControls.getArmKeyCode() == keyCode || app.primaryControls.getUserCode() == keyCode) {
              return true;
           } else if (app.primaryControls.getUser1Code() == keyCode) {
              // User keys 1 to 3 keep their channel on for 200 ms after release before clearing
              // it.
              keyHandler.postDelayed(new Runnable() {
                 @Override
                 public void run() {
                    controlFlags.setChannel(RcSignals.AUX5, false);
                 }
              }, 200L);
              return true;
           } else if (app.primaryControls.getUser2Code() == keyCode) {
              keyHandler.postDelayed(new Runnable() {
                 @Override
                 public void run() {
                    controlFlags.setChannel(RcSignals.AUX6, false);
                 }
              }, 200L);
              return true;
           } else if (app.primaryControls.getUser3Code() == keyCode) {
              keyHandler.postDelayed(new Runnable() {
                 @Override
                 public void run() {
                    controlFlags.setChannel(RcSignals.AUX7, false);
                 }
              }, 200L);
              return true;
           }
        }

        // In developer mode, releasing Volume Up turns AUX2 on. Volume Down is consumed, so the
        // system volume does not change.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && this.app.flightController.connected && auxMode == 1) {
           controlFlags.setChannel(RcSignals.AUX2, true);
           DeviceUtils.vibrate(this.app, 100L);
           captureHelper.playClick();
           updateAuxButtonTint(true);
           return true;
        }
        return keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || super.onKeyUp(keyCode, event);
   }

   @Override
   public boolean onLongClick(View view) {
      switch (view.getId()) {
         case R.id.devAuxButton:
            this.longPressed = true;
            DeviceUtils.vibrate(this.app, 200L);
            // A developer's long press switches to the communication overlay and clears auxReady.
            // Returning false lets the click follow, and longPressed suppresses it.
            if (this.app.user.isDeveloper() && this.auxReady) {
               this.auxReady = false;
               this.animateAuxPanel(false, R.drawable.ic_aux_cc);
               this.updateAuxButtonTint(true);
               break;
            }
            break;
      }

      return false;
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Pending messages 1 and 2 are dropped, so a queued relabel to Land does not fire while the
      // screen is paused.
      controlHandler.removeMessages(1);
      controlHandler.removeMessages(2);
      // Sensors started in onResume are stopped here. Input device tracking is unregistered here
      // and registered again in onResume.
      if (this.app.settings.getFlightControl() == 1 && this.headingSensor != null) {
         this.headingSensor.stop();
         this.headingActive = false;
      }
      if (this.app.headingEnabled) {
         this.headingTracker.stop();
      }
      this.deviceSensorHub.unregister(this);
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // Only request 27, from onConnectClicked, is handled. The Wi-Fi receiver is registered and,
      // if location is off, location settings open with code 2001.
      if (requestCode == 27 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
         wifiReceiver = new WifiConnectReceiver();
         registerReceiver(this.wifiReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

         LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
         boolean on = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                 || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
         if (!on) {
            // still off → send them to Settings
            startActivityForResult(
                    new Intent("android.settings.LOCATION_SOURCE_SETTINGS"),
                    2001);
         } else {
            // already on → go straight to SSID
            logWifiSsid();
         }
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      // The user row is reloaded, so edits made on other screens show here.
      this.app.user = User.findByUserId(this, this.app.user.getUserId());

      Log.d("username", "localUsername: " + app.user.getUserName());
      usernameText.setText(app.user.getUserName());
      this.profileImage.setProfilePath(this.app.user.getUserProfilePath());
      this.profileImage.invalidate();
      profileImage.requestLayout();
      Log.d("pilotProf", "canCheck");

      Log.d("pilotProf", "Profile loaded: " + app.user.getUserName());

      // The walkthrough opens once; the preference is cleared straight away.
      if (this.app.prefs.getInt("helpShowing", 1) == 1) {
         this.startActivity(new Intent(this, WalkThroughActivity.class));
         this.app.prefsEditor.putInt("helpShowing", 0);
         this.app.prefsEditor.commit();
      }
      this.artificialHorizon.setAttitude(0.0F, 0.0F);
      // Tilt control gets a new HeadingSensor on each resume, and onPause stops it again.
      if (this.app.settings.getFlightControl() == 1) {
         this.headingSensor = new HeadingSensor(this);
         this.headingSensor.start();
      }
      if (this.app.headingEnabled) {
         this.headingTracker = new HeadingTracker(this);
         // headingActive becomes true only if the tracker started.
         if (this.headingTracker.start()) {
            this.headingActive = true;
         } else {
            DeviceUtils.showToast("Device heading cannot be sent", this);
         }
      }
      if (trimChanged) {
         trimChanged = false;
         if (this.app.flightController.connected) {
            this.trimTask = new TrimSendTask(this);
            this.trimTask.execute(new String[0]);
         }
      }
      if (failsafeChanged) {
         failsafeChanged = false;
         if (this.app.flightController.connected) {
            this.rcTask = new RcSendTask(this);
            this.rcTask.execute(new String[0]);
         }
      }
      this.deviceSensorHub.register(this, null);
      // The gamepad dialog is shown at most once per activity instance from here.
      if (!this.inputDeviceAttached && DeviceUtils.findGamepad()) {
         this.showJoystickAttachedDialog();
         this.inputDeviceAttached = true;
      }
      // Settings may have changed on other screens, so the stick roles and channels are rebuilt on
      // every resume.
      applyControlMode();

      if (updateManager != null) {
         MainActivity activity = this;
         updateManager.getAppUpdateInfo().addOnSuccessListener(info -> {
            if (info.installStatus() == InstallStatus.DOWNLOADED) {
               activity.showUpdateSnackbar();
            }
         });
      }
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
   }

   @Override
   protected void onStart() {
      super.onStart();
      // Same posted creation as in onConnectClicked, so returning to the screen while connected to
      // the fallback address restarts the stream.
      this.cameraSurface.post(new Runnable() {
         public void run() {
            if (MainActivity.this.app.flightController.connected && MainActivity.this.app.flightController.address.equals(MainActivity.this.app.fallbackIp) && MainActivity.this.streamer == null) {
               MainActivity.this.streamer = new Stream93(MainActivity.this.app, MainActivity.this.telemetryHandler, MainActivity.this.cameraSurface);
               MainActivity.this.streamer.startStream93();
               Log.d("TestView", "OnStart check");
            } else {
               Log.d("TestView", "Failed to display " + MainActivity.this.app.fallbackIp);
            }

         }
      });
   }

   @Override
   protected void onStop() {
      super.onStop();
      if (this.streamer != null) {
         // The streamer is stopped only if still connected to the fallback address.
         if (this.app.flightController.connected && this.app.flightController.address.equals(this.app.fallbackIp)) {
            this.streamer.stopStream93();
            this.streamer = null;
         }
      }

      // The recording UI is reset whenever the screen stops.
      this.recordButton.setImageResource(R.drawable.ic_record);
      this.uiHandler.removeCallbacks(this.elapsedTick);
      this.progressOverlay.setVisibility(View.GONE);
   }

   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      if (hasFocus) {
            // The system UI visibility flags are applied again whenever the window regains focus.
            this.decorView.setSystemUiVisibility(2048 | 4 | 2 | 1);
      }
   }

   @Override
   public void onInputDeviceAdded(int deviceId) {
      // Only a device recognised as a gamepad shows the dialog.
      if (DeviceUtils.findGamepad()) {
         this.inputDeviceAttached = true;
         this.showJoystickAttachedDialog();
      }

   }

   @Override
   public void onInputDeviceChanged(int deviceId) {
   }

   @Override
   public void onInputDeviceRemoved(int deviceId) {
      // Only removal of the device stored by DeviceUtils is announced.
      if (deviceId == DeviceUtils.deviceId) {
         DeviceUtils.showToast("Joystick is Removed", this);
      }

   }

   @Override
   public boolean onGenericMotionEvent(MotionEvent event) {
      // Only move events from a joystick or gamepad are handled; everything else goes to super.
      if (!event.isFromSource(InputDevice.SOURCE_JOYSTICK) && !event.isFromSource(InputDevice.SOURCE_GAMEPAD) || event.getAction() != MotionEvent.ACTION_MOVE) {
         return super.onGenericMotionEvent(event);
      }
      // Any gamepad motion switches off tilt control.
      app.settings.setFlightControl(0);
         int historySize = event.getHistorySize();
         // Batched samples are applied oldest first, then -1 applies the current sample, so the
         // sticks end at the latest position.
         for (int i = 0; i < historySize; i++) {
            handleJoystickMotion(event, i);
         }

         //Let's process the final values
         handleJoystickMotion(event, -1);

         return true;
   }

   /**
    * Arm, user, picture and record keys act only on the first event of a press and only while
    * connected. The volume handling below runs for every event.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      //Check for first key event
      if (event.getRepeatCount() == 0 && this.app.flightController.connected) {
         //Check if arm key pressed
         if (this.app.primaryControls.getArmKeyCode() == keyCode) {
            // The arm key toggles the switch. Arming needs the switch to be enabled; disarming
            // does not.
            if (!this.armSwitch.isChecked() && this.armSwitch.isEnabled()) {
               this.armSwitch.setChecked(true);
            } else {
               this.armSwitch.setChecked(false);
            }
            return true;
         }

         // In developer mode, the user key toggles AUX2 the same way the aux button does.
         if (this.app.primaryControls.getUserCode() == keyCode && auxMode == 1) {
            if (controlFlags.getChannel(RcSignals.AUX2) == controlFlags.midChannel) {
               this.updateAuxButtonTint(false);
               this.controlFlags.setChannel(RcSignals.AUX2, false);
            } else {
               this.updateAuxButtonTint(true);
               this.controlFlags.setChannel(RcSignals.AUX2, true);
            }

            return true;
         }

        //Check for User Aux1-3 Key Code
        if (this.app.primaryControls.getUser1Code() == keyCode) {
           // User keys 1 to 3 set AUX5 to AUX7 on press; onKeyUp clears them 200 ms after release.
           this.controlFlags.setChannel(RcSignals.AUX5, true);
        } else if (this.app.primaryControls.getUser2Code() == keyCode) {
           this.controlFlags.setChannel(RcSignals.AUX6, true);
        } else if (this.app.primaryControls.getUser3Code() == keyCode) {
           this.controlFlags.setChannel(RcSignals.AUX7, true);
        }
        //Check for Take Picture
        else if(this.app.primaryControls.getTakePicture() == keyCode){
           this.captureHelper.playCaptureCue();
           this.app.galnovik.takeSDcardCapture();
        }
        //Check For Video Record
        else if(this.app.primaryControls.getVideoRecord() == keyCode){

           // The record key behaves like the record button.
           if (GalnovikLib.getSdcardStatus()> 0){
              Log.d("SdCard", "Success");
              if (sdRecording == 0) {
                 app.galnovik.startSdCardRecord();
                 sdRecording = 1;
                 Log.d("SdCard", "Recording started");
              }
              else {
                 app.galnovik.stopSdCardRecord();
                 sdRecording = 0;
                 Log.d("SdCard", "Recording stopped");
              }
           }

           else {
              streamer.takeRecord();
              Log.d("SdCard", "Failed");
           }
        }
     }

      // In developer mode, pressing Volume Down turns AUX2 off. A Volume Up press is consumed so
      // that its release can turn AUX2 on in onKeyUp.
      if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && this.app.flightController.connected && auxMode == 1) {
         this.controlFlags.setChannel(RcSignals.AUX2, false);
         DeviceUtils.vibrate(this.app, 100L);
         captureHelper.playClick();
         this.updateAuxButtonTint(false);
         return true;
      }

      return keyCode == KeyEvent.KEYCODE_VOLUME_UP || super.onKeyDown(keyCode, event);
   }

   //Reads one axis of a game controller, ignoring values inside the flat zone
   private static float readAxisValue(MotionEvent mEvent, InputDevice inDev, int axisInd, int indexHist) {
      // An axis the device does not report has no range and reads 0.
      InputDevice.MotionRange mRan = inDev.getMotionRange(axisInd, mEvent.getSource());
      if (mRan != null) {
         float axisValue;
         float flatValue = mRan.getFlat();
         if (indexHist < 0) {
            axisValue = mEvent.getAxisValue(axisInd);
         } else {
            axisValue = mEvent.getHistoricalAxisValue(axisInd, indexHist);
         }

         // Values inside the flat zone read 0. For example, with flat 0.1, a value of 0.05 gives 0
         // and -0.3 gives -0.3.
         if (Math.abs(axisValue) > flatValue) {
            return axisValue;
         }
      }
      return 0.0F;
   }

   private void setupControls() {
      this.rangeValues = new int[]{108, 110, 255};
        // Gives the app a reference to this activity.
        this.app.setActivity(this);

      statusText = findViewById(R.id.statusText);
      statusText.setOnClickListener(this);

      minutesText = findViewById(R.id.minutesText);
      secondsText = findViewById(R.id.secondsText);

      //Show the Image indicators for joystick used (Right/Left)
      leftJoyIndicator = this.findViewById(R.id.leftJoyIndicator);
      rightJoyIndicator = this.findViewById(R.id.rightJoyIndicator);
      blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_anim);
      // warnColor is white in every theme; the theme switch below sets the other two colours.
      this.warnColor = -1;
      this.headerIcon = this.findViewById(R.id.headerIcon);
      // Drone type 0 hides the heading icon and forces head-free mode off.
      this.headerIcon.setVisibility(DeviceUtils.loadDroneType(this.app) == 0 ? View.GONE : View.VISIBLE);
      if (DeviceUtils.loadDroneType(this.app) == 0) {
         this.app.settings.setHeadFreeMode(false);
      }

        //Theme change event
        String theme = app.settings.getThemeId();
        switch (theme) {
          case "theme_001":
            this.findViewById(R.id.backimage).setBackgroundResource(R.drawable.bg1);
            this.findViewById(R.id.constraintLayout).setBackgroundResource(R.drawable.bg2);
            this.findViewById(R.id.conAlpha).setBackgroundResource(R.drawable.main_logo);
           this.findViewById(R.id.overlaViewLe).setBackgroundColor(872415231);

           ((ImageView) findViewById(R.id.headerLogo)).setColorFilter(-14816842, PorterDuff.Mode.SRC_IN);

           //Update the background tint of the Aux button icons
           this.devAuxButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
           this.rightAuxButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
           this.leftAuxButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));

           //Change the Dev Aux button icon colour
           this.devAuxButton.setColorFilter(-3010209, PorterDuff.Mode.MULTIPLY);
           this.rightAuxButton.setColorFilter(-3010209, PorterDuff.Mode.MULTIPLY);
           this.leftAuxButton.setColorFilter(-3010209, PorterDuff.Mode.MULTIPLY);

           this.activeColor = -14816842;
           this.inactiveColor = -30123;
           break;
          case "theme_002":
           this.findViewById(R.id.backimage).setBackgroundResource(R.drawable.bg_3);
           this.findViewById(R.id.constraintLayout).setBackgroundResource(R.drawable.bg_2);
           this.findViewById(R.id.overlaViewLe).setBackgroundColor(2013265919);

           this.devAuxButton.setBackgroundTintList(ColorStateList.valueOf(-9964806));
           this.rightAuxButton.setBackgroundTintList(ColorStateList.valueOf(-9964806));
           this.leftAuxButton.setBackgroundTintList(ColorStateList.valueOf(-9964806));

            this.activeColor = Color.rgb(0, 128, 0);
            this.inactiveColor = -3407872;
            break;
         }

        // AUX3 starts on and is reset below if the flight mode is 1.
        this.controlFlags.setChannel(RcSignals.AUX3, true);

        this.takeOffLabel.setEnabled(false);

        this.armSwitch.setActivated(false);
        // Changes while the switch is not activated are undone by unchecking it. Arming sets
        // flight command 2, turns AUX4 on, sets the throttle channel by flight mode and enters the
        // flight state. Disarming clears AUX4, restores Disconnect and records the flight.
        this.armSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(CompoundButton buttonView, boolean isOn) {
              if (MainActivity.this.armSwitch.isActivated()) {
                 if (isOn) {
                    // flightCommand 2 and modeFlags 0 are set here for performUpdate to send.
                    app.telemetry.flightCommand = 2;
                    app.telemetry.modeFlags = 0;

                    controlFlags.setChannel(RcSignals.AUX4, true);

                    // Flight mode 1 starts with the throttle channel off; other modes start with
                    // it on.
                    if (app.settings.getFlightMode() == 1) {
                       controlFlags.setChannel(RcSignals.THROTTLE, false);
                    } else {
                       controlFlags.setChannel(RcSignals.THROTTLE, true);
                    }

                    // isMagis with flight mode 0 shows the Take Off button; otherwise the maximize
                    // button appears.
                    if (DeviceUtils.isMagis(app)) {
                       if (app.settings.getFlightMode() == 0) {
                          mainButton.setText("Take Off");
                          mainButton.setTextColor(-15549808);
                          if (isWideLayout) {
                             mainButton.setTextColor(-1);
                             mainButton.setBackgroundResource(R.drawable.greyed_out);
                          }
                       }
                    } else {
                       findViewById(R.id.maximizeButtonL).setVisibility(View.VISIBLE);
                    }
                    app.log("Pluto, Ready to Fly!");
                    readyLabel.setVisibility(View.VISIBLE);
                    takeOffLabel.setVisibility(View.INVISIBLE);
                    inFlight = true;
                    // The timer fields are reset to 00 and the timer stopped, so the IN-FLIGHT
                    // status later starts it from 0.
                    minutesText.setText("00");
                    secondsText.setText("00");
                    updateFlightTimer(false);
                    if (auxMode == 0 && app.settings.getFlightMode() == 0) {
                       updateAuxButtonTint(true);
                    }
                 } else {
                    // A pending relabel to Land is dropped on disarm.
                    controlHandler.removeMessages(2);

                    controlFlags.setChannel(RcSignals.AUX4, false);

                    mainButton.setText("Disconnect");
                    mainButton.setTextColor(-15549808);
                    if (isWideLayout) {
                       mainButton.setTextColor(-1);
                       mainButton.setBackgroundResource(R.drawable.main_button_bg);
                    }
                    mainButton.setEnabled(true);

                    readyLabel.setVisibility(View.INVISIBLE);
                    takeOffLabel.setVisibility(View.VISIBLE);
                    // A disarm while the drone reports IN-FLIGHT is recorded before the flight's
                    // entry is written below.
                    if (statusText.getText().equals("IN-FLIGHT")) {
                       landStatus = "In-flight Disarm";
                       FlightTracker.getInstance().recordLandingStatus(MainActivity.this, landStatus);
                    }
                    // inFlight is cleared before updateFlightTimer(true), so that call records the
                    // flight entry from the shown time instead of starting the timer.
                    inFlight = false;
                    updateFlightTimer(true);

                    // flightTime still holds the flight's seconds here. It is saved as a score and
                    // only then reset by updateFlightTimer(false); for example, a 75-second flight
                    // saves 75.
                    if(flightTime != 0) {
                       if (scoreTask != null && scoreTask.getStatus() == AsyncTask.Status.RUNNING) {
                          scoreTask.cancel(true);
                       }
                       scoreTask = new DrawerActivity.ScoreSaveTask(flightTime, MainActivity.this);
                       scoreTask.execute(new String[0]);
                       updateFlightTimer(false);
                    }

                    MainActivity.this.artificialHorizon.setAttitude(0.0F, 0.0F);
                    if (auxMode == 0 && app.settings.getFlightMode() == 0) {
                       updateAuxButtonTint(false);
                    }
                 }

              } else {
                 armSwitch.setChecked(false);
              }
           }
        });

        if (this.app.settings.getFlightMode() == 1) {
               controlFlags.resetChannel(RcSignals.AUX3);
        } else {
               controlFlags.setChannel(RcSignals.AUX3, true);
        }

        this.controlFlags.resetChannel(RcSignals.AUX1);

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // The last Wi-Fi network that becomes available is handed to the flight controller.
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

        this.networkCallback = new ConnectivityManager.NetworkCallback() {
          @Override
          public void onAvailable(Network network) {
           MainActivity.this.app.flightController.network = network;
          }
        };
        this.connectivityManager.registerNetworkCallback(builder.build(), this.networkCallback);
        // initCameraView comes last because it needs telemetryHandler and app.galnovik.
        initCameraView();
   }

    private void initCameraView() {
        // captureHelper is created here, so the sound cues used by clicks, trims and warnings
        // exist only after setupControls has run.
        captureHelper = new FeedbackController(getApplicationContext());
        app.galnovik.setHandler(telemetryHandler);
        Log.d("TestView", String.valueOf(telemetryHandler));

        cameraSurface = findViewById(R.id.cameraSurfaceView);
        Log.d("TestView", "Working");
    }

   /**
    * Static, with a weak reference, so queued messages do not keep the activity alive; messages
    * that arrive after it is gone are dropped.
    */
   private static class ControlHandler extends Handler {
      WeakReference activityRef;

      ControlHandler(MainActivity rt) {
         activityRef = new WeakReference<>(rt);
      }

      @Override
      public void handleMessage(Message msg) {
         MainActivity activity = (MainActivity) activityRef.get();
         if (activity != null) {
            switch (msg.what) {
               // Message 2 relabels the button Land and enables it again after take-off.
               case 2:
                  activity.mainButton.setText("Land");
                  activity.mainButton.setTextColor(-15549808);
                  if (activity.isWideLayout) {
                     activity.mainButton.setTextColor(-1);
                     activity.mainButton.setBackgroundResource(R.drawable.main_button_bg);
                  }

                  activity.mainButton.setEnabled(true);
                  break;
               case 3:
                  activity.updateAuxButtonTint(true);
                  break;
            }
         }

      }
   }

   /**
    * Connects off the main thread behind a progress dialog that cannot be cancelled, then hands
    * over to onConnectClicked.
    */
   private static class ConnectTask extends AsyncTask {
      WeakReference activityRef;
      private ProgressDialog progressDialog;

      ConnectTask(MainActivity activity) {
         activityRef = new WeakReference<>(activity);
         progressDialog = new ProgressDialog(activity);
      }

      protected String doConnect(String... arguments) {
         MainActivity activity = (MainActivity) activityRef.get();
         if (activity != null && !isCancelled()) {
            // The default target is the fallback address and port. If the phone's Wi-Fi address is
            // on the same network as the configured one, ipAddress and channel are used instead.
            String connectAddress = activity.app.fallbackIp;//Hold the values to connect the drone
            int connectPort = activity.app.port;
            Thread connectThread;
            try {
               final int connectionIp = activity.wifiManager.getConnectionInfo().getIpAddress();
               if (DeviceUtils.isSameNetwork(connectionIp, activity)) {
                  connectAddress = activity.app.ipAddress;
                  connectPort = activity.app.channel;
               }
            } catch (UnknownHostException e1) {
               e1.printStackTrace();
            }

            // connect returns a thread or null. Joining the thread keeps this background call
            // waiting until the attempt ends.
            connectThread = activity.app.telemetry.connect(connectAddress, connectPort, 20);
            if (connectThread != null) {
               try {
                  connectThread.join();
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
            }
         }
         return null;
      }

      protected void onConnectFinished(String result) {
         MainActivity activity = (MainActivity) activityRef.get();
         // A cancelled task skips onConnectClicked, and onCancelled only closes the dialog.
         // Dismissal is also skipped for a destroyed activity.
         if (activity != null && !isCancelled()) {
            if (!activity.isDestroyed()) {
               if (progressDialog.isShowing()) {
                  progressDialog.dismiss();
               }
            }
            activity.onConnectClicked();
         }
      }

      @Override
      protected Object doInBackground(Object[] objects) {
         String[] args = (String[]) objects;
         return doConnect(args);
      }

      @Override
      protected void onCancelled() {
         super.onCancelled();
         MainActivity activity = (MainActivity) activityRef.get();
         if (activity != null) {
            if (!activity.isDestroyed()) {
               if (progressDialog.isShowing()) {
                  progressDialog.dismiss();
               }
            }
         }
      }

      @Override
      protected void onPostExecute(Object o) {
         String result = (String) o;
         onConnectFinished(result);
      }

      @Override
      protected void onPreExecute() {
         if (!isCancelled()) {
            plutoWifiFailed = false;
            progressDialog.setMessage("connecting");
            progressDialog.setCancelable(false);
            progressDialog.show();
         }
      }
   }

   /**
    * Sends the current roll and pitch trims in the background, then on the main thread logs them
    * and updates the bars.
    */
   private static class TrimSendTask extends AsyncTask {
      WeakReference activityRef;

      TrimSendTask(MainActivity activity) {
         activityRef = new WeakReference<>(activity);
      }

      protected String sendTrim(String... strings) {
         UpdatingActivity activity = (UpdatingActivity) activityRef.get();
         if (activity != null && !isCancelled()) {
            activity.app.telemetry.onMotorCommand(activity.app.telemetry.magX, activity.app.telemetry.magZ);
            activity.app.telemetry.onHeartbeat();
         }
         return null;
      }

      protected void onTrimSent(String string) {
         MainActivity activity = (MainActivity) activityRef.get();
         if (activity != null && !isCancelled()) {
            // Show the firebase analytics for roll and pitch
            Bundle bundle = new Bundle();
            bundle.putInt("ROLL", activity.app.telemetry.magX);
            bundle.putInt("PITCH", activity.app.telemetry.magZ);
            activity.analytics.logEvent("TRIM_SETTINGS_EVENT", bundle);

            activity.syncTrimBars();
         }
      }

      @Override
      protected void onPreExecute() {
      }

      @Override
      protected Object doInBackground(Object[] objects) {
         String[] strings = (String[]) objects;
         return sendTrim(strings);
      }

      @Override
      protected void onPostExecute(Object o) {
         String string = (String) o;
         onTrimSent(string);
      }
   }

   /**
    * Sends the altitude-hold height, telemetry.distanceCm, that a settings screen changed.
    */
   private static class RcSendTask extends AsyncTask {
      WeakReference activityRef;

      RcSendTask(MainActivity activity) {
         activityRef = new WeakReference<>(activity);
      }

      protected String sendRc(String... strings) {
         UpdatingActivity activity = (UpdatingActivity) activityRef.get();
         if (activity != null && !isCancelled()) {
            activity.app.telemetry.onFailsafe(activity.app.telemetry.distanceCm);
         }
         return null;
      }

      protected void onRcSent(String string) {
      }

      @Override
      protected void onPreExecute() {
      }

      @Override
      protected Object doInBackground(Object[] objects) {
         String[] strings = (String[]) objects;
         return sendRc(strings);
      }

      @Override
      protected void onPostExecute(Object o) {
         String string = (String) o;
         onRcSent(string);
      }
   }

   /**
    * Four cases. Not connected starts a new ConnectTask, cancelling a running one. Armed with Take
    * Off sends take-off. Armed with Land sends a landing and records a smooth landing. Anything
    * else disconnects.
    */
   private void onMainButtonClicked() {
      if (!app.flightController.connected) {
         // Wi-Fi is switched on before each connect attempt.
         wifiManager.setWifiEnabled(true);
         if (connectTask != null && connectTask.getStatus() == AsyncTask.Status.RUNNING) {
            connectTask.cancel(true);
         }
         connectTask = new ConnectTask(this);
         connectTask.execute(new String[0]);
      } else if(inFlight && mainButton.getText().equals("Take Off")) {
               autoCommand = 1;

               Bundle bundle = new Bundle();
               bundle.putString("Auto_Take_Off", "Auto Take Off username : "  + app.user.getUserName());
               analytics.logEvent("Auto_Take_Off", bundle);

               // The button stays disabled until message 2 relabels it Land 200 ms later.
               mainButton.setEnabled(false);
               if(isWideLayout) {
                  mainButton.setBackgroundResource(R.drawable.greyed_out);
               }
               controlHandler.sendEmptyMessageDelayed(2, 200L);
           } else
           //Land the drone while flying
           if(inFlight && mainButton.getText().equals("Land")) {
               // autoCommand 2 reaches the drone as flightCommand 1, and performUpdate enables the
               // button again once the drone reports it has landed.
               autoCommand = 2;
               landRequested = true;
               Bundle bundle = new Bundle();
               bundle.putString("SmoothLanding", "Smoothly landed: "  + app.user.getUserName());
               analytics.logEvent("SmoothLanding", bundle);
               landStatus = "Smooth Land";
               smoothLandCount++;
               FlightTracker.getInstance().setLandCount(this, smoothLandCount);
               FlightTracker.getInstance().recordLandingStatus(this, landStatus);
               Log.d("LandTest", "Land");
               mainButton.setEnabled(false);
               if(isWideLayout) {
                  mainButton.setBackgroundResource(R.drawable.greyed_out);
               }
           } else {
            // Disconnect releases resources. If still armed, the switch is unchecked so its disarm
            // listener runs before the UI reset.
            app.releaseResources();
            mainButton.setText("Connect");
            mainButton.setTextColor(-15549808);
            if (isWideLayout) {
               mainButton.setTextColor(-7829368);
               mainButton.setBackgroundResource(R.drawable.main_button_bg);
            }
            autoCommand = 0;
             app.log("Pluto, Disconnected");

            Bundle bundle = new Bundle();
            bundle.putString("drone_connection", "Disconnect button pressed");
            analytics.logEvent("disconnect_pressed_disconnected_to_pluto", bundle);

            Log.d("connect", bundle.toString());
            if (inFlight) {
               armSwitch.setChecked(false);
            }
            resetConnectionUi();
         }
   }

   /**
    * Reads the trims from the drone in the background, then syncs the bars on the main thread.
    */
   private static class TrimSyncTask extends AsyncTask {
      WeakReference activityRef;

      TrimSyncTask(MainActivity activity) {
         activityRef = new WeakReference<>(activity);
      }

      protected String doWork(String... strings) {
         UpdatingActivity activity = (UpdatingActivity) activityRef.get();
         if (activity != null && !isCancelled()) {
            activity.app.telemetry.readTrim();
         }
         return null;
      }

      protected void onWorkFinished(String string) {
         MainActivity activity = (MainActivity) activityRef.get();
         if (activity != null && !isCancelled()) {
            activity.syncTrimBars();
         }
      }

      @Override
      protected Object doInBackground(Object[] objects) {
         String[] strings = (String[]) objects;
         return doWork(strings);
      }

      @Override
      protected void onPostExecute(Object o) {
         String string = (String) o;
         onWorkFinished(string);
      }
   }

   /**
    * Maps phone roll and pitch, negated, from ±2.2708 onto the active stick's range. For example,
    * with a range of 200, a roll of -2.2708 moves the stick to 100 and 0 centres it. It acts only
    * under tilt control.
    */
   public void updateHeadingTrim() {
      if (this.app.settings.getFlightControl() == 1) {
         float rollAxis = DeviceUtils.mapRange(-this.headingSensor.roll, -2.2708F, 2.2708F, -this.activeStick.getMovementRange() / 2.0F, this.activeStick.getMovementRange() / 2.0F);
         float pitchAxis = DeviceUtils.mapRange(-this.headingSensor.pitch, -2.2708F, 2.2708F, -this.activeStick.getMovementRange() / 2.0F, this.activeStick.getMovementRange() / 2.0F);
         this.activeStick.setPosition(rollAxis, pitchAxis);
      }

   }

   /**
    * Each remote drone is inserted locally through insertDrone, and a missing imageResId falls
    * back to the default drawable. It runs asynchronously, and failures are only logged.
    */
   private void fetchDronesFromCloud(){
      FirebaseFirestore firestore = FirebaseFirestore.getInstance();

      firestore.collection("users")
              .document(currentUserId)
              .collection("userLoginInfo")
              .document("userDroneInfo")
              .collection("drones")
              .get()
              .addOnSuccessListener(queryDocumentSnapshots -> {
                 if (!queryDocumentSnapshots.isEmpty()) {
                    for (DocumentSnapshot doc : queryDocumentSnapshots.getDocuments()) {
                       String dname=doc.getString("name");
                       String ssid = doc.getString("ssid");
                       String purchaseDate=doc.getString("purchaseDate");
                       String password=doc.getString("password");
                       String phoneNo=doc.getString("phoneNo");
                       String authKey=doc.getString("authKey");
                       String vendor=doc.getString("vendor");
                       String status=doc.getString("status");
                       String warrantyStart=doc.getString("warrantyStart");
                       String warrantyEnd=doc.getString("warrantyEnd");
                       // Firebase stores numbers as Long by default
                       Long imageRes = doc.getLong("imageResId");
                       ContentValues cv= Drone.toContentValues(dname,ssid,purchaseDate,phoneNo,password,authKey,vendor,status,warrantyStart,warrantyEnd,imageRes !=null? imageRes.intValue(): R.drawable.pluto_2);
                       DatabaseManager.getInstance(getApplicationContext()).insertDrone(cv);

                       Log.d("🔥 FirestoreFetch", "✅ Drone " + ssid + " fetched and saved locally");
                    }
                 } else {
                    Log.d("🔥 FirestoreFetch", "❌ No drones found in Firestore");
                 }
              })
              .addOnFailureListener(e -> {
                 Log.e("🔥 FirestoreFetch", "❌ Drone fetch failed: ", e);
              });


   }

   /**
    * A flight log is inserted only if its timestamp is not yet logged locally, so repeated syncs
    * do not duplicate entries. The database is closed after the loop.
    */
   private void fetchFlightLogsFromCloud(Context context) {
      FirebaseFirestore firestore = FirebaseFirestore.getInstance();
      FirebaseAuth mAuth = FirebaseAuth.getInstance();
      FirebaseUser currentUser = mAuth.getCurrentUser();

      if (currentUser == null) return;
      String uid = currentUser.getUid();

      firestore.collection("users")
              .document(uid)
              .collection("userLoginInfo")
              .document("userFlightLog")
              .collection("logs")
              .get()
              .addOnSuccessListener(queryDocumentSnapshots -> {
                 if (!queryDocumentSnapshots.isEmpty()) {
                    FlightDatabaseHelper dbHelper = new FlightDatabaseHelper(context);
                    SQLiteDatabase db = dbHelper.getWritableDatabase();

                    for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                       int srNo = doc.getLong("srNo").intValue();
                       String timestamp = doc.getString("timestamp");
                       String flightTime = doc.getString("flightTime");
                       String crashStatus = doc.getString("crashStatus");
                       String totalFlightTime = doc.getString("totalFlightTime");

                       // Only insert if timestamp doesn't already exist
                       if (!FlightTracker.getInstance().isTimestampLogged(context, timestamp)) {
                          ContentValues values = new ContentValues();
                          values.put("srno", srNo);
                          values.put("time_stamp", timestamp);
                          values.put("flight_time", flightTime);
                          values.put("crash_status", crashStatus);
                          values.put("total_flight_time", totalFlightTime);
                          db.insert("flight_logs", null, values);
                       }
                    }

                    db.close();
                    Log.d("🔥 FirestoreFetch", "✅ Flight logs fetched and saved locally");
                 } else {
                    Log.d("🔥 FirestoreFetch", "⚠️ No flight logs found in Firestore");
                 }
              })
              .addOnFailureListener(e -> {
                 Log.e("🔥 FirestoreFetch", "❌ Failed to fetch flight logs", e);
              });
   }

   /**
    * Copies the remote crash and smooth-landing counts and the best time into FlightTracker.
    */
   private void fetchFlightStatsFromCloud(Context context) {
      FirebaseFirestore firestore = FirebaseFirestore.getInstance();
      FirebaseAuth mAuth = FirebaseAuth.getInstance();
      FirebaseUser currentUser = mAuth.getCurrentUser();
      if (currentUser == null) return;
      String uid = currentUser.getUid();

      firestore.collection("users")
              .document(uid)
              .collection("userLoginInfo")
              .document("flightStats")
              .get()
              .addOnSuccessListener(documentSnapshot -> {
                 if (documentSnapshot.exists()) {
                    int totalFlights = documentSnapshot.getLong("totalFlights").intValue();
                    int crashes = documentSnapshot.getLong("totalCrashes").intValue();
                    int smoothLands = documentSnapshot.getLong("totalSmoothLands").intValue();
                    String bestTime = documentSnapshot.getString("bestTime");
                    String totalDuration = documentSnapshot.getString("totalFlightDuration");

                    // Now save stats locally
                    FlightTracker.getInstance().setCrashCount(context, crashes);
                    FlightTracker.getInstance().setLandCount(context, smoothLands);
                    FlightTracker.getInstance().setFlightMode(bestTime);

                    Log.d("🔥 FirestoreFetch", "✅ Flight stats fetched and saved locally");
                 } else {
                    Log.d("🔥 FirestoreFetch", "⚠️ No flight stats found in Firestore");
                 }
              })
              .addOnFailureListener(e -> {
                 Log.e("🔥 FirestoreFetch", "❌ Failed to fetch flight stats", e);
              });
   }

   /**
    * After saving, the local user is reloaded and the name view refreshed through loadLocalUser.
    */
   private void fetchUserInfoFromCloud() {
      FirebaseFirestore firestore = FirebaseFirestore.getInstance();

      firestore.collection("users")
              .document(currentUserId)
              .collection("userLoginInfo")
              .document("info")
              .get()
              .addOnSuccessListener(doc -> {
                 if (doc.exists()) {
                    String username = doc.getString("username");
                    boolean isDev = Boolean.TRUE.equals(doc.getBoolean("isDeveloper"));
                    String institution = doc.getString("institution");

                    // Save user info locally
                    saveUserName(username, isDev, institution);

                    // Reload local user cache
                    app.user = User.findByUserId(this, "PLUTO_DEFAULT_USER");

                    userReloaded = true;
                    loadLocalUser();     // Refresh UI

                    Log.d("MainActivity", "✅ Fetched & reloaded user data from Firestore: " + app.user.getUserName());
                 } else {
                    Log.w("MainActivity", "⚠️ Firestore document does not exist");
                 }
              })
              .addOnFailureListener(e -> {
                 Log.e("MainActivity", "❌ Failed to fetch user data: ", e);
              });
   }

   /**
    * The settings are stored under the fixed local user id, not the Firebase uid.
    */
   private void fetchUserSettingsFromCloud() {
      FirebaseFirestore firestore = FirebaseFirestore.getInstance();

      firestore.collection("users")
              .document(currentUserId)
              .collection("userLoginInfo")
              .document("UserSettings")
              .get()
              .addOnSuccessListener(doc -> {
                 if (doc.exists()) {
                    String userId = "PLUTO_DEFAULT_USER";

                    int flightControl = doc.getLong("flight_control").intValue();
                    int flightMode = doc.getLong("flight_mode").intValue();
                    int sensitivity = doc.getLong("flight_sensitivity").intValue();
                    boolean headFree = doc.getBoolean("head_free_mode");
                    boolean swipeControl = doc.getBoolean("swipe_control");

                    saveUserSettings(userId, flightControl, flightMode, sensitivity, headFree, swipeControl);
                    Log.d("🔥 FirestoreFetch", "✅ Fetched and saved UserSettings");
                 } else {
                    Log.d("🔥 FirestoreFetch", "❌ No settings found for user: " + currentUserId);
                 }
              })
              .addOnFailureListener(e -> Log.e("🔥 FirestoreFetch", "❌ Fetch failed: ", e));
   }

}
