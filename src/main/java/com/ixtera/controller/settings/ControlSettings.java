/*
 * Shows and edits flight control settings: stick sensitivity, an altitude target, altitude-hold
 * and joystick modes, head-free mode and which side each stick sits on. onCreate wires the views
 * and listeners, then loadSettingsState picks a color palette and styles the buttons from
 * app.settings before swapJoystickLayout places the sticks. A settings change updates the shared
 * app.settings first, then writes the full settings row through the content resolver and pushes
 * settings with FirestoreSync; sensitivity drags write the row only on release. The altitude
 * slider writes app.telemetry.distanceCm instead, and with a connected flight controller a
 * background PrefetchTask refreshes telemetry while a delayed runnable copies distanceCm back to
 * the slider.
 */
package com.ixtera.controller.settings;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtera.controller.R;
import com.ixtera.controller.data.IxteraAviationContentProvider;
import com.ixtera.controller.multiwiiremote.App;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.device.DeviceUtils;

import java.lang.ref.WeakReference;

import app.data.FirestoreSync;
import app.data.UserSettings;

import app.dialog.LoadingDialog;
import view.joystick.JoystickBackgroundView;
import view.joystick.JoystickView;

public class ControlSettings extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

    private LoadingDialog recoverPwdDialog;
    private Switch s_head_free;

    private Button btAltLeft, btAltRight, btJoyLeft, btJoyRight;

    private ImageView hintImage;

    private FirebaseAnalytics firebaseAnalytics;

    private App app;

    private SeekBar slider_altHold;
    private TextView lblRange;
    /**
     * Set by loadSettingsState from the theme id and read by applyAltHoldState and
     * applyJoyModeState, so they must be assigned before either of those runs.
     */
    private int altStrokeColor, altFillColor, joyStrokeColor, joyFillColor;

    /**
     * Calls app.telemetry.refresh() off the UI thread. The activity is held through a
     * WeakReference so the running task does not keep it alive.
     */
    private static class PrefetchTask extends AsyncTask<String, Integer, String> {
        WeakReference<ControlSettings> controlSettingsRef;
        PrefetchTask(ControlSettings controlSettings) {
            this.controlSettingsRef = new WeakReference<>(controlSettings);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... urls) {
            ControlSettings controlSettings = controlSettingsRef.get();
            // If the activity has been collected or onDestroy cancelled the task, the refresh is
            // skipped and the task just returns null.
            if (controlSettings != null && !isCancelled()) {
                controlSettings.app.telemetry.refresh();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }

    }

    private JoystickBackgroundView leftJoyBack, rightJoyBack;

    private JoystickView leftJoystick, rightJoystick;

    /**
     * Created in loadSettingsState and used to post progressUpdater once, 300 ms after start.
     */
    private Handler handler;
    private Runnable progressUpdater;
    private PrefetchTask prefetchTask;

    private View decorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (App) getApplication();

        // FLAG_LAYOUT_NO_LIMITS lets the window extend under system bars and the cutout area,
        // which is why the cutout margin below is needed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTheme(DeviceUtils.getThemeResId(app.settings.getThemeId()));
        setContentView(R.layout.activity_control_settings);

        decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        // The flags are applied again in onWindowFocusChanged, with LOW_PROFILE added, each time
        // the window regains focus.
        DeviceUtils.keepImmersiveMode(decorView);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final View v = findViewById(R.id.cl_containment);

            // Shift the content clear of the display cutout
            ViewTreeObserver vto = v.getViewTreeObserver();
            // Insets are read during a layout pass, when the decor view is attached and
            // getRootWindowInsets can return them.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    DisplayCutout cutout = decorView.getRootWindowInsets().getDisplayCutout();
                    // The listener removes itself only after a cutout is found, so with no cutout
                    // it runs on every layout pass.
                    if (cutout != null && cutout.getBoundingRects().size() > 0) {
                        Rect rect = cutout.getBoundingRects().get(0);
                        // Only the first bounding rect is used, and its width becomes the left
                        // margin: a cutout 80 px wide gives an 80 px left margin. The new params
                        // carry just MATCH_PARENT size and that margin.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                        params.setMargins(rect.width(), 0, 0, 0);

                        v.setLayoutParams(params);
                        ViewTreeObserver vto = v.getViewTreeObserver();
                        vto.removeOnGlobalLayoutListener(this);
                    }
                }
            });

        }

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        findViewById(R.id.btnBack).setOnClickListener(this);

        // The battery label is shown only when telemetry already has a device name and
        // DeviceUtils.isMagis(app) returns false; otherwise it keeps its layout visibility.
        if (app.telemetry.deviceName != null && !DeviceUtils.isMagis(app)) {
            findViewById(R.id.tv_battery).setVisibility(View.VISIBLE);
        }
        SeekBar slider_range = findViewById(R.id.slider_range);
        // Range 0..200. The stored sensitivity is set before the listener is attached, so this
        // initial value does not call onProgressChanged or push anything.
        slider_range.setMax(200);
        slider_range.setProgress(app.settings.getFlightSensitivity());
        slider_range.setOnSeekBarChangeListener(this);

        slider_altHold = findViewById(R.id.slider_altHold);
        // Progress 0..18 maps to 2..20 m, the label and distanceCm both add 2. For example,
        // progress 5 shows "7m" and sets distanceCm to 700.
        slider_altHold.setMax(18);
        // No starting progress is set here; progressUpdater sets it later, and only when the
        // flight controller is connected.
        slider_altHold.setOnSeekBarChangeListener(this);

        lblRange = findViewById(R.id.lblRange);

        //Get the joystick view on the activity
        leftJoystick = findViewById(R.id.joystickViewLeft);
        rightJoystick = findViewById(R.id.joystickViewRight);
        leftJoystick.setThemeId(app.settings.getThemeId());
        rightJoystick.setThemeId(app.settings.getThemeId());


        leftJoyBack = findViewById(R.id.jBackLeft);
        rightJoyBack = findViewById(R.id.jBackRight);

        leftJoystick.setLeftSide(true);
        rightJoystick.setLeftSide(false);
        // Both sticks are previews on this screen and take no touch input.
        leftJoystick.setInteractive(false);
        rightJoystick.setInteractive(false);


        leftJoyBack.setLeftSide(true);
        rightJoyBack.setLeftSide(false);

        s_head_free = findViewById(R.id.s_head_free);
        s_head_free.setOnCheckedChangeListener(this);

        btAltLeft = findViewById(R.id.btLeftAlt);
        btAltLeft.setOnClickListener(this);

        btAltRight = findViewById(R.id.btRightAlt);
        btAltRight.setOnClickListener(this);

        btJoyLeft = findViewById(R.id.btLeftJoy);
        btJoyLeft.setOnClickListener(this);

        btJoyRight = findViewById(R.id.btRightJoy);
        btJoyRight.setOnClickListener(this);

        hintImage = findViewById(R.id.iv_hint);

        findViewById(R.id.btn_telemetry).setOnClickListener(this);
        findViewById(R.id.btn_swapControls).setOnClickListener(this);

        findViewById(R.id.btnChangePass).setOnClickListener(this);

        // A drone type of 0 hides both views below; any other type shows them.
        int visibility = DeviceUtils.loadDroneType(app) == 0 ? View.GONE : View.VISIBLE;
        findViewById(2131362728).setVisibility(visibility);
        findViewById(2131363712).setVisibility(visibility);

        // Posted once from loadSettingsState. Its setProgress call reaches onProgressChanged with
        // fromUser false, so only the label moves and distanceCm is not rewritten.
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                // This is the inverse of the slider mapping: distanceCm 700 gives progress 5,
                // and 750 also gives 5 because of integer division. A target of 0 or less moves
                // the slider to its maximum (20 m).
                slider_altHold.setProgress(app.telemetry.distanceCm > 0 ? app.telemetry.distanceCm / 100 - 2 : slider_altHold.getMax());
            }
        };

        // Must run before swapJoystickLayout and after all views are found, because it styles
        // buttons, sets the switch and posts progressUpdater. Both calls push settings, so opening
        // the screen pushes them twice.
        loadSettingsState();
        swapJoystickLayout();
    }

    /**
     * Converts density-independent pixels to whole pixels, truncating. At density 2.0, 40 dp gives
     * 80 px and 76 dp gives 152 px.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Both label and stick params are rewritten in full, rules and margins, on whatever object
     * each view currently holds. The views then exchange objects depending on the flag, so the
     * result depends only on isSwipeControl and not on earlier calls.
     */
    private void swapJoystickLayout() {
        View jlLeft = findViewById(R.id.jlLeft);
        // Left stick params: aligned to the parent end with a 40 dp right margin. When
        // isSwipeControl is true this object stays on jlLeft, so the left stick is drawn at the
        // right edge.
        RelativeLayout.LayoutParams left = (RelativeLayout.LayoutParams) jlLeft.getLayoutParams();
        left.removeRule(RelativeLayout.ALIGN_PARENT_START);
        left.addRule(RelativeLayout.ALIGN_PARENT_END);

        left.setMargins(0, 0, dpToPx(40), 0);

        View jlRight = findViewById(R.id.jlRight);
        // Right stick params: aligned to the parent start with a 40 dp left margin, the mirror of
        // the left set.
        RelativeLayout.LayoutParams right = (RelativeLayout.LayoutParams) jlRight.getLayoutParams();
        right.removeRule(RelativeLayout.ALIGN_PARENT_END);
        right.addRule(RelativeLayout.ALIGN_PARENT_START);
        right.setMargins(dpToPx(40), 0, 0, 0);

        View ltLeft = findViewById(R.id.lblLeftThr);
        RelativeLayout.LayoutParams lbl_left = (RelativeLayout.LayoutParams) ltLeft.getLayoutParams();
        lbl_left.removeRule(RelativeLayout.ALIGN_PARENT_START);
        lbl_left.addRule(RelativeLayout.ALIGN_PARENT_END);
        // Labels sit 32 dp from the top and 76 dp from their side, further in than the 40 dp stick
        // margin.
        lbl_left.setMargins(0, dpToPx(32), dpToPx(76), 0);

        View ltRight = findViewById(R.id.lblRightThr);
        RelativeLayout.LayoutParams lbl_right = (RelativeLayout.LayoutParams) ltRight.getLayoutParams();
        lbl_right.addRule(RelativeLayout.ALIGN_PARENT_START);
        lbl_right.removeRule(RelativeLayout.ALIGN_PARENT_END);
        lbl_right.setMargins(dpToPx(76), dpToPx(32), 0, 0);

        // With isSwipeControl true each view keeps its own params object; with false they trade
        // objects, so ltLeft is aligned to start and ltRight to end.
        ltLeft.setLayoutParams(app.settings.isSwipeControl() ? lbl_left : lbl_right);
        ltRight.setLayoutParams(app.settings.isSwipeControl() ? lbl_right : lbl_left);

        jlLeft.setLayoutParams(app.settings.isSwipeControl() ? left : right);
        jlRight.setLayoutParams(app.settings.isSwipeControl() ? right : left);

        // Callers of this method also push settings afterwards, so a swap from onClick pushes
        // twice.
        FirestoreSync.pushUserSettings(app.settings);

        // Layout is requested on each of the four views so the new rules and margins take effect
        // at once.
        ltLeft.requestLayout();
        ltRight.requestLayout();
        jlLeft.requestLayout();
        jlRight.requestLayout();
    }

    private void loadSettingsState() {

        // theme_001 selects the orange and pink palette; any other theme id selects the purple and
        // cyan one.
        if (app.settings.getThemeId().equals("theme_001")) {
            altStrokeColor = 0xFFFF8A55;
            altFillColor = 0xFFFF621A;
            joyStrokeColor = 0xFFFF5CA3;
            joyFillColor = 0xFFFF1A7D;
        } else {
            altFillColor = 0xFFA867C4;
            altStrokeColor = 0xFFFA75F3;
            joyFillColor = 0xFF50B2D0;
            joyStrokeColor = 0xFF27F4FC;
        }

        // The handler is bound to the main looper here, which onPause relies on to remove
        // progressUpdater.
        handler = new Handler();

        // Telemetry is prefetched only with a connected flight controller. The slider is synced
        // once, 300 ms later, from whatever distanceCm holds then.
        if (app.flightController.connected) {
            prefetchTask = new PrefetchTask(this);
            prefetchTask.execute();
            // With no connected flight controller neither the prefetch nor the slider sync
            // happens, and the altitude slider stays where the layout put it.
            handler.postDelayed(progressUpdater, 300);
        }

        // Flight mode 0 highlights the left altitude button; every other value highlights the
        // right one. Flight control below is mapped the same way.
        if (app.settings.getFlightMode() == 0) {
            applyAltHoldState(true);
        } else {
            applyAltHoldState(false);
        }

        if (app.settings.getFlightControl() == 0) {
            applyJoyModeState(true);
        } else {
            applyJoyModeState(false);
        }

        // The listener is already attached, so if the stored value differs from the switch state
        // this call runs onCheckedChanged, which logs an analytics event and writes the row as a
        // user toggle would.
        s_head_free.setChecked(app.settings.isHeadFreeMode());

        FirestoreSync.pushUserSettings(app.settings);
    }


    /**
     * apply true, matching flight mode 0, fills the left altitude button and leaves the left stick
     * where it is released; apply false fills the right button and makes the left stick spring
     * back to the middle.
     */
    private void applyAltHoldState(boolean apply) {
        if (apply) {
            GradientDrawable altLTGD = (GradientDrawable) btAltLeft.getBackground();
            altLTGD.setColor(altFillColor);
            // The selected button gets a 2 dp stroke in the theme stroke color; the other gets a
            // transparent fill and a 2 dp white stroke.
            altLTGD.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()), altStrokeColor);

            GradientDrawable altRTGD = (GradientDrawable) btAltRight.getBackground();
            altRTGD.setColor(0x00000000);
            altRTGD.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()), 0xFFFFFFFF);

            leftJoystick.setAutoReturnToMid(false);
        } else {
            GradientDrawable altRTGD = (GradientDrawable) btAltRight.getBackground();
            altRTGD.setColor(altFillColor);
            altRTGD.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()), altStrokeColor);

            GradientDrawable altLTGD = (GradientDrawable) btAltLeft.getBackground();
            altLTGD.setColor(0x00000000);
            altLTGD.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()), 0xFFFFFFFF);

            leftJoystick.setAutoReturnToMid(true);
        }
        // The mid-return indicator is shown on both the stick and its background exactly when
        // auto-return is on, and postInvalidate redraws them.
        leftJoystick.setMidReturnIndicator(!apply);
        leftJoystick.postInvalidate();

        leftJoyBack.setMidReturnIndicator(!apply);
        leftJoyBack.postInvalidate();

    }

    /**
     * apply true, matching flight control 0, fills the left joystick-mode button and hides the
     * hint image; apply false fills the right button and shows the hint.
     */
    private void applyJoyModeState(boolean apply) {
        if (apply) {
            GradientDrawable joyLTGD = (GradientDrawable) btJoyLeft.getBackground();
            joyLTGD.setColor(joyFillColor);
            joyLTGD.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()), joyStrokeColor);

            GradientDrawable joyRTGD = (GradientDrawable) btJoyRight.getBackground();
            joyRTGD.setColor(0x00000000);
            joyRTGD.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()), 0xFFFFFFFF);

            hintImage.setVisibility(View.GONE);
        } else {
            GradientDrawable joyRTGD = (GradientDrawable) btJoyRight.getBackground();
            joyRTGD.setColor(joyFillColor);
            joyRTGD.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()), joyStrokeColor);

            GradientDrawable joyLTGD = (GradientDrawable) btJoyLeft.getBackground();
            joyLTGD.setColor(0x00000000);
            joyLTGD.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()), 0xFFFFFFFF);

            hintImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only on gaining focus, for example after the change-password dialog closes, are the
        // immersive flags reapplied.
        if (hasFocus) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The runnable is posted only from onCreate, so once removed here it is not posted again
        // when the activity resumes.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.slider_altHold:
                // If this is already the UI thread, runOnUiThread runs the block at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Integer math: with a 360 px slider, progress 9 and max 18, w is 9 * 360
                        // / 18 = 180, and the label x is the slider x plus 180 minus 16.2. The
                        // progress * 1.8 term pulls the label left as it moves right, up to 32.4
                        // px at progress 18.
                        int w = progress * slider_altHold.getWidth() / slider_altHold.getMax();
                        lblRange.setText(String.valueOf(progress + 2) + "m");
                        lblRange.setX(slider_altHold.getX() + w - ((float) progress * 1.8f));
                        // Only user drags write distanceCm. The programmatic setProgress from
                        // progressUpdater would otherwise write the value it just read.
                        if (fromUser) {
                            app.telemetry.distanceCm = (progress + 2) * 100;
                            if (app.getActivity() != null) {
                                // Marks the current activity from App so it can react to the new
                                // distanceCm; nothing is marked when App has no current activity.
                                app.getActivity().failsafeChanged = true;
                            }
                        }
                    }
                });

                break;
            case R.id.slider_range:
                Log.d("Sensitivity", String.valueOf(progress));
                // Sensitivity is stored in memory on every change, programmatic ones included,
                // while the cloud push happens only for user drags. The local row is written later
                // in onStopTrackingTouch.
                app.settings.setFlightSensitivity(progress);
                if (fromUser) {
                    Log.d("🔥 LiveUpdate", "Pushing sensitivity: " + progress);
                    FirestoreSync.pushUserSettings(app.settings);
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only the sensitivity slider writes the settings row when a drag ends; the altitude
        // slider keeps its value in telemetry.
        switch (seekBar.getId()) {
            case R.id.slider_range:
                // The row is rebuilt from all six current settings, so it matches app.settings in
                // full, not just the sensitivity.
                ContentValues cv4 = UserSettings.toContentValues(app.settings.getUserId(), app.settings.getFlightControl(), app.settings.getFlightMode(), app.settings.getFlightSensitivity(), app.settings.isHeadFreeMode(), app.settings.isSwipeControl());
                getContentResolver().update(IxteraAviationContentProvider.flightSettingsUri, cv4, "user_id = ?", new String[]{app.settings.getUserId()});
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.s_head_free:

                // The in-memory setting changes first, so the ContentValues built below already
                // carry the new head-free value.
                app.settings.setHeadFreeMode(isChecked);

                Bundle bundle = new Bundle();
                bundle.putBoolean("isChecked", isChecked);
                firebaseAnalytics.logEvent("HEAD_FREE", bundle);

                ContentValues cv5 = UserSettings.toContentValues(app.settings.getUserId(), app.settings.getFlightControl(), app.settings.getFlightMode(), app.settings.getFlightSensitivity(), app.settings.isHeadFreeMode(), app.settings.isSwipeControl());
                getContentResolver().update(IxteraAviationContentProvider.flightSettingsUri, cv5, "user_id = ?", new String[]{app.settings.getUserId()});

                FirestoreSync.pushUserSettings(app.settings);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnChangePass:
                recoverPwdDialog = new LoadingDialog();
                recoverPwdDialog.show(getFragmentManager(), "tagRecoverPwdDialog");
                break;
            case R.id.btnBack:
                finish();
                break;
            case R.id.btn_swapControls:
                // The analytics MODE reports the layout being switched to: turning swipe control
                // off logs Mode2, turning it on logs Mode1.
                if (app.settings.isSwipeControl()) {

                    Bundle swapBundle1 = new Bundle();
                    swapBundle1.putString("MODE", "Mode2");
                    firebaseAnalytics.logEvent("SWAP_CONTROL", swapBundle1);

                    // The flag must be set before swapJoystickLayout, which reads isSwipeControl
                    // to choose the layout.
                    app.settings.setSwipeControl(false);
                    swapJoystickLayout();
                    ContentValues cv = UserSettings.toContentValues(app.settings.getUserId(), app.settings.getFlightControl(), app.settings.getFlightMode(), app.settings.getFlightSensitivity(), app.settings.isHeadFreeMode(), app.settings.isSwipeControl());
                    // This branch matches the row with app.user.getUserId(), while the other
                    // settings writes use app.settings.getUserId().
                    getContentResolver().update(IxteraAviationContentProvider.flightSettingsUri, cv, "user_id = ?", new String[]{app.user.getUserId()});

                } else {

                    Bundle swapBundle2 = new Bundle();
                    swapBundle2.putString("MODE", "Mode1");
                    firebaseAnalytics.logEvent("SWAP_CONTROL", swapBundle2);

                    app.settings.setSwipeControl(true);
                    swapJoystickLayout();
                    ContentValues cv = UserSettings.toContentValues(app.settings.getUserId(), app.settings.getFlightControl(), app.settings.getFlightMode(), app.settings.getFlightSensitivity(), app.settings.isHeadFreeMode(), app.settings.isSwipeControl());
                    getContentResolver().update(IxteraAviationContentProvider.flightSettingsUri, cv, "user_id = ?", new String[]{app.user.getUserId()});

                }
                FirestoreSync.pushUserSettings(app.settings);
                break;
            case R.id.btLeftAlt: {
                // Each mode button updates the button styling first and then the setting, so the
                // ContentValues built next hold the new mode.
                applyAltHoldState(true);
                app.settings.setFlightMode(0);

                ContentValues cv = UserSettings.toContentValues(app.settings.getUserId(), app.settings.getFlightControl(), app.settings.getFlightMode(), app.settings.getFlightSensitivity(), app.settings.isHeadFreeMode(), app.settings.isSwipeControl());
                getContentResolver().update(IxteraAviationContentProvider.flightSettingsUri, cv, "user_id = ?", new String[]{app.settings.getUserId()});
                FirestoreSync.pushUserSettings(app.settings);
                Log.d("Usertest", "AltHold: " + String.valueOf(app.settings.getFlightMode()));
                break;
            }
            case R.id.btRightAlt: {
                applyAltHoldState(false);
                app.settings.setFlightMode(1);
                ContentValues cv = UserSettings.toContentValues(app.settings.getUserId(), app.settings.getFlightControl(), app.settings.getFlightMode(), app.settings.getFlightSensitivity(), app.settings.isHeadFreeMode(), app.settings.isSwipeControl());
                getContentResolver().update(IxteraAviationContentProvider.flightSettingsUri, cv, "user_id = ?", new String[]{app.settings.getUserId()});
                FirestoreSync.pushUserSettings(app.settings);
                Log.d("Usertest", "AltHold: " + String.valueOf(app.settings.getFlightMode()));
                break;
            }
            case R.id.btLeftJoy: {
                applyJoyModeState(true);
                app.settings.setFlightControl(0);

                ContentValues cv = UserSettings.toContentValues(app.settings.getUserId(), app.settings.getFlightControl(), app.settings.getFlightMode(), app.settings.getFlightSensitivity(), app.settings.isHeadFreeMode(), app.settings.isSwipeControl());
                getContentResolver().update(IxteraAviationContentProvider.flightSettingsUri, cv, "user_id = ?", new String[]{app.settings.getUserId()});
                FirestoreSync.pushUserSettings(app.settings);
                Log.d("Usertest", "joy: " + String.valueOf(app.settings.getFlightControl()));
                break;
            }
            case R.id.btRightJoy: {
                applyJoyModeState(false);
                app.settings.setFlightControl(1);

                ContentValues cv = UserSettings.toContentValues(app.settings.getUserId(), app.settings.getFlightControl(), app.settings.getFlightMode(), app.settings.getFlightSensitivity(), app.settings.isHeadFreeMode(), app.settings.isSwipeControl());
                getContentResolver().update(IxteraAviationContentProvider.flightSettingsUri, cv, "user_id = ?", new String[]{app.settings.getUserId()});
                FirestoreSync.pushUserSettings(app.settings);
                Log.d("Usertest", "joy: " + String.valueOf(app.settings.getFlightControl()));
                break;
            }
            case R.id.btn_telemetry:
                // Opens ExternalControllerActivity on top of this screen; this activity stays on
                // the back stack.
                startActivity(new Intent(this, ExternalControllerActivity.class));
                Log.d("Usertest", "test button");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The battery icon is tinted green whenever a gamepad is found on resume; this method
        // never removes the tint.
        if (DeviceUtils.findGamepad()) {
            ((ImageView) findViewById(R.id.battery_level)).setColorFilter(0xFF00FF00);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a task still in RUNNING state is cancelled and dropped. A pending or finished task
        // keeps its reference and is left as it is.
        if (prefetchTask != null) {
            if (prefetchTask.getStatus() == AsyncTask.Status.RUNNING) {
                prefetchTask.cancel(true);
                prefetchTask = null;
            }
        }
    }

}
