/*
 * Lets the user check and edit how a gamepad drives the flight controls, with a live preview.
 * onCreate wires each mapping button and invert box to this activity, fills the value labels from
 * app.primaryControls and starts the splash spinners. onResume waits until DeviceUtils.findGamepad
 * reports a pad, then either reveals the mapping panel or animates the logo and enables the
 * connect button. Clicks open a ControlMappingDialog, invert boxes swap an axis's min and max, and
 * joystick and key input are checked against the same shared mapping to move the preview bars.
 */
package com.ixtera.controller.settings;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.ixtera.controller.R;
import com.ixtera.controller.data.IxteraAviationContentProvider;
import com.ixtera.controller.multiwiiremote.App;

import app.data.ControllerConfig;
import app.device.DeviceUtils;
import app.dialog.ControlMappingDialog;

/**
 * Mapping screen for the external controller. It shows and edits the mapping held in
 * app.primaryControls and previews live joystick axes and keys as progress bars. Every edit is
 * written back through IxteraAviationContentProvider.
 */
public class ExternalControllerActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Application object that holds primaryControls, secondaryControls and settings; every handler
     * here reads and writes the mapping through it rather than through a local copy.
     */
    private App app;
    private View decorView;
    /**
     * Eleven labels that show each control's axis number or key code; refreshValueLabels fills all
     * of them.
     */
    private TextView label1, label2, label3, label4, label5, label6, label7, label8, label9, label11, label10;
    /**
     * Preview bars fed values from 0 to 100: bars 2 to 5 follow the roll, pitch, yaw and throttle
     * axes, and the rest jump to 100 while their mapped button is held and drop to 0 on release.
     */
    private ProgressBar channel1Bar, channel2Bar, channel3Bar, channel4Bar, channel5Bar, channel6Bar, channel7Bar, channel8Bar, channel9Bar, channel10Bar, channel11Bar;
    /**
     * The connect click and onResume swap these two panels by making the splash GONE and the main
     * panel VISIBLE.
     */
    private View mainLayout, splashLayout;
    private ImageView logoImage, spinnerLeft, spinnerRight;
    /**
     * True only when onCreate got a saved state carrying the flag that onSaveInstanceState writes;
     * onResume uses it to pick the animated path.
     */
    private boolean wasRecreated;
    private Button connectButton;

    /**
     * Returns the sample's position in min..max as 0 to 100 through DeviceUtils.mapRange. A depth
     * of -1 reads the current value and any other depth reads that historical sample. Because min
     * and max are passed in stored order, an axis whose pair has been swapped reaches mapRange
     * with its range reversed.
     */
    private static float axisNormalized(MotionEvent motionEvent, int axis, int depth, float min, float max) {
        InputDevice.MotionRange range = motionEvent.getDevice().getMotionRange(axis, motionEvent.getSource());
        float flat; // Ignore values which are too low and would cause noise.
        // The flat assignment runs only when range is non-null, through short-circuit evaluation.
        // The comparison is strict: with a flat of 0.02 the threshold is 0.06, so a sample of
        // magnitude 0.06 or less returns 50.
        if ((range != null) && ((flat = (range.getFlat() * 3.0f)) < Math.abs((float) (depth < 0 ? motionEvent.getAxisValue(axis) : motionEvent.getHistoricalAxisValue(axis, depth)))))
            return DeviceUtils.mapRange(depth < 0 ? motionEvent.getAxisValue(axis) : motionEvent.getHistoricalAxisValue(axis, depth), min, max, 0.0f, 100.0f);

        // centre position if there is no range or the axis value was too low
        return 50.0f;
    }

    /**
     * Writes the device id, each axis with its min and max, and every key code shown on this
     * screen to the provider's game-controller URI. Callers change primaryControls first and then
     * call this.
     */
    private void saveSettings() {
        ContentValues data = ControllerConfig.toContentValues(app.primaryControls.getDeviceId(), app.primaryControls.getArmKeyCode(), app.primaryControls.getRollAxis(), app.primaryControls.getRollMin(), app.primaryControls.getRollMax(), app.primaryControls.getPitchAxis(), app.primaryControls.getPitchMin(), app.primaryControls.getPitchMax(), app.primaryControls.getYawAxis(), app.primaryControls.getYawMin(), app.primaryControls.getYawMax(), app.primaryControls.getThrottleAxis(), app.primaryControls.getThrottleMin(), app.primaryControls.getThrottleMax(), app.primaryControls.getUserCode(), app.primaryControls.getUser1Code(), app.primaryControls.getUser2Code(), app.primaryControls.getUser3Code(), app.primaryControls.getTakePicture(), app.primaryControls.getVideoRecord());
        getContentResolver().insert(IxteraAviationContentProvider.gameControllerUri, data);
    }

    /**
     * Sets a box without a callback. The listener is detached around setChecked because
     * onCheckedChanged would swap that axis's min and max again and save, undoing the state being
     * shown.
     */
    private void syncInvertBox(int id, boolean inverted) {
        CheckBox box = findViewById(id);
        box.setOnCheckedChangeListener(null);
        box.setChecked(inverted);
        box.setOnCheckedChangeListener(this);
    }

    /**
     * Only sets text, so it can run after any change to primaryControls. The labels are not in
     * control order: label6 and label9 to label11 show the user codes, and label7 and label8 show
     * the picture and video keys.
     */
    public void refreshValueLabels() {
        label1.setText(String.valueOf(app.primaryControls.getArmKeyCode()));
        label2.setText(String.valueOf(app.primaryControls.getRollAxis()));
        label3.setText(String.valueOf(app.primaryControls.getPitchAxis()));
        label4.setText(String.valueOf(app.primaryControls.getYawAxis()));
        label5.setText(String.valueOf(app.primaryControls.getThrottleAxis()));
        label6.setText(String.valueOf(app.primaryControls.getUserCode()));
        label9.setText(String.valueOf(app.primaryControls.getUser1Code()));
        label10.setText(String.valueOf(app.primaryControls.getUser2Code()));
        label11.setText(String.valueOf(app.primaryControls.getUser3Code()));
        label7.setText(String.valueOf(app.primaryControls.getTakePicture()));
        label8.setText(String.valueOf(app.primaryControls.getVideoRecord()));
    }

    /**
     * Each toggle, in either direction, swaps the axis's stored min and max and saves. The new
     * checked value is never read. Example: roll min -1 and max 1 become min 1 and max -1, so
     * axisNormalized then maps that stick the opposite way.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        float temp;
        switch (compoundButton.getId()) {
            case 2131362021:
                // After the swap, the box state again equals max < min, the test that onCreate and
                // the restore case use to set it.
                temp = app.primaryControls.getRollMax();
                app.primaryControls.setRollMax(app.primaryControls.getRollMin());
                app.primaryControls.setRollMin(temp);
                saveSettings();
                break;
            case 2131362020:
                temp = app.primaryControls.getPitchMax();
                app.primaryControls.setPitchMax(app.primaryControls.getPitchMin());
                app.primaryControls.setPitchMin(temp);
                saveSettings();
                break;
            case 2131362023:
                temp = app.primaryControls.getYawMax();
                app.primaryControls.setYawMax(app.primaryControls.getYawMin());
                app.primaryControls.setYawMin(temp);
                saveSettings();
                break;
            case 2131362022:
                temp = app.primaryControls.getThrottleMax();
                app.primaryControls.setThrottleMax(app.primaryControls.getThrottleMin());
                app.primaryControls.setThrottleMin(temp);
                saveSettings();
                break;
        }

    }

    /**
     * Each mapping button opens a ControlMappingDialog with its own index and fragment tag. The
     * tags pair roll, pitch, yaw and throttle with 0 to 3, arm with 4, the user codes with 5 to 8,
     * the picture key with 9 and the video key with 10.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case 2131361960:
                splashLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                break;
            // Finishing loses nothing, because every edit has already been saved.
            case 2131362266:
                finish();
                break;
            case 2131362274:
                ControlMappingDialog.newInstance(0).show(getFragmentManager(), "tagRollEditDialog");
                break;
            case 2131362273:
                ControlMappingDialog.newInstance(1).show(getFragmentManager(), "tagPitchEditDialog");
                break;
            case 2131362277:
                ControlMappingDialog.newInstance(2).show(getFragmentManager(), "tagYawEditDialog");
                break;
            case 2131362275:
                ControlMappingDialog.newInstance(3).show(getFragmentManager(), "tagThrottleEditDialog");
                break;
            case 2131362267:
                ControlMappingDialog.newInstance(4).show(getFragmentManager(), "tagArmEditDialog");
                break;
            case 2131362271:
                ControlMappingDialog.newInstance(5).show(getFragmentManager(), "tagCustomEditDialog");
                break;
            case 2131362272:
                ControlMappingDialog.newInstance(9).show(getFragmentManager(), "tagCaptureImageEditDialog");
                break;
            case 2131362276:
                ControlMappingDialog.newInstance(10).show(getFragmentManager(), "tagVideoRecordEditDialog");
                break;
            case 2131362268:
                ControlMappingDialog.newInstance(6).show(getFragmentManager(), "tagCustom1EditDialog");
                break;
            case 2131362269:
                ControlMappingDialog.newInstance(7).show(getFragmentManager(), "tagCustom2EditDialog");
                break;
            case 2131362270:
                ControlMappingDialog.newInstance(8).show(getFragmentManager(), "tagCustom3EditDialog");
                break;
            // Replaces the mapping with a copy of secondaryControls and stamps it with the current
            // DeviceUtils.deviceDescriptor. It then persists before refreshing the labels.
            case 2131361961:
                app.primaryControls = new ControllerConfig(app.secondaryControls);
                app.primaryControls.setDeviceId(DeviceUtils.deviceDescriptor);
                saveSettings();
                refreshValueLabels();
                // The copied ranges may have a different min/max order, so the boxes are reset
                // through syncInvertBox; with the listener attached, setChecked would swap the
                // copied ranges back.
                syncInvertBox(2131362021, app.primaryControls.getRollMax() < app.primaryControls.getRollMin());
                syncInvertBox(2131362020, app.primaryControls.getPitchMax() < app.primaryControls.getPitchMin());
                syncInvertBox(2131362023, app.primaryControls.getYawMax() < app.primaryControls.getYawMin());
                syncInvertBox(2131362022, app.primaryControls.getThrottleMax() < app.primaryControls.getThrottleMin());
                DeviceUtils.showToast("Control Mapping is restored", this);
                break;
        }
    }

    /**
     * The theme is set before setContentView so inflated views pick it up, and every findViewById
     * follows the inflation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the flag, or with no saved state, wasRecreated keeps its default of false.
        if (savedInstanceState != null) wasRecreated = savedInstanceState.getBoolean("argActRecreate");

        app = (App) getApplication();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setTheme(DeviceUtils.getThemeResId(app.settings.getThemeId()));
        setContentView(2131558439);

        decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        DeviceUtils.keepImmersiveMode(decorView);
        // On API 28 and later, gives the content view a left margin equal to the width of the
        // first cutout rectangle; an 80 px wide cutout gives an 80 px margin. The listener removes
        // itself only after it applies a margin, so it runs again on each layout pass while no
        // cutout is reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final View view = findViewById(2131362737);
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @RequiresApi(api = Build.VERSION_CODES.P)
                @Override
                public void onGlobalLayout() {
                    DisplayCutout cutout = decorView.getRootWindowInsets().getDisplayCutout();
                    if (cutout != null) {
                        if (cutout.getBoundingRects().size() > 0) {
                            Rect rect = cutout.getBoundingRects().get(0);
                            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            rl.setMargins(rect.width(), 0, 0, 0);
                            view.setLayoutParams(rl);

                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });
        }

        findViewById(2131362266).setOnClickListener(this);
        findViewById(2131362267).setOnClickListener(this);
        findViewById(2131362274).setOnClickListener(this);
        findViewById(2131362273).setOnClickListener(this);
        findViewById(2131362277).setOnClickListener(this);
        findViewById(2131362275).setOnClickListener(this);
        findViewById(2131362271).setOnClickListener(this);
        findViewById(2131362272).setOnClickListener(this);
        findViewById(2131362276).setOnClickListener(this);
        findViewById(2131362268).setOnClickListener(this);
        findViewById(2131362269).setOnClickListener(this);
        findViewById(2131362270).setOnClickListener(this);
        findViewById(2131361961).setOnClickListener(this);

        // Each box starts checked when its axis has max below min. The listener is attached
        // afterwards so this initial state is not handled as a toggle.
        CheckBox checkBox = findViewById(2131362021);
        float max = app.primaryControls.getRollMax();
        float min = app.primaryControls.getRollMin();
        checkBox.setChecked(max < min);
        checkBox.setOnCheckedChangeListener(this);
        checkBox = findViewById(2131362020);
        checkBox.setChecked((app.primaryControls.getPitchMax() < app.primaryControls.getPitchMin()));
        checkBox.setOnCheckedChangeListener(this);
        checkBox = findViewById(2131362023);
        checkBox.setChecked((app.primaryControls.getYawMax() < app.primaryControls.getYawMin()));
        checkBox.setOnCheckedChangeListener(this);
        checkBox = findViewById(2131362022);
        checkBox.setChecked((app.primaryControls.getThrottleMax() < app.primaryControls.getThrottleMin()));
        checkBox.setOnCheckedChangeListener(this);

        logoImage = findViewById(2131362347);
        spinnerLeft = findViewById(2131362346);
        // The spinners keep running until onResume clears them after a recreation. The animation
        // is named: aapt puts attr at type 0x01, where the first commit's literal had the anim.
        spinnerLeft.startAnimation(AnimationUtils.loadAnimation(this, R.anim.ext_spinner_rotate));
        spinnerRight = findViewById(2131362345);
        spinnerRight.startAnimation(AnimationUtils.loadAnimation(this, R.anim.ext_spinner_rotate));

        label1 = findViewById(2131363599);
        label2 = findViewById(2131363606);
        label3 = findViewById(2131363605);
        label4 = findViewById(2131363608);
        label5 = findViewById(2131363607);
        channel1Bar = findViewById(2131362614);
        channel2Bar = findViewById(2131362621);
        channel3Bar = findViewById(2131362620);
        channel4Bar = findViewById(2131362624);
        channel5Bar = findViewById(2131362622);
        channel6Bar = findViewById(2131362618);
        channel7Bar = findViewById(2131362619);
        channel8Bar = findViewById(2131362623);
        channel9Bar = findViewById(2131362615);
        channel10Bar = findViewById(2131362616);
        channel11Bar = findViewById(2131362617);
        label6 = findViewById(2131363603);
        label7 = findViewById(2131363597);
        label8 = findViewById(2131363598);
        label9 = findViewById(2131363600);
        label10 = findViewById(2131363601);
        label11 = findViewById(2131363602);

        mainLayout = findViewById(2131362734);
        splashLayout = findViewById(2131362736);

        connectButton = findViewById(2131361960);
        connectButton.setOnClickListener(this);

        // Filled once here; the restore case in onClick refreshes them after it replaces the
        // mapping.
        refreshValueLabels();
    }

    /**
     * Handles only joystick moves and passes other motion to the default handler. Each axis from
     * AXIS_X up to AXIS_GENERIC_16, excluding that bound and the hat axes, is checked against the
     * roll, pitch, yaw and throttle mapping in that order, so if two controls share an axis
     * number, the first one matched gets it. The batched historical samples are replayed before
     * the current one, so the bar ends on the newest value.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (event.isFromSource(InputDevice.SOURCE_JOYSTICK) && event.getAction() == MotionEvent.ACTION_MOVE) {
            ProgressBar axisProgressBar;
            float min, max;
            for (int i = MotionEvent.AXIS_X; i < MotionEvent.AXIS_GENERIC_16; i++) {
                // skip the D-pad hat axes
                if ((i == MotionEvent.AXIS_HAT_X) || (i == MotionEvent.AXIS_HAT_Y))
                    continue;
                axisProgressBar = null;
                // Reset for each axis so an unmapped axis leaves no bar or range from the previous
                // pass.
                min = max = 0.0f;
                if (i == app.primaryControls.getRollAxis()) {
                    axisProgressBar = channel2Bar;
                    min = app.primaryControls.getRollMin();
                    max = app.primaryControls.getRollMax();
                } else if (i == app.primaryControls.getPitchAxis()) {
                    axisProgressBar = channel3Bar;
                    min = app.primaryControls.getPitchMin();
                    max = app.primaryControls.getPitchMax();
                } else if (i == app.primaryControls.getYawAxis()) {
                    axisProgressBar = channel4Bar;
                    min = app.primaryControls.getYawMin();
                    max = app.primaryControls.getYawMax();
                } else if (i == app.primaryControls.getThrottleAxis()) {
                    axisProgressBar = channel5Bar;
                    min = app.primaryControls.getThrottleMin();
                    max = app.primaryControls.getThrottleMax();
                }
                if (axisProgressBar != null) {
                    int historySize = event.getHistorySize();

                    // Process the movements starting from the earliest historical position in the batch
                    for (int j = 0; j < historySize; j++) {
                        // Process the event at historical position j
                        axisProgressBar.setProgress((int) axisNormalized(event, i, j, min, max));
                    }

                    // Process the current movement sample in the batch (position -1)
                    axisProgressBar.setProgress((int) axisNormalized(event, i, -1, min, max));
                }
            }
            // Consumed even when no axis matched.
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * Auto-repeats and Back go to the default handling, so Back still closes the screen; every
     * other first press is consumed, mapped or not. Matching runs in the order arm, user, user1 to
     * user3, picture, video, so a key code shared by two controls lights only the first bar.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getRepeatCount() == 0 && keyCode != KeyEvent.KEYCODE_BACK) {
            if (keyCode == app.primaryControls.getArmKeyCode()) {
                channel1Bar.setProgress(100);

            } else if (keyCode == app.primaryControls.getUserCode()) {
                channel6Bar.setProgress(100);

            } else if (keyCode == app.primaryControls.getUser1Code()) {
                channel9Bar.setProgress(100);

            } else if (keyCode == app.primaryControls.getUser2Code()) {
                channel10Bar.setProgress(100);

            } else if (keyCode == app.primaryControls.getUser3Code()) {
                channel11Bar.setProgress(100);
            } else if (keyCode == app.primaryControls.getTakePicture()) {
                channel7Bar.setProgress(100);
            } else if (keyCode == app.primaryControls.getVideoRecord()) {
                channel8Bar.setProgress(100);
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Mirrors onKeyDown with the same match order, setting the bar back to 0.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getRepeatCount() == 0 && keyCode != KeyEvent.KEYCODE_BACK) {
            if (keyCode == app.primaryControls.getArmKeyCode()) {
                channel1Bar.setProgress(0);

            } else if (keyCode == app.primaryControls.getUserCode()) {
                channel6Bar.setProgress(0);

            } else if (keyCode == app.primaryControls.getUser1Code()) {
                channel9Bar.setProgress(0);

            } else if (keyCode == app.primaryControls.getUser2Code()) {
                channel10Bar.setProgress(0);

            } else if (keyCode == app.primaryControls.getUser3Code()) {
                channel11Bar.setProgress(0);
            } else if (keyCode == app.primaryControls.getTakePicture()) {
                channel7Bar.setProgress(0);
            } else if (keyCode == app.primaryControls.getVideoRecord()) {
                channel8Bar.setProgress(0);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Leaves the splash up while no gamepad is found. After a recreation it enables connect, tints
     * and grows the logo to 1.6 times its size over 5000 ms and stops the spinners, then waits for
     * the user to press connect. Otherwise it shows the mapping panel at once.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (DeviceUtils.findGamepad()) {
            if (wasRecreated) {
                connectButton.setEnabled(true);

                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), Color.WHITE, Color.GREEN);
                colorAnimation.setDuration(5000);
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        // MULTIPLY scales each channel of the logo by the animated colour: white
                        // leaves the image unchanged and green ends with its red and blue removed.
                        logoImage.setColorFilter((int) animator.getAnimatedValue(), PorterDuff.Mode.MULTIPLY);
                    }
                });
                colorAnimation.start();
                logoImage.animate().scaleX(1.6F).scaleY(1.6F).setDuration(5000);
                spinnerLeft.clearAnimation();
                spinnerRight.clearAnimation();
            } else {
                splashLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Always stores true, so any rebuild from saved state takes the animated path in onResume.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("argActRecreate", true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Reapplies the hidden-bar flags each time focus returns, for example after a mapping dialog
     * closes. It sets IMMERSIVE where onCreate used IMMERSIVE_STICKY.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }
}
