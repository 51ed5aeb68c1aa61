/*
 * Shows a splash screen, then opens MainActivity when the stored "loggedIn" int is 1 and
 * WelcomeActivity otherwise. onCreate ensures the default local user exists, picks a tablet or
 * phone layout, sets the background by theme, starts a fade-in and prepares a frame animation.
 * onResume posts message 0 after 300 ms; its handler starts the frame animation and posts message
 * 1 after splashDelay, which launches the next activity and finishes this one. On API 28 and
 * later, the root layout is shifted right by the width of the first display cutout.
 */
package com.ixtera.controller.multiwiiremote;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.data.DatabaseManager;

import java.lang.ref.WeakReference;

public class SplashActivity extends AppCompatActivity {
    /**
     * Milliseconds between the start of the frame animation and leaving the splash.
     */
    private final int splashDelay = 2000;

    private SplashHandler splashHandler;
    private View decorView;
    private AnimationDrawable splashAnimation;

    private Class nextActivity;

    private Boolean isTablet;

    /**
     * A smallest width of at least 720 dp counts as a tablet; for example 800 dp gets the tablet
     * layout and 411 dp the phone layout.
     */
    private Boolean isTabletScreen() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 720;
    }

    /**
     * Static and holding only a weak reference, so queued messages don't keep a destroyed activity
     * alive; once the activity is collected, messages are ignored.
     */
    private static class SplashHandler extends Handler {
        private WeakReference activityRef;

        SplashHandler(SplashActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SplashActivity activity = (SplashActivity) activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        // Go to animation
                        activity.splashAnimation.start();
                        // Chains the exit: message 1 fires splashDelay ms after the animation
                        // starts.
                        this.sendEmptyMessageDelayed(1, activity.splashDelay);

                        break;

                    case 1:
                        // go to next activity
                        Intent intent = new Intent(activity,
                                activity.nextActivity);
                        activity.startActivity(intent);
                        activity.finish();
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
         * Creating the database at the first startup of the app
         */
        DatabaseManager.ensureDefaultUser(this);
        isTablet = isTabletScreen();
        if(isTablet)
            setContentView(R.layout.activity_splash_tablet);
        else
            setContentView(R.layout.activity_splash);

        // Keep immersive mode
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
                View.SYSTEM_UI_FLAG_FULLSCREEN|
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        if(Build.VERSION.SDK_INT >= 28) {
            // detect holes
            final View v = findViewById(R.id.root_layout);
            v.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            // The listener removes itself only after finding a cutout rectangle,
                            // so on screens without a cutout it runs on every layout pass.
                            DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
                            if(displayCutout!= null) {
                                if (displayCutout.getBoundingRects().size() > 0) {
                                    Rect cutout = displayCutout.getBoundingRects().get(0);
                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT
                                    );
                                    // The left margin equals the cutout's width in pixels; for
                                    // example, an 80 px wide cutout gives an 80 px left margin.
                                    params.setMargins(cutout.width(), 0, 0, 0);
                                    v.setLayoutParams(params);
                                    v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }

                            }
                        }

                    });
        }
        App appObj = (App) getApplication();
        // Theme "theme_001" selects one background and any other theme id selects the other.
        if(appObj.settings.getThemeId().equals("theme_001")) {
            findViewById(R.id.root_layout).setBackgroundResource(2131230910);
        }
        else {
            findViewById(R.id.root_layout).setBackgroundResource(2131230875);
        }


        // A default of 0 means the first run goes to WelcomeActivity until LogInActivity stores 1.
        if (appObj.prefs.getInt("loggedIn", 0) == 1)
            nextActivity = MainActivity.class;
        else
            nextActivity = WelcomeActivity.class;

        // Fades from 0 to 1 over 3000 ms; the repeat mode has no effect with the default repeat
        // count of 0, so it plays once.
        ObjectAnimator animation = ObjectAnimator.ofFloat((ImageView) findViewById(2131362351),
                "alpha", 0.0f, 1.0f);
        animation.setDuration(3000);
        animation.setRepeatMode(ValueAnimator.RESTART);
        animation.start();


        ImageView splashImageView = findViewById(2131362350);
        // The drawable must be an AnimationDrawable, because the cast below fails for any other
        // type.
        splashImageView.setImageDrawable(getResources().getDrawable(2131231230));

        // Start animation
        splashAnimation = (AnimationDrawable) splashImageView.getDrawable();

        splashHandler = new SplashHandler(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending messages 0 and 1, so leaving early never launches the next activity
        // later.
        splashHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume; the frame animation starts 300 ms after the activity becomes
        // visible.
        splashHandler.sendEmptyMessageDelayed(0, 300);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the sticky immersive flags when focus returns.
        if (hasFocus) {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
