/*
 * A screen for viewing and editing a flight controller's rate values and three 11-slot arrays of
 * PID gains, with one PidEditorFragment per tab in a ViewPager. Each button handler first checks
 * app.flightController.connected. If connected, it fills the seven rate fields and the gainsP,
 * gainsI and gainsD arrays from app.telemetry, fixed presets or the tab fragments, then starts a
 * SendPidTask that passes those fields to telemetry.onSensorData on a background thread. The
 * fragments map, kept current by the pager adapter as pages are created, is the shared link
 * between the activity and its pages. onCreate must run before any click, because it allocates the
 * arrays, the map and the alert player; it also starts a ReadPidTask when a connection already
 * exists.
 */
package com.ixtera.controller.settings;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.device.DeviceUtils;
import app.weldatix.PidEditorFragment;

import com.ixtera.controller.multiwiiremote.App;
import com.ixtera.controller.multiwiiremote.R;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * The activity is the click listener for all four buttons registered in onCreate, so onClick
 * dispatches on the clicked view's id.
 */
public class TunePIDActivity  extends AppCompatActivity implements View.OnClickListener {

    /**
     * Only one of each task is kept. Starting a new send cancels an earlier one that is still
     * RUNNING, and onDestroy cancels whichever task is still running.
     */
    private ReadPidTask readTask;
    private SendPidTask sendTask;

    private App app;

    /**
     * Maps tab position to fragment. Keys 0 to 4 are pre-filled with null in onCreate, and
     * positions above 4 are stored under key 4, so size() is always 5. A null value means that
     * page has not been created yet.
     */
    private ArrayMap<Integer, Fragment> fragments;
    /**
     * Either 4 or 5, depending on whether user PIDs are enabled. It drives the adapter's page
     * count and the tab container's weight sum.
     */
    private int tabCount;

    /**
     * These rates are sent along with the gains. Every handler recomputes them from telemetry
     * before sending, so values left from an earlier click are never reused.
     */
    private float rollRate = 0, pitchRate = 0, yawRate = 0, altRate = 0, userRate = 0, thrustRate = 0, expoRate = 0;
    /**
     * Eleven slots each, allocated in onCreate. Slots 0 to 3 belong to the first four tab
     * positions, slot 10 to the fifth (user) tab, and slots 4 to 9 are refilled from the telemetry
     * servo arrays before every send.
     */
    private float[] gainsP, gainsI, gainsD;

    /**
     * Alert clip played when a button is pressed without a connection and sounds are enabled; it
     * is released in onDestroy.
     */
    private MediaPlayer player;

    /**
     * Kept so the system-UI hide flags can be reapplied whenever the window regains focus.
     */
    private View decorView;

    @Override
    public void onClick(View v) {
        // Every case except back checks the connection first. When disconnected it only shows a
        // toast and optionally plays the alert, so no gains are sent.
        switch(v.getId()) {
            case R.id.button_back:
                finish();
                break;

            case R.id.btn__act_tune_guru_pid__restore_default: {
                    Log.d("TunePIDActivity", "btn__act_tune_guru_pid__restore_default");
                // Each rate is the telemetry value divided by 100, formatted with two decimals and
                // parsed back. For example, rcMin = 345 gives "3.45" and rollRate 3.45.
                // Locale.ENGLISH makes the formatter emit a dot, which Float.parseFloat needs; a
                // comma separator would make it throw.
                if(app.flightController.connected) {
                    // set rates
                    rollRate = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.rcMin / 100.0)).replace(",", "."));
                    pitchRate = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.rcMax / 100.0)).replace(",", "."));
                    yawRate = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.rcMid / 100.0)).replace(",", "."));
                    altRate = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.rcThrottleMin / 100.0)).replace(",", "."));
                    userRate = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.rcSpan / 100.0)).replace(",", "."));
                    thrustRate = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.motorCount / 100.0)).replace(",", "."));
                    expoRate = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.rcCount / 100.0)).replace(",", "."));

                    // set gain P
                    gainsP[0] = 15;
                    gainsP[1] = 19;
                    gainsP[2] = 18;
                    gainsP[3] = 10;
                    // Slots 4 to 9 pass through from telemetry, with the same per-slot scale and
                    // rounding in all three handlers. P uses servoMin over 100 with two decimals
                    // for slot 4, and over 10 with one decimal for slots 5 to 9, so servoMin[5] =
                    // 37 becomes 3.7.
                    gainsP[4] = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.servoMin[4] / 100.0)).replace(",", "."));
                    gainsP[5] = Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", ((float) app.telemetry.servoMin[5] / 10.0)).replace(",", "."));
                    gainsP[6] = Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", ((float) app.telemetry.servoMin[6] / 10.0)).replace(",", "."));
                    gainsP[7] = Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", ((float) app.telemetry.servoMin[7] / 10.0)).replace(",", "."));
                    gainsP[8] = Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", ((float) app.telemetry.servoMin[8] / 10.0)).replace(",", "."));
                    gainsP[9] = Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", ((float) app.telemetry.servoMin[9] / 10.0)).replace(",", "."));
                    gainsP[10] = 0;

                    // set gain I
                    gainsI[0] = (float) 0.002;
                    gainsI[1] = (float) 0.002;
                    gainsI[2] = (float) 0.01;
                    gainsI[3] = (float) 0;
                    // The format can round away digits that the division produced. servoMax[4] =
                    // 123 gives 1.23, printed with "%.1f" as "1.2", so gainsI[4] becomes 1.2.
                    // Slots 7 to 9 divide by 1000 and keep three decimals, so 25 becomes 0.025.
                    gainsI[4] = Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", ((float) app.telemetry.servoMax[4] / 100.0)).replace(",", "."));
                    gainsI[5] = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.servoMax[5] / 100.0)).replace(",", "."));
                    gainsI[6] = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.servoMax[6] / 100.0)).replace(",", "."));
                    gainsI[7] = Float.parseFloat(String.format(Locale.ENGLISH, "%.3f", ((float) app.telemetry.servoMax[7] / 1000.0)).replace(",", "."));
                    gainsI[8] = Float.parseFloat(String.format(Locale.ENGLISH, "%.3f", ((float) app.telemetry.servoMax[8] / 1000.0)).replace(",", "."));
                    gainsI[9] = Float.parseFloat(String.format(Locale.ENGLISH, "%.3f", ((float) app.telemetry.servoMax[9] / 1000.0)).replace(",", "."));
                    gainsI[10] = 0;

                    // set gains D
                    gainsD[0] = 90;
                    gainsD[1] = 95;
                    gainsD[2] = 48;
                    gainsD[3] = 30;
                    // For D, slots 4 and 7 are the raw telemetry value rounded to a whole number,
                    // and slots 5 and 6 are divided by 1000. Slots 8 and 9 are raw with three
                    // decimals, so servoMid[8] = 25 stays 25.0.
                    gainsD[4] = Float.parseFloat(String.format(Locale.ENGLISH, "%.0f", (float) app.telemetry.servoMid[4]).replace(",", "."));
                    gainsD[5] = Float.parseFloat(String.format(Locale.ENGLISH, "%.3f", ((float) app.telemetry.servoMid[5] / 1000.0)).replace(",", "."));
                    gainsD[6] = Float.parseFloat(String.format(Locale.ENGLISH, "%.3f", ((float) app.telemetry.servoMid[6] / 1000.0)).replace(",", "."));
                    gainsD[7] = Float.parseFloat(String.format(Locale.ENGLISH, "%.0f", (float) app.telemetry.servoMid[7]).replace(",", "."));
                    gainsD[8] = Float.parseFloat(String.format(Locale.ENGLISH, "%.3f", (float) app.telemetry.servoMid[8]).replace(",", "."));
                    gainsD[9] = Float.parseFloat(String.format(Locale.ENGLISH, "%.3f", (float) app.telemetry.servoMid[9]).replace(",", "."));
                    gainsD[10] = 0;

                    // cancel(true) interrupts the running send. The task checks isCancelled only
                    // once, before calling telemetry, so a send already past that check still
                    // completes.
                    if (sendTask != null && sendTask.getStatus() == AsyncTask.Status.RUNNING) {
                        sendTask.cancel(true);
                    }

                    sendTask = new SendPidTask(this);
                    sendTask.execute();
                    // Blocks the UI thread for 300 ms between starting the send and refreshing the
                    // fragments. Nothing waits on the task itself, so the refresh may run before
                    // or after the send has finished.
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }

                    // Redraws each fragment created so far. The loop runs over keys 0 to 4 because
                    // the map always holds exactly those keys, and it skips null entries for pages
                    // not yet created.
                    for(int i = 0; i < fragments.size(); i++) {
                        if (fragments.get(i) != null) {
                            ((PidEditorFragment) fragments.get(i)).refreshDisplay();
                        }
                    }
                    DeviceUtils.showToast("Guru PID Defaults Restored", TunePIDActivity.this);

                } else {
                    DeviceUtils.showToast("Pluto is not connected", TunePIDActivity.this);

                    // If the clip is already playing, it is paused and start resumes it from the
                    // same position; otherwise start plays it.
                    if (app != null && app.settings.isSounds()) {
                        if(player.isPlaying()) {
                            player.pause();
                        }
                        player.start();
                    }
                }

                break;
            }
            case R.id.btn__act_tune_pluto_pid__set_pid:
                // Sends what the tabs show. Rates come from telemetry; slots 0 to 3 and 10 come
                // from the fragments, or from telemetry where a page was never created; slots 4 to
                // 9 come from telemetry. Unlike the restore handlers, it neither waits nor
                // refreshes the fragments.
                if (app.flightController.connected) {
                    // set rates
                    rollRate = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.rcMin / 100.0)).replace(",", "."));
                    pitchRate = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.rcMax / 100.0)).replace(",", "."));
                    yawRate = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.rcMid / 100.0)).replace(",", "."));
                    altRate = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.rcThrottleMin / 100.0)).replace(",", "."));
                    userRate = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.rcSpan / 100.0)).replace(",", "."));
                    thrustRate = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.motorCount / 100.0)).replace(",", "."));
                    expoRate = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.rcCount / 100.0)).replace(",", "."));


                    for (int i = 0; i < fragments.size(); i++) {
                        if (fragments.get(i) != null) {
                            if (i == 4) {
                                gainsP[10] = ((PidEditorFragment) fragments.get(i)).getFirstValue();
                                gainsI[10] = ((PidEditorFragment) fragments.get(i)).getSecondValue();
                                gainsD[10] = ((PidEditorFragment) fragments.get(i)).getThirdValue();
                            }else {
                                gainsP[i] = ((PidEditorFragment) fragments.get(i)).getFirstValue();
                                gainsI[i] = ((PidEditorFragment) fragments.get(i)).getSecondValue();
                                gainsD[i] = ((PidEditorFragment) fragments.get(i)).getThirdValue();
                            }
                        } else if (i == 4) {
                            // Without the user tab, slot 10 keeps the drone's value.
                            gainsP[10] = app.telemetry.servoMin[10];
                            gainsI[10] = app.telemetry.servoMax[10];
                            gainsD[10] = app.telemetry.servoMid[10];
                        } else {
                            gainsP[i] = (float)(app.telemetry.servoMin[i] / 10.0);
                            gainsI[i] = (float)(app.telemetry.servoMax[i] / 1000.0);
                            gainsD[i] = (float)app.telemetry.servoMid[i];
                        }
                    }

                    // set gain P
                    gainsP[4] = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.servoMin[4] / 100.0)).replace(",", "."));
                    // The loop above never writes slots 4 to 9, so they are filled here from
                    // telemetry with the same scaling and rounding as in the restore handlers.
                    gainsP[5] = Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", ((float) app.telemetry.servoMin[5] / 10.0)).replace(",", "."));
                    gainsP[6] = Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", ((float) app.telemetry.servoMin[6] / 10.0)).replace(",", "."));
                    gainsP[7] = Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", ((float) app.telemetry.servoMin[7] / 10.0)).replace(",", "."));
                    gainsP[8] = Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", ((float) app.telemetry.servoMin[8] / 10.0)).replace(",", "."));
                    gainsP[9] = Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", ((float) app.telemetry.servoMin[9] / 10.0)).replace(",", "."));

                    // set gain I
                    gainsI[4] = Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", ((float) app.telemetry.servoMax[4] / 100.0)).replace(",", "."));
                    gainsI[5] = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.servoMax[5] / 100.0)).replace(",", "."));
                    gainsI[6] = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.servoMax[6] / 100.0)).replace(",", "."));
                    gainsI[7] = Float.parseFloat(String.format(Locale.ENGLISH, "%.3f", ((float) app.telemetry.servoMax[7] / 1000.0)).replace(",", "."));
                    gainsI[8] = Float.parseFloat(String.format(Locale.ENGLISH, "%.3f", ((float) app.telemetry.servoMax[8] / 1000.0)).replace(",", "."));
                    gainsI[9] = Float.parseFloat(String.format(Locale.ENGLISH, "%.3f", ((float) app.telemetry.servoMax[9] / 1000.0)).replace(",", "."));

                    // set gains D
                    gainsD[4] = Float.parseFloat(String.format(Locale.ENGLISH, "%.0f", (float) app.telemetry.servoMid[4]).replace(",", "."));
                    gainsD[5] = Float.parseFloat(String.format(Locale.ENGLISH, "%.3f", ((float) app.telemetry.servoMid[5] / 1000.0)).replace(",", "."));
                    gainsD[6] = Float.parseFloat(String.format(Locale.ENGLISH, "%.3f", ((float) app.telemetry.servoMid[6] / 1000.0)).replace(",", "."));
                    gainsD[7] = Float.parseFloat(String.format(Locale.ENGLISH, "%.0f", (float) app.telemetry.servoMid[7]).replace(",", "."));
                    gainsD[8] = Float.parseFloat(String.format(Locale.ENGLISH, "%.3f", (float) app.telemetry.servoMid[8]).replace(",", "."));
                    gainsD[9] = Float.parseFloat(String.format(Locale.ENGLISH, "%.3f", (float) app.telemetry.servoMid[9]).replace(",", "."));


                    // Same cancel-then-start pattern as the restore handlers. The toast appears as
                    // soon as the task is started, not when it finishes.
                    if (sendTask != null && sendTask.getStatus() == AsyncTask.Status.RUNNING) {
                        sendTask.cancel(true);
                    }

                    sendTask = new SendPidTask(this);
                    sendTask.execute();

                    DeviceUtils.showToast("PID SET", TunePIDActivity.this);
                }else{
                    DeviceUtils.showToast("Pluto is not connected", TunePIDActivity.this);

                    if (app != null && app.settings.isSounds()) {
                        if(player.isPlaying()) {
                            player.pause();
                        }
                        player.start();
                    }
                }

                break;

            // Second restore preset, built the same way as the first. It differs only in the fixed
            // values for slots 0 to 3 and in its toast text.
            case R.id.btn__act_tune_pluto_pid__restore_default: {
                if (app.flightController.connected) {
                    // set rates
                    rollRate = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.rcMin / 100.0)).replace(",", "."));
                    pitchRate = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.rcMax / 100.0)).replace(",", "."));
                    yawRate = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.rcMid / 100.0)).replace(",", "."));
                    altRate = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.rcThrottleMin / 100.0)).replace(",", "."));
                    userRate = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.rcSpan / 100.0)).replace(",", "."));
                    thrustRate = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.motorCount / 100.0)).replace(",", "."));
                    expoRate = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.rcCount / 100.0)).replace(",", "."));

                    // set gain P
                    gainsP[0] = (float) 3.8;
                    gainsP[1] = (float) 3.8;
                    gainsP[2] = 8;
                    gainsP[3] = 10;
                    gainsP[4] = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.servoMin[4] / 100.0)).replace(",", "."));
                    gainsP[5] = Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", ((float) app.telemetry.servoMin[5] / 10.0)).replace(",", "."));
                    gainsP[6] = Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", ((float) app.telemetry.servoMin[6] / 10.0)).replace(",", "."));
                    gainsP[7] = Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", ((float) app.telemetry.servoMin[7] / 10.0)).replace(",", "."));
                    gainsP[8] = Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", ((float) app.telemetry.servoMin[8] / 10.0)).replace(",", "."));
                    gainsP[9] = Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", ((float) app.telemetry.servoMin[9] / 10.0)).replace(",", "."));
                    gainsP[10] = 0;

                    // set gain I
                    gainsI[0] = (float) 0.035;
                    gainsI[1] = (float) 0.035;
                    gainsI[2] = (float) 0.07;
                    gainsI[3] = (float) 0;

                    gainsI[4] = Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", ((float) app.telemetry.servoMax[4] / 100.0)).replace(",", "."));
                    gainsI[5] = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.servoMax[5] / 100.0)).replace(",", "."));
                    gainsI[6] = Float.parseFloat(String.format(Locale.ENGLISH, "%.2f", ((float) app.telemetry.servoMax[6] / 100.0)).replace(",", "."));
                    gainsI[7] = Float.parseFloat(String.format(Locale.ENGLISH, "%.3f", ((float) app.telemetry.servoMax[7] / 1000.0)).replace(",", "."));
                    gainsI[8] = Float.parseFloat(String.format(Locale.ENGLISH, "%.3f", ((float) app.telemetry.servoMax[8] / 1000.0)).replace(",", "."));
                    gainsI[9] = Float.parseFloat(String.format(Locale.ENGLISH, "%.3f", ((float) app.telemetry.servoMax[9] / 1000.0)).replace(",", "."));
                    gainsI[10] = 0;

                    // set gains D
                    gainsD[0] = 30;
                    gainsD[1] = 30;
                    gainsD[2] = 5;
                    gainsD[3] = 30;
                    gainsD[4] = Float.parseFloat(String.format(Locale.ENGLISH, "%.0f", (float) app.telemetry.servoMid[4]).replace(",", "."));
                    gainsD[5] = Float.parseFloat(String.format(Locale.ENGLISH, "%.3f", ((float) app.telemetry.servoMid[5] / 1000.0)).replace(",", "."));
                    gainsD[6] = Float.parseFloat(String.format(Locale.ENGLISH, "%.3f", ((float) app.telemetry.servoMid[6] / 1000.0)).replace(",", "."));
                    gainsD[7] = Float.parseFloat(String.format(Locale.ENGLISH, "%.0f", (float) app.telemetry.servoMid[7]).replace(",", "."));
                    gainsD[8] = Float.parseFloat(String.format(Locale.ENGLISH, "%.3f", (float) app.telemetry.servoMid[8]).replace(",", "."));
                    gainsD[9] = Float.parseFloat(String.format(Locale.ENGLISH, "%.3f", (float) app.telemetry.servoMid[9]).replace(",", "."));
                    gainsD[10] = 0;

                    if (sendTask != null && sendTask.getStatus() == AsyncTask.Status.RUNNING) {
                        sendTask.cancel(true);
                    }

                    sendTask = new SendPidTask(this);
                    sendTask.execute();
                    // Same 300 ms block of the UI thread before the fragments are refreshed as in
                    // the other restore handler.
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }

                    for (int i = 0; i < fragments.size(); i++) {
                        if (fragments.get(i) != null) {
                            ((PidEditorFragment) fragments.get(i)).refreshDisplay();
                        }
                    }
                    DeviceUtils.showToast("Pluto PID Defaults Restored", TunePIDActivity.this);
                } else {
                    DeviceUtils.showToast("Pluto is not connected", TunePIDActivity.this);

                    if (app != null && app.settings.isSounds()) {
                        if(player.isPlaying()) {
                            player.pause();
                        }
                        player.start();
                    }
                }

            break;
        }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These window flags are added before the content view is set. FLAG_LAYOUT_NO_LIMITS lets
        // the window extend beyond the screen decorations.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        app = (App)getApplication();
        // The theme has to be applied before setContentView for the inflated views to use it.
        setTheme(DeviceUtils.getThemeResId(app.settings.getThemeId()));
        setContentView(R.layout.activity_tune_pid);
        // Keep the screen on while the activity runs
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        decorView = getWindow().getDecorView();
        // Hides the status and navigation bars now; onWindowFocusChanged later reapplies them with
        // sticky immersive mode.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);


        DeviceUtils.keepImmersiveMode(decorView);

        // For android P cutout display
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On Android 9 and later, waits for a layout pass so the root window insets are
            // available, then shifts the content right by the width of the first display cutout.
            final View contentLayout = findViewById(R.id.content_layout);

            contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    DisplayCutout displayCutout =  decorView.getRootWindowInsets().getDisplayCutout();
                    if(displayCutout != null) {

                        // The listener removes itself only once a cutout rectangle is found. On a
                        // screen without a cutout it stays registered and runs on every layout
                        // pass.
                        if(displayCutout.getBoundingRects().size() > 0) {
                            Rect rect = displayCutout.getBoundingRects().get(0);

                            final FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                            // Only the left margin is set, equal to the cutout's width; the other
                            // three margins are zero.
                            p.setMargins(rect.width(), 0, 0, 0);

                            contentLayout.setLayoutParams(p);
                            contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });
        }

        // These must exist before any click handler runs, because every connected handler writes
        // into them by index up to 10.
        gainsP = new float[11];
        gainsI = new float[11];
        gainsD = new float[11];

        // The fifth tab exists only when user PIDs are enabled. The setting is read once here, so
        // a change takes effect the next time the activity is created.
        tabCount = app.user.isUserPidEnabled() ? 5 : 4;

        // Pre-filling keys 0 to 4 makes fragments.size() equal 5 from the start, so the click
        // loops visit every slot even before any page exists.
        fragments = new ArrayMap<>();
        fragments.put(0, null);
        fragments.put(1, null);
        fragments.put(2, null);
        fragments.put(3, null);
        fragments.put(4, null);

        View buttonBack = findViewById(R.id.button_back);
        buttonBack.setOnClickListener(TunePIDActivity.this);

        View setPID = findViewById(R.id.btn__act_tune_pluto_pid__set_pid);
        setPID.setOnClickListener(TunePIDActivity.this);

        View restorePID = findViewById(R.id.btn__act_tune_pluto_pid__restore_default);
        restorePID.setOnClickListener(TunePIDActivity.this);

        View guruRestorePID = findViewById(R.id.btn__act_tune_guru_pid__restore_default);
        guruRestorePID.setOnClickListener(TunePIDActivity.this);

        // Setup TabLayout and ViewPager
        LinearLayout tabContainer = findViewById(R.id.act_pid_tab_container);
        tabContainer.setWeightSum(tabCount);
        ViewPager viewPager = findViewById(R.id.act_pid_view_pager);
        // setupWithViewPager creates one tab per adapter page, so it must follow setAdapter. The
        // getTabAt calls below rely on tabs 0 to tabCount - 1 existing.
        viewPager.setAdapter(new PidPagerAdapter(getSupportFragmentManager()));

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        // roll
        RelativeLayout imagetabLayout = new RelativeLayout(this);
        // Each tab gets an empty RelativeLayout whose background selector serves as the tab icon.
        // All of these layouts share the same layout-params object.
        RelativeLayout.LayoutParams relLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imagetabLayout.setLayoutParams(relLayoutParam);
        imagetabLayout.setBackgroundResource(R.drawable.ico_roll_selector);
        tabLayout.getTabAt(0).setCustomView(imagetabLayout);

        // pitch
        imagetabLayout = new RelativeLayout(this);
        imagetabLayout.setLayoutParams(relLayoutParam);
        imagetabLayout.setBackgroundResource(R.drawable.ico_pitch_selector);
        tabLayout.getTabAt(1).setCustomView(imagetabLayout);

        // yaw
        imagetabLayout = new RelativeLayout(this);
        imagetabLayout.setLayoutParams(relLayoutParam);
        imagetabLayout.setBackgroundResource(R.drawable.ico_yaw_selector);
        tabLayout.getTabAt(2).setCustomView(imagetabLayout);

        // if user PIDs activated
        if (tabCount == 5) {
            // alt
            imagetabLayout = new RelativeLayout(this);
            imagetabLayout.setLayoutParams(relLayoutParam);
            imagetabLayout.setBackgroundResource(R.drawable.ico_yaw_selector);
            tabLayout.getTabAt(3).setCustomView(imagetabLayout);

            // user
            imagetabLayout = new RelativeLayout(this);
            imagetabLayout.setLayoutParams(relLayoutParam);
            imagetabLayout.setBackgroundResource(R.drawable.ico_alt_selector);
            tabLayout.getTabAt(4).setCustomView(imagetabLayout);
        } else {
            // alt
            imagetabLayout = new RelativeLayout(this);
            imagetabLayout.setLayoutParams(relLayoutParam);
            imagetabLayout.setBackgroundResource(R.drawable.ico_alt_selector);
            tabLayout.getTabAt(3).setCustomView(imagetabLayout);
        }


        // Created before any button can be pressed, so the disconnected branches of onClick find a
        // player to start.
        player = MediaPlayer.create(this, R.raw.alert_low_voltage_loop);
        // Asynchronously read current settings from pluto
        if(app.flightController.connected) {
            // Started only when a connection exists at creation time; it is not retried if the
            // connection appears later.
            readTask = new ReadPidTask(this);
            readTask.execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only tasks still RUNNING are cancelled and cleared. Both tasks hold the activity through
        // a weak reference, so a task that outlives it returns without work once the activity has
        // been collected.
        if (readTask != null && readTask.getStatus() == AsyncTask.Status.RUNNING) {
            readTask.cancel(true);
            readTask = null;
        }

        if (sendTask != null && sendTask.getStatus() == AsyncTask.Status.RUNNING) {
            sendTask.cancel(true);
            sendTask = null;
        }

        // Frees the player's resources; the player is not used after this.
        if(player != null) {
            player.release();
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // When the window gains focus, hide the system UI.
        if(hasFocus) {
            // The system can clear the hide flags, for example when something else takes focus.
            // Reapplying them each time focus returns, with IMMERSIVE_STICKY added, keeps the bars
            // hidden, and a swipe shows them only briefly.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Creates one PidEditorFragment per tab, passing the tab index to newInstance. It records each
     * fragment in the activity's map so the click handlers can read values from it and refresh it.
     */
    private class PidPagerAdapter extends FragmentPagerAdapter {

        /**
         * Indexed by page position; only the first tabCount titles are ever requested.
         */
        private String[] titles = new String[]{"Roll", "Pitch", "Yaw", "Alt", "User"};

        PidPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the tabCount set in onCreate before the adapter was attached, so the number of
         * pages matches the number of custom tab views.
         */
        @Override public int getCount() {
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position] ;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter can return a fragment the FragmentManager already holds, for
            // example after the activity is recreated, without calling getItem. Recording it here
            // keeps the map pointing at the fragment actually shown, and positions above 4 are
            // stored under key 4.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            fragments.put(Math.min(position, 4), f);
            return f;
        }

        @Override
        public Fragment getItem(int position) {

            // Called only when the FragmentManager has no fragment for the page yet. Positions 0
            // to 4 each create a new editor for that index and record it under the same key.
            switch(position) {
                case 0:

                    Fragment f0 = PidEditorFragment.newInstance(0);
                    fragments.put(0, (PidEditorFragment)f0);
                    return f0;

                case 1:

                    Fragment f1 = PidEditorFragment.newInstance(1);
                    fragments.put(1, (PidEditorFragment)f1);
                    return f1;

                case 2:

                    Fragment f2 = PidEditorFragment.newInstance(2);
                    fragments.put(2, (PidEditorFragment)f2);
                    return f2;
                case 3:

                    Fragment f3 = PidEditorFragment.newInstance(3);
                    fragments.put(3, (PidEditorFragment)f3);
                    return f3;

                case 4:

                    Fragment f4 = PidEditorFragment.newInstance(4);
                    fragments.put(4, (PidEditorFragment)f4);
                    return f4;
                // Positions above 4 reuse index 4 and key 4, matching the clamp in
                // instantiateItem. Since getCount is at most 5, this branch is not reached.
                default:

                    Fragment f5 = PidEditorFragment.newInstance(4);
                    fragments.put(4, (PidEditorFragment)f5);
                    return f5;
            }
        }
    }

    // writes the rates and PID gains in the background
    private static class SendPidTask extends AsyncTask<String, String, String> {
        /**
         * A weak reference, so a queued or running send does not keep a destroyed activity in
         * memory; sendPid then returns without sending.
         */
        WeakReference activityRef;

        SendPidTask(TunePIDActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread; the result is always null.
            String result = sendPid(params);
            return result;
        }

        protected String sendPid(String... params) {

            String result = null;
            TunePIDActivity activity = (TunePIDActivity)activityRef.get();
            if(activity != null) {

                // A send cancelled before reaching this point sends nothing. Past this check,
                // cancellation is not looked at again.
                if(isCancelled()) return result;

                // Passes the seven rates and the three gain arrays as they are when this
                // background call runs, and then signals a heartbeat.
                activity.app.telemetry.onSensorData(activity.rollRate, activity.pitchRate, activity.yawRate, activity.altRate, activity.userRate,
                        activity.thrustRate, activity.expoRate, activity.gainsP, activity.gainsI, activity.gainsD);
                activity.app.telemetry.onHeartbeat();

            }
            return result;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            onSendProgress(progress);
        }

        protected void onSendProgress(String... progress) {
        }

        /**
         * Runs on the UI thread and forwards to onSendDone, which is empty, so the screen shows
         * nothing when the send completes.
         */
        @Override
        protected void onPostExecute(final String result) {
            onSendDone(result);
        }

        protected void onSendDone(String result) {
        }

    }

    // reads the current settings in the background
    private static class ReadPidTask extends AsyncTask<String, String, String> {
        /**
         * Same weak-reference arrangement as in SendPidTask, so a destroyed activity makes the
         * read a no-op.
         */
        WeakReference activityRef;

        ReadPidTask(TunePIDActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String result = readFromPluto(params);
            return result;
        }

        protected String readFromPluto(String... params) {

            String result = null;
            TunePIDActivity activity = (TunePIDActivity)activityRef.get();
            if(activity != null) {

                if(isCancelled()) return result;

                // The only work done in the background is this call, skipped if the activity is
                // gone or the task was cancelled. The returned result is always null.
                activity.app.telemetry.onGpsData();

            }
            return result;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            onReadProgress(progress);
        }

        protected void onReadProgress(String... progress) {
        }

        /**
         * Forwards to onReadDone, which is empty, so this task does not refresh the tabs when it
         * finishes.
         */
        @Override
        protected void onPostExecute(final String result) {
            onReadDone(result);
        }

        protected void onReadDone(String result) {
        }

    }
}
