/*
 * Runs a settings screen for a flight controller held in the App object: it tests single motors,
 * calibrates sensors, edits roll and pitch trim and opens related screens. On create it reads the
 * drone type to set maxThrottle and wires the click and toggle listeners. When connected, it also
 * starts a PollTask that reads trim in the background, then posts refreshTrimText and
 * refreshToggles to copy telemetry values into the views after fixed delays. Motor toggles send
 * eight-entry speed arrays to telemetry.onServoData on short-lived threads, and motorCommandId
 * stops stale delayed steps. onPause stops the motors, resets the toggles behind the paused flag
 * and writes changed trims to telemetry; onDestroy stops motors again and cancels tasks and
 * dialogs.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.device.AccelerometerCalibrationTask;
import app.device.DeviceUtils;
import app.device.MagnetoCalibTask;
import app.device.RateHelper;
import app.dialog.CountdownDialog;
import app.dialog.RotationTestDialog;
import app.dialog.WifiSsidDialog;

import com.ixtera.controller.R;
import com.ixtera.controller.multiwiiremote.App;
import com.ixtera.controller.settings.ChangeWifiActivity;
import com.ixtera.controller.settings.GraphActivity;
import com.ixtera.controller.settings.TunePIDActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import view.MotorTestAnimView;

/**
 * Acts as its own listener for every button and toggle, so onClick and onCheckedChanged pick their
 * branch by view id. Android calls both on the main thread.
 */
public class CalibrationFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Application object cast from the host activity. Its flightController.connected flag gates
     * every device command, and its telemetry holds the trims and motor values and sends servo
     * data.
     */
    private App app;
    /**
     * Set only when the controller is connected at creation; onDestroy cancels it if it is still
     * running.
     */
    private PollTask pollTask;
    /**
     * True from onPause until onResume. While it is set, onCheckedChanged returns at once, so the
     * toggle resets done in onPause send no motor commands.
     */
    private boolean paused;

    /**
     * Set to -1000, 1000 and 1 in onCreateView; every path that edits a trim clamps into this
     * range.
     */
    private int maxTrim, minTrim, trimStep;
    /**
     * Start at 2000, which is outside the trim range, so 2000 means no edit path has run. onPause
     * only writes a trim to telemetry when it differs from 2000.
     */
    private int pitchTrim, rollTrim;
    private View rootView;
    private EditText rollTrimEdit, pitchTrimEdit;
    private AccelerometerCalibrationTask accelCalTask;
    private MagnetoCalibTask magCalTask;
    private CountdownDialog accelerometerDialog;
    private WifiSsidDialog recoverPasswordDialog;
    private RotationTestDialog magnetometerDialog;
    private MediaPlayer clickSound;
    private ToggleButton toggleM5, toggleM8, toggleM6, toggleM7;
    private MotorTestAnimView motorAnimView1, motorAnimView2, motorAnimView3, motorAnimView4;
    private ToggleButton stopToggle;
    /**
     * Static, so every instance and every worker thread shares it. Each command refills it and
     * sends it whole; M5, M6, M7 and M8 drive entries 3, 2, 0 and 1.
     */
    private static int[] motorSpeeds = new int[8];
    /**
     * Counts motor start and stop commands, so a delayed 1200 step only runs if no later command
     * came in.
     */
    private static volatile int motorCommandId;
    /**
     * Decides whether the rate prompt is shown and is told which prompt button was pressed.
     */
    private RateHelper rateHelper;
    /**
     * Main-thread handlers for the delayed refreshes. onPause removes their pending callbacks
     * using these same Runnable instances.
     */
    private Handler toggleHandler, textHandler;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * First value sent to a started motor: 1800 when loadDroneType returns 3, else 1200. Only the
     * 1800 case takes the second, delayed step down to 1200, so a running motor ends at 1200
     * either way.
     */
    int maxThrottle;

    /**
     * Holds the fragment weakly so the running task does not leak it.
     */
    private static class PollTask extends AsyncTask<String, String, String> {
        /**
         * Raw WeakReference, so doInBackground casts what get returns. A null result means the
         * fragment was collected, and the read is skipped.
         */
        WeakReference fragmentRef;

        PollTask(CalibrationFragment fragment) {
            this.fragmentRef = new WeakReference<CalibrationFragment>(fragment);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            CalibrationFragment fragment = (CalibrationFragment)fragmentRef.get();
            if (fragment != null && !isCancelled()) {
                // Runs off the main thread. Nothing here hands the result to the views;
                // refreshTrimText shows it later on a fixed timer.
                fragment.app.telemetry.readTrim();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPollResult and onPollProgress are empty hooks, so finishing or reporting progress
            // changes nothing on screen.
            onPollResult(result);
        }

        protected void onPollResult(String s) {
        }

        protected void onPollProgress(String... params) {
        }

        @Override
        protected void onProgressUpdate(String[] result) {
            onPollProgress(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * The fragment framework calls this public no-argument constructor when it recreates the
     * fragment.
     */
    public CalibrationFragment() {
    }

    /**
     * Builds the view, then sets things up in this order: drone type and theme, cutout margin,
     * analytics screen, toggles, device reads when connected, trim fields and buttons, theme
     * colours and the rate prompt. The trims are set to 2000 before the poll starts, and
     * applyTrimTheme must run before any click.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.activity_calibration, viewGroup, false);
        app = (App) requireActivity().getApplication();
        // Example: a loadDroneType result of 3 gives 1800; 0, 1 or any other value gives 1200.
        maxThrottle = DeviceUtils.loadDroneType(app) == 3 ? 1800 : 1200;
        requireActivity().setTheme(DeviceUtils.getThemeResId(app.settings.getThemeId()));

        //******************************************************************//
        //****************************NOTCH KEY*****************************//
        //******************************************************************//
        decorView = requireActivity().getWindow().getDecorView();
        //check if dissplay cutout exist of not
        if(Build.VERSION.SDK_INT >= 28) {
            // The listener runs after layout, when root window insets are available. It moves the
            // screen right by the width of the first cutout rectangle, then unregisters itself.
            // Example: a cutout 80 px wide gives a left margin of 80. With no cutout the listener
            // stays registered and checks again on each layout pass.
            final View marginView = rootView.findViewById(R.id.calibration_activity);
            marginView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
                            if (displayCutout != null && displayCutout.getBoundingRects().size() > 0) {
                                Rect r = displayCutout.getBoundingRects().get(0);
                                // New MATCH_PARENT params replace the ones the layout gave this
                                // view, so only the left margin set below is kept.
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT);
                                params.setMargins(r.width(),0,0,0);
                                marginView.setLayoutParams(params);
                                marginView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    }
            );
        }

        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());

        // Logs the screen view under a fixed name. onClick uses this field instance for its event
        // logging.
        firebaseAnalytics.setCurrentScreen(requireActivity(),"Calibration Settings",null);

        //keep the soft keyboard hidden
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        rootView.findViewById(R.id.btnTunePid).setOnClickListener(this);
        motorAnimView1 = rootView.findViewById(R.id.shakeViewMotor1);
        motorAnimView2 = rootView.findViewById(R.id.shakeViewMotor2);
        motorAnimView3 = rootView.findViewById(R.id.shakeViewMotor3);
        motorAnimView4 = rootView.findViewById(R.id.shakeViewMotor4);

        toggleM5 = rootView.findViewById(R.id.toggleM5);
        toggleM5.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "font/montserrat.ttf"));
        toggleM8 = rootView.findViewById(R.id.toggleM8);
        toggleM8.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "font/montserrat.ttf"));
        toggleM6 = rootView.findViewById(R.id.toggleM6);
        toggleM6.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "font/montserrat.ttf"));
        toggleM7 = rootView.findViewById(R.id.toggleM7);
        toggleM7.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "font/montserrat.ttf"));
        stopToggle = rootView.findViewById(R.id.toggle_stop);
        stopToggle.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "font/montserrat.ttf"));
        // Runs before the listeners below are attached, so its setChecked(false) calls cannot
        // reach onCheckedChanged.
        initToggleLabels();
        toggleM5.setOnCheckedChangeListener(this);
        toggleM8.setOnCheckedChangeListener(this);
        toggleM6.setOnCheckedChangeListener(this);
        toggleM7.setOnCheckedChangeListener(this);
        stopToggle.setOnCheckedChangeListener(this);



        textHandler = new Handler();
        toggleHandler = new Handler();

        //request the motor values, then sync the toggles with them
        if (app.flightController.connected) {
            // onPidData runs on its own thread, off the main thread. refreshToggles reads
            // telemetry.pidValues 100 ms later on the main thread. The delay is fixed and does not
            // wait for this thread to finish.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    app.telemetry.onPidData();
                }
            }).start();
            toggleHandler.postDelayed(refreshToggles, 100);
        }

        // Bounds and step shared by the IME listeners and the four trim buttons.
        minTrim = -1000;
        maxTrim = 1000;
        trimStep = 1;

        rollTrimEdit = rootView.findViewById(R.id.et_roll_trim);
        // Puts the cursor after any text already in each field.
        rollTrimEdit.setSelection(rollTrimEdit.getText().length());
        pitchTrimEdit = rootView.findViewById(R.id.pitch_trim);
        pitchTrimEdit.setSelection(pitchTrimEdit.getText().length());

        // Acts only on the IME "next" action; the pitch field below acts on "done". rollTrim is
        // reset to 0 on every action first. Empty text becomes "0". Text that fails to parse,
        // including any decimal, leaves 0. Out-of-range values are clamped, and the field is
        // rewritten only then. Example: "1500" becomes 1000 on screen, and "-7" stays -7.
        // Returning false lets the keyboard carry out its default action.
        rollTrimEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView et, int actionId, KeyEvent event) {

                rollTrim = 0;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (rollTrimEdit.getText().length() == 0) {
                        rollTrimEdit.setText("0");
                        return false;
                    }
                    try {
                        rollTrim = Integer.parseInt(rollTrimEdit.getText().toString().replace(",", "."));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (rollTrim > maxTrim) {
                        rollTrim = maxTrim;
                        rollTrimEdit.setText(String.valueOf(rollTrim));
                    } else if (rollTrim < minTrim) {
                        rollTrim = minTrim;
                        rollTrimEdit.setText(String.valueOf(rollTrim));
                    }
                }
                return false;
            }
        });
        // Same steps as the roll field, but triggered by the IME "done" action and writing
        // pitchTrim.
        pitchTrimEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                pitchTrim = 0;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (pitchTrimEdit.getText().length() == 0) {
                        pitchTrimEdit.setText("0");
                        return false;
                    }
                    try {
                        pitchTrim = Integer.parseInt(pitchTrimEdit.getText().toString().replace(",", "."));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (pitchTrim > maxTrim) {
                        pitchTrim = maxTrim;
                        pitchTrimEdit.setText(String.valueOf(pitchTrim));
                    } else if (pitchTrim < minTrim) {
                        pitchTrim = minTrim;
                        pitchTrimEdit.setText(String.valueOf(pitchTrim));
                    }
                }
                return false;
            }
        });

        // Every button here goes through onClick, which picks its branch by view id.
        rootView.findViewById(R.id.btn_accelerometer_calibration).setOnClickListener(this);
        rootView.findViewById(R.id.btn_pitch_increase).setOnClickListener(this);
        rootView.findViewById(R.id.btn_roll_decrement).setOnClickListener(this);
        rootView.findViewById(R.id.btn_magnetometer_calibration).setOnClickListener(this);
        rootView.findViewById(R.id.btn_back).setOnClickListener(this);
        rootView.findViewById(R.id.btn_roll_increase).setOnClickListener(this);
        rootView.findViewById(R.id.btn_pitch_decrement).setOnClickListener(this);
        rootView.findViewById(R.id.btn_graph).setOnClickListener(this);
        rootView.findViewById(R.id.btn_change_wifi).setOnClickListener(this);
        rootView.findViewById(R.id.btn_change_wifi_password).setOnClickListener(this);
        TextView forgotPasswordTextView = rootView.findViewById(R.id.txt_forget_pwd);
        // ORs in the underline flag so the flags already set stay in place.
        forgotPasswordTextView.setPaintFlags(forgotPasswordTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordTextView.setOnClickListener(this);

        // 2000 lies outside the -1000..1000 range, so onPause can tell a trim that no edit path
        // touched from any value an edit can produce.
        rollTrim = 2000;
        pitchTrim = 2000;
        if (app.flightController.connected) {
            pollTask = new PollTask(this);
            pollTask.execute();
            // The 300 ms delay is fixed and does not wait for the poll task. The posted runnable
            // overwrites both fields with the telemetry trims but leaves rollTrim and pitchTrim at
            // 2000.
            textHandler.postDelayed(refreshTrimText, 300);
        }

        // Also creates clickSound, which the onClick sound paths use, so it has to run before the
        // view can be clicked.
        applyTrimTheme();

        //Rate_Now Dialog
        rateHelper = new RateHelper();
        rateHelper.init(requireContext());
        // rateHelper decides from its own saved state; the prompt is built and shown only when it
        // says so.
        boolean isNeeded = rateHelper.shouldShowRateDialog();
        if(isNeeded)
            showRateDialog();

        return rootView;
    }

    //Rate Now Dialog
    private void showRateDialog() {
        // This local instance hides the field of the same name, and the button lambdas capture it.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());


        final View rateNowView = LayoutInflater.from(requireContext()).inflate(R.layout.rate_now_dialog, null);
        AlertDialog rateDialog = new AlertDialog.Builder(requireContext())
                .setView(rateNowView)
                .setCancelable(false)
                .create();



        // Clears the dialog window background so only the inflated layout's own background is
        // drawn.
        if(rateDialog.getWindow() != null)
            rateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        //dialog buttons
        Button rateNowBtn = rateNowView.findViewById(R.id.rate_now_btn);
        Button maybeLaterBtn = rateNowView.findViewById(R.id.maybe_later_btn);

        rateNowBtn.setOnClickListener(v -> {
            Bundle params = new Bundle();
            params.putString("action", "rate_now_clicked");
            firebaseAnalytics.logEvent("rate_dialog_action", params);

            // Tries the store app URI first. If starting it throws, for example because no app
            // handles that scheme, the same listing is opened as a web page.
            try{
                Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"com.example.flightapp"));

                requireContext().startActivity(playStoreIntent);
            }catch (Exception e){
                //Play Store not available, open the store page in a browser
                Intent webBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+ "com.example.flightapp" + "&hl=en_IN"));
                requireContext().startActivity(webBrowserIntent);
            }

            // Called after either intent is started, so the choice is recorded even when the
            // browser fallback was used.
            rateHelper.onRateNowClicked();



            rateDialog.dismiss();
        });

        maybeLaterBtn.setOnClickListener(v -> {
            Bundle params = new Bundle();
            params.putString("action", "maybe_later_clicked");
            firebaseAnalytics.logEvent("rate_dialog_action", params);
            rateHelper.onMaybeLaterClicked();
            rateDialog.dismiss();
        });

        rateDialog.show();
    }

    /**
     * Creates the click player used by onClick and colours both trim fields for the two known
     * theme ids; any other id keeps the layout's colours.
     */
    private void applyTrimTheme() {
        // to Support multiple Themes
        clickSound = MediaPlayer.create(requireContext(), R.raw.click);
        switch (app.settings.getThemeId()) {
            case "theme_001":
                rollTrimEdit.setTextColor(Color.parseColor("#D2115F"));
                pitchTrimEdit.setTextColor(Color.parseColor("#D2115F"));
                break;
            case "theme_002":
                rollTrimEdit.setTextColor(Color.parseColor("#2D92B5"));
                pitchTrimEdit.setTextColor(Color.parseColor("#2D92B5"));
                break;
            default:
                break;
        }
    }

    /**
     * Read inside the cutout listener; onCreateView assigns it before that listener is registered.
     */
    private View decorView;

    /**
     * Leaves the toggles as the layout defines them when loadDroneType returns 0. For any other
     * type it sets the off labels M5 to M8 and unchecks all four.
     */
    private void initToggleLabels() {
        if (DeviceUtils.loadDroneType(app) == 0) {
            return;
        }
        toggleM5.setTextOff("M5");
        toggleM8.setTextOff("M8");
        toggleM6.setTextOff("M6");
        toggleM7.setTextOff("M7");

        toggleM5.setChecked(false);
        toggleM8.setChecked(false);
        toggleM6.setChecked(false);
        toggleM7.setChecked(false);
    }

    /**
     * When connected, sends all eight entries at 1000, then cancels any calibration or poll task
     * that is still running, closes visible calibration dialogs and frees the click player. Tasks
     * that already finished are not touched.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (app.flightController.connected) {
            Arrays.fill(motorSpeeds, 1000);
            // The send runs on its own thread, like every other servo command here, so the main
            // thread never waits on it.
            new Thread(() -> app.telemetry.onServoData(motorSpeeds)).start();
            Log.d("motor", "close stopped spinning");
        }
        if (accelCalTask != null && accelCalTask.getStatus() == AsyncTask.Status.RUNNING) {
            accelCalTask.cancel(true);
            accelCalTask = null;
        }

        if (magCalTask != null && magCalTask.getStatus() == AsyncTask.Status.RUNNING) {
            magCalTask.cancel(true);
            magCalTask = null;
        }

        if (pollTask != null && pollTask.getStatus() == AsyncTask.Status.RUNNING) {
            pollTask.cancel(true);
            pollTask = null;
        }

        if (accelerometerDialog != null && accelerometerDialog.isVisible()) {
            accelerometerDialog.dismiss();
        }

        if (magnetometerDialog != null && magnetometerDialog.isVisible()) {
            magnetometerDialog.dismiss();
        }

        if (clickSound != null) {
            clickSound.release();
        }
    }

    /**
     * Each motor toggle follows one pattern. When checked, it unchecks the others, starts its
     * animation, turns green and, when connected, sends a command on a new thread. When unchecked,
     * it restores the off colour, stops its animation and, when connected, bumps motorCommandId
     * and sends all 1000. Unchecking a toggle that was on calls back here with isOn false, so that
     * off branch runs inside setChecked. An unchanged toggle does not call back.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
        //if paused is true, this flag is used to disable toggle switch callback after onpause
        // the switch will be unchecked automatically, but we want to disable its callback
        if (paused) {
            return;
        }
        switch (compoundButton.getId()) {
            // Checking this toggle, unlike a motor toggle, runs all four animations and fills all
            // eight entries with maxThrottle.
            case R.id.toggle_stop:
                if (isOn) {
                    toggleM5.setChecked(false);
                    toggleM8.setChecked(false);
                    toggleM6.setChecked(false);
                    toggleM7.setChecked(false);
                    motorAnimView1.start2();
                    motorAnimView2.start2();
                    motorAnimView3.start2();
                    motorAnimView4.start2();
                    toggleM5.setTextColor(Color.GREEN);
                    toggleM8.setTextColor(Color.GREEN);
                    toggleM6.setTextColor(Color.GREEN);
                    toggleM7.setTextColor(Color.GREEN);
                    stopToggle.setTextColor(Color.GREEN);
                    if (app.flightController.connected) {
                        // Taken after the setChecked calls above, so any off branches they ran
                        // have already bumped the counter, and this id is the newest.
                        final int cmd = ++motorCommandId;
                        new Thread(() -> {
                            Arrays.fill(motorSpeeds, 1000);
                            // Example with maxThrottle 1800: all entries go to 1800, then 200 ms
                            // later, if no other command came in, all go to 1200. With 1200 the
                            // first send is the only one.
                            Arrays.fill(motorSpeeds, 0, 8, maxThrottle);
                            app.telemetry.onServoData(motorSpeeds);
                            if (maxThrottle == 1800) {
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // A stop or another start during the 200 ms sleep changed
                                // motorCommandId. The thread then returns, so it does not raise
                                // motors back to 1200 after that later command.
                                if (cmd != motorCommandId) return;
                                Arrays.fill(motorSpeeds, 0, 8, 1200);
                                app.telemetry.onServoData(motorSpeeds);
                            }
                        }).start();
                    }
                } else {
                    toggleM5.setTextColor(Color.parseColor("#D2115F"));
                    toggleM8.setTextColor(Color.parseColor("#D2115F"));
                    toggleM6.setTextColor(Color.parseColor("#D2115F"));
                    toggleM7.setTextColor(Color.parseColor("#D2115F"));
                    stopToggle.setTextColor(Color.parseColor("#D2115F"));
                    motorAnimView1.stop();
                    motorAnimView2.stop();
                    motorAnimView3.stop();
                    motorAnimView4.stop();
                    if (app.flightController.connected) {
                        // Bumping the counter makes any start thread still sleeping skip its 1200
                        // step.
                        motorCommandId++;
                        Arrays.fill(motorSpeeds, 1000);
                        new Thread(() -> app.telemetry.onServoData(motorSpeeds)).start();
                    }
                }
                break;
            // Drives entry 3 and the first animation view.
            case R.id.toggleM5:
                if (isOn) {
                    toggleM8.setChecked(false);
                    toggleM6.setChecked(false);
                    toggleM7.setChecked(false);
                    stopToggle.setChecked(false);
                    motorAnimView1.start2();
                    toggleM5.setTextColor(Color.GREEN);
                    if (app.flightController.connected) {
                        final int cmd = ++motorCommandId;
                        new Thread(() -> {

                            Arrays.fill(motorSpeeds, 1000);
                            // Every other entry stays at 1000 from the fill, so only this motor
                            // gets the higher value.
                            motorSpeeds[3] = maxThrottle;
                            app.telemetry.onServoData(motorSpeeds);
                            Log.d("motor", "start spin");
                            if (maxThrottle == 1800) {
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Same stale check as the all-motors case: a newer command during
                                // the sleep ends this thread.
                                if (cmd != motorCommandId) return;
                                motorSpeeds[3] = 1200;
                                app.telemetry.onServoData(motorSpeeds);
                                Log.d("motor", "started spin");
                            }
                        }).start();
                    }
                } else {
                    toggleM5.setTextColor(Color.parseColor("#D2115F"));
                    motorAnimView1.stop();
                    Log.d("motor", "stop spin");
                    if (app.flightController.connected) {
                        motorCommandId++;
                        Arrays.fill(motorSpeeds, 1000);
                        new Thread(() -> app.telemetry.onServoData(motorSpeeds)).start();
                    }
                }
                break;
            // Drives entry 2 and the third animation view; the steps match toggleM5.
            case R.id.toggleM6:
                if (isOn) {
                    toggleM5.setChecked(false);
                    toggleM8.setChecked(false);
                    toggleM7.setChecked(false);
                    stopToggle.setChecked(false);
                    motorAnimView3.start2();
                    toggleM6.setTextColor(Color.GREEN);
                    if (app.flightController.connected) {
                        final int cmd = ++motorCommandId;
                        new Thread(() -> {
                            Arrays.fill(motorSpeeds, 1000);
                            motorSpeeds[2] = maxThrottle;
                            app.telemetry.onServoData(motorSpeeds);
                            if (maxThrottle == 1800) {
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (cmd != motorCommandId) return;
                                motorSpeeds[2] = 1200;
                                app.telemetry.onServoData(motorSpeeds);
                            }
                        }).start();
                    }
                } else {
                    toggleM6.setTextColor(Color.parseColor("#D2115F"));
                    motorAnimView3.stop();
                    if (app.flightController.connected) {
                        motorCommandId++;
                        Arrays.fill(motorSpeeds, 1000);
                        new Thread(() -> app.telemetry.onServoData(motorSpeeds)).start();
                    }
                }
                break;
            // Drives entry 0 and the fourth animation view; the steps match toggleM5.
            case R.id.toggleM7:
                if (isOn) {
                    toggleM5.setChecked(false);
                    toggleM8.setChecked(false);
                    toggleM6.setChecked(false);
                    stopToggle.setChecked(false);
                    motorAnimView4.start2();
                    toggleM7.setTextColor(Color.GREEN);
                    if (app.flightController.connected) {
                        final int cmd = ++motorCommandId;
                        new Thread(() -> {
                            Arrays.fill(motorSpeeds, 1000);
                            motorSpeeds[0] = maxThrottle;
                            app.telemetry.onServoData(motorSpeeds);
                            if (maxThrottle == 1800) {
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (cmd != motorCommandId) return;
                                motorSpeeds[0] = 1200;
                                app.telemetry.onServoData(motorSpeeds);
                            }
                        }).start();
                    }
                } else {
                    toggleM7.setTextColor(Color.parseColor("#D2115F"));
                    motorAnimView4.stop();
                    if (app.flightController.connected) {
                        motorCommandId++;
                        Arrays.fill(motorSpeeds, 1000);
                        new Thread(() -> app.telemetry.onServoData(motorSpeeds)).start();
                    }
                }
                break;
            // Drives entry 1 and the second animation view; the steps match toggleM5.
            case R.id.toggleM8:
                if (isOn) {
                    toggleM5.setChecked(false);
                    toggleM6.setChecked(false);
                    toggleM7.setChecked(false);
                    stopToggle.setChecked(false);
                    motorAnimView2.start2();
                    toggleM8.setTextColor(Color.GREEN);
                    if (app.flightController.connected) {
                        final int cmd = ++motorCommandId;
                        new Thread(() -> {
                            Arrays.fill(motorSpeeds, 1000);
                            motorSpeeds[1] = maxThrottle;
                            app.telemetry.onServoData(motorSpeeds);
                            if (maxThrottle == 1800) {
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (cmd != motorCommandId) return;
                                motorSpeeds[1] = 1200;
                                app.telemetry.onServoData(motorSpeeds);
                            }
                        }).start();
                    }
                } else {
                    toggleM8.setTextColor(Color.parseColor("#D2115F"));
                    motorAnimView2.stop();
                    if (app.flightController.connected) {
                        motorCommandId++;
                        Arrays.fill(motorSpeeds, 1000);
                        new Thread(() -> app.telemetry.onServoData(motorSpeeds)).start();
                    }
                }
                break;
        }
    }

    /**
     * Picks its branch by view id. Most branches log an analytics event first. Device actions
     * check connected and show a toast when the controller is not connected.
     */
    @Override
    public void onClick(View view) {
        Bundle params;
        switch (view.getId()) {
            case R.id.btn_back:
                requireActivity().finish();
                break;

            case R.id.btnTunePid:
                params = new Bundle();
                params.putString("pidActivity", "Inside PID Activity");
                firebaseAnalytics.logEvent("pidActivity", params);
                startActivity(new Intent(requireContext(), TunePIDActivity.class));
                break;

            // When connected, it starts the calibration task and its countdown dialog and leaves
            // through the inner break. So the click sound below plays only after the not-connected
            // toast, and only when sounds are on.
            case R.id.btn_accelerometer_calibration:
                params = new Bundle();
                params.putString("accCal", "Accelerometer calibration used");
                firebaseAnalytics.logEvent("Drone_Set_AccCal", params);
                if (app.flightController.connected) {
                    accelCalTask = new AccelerometerCalibrationTask(getActivity());
                    accelCalTask.execute();
                    // Kept in a field so onDestroy can dismiss it if it is still visible.
                    accelerometerDialog = new CountdownDialog();
                    accelerometerDialog.show(requireActivity().getFragmentManager(), "tagAccelerometerDialog");
                    break;
                } else {
                    DeviceUtils.showToast("Pluto is not connected", requireActivity());
                }
                if (app.settings.isSounds()){
                    if (clickSound.isPlaying())
                        clickSound.pause();
                    clickSound.start();
                }
                break;

            // Same flow as the accelerometer case, using the magnetometer task and rotation
            // dialog.
            case R.id.btn_magnetometer_calibration:
                params = new Bundle();
                params.putString("magCal", "Magnetometer calibration used");
                firebaseAnalytics.logEvent("Drone_Set_MagCal", params);

                if (app.flightController.connected) {
                    magCalTask = new MagnetoCalibTask(getActivity());
                    magCalTask.execute();
                    magnetometerDialog = new RotationTestDialog();
                    magnetometerDialog.show(requireActivity().getFragmentManager(), "tagMagnetometerDialog");
                    break;
                } else {
                    DeviceUtils.showToast("Pluto is not connected", requireActivity());
                }
                if (app.settings.isSounds()){
                    if (clickSound.isPlaying())
                        clickSound.pause();
                    clickSound.start();
                }
                break;

            case R.id.btn_graph:
                params = new Bundle();
                params.putString("graphActivity", "Inside graph Activity");
                firebaseAnalytics.logEvent("graphActivity", params);
                startActivity(new Intent(requireContext(), GraphActivity.class));
                break;
            // The same activity serves this button and the password button. createIntent gets
            // false here and true there.
            case R.id.btn_change_wifi:
                if (app.flightController.connected) {
                    startActivity(ChangeWifiActivity.createIntent(getActivity(), false));
                } else {
                    DeviceUtils.showToast("Pluto is not connected", requireActivity());
                    if (app!= null && app.settings.isSounds()) {
                        if (clickSound.isPlaying())
                            clickSound.pause();
                        clickSound.start();
                    }
                }
                break;
            // Reads the field rather than pitchTrim, so typed text that was never confirmed with
            // the IME still counts. Text that fails to parse counts as 0. Example: "999" gives
            // 1000, "1000" stays 1000 after clamping, and "abc" gives 1.
            case R.id.btn_pitch_increase:
                params = new Bundle();
                params.putString("pitchIncr", "Pitch value incresed (trim)");
                firebaseAnalytics.logEvent("Drone_Set_TrimPitchIncr", params);
                pitchTrim = 0;
                try {
                    pitchTrim = Integer.parseInt(pitchTrimEdit.getText().toString().replace(",", "."));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                pitchTrim += trimStep;
                if (pitchTrim > maxTrim) {
                    pitchTrim = maxTrim;
                }
                if (pitchTrim < minTrim) {
                    pitchTrim = minTrim;
                }
                pitchTrimEdit.setText(String.valueOf(pitchTrim));
                break;
            // Example: "-1000" becomes -1001 and is clamped back to -1000; "5" becomes 4.
            case R.id.btn_pitch_decrement:
                params = new Bundle();
                params.putString("pitchDecr", "Pitch value Decreased (trim)");
                firebaseAnalytics.logEvent("Drone_Set_TrimPitchDecr", params);
                pitchTrim = 0;
                try {
                    pitchTrim = Integer.parseInt(pitchTrimEdit.getText().toString().replace(",", "."));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                pitchTrim -= trimStep;
                if (pitchTrim > maxTrim) {
                    pitchTrim = maxTrim;
                }
                if (pitchTrim < minTrim) {
                    pitchTrim = minTrim;
                }
                pitchTrimEdit.setText(String.valueOf(pitchTrim));
                break;
            // Same steps as the pitch buttons, applied to the roll field and rollTrim.
            case R.id.btn_roll_increase:
                params = new Bundle();
                params.putString("rollIncr", "Roll value incresed (trim)");
                firebaseAnalytics.logEvent("Drone_Set_TrimRollIncr", params);
                rollTrim = 0;
                try {
                    rollTrim = Integer.parseInt(rollTrimEdit.getText().toString().replace(",", "."));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                rollTrim += trimStep;
                if (rollTrim > maxTrim) {
                    rollTrim = maxTrim;
                }
                if (rollTrim < minTrim) {
                    rollTrim = minTrim;
                }
                rollTrimEdit.setText(String.valueOf(rollTrim));
                break;
            case R.id.btn_roll_decrement:
                params = new Bundle();
                params.putString("rollDecr", "Roll value Decreased (trim)");
                firebaseAnalytics.logEvent("Drone_Set_TrimRollDecr", params);
                rollTrim = 0;
                try {
                    rollTrim = Integer.parseInt(rollTrimEdit.getText().toString().replace(",", "."));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Example: "0" becomes -1, and "-1000" becomes -1001 and is clamped back to -1000.
                rollTrim -= trimStep;
                if (rollTrim > maxTrim) {
                    rollTrim = maxTrim;
                }
                if (rollTrim < minTrim) {
                    rollTrim = minTrim;
                }
                rollTrimEdit.setText(String.valueOf(rollTrim));
                break;
            case R.id.btn_change_wifi_password:
                if (app.flightController.connected) {
                    startActivity(ChangeWifiActivity.createIntent(getActivity(), true));
                } else {
                    DeviceUtils.showToast("Pluto is not connected", requireActivity());
                    if (app!= null && app.settings.isSounds()) {
                        if (clickSound.isPlaying())
                            clickSound.pause();
                        clickSound.start();
                    }
                }
                break;
            // Opens the recovery dialog whether or not the controller is connected.
            case R.id.txt_forget_pwd:
                recoverPasswordDialog = new WifiSsidDialog();
                recoverPasswordDialog.show(requireActivity().getFragmentManager(), "tagRecoverPwdDialog");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tab shows again: the motor-test toggles work again.
        paused = false;
    }

    @Override
    public void onPause() {
        // Order matters: paused is set before the toggles are unchecked below. onCheckedChanged
        // then ignores those changes, and the single all-1000 send is the only motor command.
        super.onPause();
        Log.d("CalibFragment", "Pause");
        paused = true;
        // Drops refreshes that have not run yet, so they do not write into the views or check
        // toggles after the screen leaves.
        toggleHandler.removeCallbacks(refreshToggles);
        textHandler.removeCallbacks(refreshTrimText);



        //reset all motors to off
        if (app.flightController.connected) {
            // Bumping the counter makes any start thread still sleeping skip its 1200 step.
            motorCommandId++;
            Arrays.fill(motorSpeeds, 1000);
            new Thread(() -> app.telemetry.onServoData(motorSpeeds)).start();
            Log.d("motor", "Force Stop spin");
        }

        //reset animation views
        motorAnimView1.stop();
        motorAnimView2.stop();
        motorAnimView3.stop();
        motorAnimView4.stop();

        //Reset toggles
        toggleM5.setChecked(false);
        // These calls change only the views; the paused flag keeps them from sending anything.
        toggleM8.setChecked(false);
        toggleM6.setChecked(false);
        toggleM7.setChecked(false);
        stopToggle.setChecked(false);
        // Copies trims into telemetry; a trim still at 2000 leaves its telemetry field as it was.
        // Example: rollTrim 15 and pitchTrim 2000 set magX to 15 and keep magZ. When either value
        // is not 2000 and the host activity exists, its trimChanged flag is set.
        if (app.flightController.connected){
            if (rollTrim != 2000 || pitchTrim != 2000) {
                app.telemetry.magX = rollTrim==2000 ? app.telemetry.magX : rollTrim;
                app.telemetry.magZ = pitchTrim==2000 ? app.telemetry.magZ : pitchTrim;
                if (app.getActivity() != null) {
                    app.getActivity().trimChanged = true;
                }
            }
        }
    }

    /**
     * Copies magZ into the pitch field and magX into the roll field, the same pairing onPause uses
     * when writing trims back. setText does not fire the IME listeners, so rollTrim and pitchTrim
     * stay at 2000 until a button or IME action runs.
     */
    private Runnable refreshTrimText = new Runnable() {
        @Override
        public void run() {
            pitchTrimEdit.setText(String.valueOf(app.telemetry.magZ));
            rollTrimEdit.setText(String.valueOf(app.telemetry.magX));
        }
    };

    /**
     * Checks each toggle whose pidValues entry equals 1200 after the int cast and unchecks the
     * rest: index 0 drives M5, 1 drives M8, 2 drives M6 and 3 drives M7. These setChecked calls go
     * through onCheckedChanged, so while paused is false a change here runs that toggle's branch,
     * including its motor command when connected.
     */
    private Runnable refreshToggles = new Runnable() {
        @Override
        public void run() {
            toggleM5.setChecked((int) app.telemetry.pidValues[0] == 1200);
            toggleM8.setChecked((int) app.telemetry.pidValues[1] == 1200);
            toggleM6.setChecked((int) app.telemetry.pidValues[2] == 1200);
            toggleM7.setChecked((int) app.telemetry.pidValues[3] == 1200);
        }
    };

}
