/*
 * Plays a timed splash sequence. A logo fades in, then a background, a splitter and a prop view
 * each replace the one before, and finally four views fade in together, while a caption fades in
 * on its own after 12 seconds. The fade's end listener increments step and posts it to
 * SplashHandler 2.5 seconds later. The handler swaps views for that step and restarts the same
 * fade, which closes the loop. Because step lives on the fragment and not on the view, a recreated
 * view resumes from it.
 */
package app.joystick.ui;

import android.content.res.ColorStateList;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixtera.controller.multiwiiremote.App;
import com.ixtera.controller.multiwiiremote.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;

public class SplashFragment extends Fragment
{
	/**
	 * Application object, read only for the theme id in applyThemeTint.
	 */
	private App app;
	/**
	 * One Animation instance shared by the logo, background, splitter and prop views, so its
	 * listener drives every step.
	 */
	private Animation fadeAnimation;
	private View firstView, secondView, thirdView, fourthView, fifthView;

	/**
	 * Handler case to run next: 0 before the logo fade ends, 1 to 4 for the handler cases, 5 or
	 * more once the sequence is over. It survives view recreation, so onCreateView can resume from
	 * it.
	 */
	private int step;
	/**
	 * Posts step messages; onDestroyView clears its pending messages.
	 */
	private SplashHandler handler;

	/**
	 * Restyles views for the current theme, treating theme_002 one way and every other id the
	 * default way. getThemeId must not return null, because a switch on a null String throws
	 * NullPointerException. Each branch looks up only its own views. SRC_IN paints the filter
	 * color wherever the image has pixels and keeps the image's alpha, so those images turn into
	 * flat single-color shapes.
	 */
	private void applyThemeTint(View contentView)
	{
		switch (app.settings.getThemeId())
		{
			case "theme_002":
			{
				ImageView imageFrame = contentView.findViewById(R.id.image_frame);
				imageFrame.setColorFilter(0xFFC4ACEA, PorterDuff.Mode.SRC_IN);
				ImageView imageBattery = contentView.findViewById(R.id.image_battery);
				imageBattery.setColorFilter(0x44FFFFFF, PorterDuff.Mode.SRC_IN);
				ImageView imageArm = contentView.findViewById(R.id.image_arm);
				imageArm.setColorFilter(0xFFC4ACEA, PorterDuff.Mode.SRC_IN);
				View imageMocap = contentView.findViewById(R.id.image_mocap);
				// These two views get new background drawables in place of a color filter,
				// replacing whatever the layout set.
				imageMocap.setBackgroundResource(R.drawable.image_exploded_teapot);
				View imagePCB = contentView.findViewById(R.id.image_pcb);
				imagePCB.setBackgroundResource(R.drawable.image_circuit);
				ImageView imageMotor1 = contentView.findViewById(R.id.image_motor1);
				imageMotor1.setColorFilter(0x44FFFFFF, PorterDuff.Mode.SRC_IN);
				ImageView imageMotor2 = contentView.findViewById(R.id.image_motor2);
				imageMotor2.setColorFilter(0x44FFFFFF, PorterDuff.Mode.SRC_IN);
				TextView textWelcome = contentView.findViewById(R.id.text_welcome);
				textWelcome.setTextColor(0xFFCC0000);
			}
			break;
			default:
			{
				// Default theme: each floating button gets a white background, and its icon is
				// multiplied by one color, so white icon pixels take that color and darker pixels
				// stay darker.
				FloatingActionButton fabTeapot = contentView.findViewById(R.id.fab_teapot);
				fabTeapot.setBackgroundTintList(ColorStateList.valueOf(0xFFFFFFFF));
				fabTeapot.setColorFilter(0xFFD2115F, PorterDuff.Mode.MULTIPLY);
				FloatingActionButton fabGimbal = contentView.findViewById(R.id.fab_gimbal);
				fabGimbal.setBackgroundTintList(ColorStateList.valueOf(0xFFFFFFFF));
				fabGimbal.setColorFilter(0xFFD2115F, PorterDuff.Mode.MULTIPLY);
				FloatingActionButton fabGTA = contentView.findViewById(R.id.fab_gta);
				fabGTA.setBackgroundTintList(ColorStateList.valueOf(0xFFFFFFFF));
				fabGTA.setColorFilter(0xFFD2115F, PorterDuff.Mode.MULTIPLY);
			}
		}
	}

	/**
	 * No argument Bundle is attached.
	 */
	public static Fragment newInstance()
	{
		return new SplashFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		app = (App)getActivity().getApplication();

		step = 0;
		// Handler() binds to the looper of the calling thread, which is the main thread in
		// onCreate, so step messages are handled there.
		handler = new SplashHandler(this);
		fadeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
		// Every view that runs fadeAnimation shares this listener, so any end of it advances step.
		// The caption fade uses its own animation and does not advance step.
		fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation){}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Pre-increment, so the first end posts 1, which reaches case 1 after 2.5 s. Ends
				// that come after case 4 post 5 or higher, which match no case and end the chain.
				handler.sendEmptyMessageDelayed(++step, 2500);
			}
			@Override
			public void onAnimationRepeat(Animation animation){}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		View contentView = inflater.inflate(R.layout.fragment_splash, container, false);

		// Shift the content right by the width of the display cutout
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			final View splashHole = contentView.findViewById(R.id.splash_hole);
			splashHole.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout()
						{
							// Runs on every layout pass until a cutout is found; only the first
							// bounding rectangle is used.
							DisplayCutout displayCutout = getActivity().getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
							if (displayCutout != null && displayCutout.getBoundingRects().size() > 0)
							{
								Rect rect = displayCutout.getBoundingRects().get(0);
								// New params replace the layout's own, so any RelativeLayout rules
								// set on this view in XML are dropped. For example, an
								// 80-pixel-wide cutout gives full width and height with an
								// 80-pixel left margin.
								RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
								layoutParams.setMargins(rect.width(), 0, 0, 0);
								splashHole.setLayoutParams(layoutParams);
								// The listener is removed only after a cutout is applied; with no
								// cutout it stays and rechecks on every layout.
								splashHole.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}
						}
					});
		}

		firstView = contentView.findViewById(R.id.splash_logo);
		secondView = contentView.findViewById(R.id.splash_caption);
		thirdView = contentView.findViewById(R.id.splash_background);
		fourthView = contentView.findViewById(R.id.splash_splitter);
		fifthView = contentView.findViewById(R.id.splash_prop);
		applyThemeTint(contentView);

		// Start the sequence, show its final state, or resume at the current step
		if (step == 0)
		{
			// Fresh start: the end of the logo fade begins the chain at step 1.
			firstView.setVisibility(View.VISIBLE);
			firstView.startAnimation(fadeAnimation);

			// The caption's 12-second timer is posted on the view, not the handler, and uses its
			// own animation instance, so it never advances step and is not cleared along with the
			// handler's messages.
			secondView.setVisibility(View.INVISIBLE);
			secondView.postDelayed(new Runnable() {
				@Override
				public void run() {
					secondView.startAnimation(AnimationUtils.loadAnimation(secondView.getContext(), R.anim.fade_in));
					secondView.setVisibility(View.VISIBLE);
				}
			}, 12000);
		}
		else if (step >= 5)
		{
			// Sequence finished: show the end state at once, without animating.
			firstView.setVisibility(View.VISIBLE);
			thirdView.setVisibility(View.INVISIBLE);
			fourthView.setVisibility(View.VISIBLE);
			fifthView.setVisibility(View.VISIBLE);
		}
		else
		{
			// Mid-sequence: replay the current step almost at once. For example, step 2 shows the
			// splitter again and restarts its fade, which then posts step 3.
			handler.sendEmptyMessageDelayed(step, 50);
		}
		return contentView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Drops every pending step message, including the one waiting for step. The step field is
		// kept, so the next onCreateView can replay it.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Holds the fragment weakly so delayed messages in the queue do not keep it alive; a message
	 * that arrives after the fragment is collected does nothing.
	 */
	private static class SplashHandler extends Handler
	{
		private WeakReference activityRef;

		SplashHandler(SplashFragment fragment)
		{
			activityRef = new WeakReference(fragment);
		}

		@Override
		public void handleMessage(Message message)
		{
			super.handleMessage(message);
			SplashFragment activity = (SplashFragment) activityRef.get();
			if(activity == null) return;
			// Steps 1-3 swap the visible view for the next one; step 4 fades them all in
			switch(message.what)
			{
				case 1:
				{
					activity.firstView.setVisibility(View.INVISIBLE);
					activity.thirdView.setVisibility(View.VISIBLE);
					activity.thirdView.startAnimation(activity.fadeAnimation);
				}
				break;
				case 2:
				{
					activity.thirdView.setVisibility(View.INVISIBLE);
					activity.fourthView.setVisibility(View.VISIBLE);
					activity.fourthView.startAnimation(activity.fadeAnimation);
				}
				break;
				case 3:
				{
					activity.fourthView.setVisibility(View.INVISIBLE);
					activity.fifthView.setVisibility(View.VISIBLE);
					activity.fifthView.startAnimation(activity.fadeAnimation);
				}
				break;
				// Hides the prop only to restart it, then fades in the logo, prop, splitter and
				// background together with the shared animation.
				case 4:
				{
					activity.fifthView.setVisibility(View.INVISIBLE);
					activity.firstView.setVisibility(View.VISIBLE);
					activity.firstView.startAnimation(activity.fadeAnimation);
					activity.fifthView.setVisibility(View.VISIBLE);
					activity.fifthView.startAnimation(activity.fadeAnimation);
					activity.fourthView.setVisibility(View.VISIBLE);
					activity.fourthView.startAnimation(activity.fadeAnimation);
					activity.thirdView.setVisibility(View.VISIBLE);
					activity.thirdView.startAnimation(activity.fadeAnimation);
				}
				break;
			}
		}
	}
}
