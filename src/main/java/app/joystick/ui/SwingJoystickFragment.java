/*
 * Plays a looping demonstration of joystick input: an indicator image swings and slides while the
 * on-screen joystick knob is set to match. onCreate builds two rotate and two translate animations
 * plus a message handler, and onCreateView finds the views and turns on swipe mode.
 * setUserVisibleHint starts a cycle half a second after the page is shown while cycleCount is 0.
 * Animation end listeners post the next step number, kept in cycleCount, as a delayed message, and
 * the handler starts the animation for that number. The cycle swings right, swings left, moves up,
 * then moves back down, and the last end listener resets cycleCount to 0 without posting.
 */
package app.joystick.ui;

import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.ixtera.controller.multiwiiremote.App;

import java.lang.ref.WeakReference;

import view.joystick.JoystickBackgroundView;
import view.joystick.JoystickView;

public class SwingJoystickFragment extends Fragment {

    private App application;

    public static Fragment newInstance()
    {
        return new SwingJoystickFragment();
    }

    private View overlayView;
    private JoystickView joystickView;
    private JoystickBackgroundView backgroundView;
    private ImageView indicatorView;

    private TranslateAnimation slideUpAnimation;
    private TranslateAnimation slideDownAnimation;
    private RotateAnimation swingLeftAnimation;
    private RotateAnimation swingRightAnimation;
    private SwingAnimationHandler animationHandler;

    /**
     * Last step number posted. It is 0 while idle and during the first swing, then 1 to 3. It is
     * pre-incremented and sent as the message what value.
     */
    private int cycleCount;


    /**
     * Turns on swipe mode and the throttle background but leaves the joystick non-interactive. It
     * dereferences views found in onCreateView, so it can run only after them.
     */
    public void enableJoysticks()
    {
        joystickView.setSwipeMode(true);
        joystickView.setInteractive(false);
        backgroundView.setThrottleBackground(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        application = (App) requireActivity().getApplication();
        cycleCount = 0;
        // The handler is created on the thread running onCreate, so its messages arrive on that
        // thread's looper.
        animationHandler = new SwingAnimationHandler(this);

        // Create the animations
        swingLeftAnimation = new RotateAnimation(50, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Step 1: rotates the indicator about its centre from 50 degrees back to 0 over 3 seconds,
        // decelerating. It undoes swingRight, whose fill-after holds the indicator at 50 degrees
        // until then.
        swingLeftAnimation.setDuration(3000);
        swingLeftAnimation.setFillAfter(true);
        swingLeftAnimation.setFillEnabled(true);
        swingLeftAnimation.setInterpolator(new DecelerateInterpolator());
        swingLeftAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // Push the knob to the left
                joystickView.setPosition(-joystickView.getMovementRange() / 2, 0);
                joystickView.postInvalidate();
            }

            // Centres the knob that was pushed left at the start of the swing.
            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Animation has ended .. Let's continue the cycle
                joystickView.setPosition(0, 0);
                joystickView.postInvalidate();
                // Waits 2000 ms before step 2, the only two-second gap in the cycle; every other
                // gap is 1000 ms.
                animationHandler.sendEmptyMessageDelayed(++cycleCount, 2000);
            }

            @Override
            public void onAnimationRepeat(Animation animation){}
        });

        // First move, started by setUserVisibleHint while cycleCount is still 0: rotates from 0 to
        // 50 degrees about the centre over 3.5 seconds, accelerating.
        swingRightAnimation = new RotateAnimation(0, 50, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        swingRightAnimation.setDuration(3500);
        swingRightAnimation.setFillAfter(true);
        swingRightAnimation.setFillEnabled(true);
        swingRightAnimation.setInterpolator(new AccelerateInterpolator());
        swingRightAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            // Holds the knob at half the range to the right for the whole swing; for example, a
            // range of 200 gives x = 100.
            @Override
            public void onAnimationStart(Animation animation)
            {
                // Push the knob to the right
                joystickView.setPosition(joystickView.getMovementRange() / 2, 0);
                joystickView.postInvalidate();
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Animation has ended .. Let's continue the cycle
                joystickView.setPosition(0, 0);
                joystickView.postInvalidate();
                // Posts step 1 one second later; cycleCount first leaves 0 here.
                animationHandler.sendEmptyMessageDelayed(++cycleCount, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation){}
        });

        // Step 3: moves the indicator from 90 px above rest (y = -90) back down over 2 seconds,
        // after slideDown has lifted it.
        slideUpAnimation = new TranslateAnimation(0, 0, -90, 0);
        slideUpAnimation.setDuration(2000);
        slideUpAnimation.setFillAfter(true);
        slideUpAnimation.setFillEnabled(true);
        slideUpAnimation.setInterpolator(new AccelerateInterpolator());
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // Pull the knob down
                joystickView.setPosition(0, joystickView.getMovementRange() / 2);
                joystickView.postInvalidate();
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Animation has ended .. Let's reset the joystick and the cycle
                joystickView.setPosition(0, 0);
                joystickView.postInvalidate();
                // No message is queued here, so the cycle stops. Only setUserVisibleHint below can
                // start the next one.
                cycleCount = 0;
            }

            @Override
            public void onAnimationRepeat(Animation animation){}
        });

        // Step 2: moves the indicator 90 px up (y from 0 to -90) over 2 seconds, decelerating.
        // Fill-after holds it there for slideUp, which starts from -90.
        slideDownAnimation = new TranslateAnimation(0, 0, 0, -90);
        slideDownAnimation.setDuration(2000);
        slideDownAnimation.setFillAfter(true);
        slideDownAnimation.setFillEnabled(true);
        slideDownAnimation.setInterpolator(new DecelerateInterpolator());
        slideDownAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // Push the knob up
                joystickView.setPosition(0, -joystickView.getMovementRange() / 2);
                joystickView.postInvalidate();
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Animation has ended .. Let's continue the cycle
                joystickView.setPosition(0, 0);
                joystickView.postInvalidate();
                // Posts step 3 one second later; cycleCount goes from 2 to 3.
                animationHandler.sendEmptyMessageDelayed(++cycleCount, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation){}
        });

    }

    /**
     * Reads application settings, so onCreate must already have run. It adds the same one-time
     * cutout margin listener as SlideJoystickFragment, then finds the views that the animations
     * drive.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(2131558717, container, false);

        // The cutout API exists only from API 28, so older devices skip the margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            View cutoutView = view.findViewById(2131362773);
            cutoutView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {

                    // Runs on every layout pass until a cutout is found, since the listener is
                    // removed only in the branch below.
                    DisplayCutout cutout = requireActivity().getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                    if (cutout != null && cutout.getBoundingRects().size() > 0)
                    {
                        Rect cutoutRect = cutout.getBoundingRects().get(0);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        // Left margin equals the first cutout rectangle's width; for example, 80
                        // px wide gives an 80 px shift.
                        layoutParams.setMargins(cutoutRect.width(), 0, 0, 0);
                        cutoutView.setLayoutParams(layoutParams);
                        // Apply the margin only once
                        cutoutView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                }
            });
        }

        // Setup the view
        overlayView = view.findViewById(2131362769);
        // Overlay shown over the joystick; with theme_002 its image is tinted below.
        overlayView.setVisibility(View.VISIBLE);
        joystickView = view.findViewById(2131362398);
        // The theme id goes to the joystick before enableJoysticks runs; only theme_002 also adds
        // the tint.
        joystickView.setThemeId(application.settings.getThemeId());
        backgroundView = view.findViewById(2131362392);
        if (application.settings.getThemeId().equals("theme_002"))
        {
            ImageView imageView = view.findViewById(2131362384);
            imageView.setColorFilter(0xFFC4ACEA, PorterDuff.Mode.SRC_IN);
        }
        // Must follow the findViewById calls above, since it dereferences joystickView and
        // backgroundView.
        enableJoysticks();

        // Setup the indicator
        indicatorView = view.findViewById(2131362383);
        // Same image that the starter sets before each cycle. Step 2 swaps in another image
        // resource, so that reset is needed.
        indicatorView.setImageResource(2131231039);
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Drops every queued step message, so no handler step runs after destruction.
        animationHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // Start a new cycle once the page is shown and no cycle is running
        if (isVisibleToUser && cycleCount == 0)
        {
            // A new Handler on the calling thread's looper delays the first swing by 500 ms.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    // Start by swinging right
                    if (indicatorView != null)
                    {
                        // Skipped while indicatorView is null, that is, before onCreateView has
                        // run.
                        indicatorView.setImageResource(2131231039);
                        indicatorView.startAnimation(swingRightAnimation);
                    }
                }
            }, 500);
        }

    }

    /**
     * Static nested class that reaches the fragment through a WeakReference, so queued messages do
     * not keep it reachable. A message that arrives after collection does nothing.
     */
    private static class SwingAnimationHandler extends Handler
    {
        private WeakReference reference;

        SwingAnimationHandler(SwingJoystickFragment fragment)
        {
            reference = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            SwingJoystickFragment fragment = (SwingJoystickFragment) reference.get();
            if (fragment != null)
            {
                // msg.what is the step number. Each case only starts an animation, and that
                // animation's end listener posts the next step. Numbers outside 1 to 3 match no
                // case.
                switch (msg.what)
                {
                    case 1 :
                    {
                        fragment.indicatorView.startAnimation(fragment.swingLeftAnimation);
                        break;
                    }
                    case 2 :
                    {
                        // Switches the indicator image before the vertical moves; the starter in
                        // setUserVisibleHint switches it back for the next cycle.
                        fragment.indicatorView.setImageResource(2131230973);
                        fragment.indicatorView.startAnimation(fragment.slideDownAnimation);
                        break;
                    }
                    case 3:
                    {
                        fragment.indicatorView.startAnimation(fragment.slideUpAnimation);
                        break;
                    }
                }
            }
        }
    }

}
