/*
 * Plays a looping demonstration of joystick input: an indicator image slides and tilts while the
 * on-screen joystick knob is set to match, with touch input turned off. onCreate builds four
 * translate animations and a message handler, and onCreateView finds the views. setUserVisibleHint
 * then starts a cycle half a second after the page becomes visible. Each step ends either in an
 * animation listener or in a handler case that posts the next step number, kept in cycleCount, as
 * a delayed message, and the handler switches on that number. The cycle runs left, right, tilt
 * forward, up, tilt back, down; then cycleCount returns to 0 so the next visibility hint can start
 * it again.
 */
package app.joystick.ui;

import android.animation.ObjectAnimator;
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
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.ixtera.controller.multiwiiremote.App;

import java.lang.ref.WeakReference;

import view.joystick.JoystickBackgroundView;
import view.joystick.JoystickView;

public class SlideJoystickFragment extends Fragment {

    /**
     * Application object cast to App; its settings supply the theme id read in onCreateView.
     */
    private App application;

    public static Fragment newInstance()
    {
        return new SlideJoystickFragment();
    }

    private View overlayView;
    /**
     * Views found in onCreateView. The animation listeners and the handler dereference
     * joystickView and indicatorView, so no step may run before the view exists.
     */
    private JoystickView joystickView;
    private JoystickBackgroundView backgroundView;
    private ImageView indicatorView;

    /**
     * Built once in onCreate and reused on every cycle. Fill-after keeps the indicator at each end
     * offset: slideRight starts at the -110 where slideLeft stopped, and slideDown starts at the
     * -110 where slideUp stopped.
     */
    private TranslateAnimation slideUpAnimation;
    private TranslateAnimation slideDownAnimation;
    private TranslateAnimation slideRightAnimation;
    private TranslateAnimation slideLeftAnimation;
    /**
     * Delivers step numbers 1 to 5 and holds the fragment only weakly.
     */
    private RotatingAnimationHandler animationHandler;
    /**
     * Number of the last step posted. It is 0 while idle and during the first left slide, then 1
     * to 5 during a cycle. Listeners and handler cases pre-increment it and send the result as the
     * message what value, so it is also the switch key.
     */
    private int cycleCount;


    /**
     * Turns off swipe mode, interaction and the throttle background on the joystick views. It
     * dereferences views found in onCreateView, so it can run only after them.
     */
    public void disableJoysticks()
    {
        joystickView.setSwipeMode(false);
        joystickView.setInteractive(false);
        backgroundView.setThrottleBackground(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Setup the variables
        application = (App) requireActivity().getApplication();
        // application is assigned only in onCreate, and onCreateView reads its settings, so
        // onCreate has to run first.
        animationHandler = new RotatingAnimationHandler(this);
        cycleCount = 0;

        // Create the animations
        slideUpAnimation = new TranslateAnimation(0, 0, 0, -110);
        // Step 3: moves the indicator 110 px up (negative y) over 2 seconds, accelerating. It has
        // no start action because step 2 has already pushed the knob up and tilted the indicator.
        slideUpAnimation.setDuration(2000);
        slideUpAnimation.setFillAfter(true);
        slideUpAnimation.setFillEnabled(true);
        slideUpAnimation.setInterpolator(new AccelerateInterpolator());
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            // Clears the 36-degree forward tilt left by step 2, centres the knob, and posts step 4
            // one second later; cycleCount goes from 3 to 4.
            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Animation has ended .. Let's continue the cycle
                indicatorView.setRotationX(0);
                joystickView.setPosition(0, 0);
                joystickView.postInvalidate();
                animationHandler.sendEmptyMessageDelayed(++cycleCount, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation){}
        });

        // Step 5: brings the indicator from 110 px up back to its resting row over 2 seconds,
        // decelerating.
        slideDownAnimation = new TranslateAnimation(0, 0, -110, 0);
        slideDownAnimation.setDuration(2000);
        slideDownAnimation.setFillAfter(true);
        slideDownAnimation.setFillEnabled(true);
        slideDownAnimation.setInterpolator(new DecelerateInterpolator());
        slideDownAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            // Ends the cycle. The rotationX reset undoes step 4's -36-degree backward tilt, and
            // the knob, pulled down in step 4, is centred.
            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Animation has ended.. Reset the indicator, the joystick and the cycle
                indicatorView.setRotationX(0);
                joystickView.setPosition(0, 0);
                joystickView.postInvalidate();
                // No message is queued, so the cycle stops here until setUserVisibleHint starts
                // another.
                cycleCount = 0;
            }

            @Override
            public void onAnimationRepeat(Animation animation){}
        });

        // Step 1: slides the indicator from 110 px left back to its resting column over 2 seconds,
        // right after slideLeft.
        slideRightAnimation = new TranslateAnimation(-110, 0, 0, 0);
        slideRightAnimation.setDuration(2000);
        slideRightAnimation.setFillAfter(true);
        slideRightAnimation.setFillEnabled(true);
        slideRightAnimation.setInterpolator(new AccelerateInterpolator());
        slideRightAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            // Holds the knob at half the movement range to the right for the whole slide; for
            // example, a range of 200 gives x = 100. It also turns the indicator 10 degrees
            // clockwise.
            @Override
            public void onAnimationStart(Animation animation)
            {
                // Push the knob to the right and tilt the indicator
                joystickView.setPosition(joystickView.getMovementRange() / 2, 0);
                joystickView.postInvalidate();
                indicatorView.setRotation(10);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Animation has ended .. Reset the joystick and continue the cycle
                indicatorView.setRotation(0);
                // After the tilt is undone and the knob centred, this posts step 2 one second
                // later; cycleCount goes from 1 to 2.
                joystickView.setPosition(0, 0);
                joystickView.postInvalidate();
                animationHandler.sendEmptyMessageDelayed(++cycleCount, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation){}
        });

        // First move of each cycle, started from setUserVisibleHint rather than the handler. It
        // moves the indicator 110 px left over 2 seconds while cycleCount is still 0.
        slideLeftAnimation = new TranslateAnimation(0, -110, 0, 0);
        slideLeftAnimation.setDuration(2000);
        slideLeftAnimation.setFillAfter(true);
        slideLeftAnimation.setFillEnabled(true);
        slideLeftAnimation.setInterpolator(new DecelerateInterpolator());
        slideLeftAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            // Mirrors slideRight: the knob goes to minus half the range, and the indicator turns
            // 10 degrees the other way.
            @Override
            public void onAnimationStart(Animation animation)
            {
                // Push the knob to the left and tilt the indicator
                joystickView.setPosition(-joystickView.getMovementRange() / 2, 0);
                joystickView.postInvalidate();
                indicatorView.setRotation(-10);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Animation has ended.. Reset the joystick and again move right
                indicatorView.setRotation(0);
                joystickView.setPosition(0, 0);
                joystickView.postInvalidate();
                // Posts step 1 one second later; this is where cycleCount first leaves 0.
                animationHandler.sendEmptyMessageDelayed(++cycleCount, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation){}
        });

    }

    /**
     * Reads application settings, so onCreate must already have run. It adds the same one-time
     * cutout margin listener as CutoutFragment, then finds the views that the animations drive.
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

                    // Runs on each layout pass until a cutout is found, because the listener is
                    // removed only in the branch that applies the margin.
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
        overlayView = view.findViewById(2131362771);
        overlayView.setVisibility(View.VISIBLE);
        // The tint is applied only for theme id theme_002; other themes show the image unchanged.
        if (application.settings.getThemeId().equals("theme_002"))
        {
            ImageView imageView = view.findViewById(2131362385);
            imageView.setColorFilter(0xAA90FFFF, PorterDuff.Mode.SRC_IN);
        }
        joystickView = view.findViewById(2131362399);
        // The joystick receives the same theme id that selects the tint above.
        joystickView.setThemeId(application.settings.getThemeId());
        backgroundView = view.findViewById(2131362393);
        // Must follow the findViewById calls above, since it dereferences joystickView and
        // backgroundView.
        disableJoysticks();

        // Setup the indicator
        indicatorView = view.findViewById(2131362386);
        // Same image that the starter in setUserVisibleHint sets. Step 2 swaps in another image
        // resource, so that reset is needed before each new cycle.
        indicatorView.setImageResource(2131230973);
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Drops every queued step message, so no handler step runs after destruction.
        animationHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only a true hint while cycleCount is 0 schedules a cycle; false hints only reach the
     * superclass.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // Start a new cycle once the page is shown and no cycle is running
        if (isVisibleToUser && cycleCount == 0)
        {
            // A new Handler on the calling thread's looper delays the first move by 500 ms.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    // indicatorView stays null until onCreateView runs, so a hint that arrives
                    // earlier starts nothing.
                    if (indicatorView != null)
                    {
                        // Start by moving left
                        indicatorView.setImageResource(2131230973);
                        indicatorView.startAnimation(slideLeftAnimation);
                    }
                }
            }, 500);
        }

    }

    /**
     * Static nested class that reaches the fragment through a WeakReference, so queued messages do
     * not keep it reachable. A message that arrives after the fragment is collected does nothing.
     */
    private static class RotatingAnimationHandler extends Handler
    {
        private WeakReference reference;

        RotatingAnimationHandler(SlideJoystickFragment fragment)
        {
            reference = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            SlideJoystickFragment fragment = (SlideJoystickFragment) reference.get();
            if (fragment != null)
            {
                ObjectAnimator animation;
                // msg.what is the step number. Steps 1, 3 and 5 start an animation whose end
                // listener posts the next step, while steps 2 and 4 run an ObjectAnimator and post
                // the next step themselves. Any other number matches no case.
                switch (msg.what)
                {
                    case 1 :
                    {
                        fragment.indicatorView.startAnimation(fragment.slideRightAnimation);
                        break;
                    }
                    case 2 :
                    {
                        // Tilt the indicator forward and push the knob up
                        fragment.indicatorView.setImageResource(2131231039);
                        // Animates rotationX from 0 to 36 degrees over 1000 ms, the same time as
                        // the delay before step 3, so step 3 starts as the tilt finishes.
                        animation = ObjectAnimator.ofFloat(fragment.indicatorView, "rotationX", 0, 36);
                        animation.setDuration(1000);
                        animation.setInterpolator(new LinearInterpolator());
                        animation.start();
                        // Pre-increment makes the message what 3, in step with cycleCount.
                        sendEmptyMessageDelayed(++fragment.cycleCount, 1000);
                        // The knob moves up by half the range (negative y) and stays there until
                        // slideUp ends in step 3.
                        fragment.joystickView.setPosition(0, -fragment.joystickView.getMovementRange() / 2);
                        fragment.joystickView.postInvalidate();
                        break;
                    }
                    case 3 :
                    {
                        fragment.indicatorView.startAnimation(fragment.slideUpAnimation);
                        break;
                    }
                    // Step 4 tilts to -36 degrees over 1000 ms and pulls the knob down by half the
                    // range. Both stay until slideDown ends in step 5.
                    case 4 :
                    {
                        // Tilt the indicator backward and pull the knob down
                        animation = ObjectAnimator.ofFloat(fragment.indicatorView, "rotationX", 0, -36);
                        animation.setDuration(1000);
                        animation.setInterpolator(new LinearInterpolator());
                        animation.start();
                        // Posts step 5 one second later; cycleCount goes from 4 to 5.
                        sendEmptyMessageDelayed(++fragment.cycleCount, 1000);
                        fragment.joystickView.setPosition(0, fragment.joystickView.getMovementRange() / 2);
                        fragment.joystickView.postInvalidate();
                        break;
                    }
                    case 5 :
                    {
                        // Swing down to complete the cycle
                        fragment.indicatorView.startAnimation(fragment.slideDownAnimation);
                        break;
                    }
                }
            }
        }
    }

}
