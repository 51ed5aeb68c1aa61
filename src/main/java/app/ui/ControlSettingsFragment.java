/*
 * Shows and edits the flight control settings in a full-screen window. It loads the stored
 * UserSettings into the App, shows them on buttons, sliders, a switch and two non-interactive
 * joystick previews, and saves each change. Each save builds ContentValues from the user id and
 * the five flight settings, updates the matching flight-settings rows through the content
 * resolver, and pushes the same object through FirestoreSync. onCreateView wires the views,
 * applyInitialState sets colours and highlights, and updateControlLayout mirrors the layout for
 * swipe control. When the flight controller is connected, a RefreshTask and a delayed Runnable
 * fill the distance slider from telemetry.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.data.FirestoreSync;
import app.data.UserSettings;
import app.device.DeviceUtils;
import app.device.RateHelper;
import app.dialog.LoadingDialog;

import com.ixtera.controller.R;
import com.ixtera.controller.data.IxteraAviationContentProvider;
import com.ixtera.controller.multiwiiremote.App;
import com.ixtera.controller.settings.ExternalControllerActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;

import view.joystick.JoystickBackgroundView;
import view.joystick.JoystickView;

public class ControlSettingsFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener{
	
	private Button mode1, mode2, normal, tilt;
	private JoystickView left, right;
	private SeekBar distance;
	private TextView distanceLabel;
	private View rootView, decorView;
	private App app;
	private Switch headFreeSwitch;
	/**
	 * Theme colours set by applyInitialState; updateModeButtons and updateTiltButtons read them,
	 * so they must be assigned before either runs.
	 */
	private int fillMode, strokeMode, fillTilt, strokeTilt;
	private ImageView tiltIcon;
	/**
	 * Kept so onDestroy can cancel the telemetry refresh if it is still running.
	 */
	private RefreshTask loadTask;
	/**
	 * Created in applyInitialState, which onCreateView always calls, so onPause can use it without
	 * a null check.
	 */
	private Handler handler;
	/**
	 * Defined in onCreateView before applyInitialState, which schedules it.
	 */
	private Runnable initialProgressRunnable;
	private RateHelper ratingPrompt;
	private LoadingDialog recoverDialog;
	private JoystickBackgroundView leftBg;
	private JoystickBackgroundView rightBg;
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Converts density-independent pixels to pixels for the current display, truncating the
	 * fraction; at density 2.0, 40 dp gives 80 px.
	 */
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				dp,
				getResources().getDisplayMetrics());
	}
	
	/**
	 * Needs every view, mFirebaseAnalytics and initialProgressRunnable assigned first. It picks
	 * colours by theme, schedules the distance refresh, and highlights the stored mode and control
	 * choices.
	 */
	private void applyInitialState() {

		// Only the exact id "theme_001" selects the first palette; any other theme id gets the
		// second.
		if (app.settings.getThemeId().equals("theme_001")){
			fillMode = 0xFFFF621A;
			strokeMode = 0xFFFF8A55;
			fillTilt = 0xFFFF1A7D;
			strokeTilt = 0xFFFF5CA3;
		}else{
			fillMode = 0xFFA867C4;
			strokeMode = 0xFFFA75F3;
			fillTilt = 0xFF50B2D0;
			strokeTilt = 0xFF27F4FC;
		}
		// refresh the telemetry and show the stored distance
		handler = new Handler();
		// Without a connection no refresh is started, and the distance slider keeps its default
		// progress.
		if(app.flightController.connected){
			loadTask = new RefreshTask(this);
			loadTask.execute();
			// Waits 300 ms for RefreshTask before reading distanceCm. Nothing guarantees the
			// refresh has finished by then. onPause() removes this callback if it is still pending.
			handler.postDelayed(initialProgressRunnable, 300);
		}

		// update mode control layout
		if (app.settings.getFlightMode() == 0)
			updateModeButtons(true);
		else
			updateModeButtons(false);

		// update tilt layout
		if (app.settings.getFlightControl() == 0)
			updateTiltButtons(true);
		else
			updateTiltButtons(false);
		
		// headFreeSwitch's listener is already attached, so if this call changes the switch state,
		// onCheckedChanged runs and saves the settings.
		headFreeSwitch.setChecked(app.settings.isHeadFreeMode());
		if (app.settings.isHeadFreeMode() && headFreeSwitch.isChecked()) {
			Bundle bundle = new Bundle();
			bundle.putString("switch_Head_free_enabled","Head free Mode enabled");
			mFirebaseAnalytics.logEvent("switch_Head_free_enabled", bundle);
			Log.d("test", String.valueOf(bundle));
		}else {
			Log.d("test","Disabled");
		}
		
	}

	/**
	 * Shows a non-cancelable prompt whose two buttons log a rate_dialog_action event, tell
	 * ratingPrompt which choice was made, and close the dialog.
	 */
	private void showRatingDialog() {
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());

		View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_rate_app, null);
		AlertDialog dialog = new AlertDialog.Builder(requireContext())
				.setView(dialogView)
				.setCancelable(false)
				.create();

		if (dialog.getWindow() != null) {
			// The transparent window background leaves only the inflated layout's own background
			// visible.
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}

		Button btnRate = dialogView.findViewById(R.id.btnRate);
		Button btnLater = dialogView.findViewById(R.id.btnLater);

		btnRate.setOnClickListener(v -> {

			Bundle bundle = new Bundle();
			bundle.putString("action", "rate_now_clicked");
			firebaseAnalytics.logEvent("rate_dialog_action", bundle);
			// A market: URI is tried first; if starting it throws, for example when nothing
			// handles that scheme, the store's web page opens in a browser instead.
			try {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.ixtera.controller"));
				requireContext().startActivity(marketIntent);
			} catch (Exception e) {
				// fall back to the Play Store web page
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.ixtera.controller&hl=en_IN"));
				requireContext().startActivity(browserIntent);
			}
			// Runs after either intent, so the choice is recorded even when the browser fallback
			// was used.
			ratingPrompt.onRateNowClicked();
			dialog.dismiss();
		});

		btnLater.setOnClickListener(v -> {
			Bundle bundle = new Bundle();
			bundle.putString("action", "maybe_later_clicked");
			firebaseAnalytics.logEvent("rate_dialog_action", bundle);
			ratingPrompt.onMaybeLaterClicked();
			dialog.dismiss();
		});

		dialog.show();
	}


	/**
	 * When swipe is true, mode1 gets the theme fill and stroke, mode2 goes transparent with a
	 * white 2 dp stroke, and the left joystick stops returning to centre. When false, the roles
	 * swap and the stick returns to centre.
	 */
	private void updateModeButtons(boolean swipe) {
		
		if (swipe) {
			GradientDrawable mode1Back = (GradientDrawable) mode1
					.getBackground();
			mode1Back.setColor(fillMode);
			mode1Back.setStroke(
					(int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
									.getDisplayMetrics()), strokeMode);

			GradientDrawable mode2Back = (GradientDrawable) mode2
					.getBackground();
			mode2Back.setColor(0x00000000);
			mode2Back.setStroke(
					(int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
									.getDisplayMetrics()), 0xFFFFFFFF);
			left.setAutoReturnToMid(false);
		} else {
			GradientDrawable mode2Back = (GradientDrawable) mode2
					.getBackground();
			mode2Back.setColor(fillMode);
			mode2Back.setStroke(
					(int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
									.getDisplayMetrics()), strokeMode);

			GradientDrawable mode1Back = (GradientDrawable) mode1
					.getBackground();
			mode1Back.setColor(0x00000000);
			mode1Back.setStroke(
					(int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
									.getDisplayMetrics()), 0xFFFFFFFF);
			left.setAutoReturnToMid(true);
		}
		// The centre-return indicator on the stick and its background is shown exactly when
		// auto-return is on.
		left.setMidReturnIndicator(!swipe);
		left.postInvalidate();
		leftBg.setMidReturnIndicator(!swipe);
		leftBg.postInvalidate();
	}

	/**
	 * When pluto is true, normal is highlighted and the tilt icon is removed from layout.
	 * Otherwise tilt is highlighted and the icon is shown.
	 */
	private void updateTiltButtons(boolean pluto) {

		if (pluto) {
			GradientDrawable normalBack = (GradientDrawable) normal
					.getBackground();
			normalBack.setColor(fillTilt);
			normalBack.setStroke(
					(int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
									.getDisplayMetrics()), strokeTilt);

			GradientDrawable tiltBack = (GradientDrawable) tilt
					.getBackground();
			tiltBack.setColor(0x00000000);
			tiltBack.setStroke(
					(int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
									.getDisplayMetrics()), 0xFFFFFFFF);
			tiltIcon.setVisibility(View.GONE);
		} else {
			GradientDrawable tiltBack = (GradientDrawable) tilt
					.getBackground();
			tiltBack.setColor(fillTilt);
			tiltBack.setStroke(
					(int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
									.getDisplayMetrics()), strokeTilt);

			GradientDrawable normalBack = (GradientDrawable) normal
					.getBackground();
			normalBack.setColor(0x00000000);
			normalBack.setStroke(
					(int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
									.getDisplayMetrics()), 0xFFFFFFFF);
			tiltIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Mutates each view's own LayoutParams into a fixed start/end placement, then assigns them
	 * straight when swipe control is on and crossed when it is off. The start/end alignment and
	 * margins therefore depend only on isSwipeControl, not on earlier calls.
	 */
	private void updateControlLayout() {

		RelativeLayout.LayoutParams leftP = null;
		RelativeLayout.LayoutParams rightP = null;
		RelativeLayout.LayoutParams menuP = null;
		RelativeLayout.LayoutParams settingsP = null;

		// leftP ends up aligned to the parent end with a 40 dp end margin; rightP, just below, is
		// the mirror image at the parent start.
		View leftHolder = rootView.findViewById(R.id.control_settings_left_holder);
		leftP = (RelativeLayout.LayoutParams) leftHolder
				.getLayoutParams();
		leftP.removeRule(RelativeLayout.ALIGN_PARENT_START);
		leftP.addRule(RelativeLayout.ALIGN_PARENT_END);
		leftP.setMargins(0, 0, dpToPx(40), 0);

		View rightHolder = rootView
				.findViewById(R.id.control_settings_right_holder);
		rightP = (RelativeLayout.LayoutParams) rightHolder
				.getLayoutParams();
		rightP.removeRule(RelativeLayout.ALIGN_PARENT_END);
		rightP.addRule(RelativeLayout.ALIGN_PARENT_START);
		rightP.setMargins(dpToPx(40), 0, 0, 0);

		View menuButton = rootView.findViewById(R.id.control_settings_menu);
		menuP = (RelativeLayout.LayoutParams) menuButton
				.getLayoutParams();
		menuP.removeRule(RelativeLayout.ALIGN_PARENT_START);
		menuP.addRule(RelativeLayout.ALIGN_PARENT_END);
		menuP.setMargins(0, dpToPx(32), dpToPx(76),
				0);

		View settingsButton = rootView
				.findViewById(R.id.control_settings_settings_holder);
		settingsP = (RelativeLayout.LayoutParams) settingsButton
				.getLayoutParams();
		settingsP.addRule(RelativeLayout.ALIGN_PARENT_START);
		settingsP.removeRule(RelativeLayout.ALIGN_PARENT_END);
		settingsP.setMargins(dpToPx(76), dpToPx(32),
				0, 0);

		// With swipe control off, each view takes the other one's params. For example, the left
		// holder gets rightP and sits at the parent start with a 40 dp start margin.
		menuButton.setLayoutParams(app.settings.isSwipeControl() ? menuP : settingsP);
		settingsButton.setLayoutParams(app.settings.isSwipeControl() ? settingsP : menuP);
		leftHolder.setLayoutParams(app.settings.isSwipeControl() ? leftP : rightP);
		rightHolder.setLayoutParams(app.settings.isSwipeControl() ? rightP : leftP);
		// requestLayout makes the parent measure again with the swapped rules.
		menuButton.requestLayout();
		settingsButton.requestLayout();
		leftHolder.requestLayout();
		rightHolder.requestLayout();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Everything below needs rootView, and most of it needs app.settings, so these two are
		// loaded first.
		rootView = inflater.inflate(R.layout.fragment_control_settings, container, false);

		app = (App) requireActivity().getApplication();
		app.settings = UserSettings.findByUserId(requireContext(), "PLUTO_DEFAULT_USER");
		
		requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
		decorView = requireActivity().getWindow().getDecorView();
		
		// Hide the status bar and the navigation bar.
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		decorView.setSystemUiVisibility(uiOptions);
		// The flags above only hide the system bars once; DeviceUtils.keepImmersiveMode is the
		// call that keeps them hidden afterwards.
		DeviceUtils.keepImmersiveMode(decorView);
		
		// Display cutout insets exist only from API 28, so older devices skip the notch
		// adjustment.
		if(Build.VERSION.SDK_INT >= 28){
			
			final View chevron = rootView
					.findViewById(R.id.control_settings_notch_layout);
			final ViewTreeObserver layoutObserver = chevron
					.getViewTreeObserver();
			
			layoutObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		        @Override
		        public void onGlobalLayout() {
		        	// Runs on each layout pass until a cutout rectangle is found. With no cutout,
		        	// the listener stays registered and checks again on the next pass.
		        	DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
		        	if (displayCutout != null) {
		        		if(displayCutout.getBoundingRects().size() > 0){
		        			
			        	    // shift the layout past the cutout
			        		
			                Rect safe = displayCutout.getBoundingRects().get(0);
			                // The notch layout is replaced with fresh match-parent params, so it
			                // loses any rules it had. Its only offset is a left margin equal to
			                // the width of the first cutout rectangle.
			                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			                layoutParams.setMargins(safe.width(), 0, 0, 0);
							chevron.setLayoutParams(layoutParams);
							// Removed once the margin is applied so later layout passes do not
							// reset the params.
							chevron.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		        		}
			        }
		        }

		    });
		}
		
		
		// for logging
		mFirebaseAnalytics  = FirebaseAnalytics.getInstance(getActivity());
		
		rootView.findViewById(R.id.control_settings_close).setOnClickListener(this);
		// show the trim option when trim data is available
		if(app.telemetry.trimX != null){
			// The trim option appears only when trim data exists and the device check returns
			// false; otherwise it keeps its layout visibility.
			if(!DeviceUtils.isMagis(app)){
				rootView.findViewById(R.id.control_settings_enable_trim).setVisibility(View.VISIBLE);
			}
		}
		
		// position the sensitivity slider
		SeekBar sensitivity = rootView.findViewById(R.id.control_settings_sensitivity_slider);
		// The stored sensitivity ranges from 0 to 200. It is set before the listener is attached,
		// so loading it does not call onProgressChanged.
		sensitivity.setMax(200);
		sensitivity.setProgress(app.settings.getFlightSensitivity());
		sensitivity.setOnSeekBarChangeListener(this);
		
		// set up the distance slider
		distance = rootView.findViewById(R.id.control_settings_auto_distance_control);
		// Progress 0 to 18 maps to 2 to 20 metres, because the label and distanceCm both add 2 to
		// the progress.
		distance.setMax(18);
		distance.setOnSeekBarChangeListener(this);
		distanceLabel = rootView.findViewById(R.id.control_settings_distance_value);
		
		left = (JoystickView) rootView
				.findViewById(R.id.control_settings_left);
		right = (JoystickView) rootView
				.findViewById(R.id.control_settings_right);
		
		left.setThemeId(app.settings.getThemeId());
		right.setThemeId(app.settings.getThemeId());
		
		leftBg = rootView.findViewById(R.id.control_settings_left_bg);
		rightBg = rootView.findViewById(R.id.control_settings_right_bg);
		left.setLeftSide(true);
		right.setLeftSide(false);
		// Both sticks are display-only previews of the layout.
		left.setInteractive(false);
		right.setInteractive(false);
		leftBg.setLeftSide(true);
		rightBg.setLeftSide(false);
		
		headFreeSwitch = rootView.findViewById(R.id.control_settings_switch_head_free);
		headFreeSwitch.setOnCheckedChangeListener(this);
		
		
		mode1 = rootView.findViewById(R.id.control_settings_mode1);
		mode1.setOnClickListener(this);
		mode2 = rootView.findViewById(R.id.control_settings_mode2);
		mode2.setOnClickListener(this);
		normal = rootView.findViewById(R.id.control_settings_normal);
		normal.setOnClickListener(this);
		tilt = rootView.findViewById(R.id.control_settings_tilt);
		tilt.setOnClickListener(this);
		tiltIcon = rootView.findViewById(R.id.control_settings_tilt_icon);
		
		rootView.findViewById(R.id.control_settings_settings).setOnClickListener(this);
		rootView.findViewById(R.id.control_settings_swipe_control).setOnClickListener(this);
		rootView.findViewById(R.id.control_settings_recover).setOnClickListener(this);
		
		
		// hide these views when the drone type is 0
		int settingsVisibility = View.VISIBLE;
		// Drone type 0 hides both the recover row and the advanced settings entry.
		if(DeviceUtils.loadDroneType(app) == 0){
			settingsVisibility = View.GONE;
		}
		
		rootView.findViewById(R.id.control_settings_recover_layout).setVisibility(settingsVisibility);
		rootView.findViewById(R.id.control_settings_show_advanced).setVisibility(settingsVisibility);
		
		
		initialProgressRunnable = new Runnable() {
			
			@Override
			public void run() {

				// Maps stored centimetres back to slider steps: 700 cm gives 700/100 - 2 = 5,
				// shown as 7m. A non-positive distance shows the maximum, 18, which is 20m. This
				// setProgress calls onProgressChanged with fromUser false, so only the label
				// moves.
				distance.setProgress((app.telemetry.distanceCm > 0)?(app.telemetry.distanceCm/100)-2:distance.getMax());
			}
		};

		applyInitialState();
		// Runs after applyInitialState so the theme-coloured buttons sit in the right place for
		// the swipe setting.
		updateControlLayout();

		// Created after the views are wired, and before showRatingDialog, whose button handlers
		// use it.
		ratingPrompt = new RateHelper();
		ratingPrompt.init(requireContext());

		if (ratingPrompt.shouldShowRateDialog()) {
			showRatingDialog(); // Show the rating popup
		}

		return rootView;
	}

	/**
	 * Only a task whose status is RUNNING is cancelled and its reference cleared. cancel(true)
	 * sets the flag that doInBackground checks before refreshing.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// kill the load task if no longer needed
		if(loadTask != null){
			if(loadTask.getStatus() == AsyncTask.Status.RUNNING){
				loadTask.cancel(true);
				loadTask = null;
			}
		}
				
	}

	/**
	 * The suppression covers the deprecated framework getFragmentManager call used for the recover
	 * dialog.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {

		ContentValues values = null;
		switch (v.getId()) {
			case R.id.control_settings_close:
				requireActivity().finish();
				break;
			case R.id.control_settings_settings:
				Intent i = new Intent(requireContext(), ExternalControllerActivity.class);
				startActivity(i);
				break;
			case R.id.control_settings_swipe_control:
				// set the swipe control to the opposite value
				if (app.settings.isSwipeControl()) {
					Bundle bundle = new Bundle();
					bundle.putString("MODE","Mode 2 ( Throttle left - Joystick right ");
					mFirebaseAnalytics.logEvent("SWAP_CONTROL", bundle);
					app.settings.setSwipeControl(false);
					updateControlLayout();

					// toContentValues reads the current settings, so the setter above must run
					// first. Each save writes all six fields, both to the content provider and
					// through FirestoreSync.
					values = UserSettings.toContentValues(app.settings.getUserId(), app.settings.getFlightControl(), app.settings.getFlightMode(), app.settings.getFlightSensitivity(), app.settings.isHeadFreeMode(),app.settings.isSwipeControl());
					requireActivity().getContentResolver().update(IxteraAviationContentProvider.flightSettingsUri, values, "user_id = ?", new String[] { app.user.getUserId() });
					FirestoreSync.pushUserSettings(app.settings);

				} else {
					Bundle bundle = new Bundle();
					bundle.putString("MODE","Mode 1 ( Throttle right - joystick left ");
					mFirebaseAnalytics.logEvent("SWAP_CONTROL", bundle);
					Log.d("Mody" , "Mode 1");
					app.settings.setSwipeControl(true);
					updateControlLayout();

					values = UserSettings.toContentValues(app.settings.getUserId(), app.settings.getFlightControl(), app.settings.getFlightMode(), app.settings.getFlightSensitivity(), app.settings.isHeadFreeMode(),app.settings.isSwipeControl());
					requireActivity().getContentResolver().update(IxteraAviationContentProvider.flightSettingsUri, values, "user_id = ?", new String[] { app.user.getUserId() });
					FirestoreSync.pushUserSettings(app.settings);

				}

				break;
			case R.id.control_settings_mode1:
				// select flight mode 1
				updateModeButtons(true);
				app.settings.setFlightMode(0);

				values = UserSettings.toContentValues(app.settings.getUserId(), app.settings.getFlightControl(), app.settings.getFlightMode(), app.settings.getFlightSensitivity(), app.settings.isHeadFreeMode(),app.settings.isSwipeControl());
				requireActivity().getContentResolver().update(IxteraAviationContentProvider.flightSettingsUri, values, "user_id = ?", new String[] { app.settings.getUserId() });
				FirestoreSync.pushUserSettings(app.settings);

				break;
			case R.id.control_settings_mode2:
				// select flight mode 2
				updateModeButtons(false);
				app.settings.setFlightMode(1);

				values = UserSettings.toContentValues(app.settings.getUserId(), app.settings.getFlightControl(), app.settings.getFlightMode(), app.settings.getFlightSensitivity(), app.settings.isHeadFreeMode(),app.settings.isSwipeControl());
				requireActivity().getContentResolver().update(IxteraAviationContentProvider.flightSettingsUri, values, "user_id = ?", new String[] { app.settings.getUserId() });
				FirestoreSync.pushUserSettings(app.settings);

				break;
			case R.id.control_settings_normal:
				// set the normal control
				updateTiltButtons(true);
				app.settings.setFlightControl(0);

				values = UserSettings.toContentValues(app.settings.getUserId(), app.settings.getFlightControl(), app.settings.getFlightMode(), app.settings.getFlightSensitivity(), app.settings.isHeadFreeMode(),app.settings.isSwipeControl());
				requireActivity().getContentResolver().update(IxteraAviationContentProvider.flightSettingsUri, values, "user_id = ?", new String[] { app.settings.getUserId() });
				FirestoreSync.pushUserSettings(app.settings);

				break;
			case R.id.control_settings_tilt:
				// set tilt control
				updateTiltButtons(false);
				app.settings.setFlightControl(1);
				Bundle bundle = new Bundle();
				bundle.putString("Tilt_mode","Pluto tilt mode selected");
				mFirebaseAnalytics.logEvent("TILT_MODE", bundle);

				values = UserSettings.toContentValues(app.settings.getUserId(), app.settings.getFlightControl(), app.settings.getFlightMode(), app.settings.getFlightSensitivity(), app.settings.isHeadFreeMode(),app.settings.isSwipeControl());
				requireActivity().getContentResolver().update(IxteraAviationContentProvider.flightSettingsUri, values, "user_id = ?", new String[] { app.settings.getUserId() });
				FirestoreSync.pushUserSettings(app.settings);

				break;
			case R.id.control_settings_recover:
				// show the recover dialog
				recoverDialog = new LoadingDialog();
				recoverDialog.show(requireActivity().getFragmentManager(), "tagRecoverPwdDialog");
				break;
		}
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Every toggle of the head-free switch saves right away. The analytics event is logged
		// only when it is turned on.
		switch (buttonView.getId()) {
			case R.id.control_settings_switch_head_free:
				app.settings.setHeadFreeMode(isChecked);
				if (isChecked == true) {
					Bundle bundle = new Bundle();
					bundle.putString("switch_Head_free_enabled", "Head free Mode enabled");
					mFirebaseAnalytics.logEvent("switch_Head_free_enabled", bundle);
					Log.d("test", String.valueOf(bundle));
				}

				ContentValues values = UserSettings.toContentValues(app.settings.getUserId(), app.settings.getFlightControl(), app.settings.getFlightMode(), app.settings.getFlightSensitivity(), app.settings.isHeadFreeMode(),app.settings.isSwipeControl());
				requireActivity().getContentResolver().update(IxteraAviationContentProvider.flightSettingsUri, values, "user_id = ?", new String[] { app.settings.getUserId() });
				FirestoreSync.pushUserSettings(app.settings);
				break;
		}		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, final int progress,
			final boolean fromUser) {
		
		// Called while the user drags and also for programmatic setProgress calls; fromUser tells
		// them apart.
		switch (seekBar.getId()) {
			case R.id.control_settings_auto_distance_control:
				requireActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The label follows the thumb. For a 360 px bar at progress 9, newX is
						// 9*360/18 = 180. The label sits at the bar's x + 180 - 16.2, which pulls
						// it left a little more at each step. Multiplying before dividing keeps
						// integer precision.
						int newX = progress * distance.getWidth()/distance.getMax();
						distanceLabel.setText(String.valueOf(progress + 2) + "m");
						distanceLabel.setX((distance.getX() + newX)-((progress)*1.8f));
						
						// Only user drags change distanceCm: progress 5 writes 700. The running
						// activity, if any, is flagged through failsafeChanged.
						if(fromUser){
							app.telemetry.distanceCm = (progress + 2)*100;
							if(app.getActivity() != null){
								app.getActivity().failsafeChanged = true;
							}
						}
					}
				});
				break;
			case R.id.control_settings_sensitivity_slider:
				Log.d("Sensitivity" , String.valueOf(progress));
				// Sensitivity is changed in memory at each step and saved only once, in
				// onStopTrackingTouch.
				app.settings.setFlightSensitivity(progress);
				break;
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		// Saves the sensitivity when the finger lifts, giving one content-provider update and one
		// sync per drag. The distance slider is never saved here.
		switch (seekBar.getId()) {
			case R.id.control_settings_sensitivity_slider:
				ContentValues values = UserSettings.toContentValues(app.settings.getUserId(), app.settings.getFlightControl(), app.settings.getFlightMode(), app.settings.getFlightSensitivity(), app.settings.isHeadFreeMode(),app.settings.isSwipeControl());
				requireActivity().getContentResolver().update(IxteraAviationContentProvider.flightSettingsUri, values, "user_id = ?", new String[] { app.settings.getUserId() });
				FirestoreSync.pushUserSettings(app.settings);
				break;
		}		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Drops the delayed distance read if it has not run yet, so it cannot touch the slider
		// after the fragment pauses.
		handler.removeCallbacks(initialProgressRunnable);

	}
	
	/**
	 *  log the current settings and update the gamepad status icon
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d("ControlSettings" , "Reloaded UserSettings: " + app.settings.isSounds());

		// Check for gamepad / joystick
		if(DeviceUtils.findGamepad()){
			((ImageView)rootView.findViewById(R.id.control_settings_joystick_status_icon)).setColorFilter(0xFF00FF00);
		}
				
	}
	
	/**
	 * Refreshes telemetry off the main thread. Its WeakReference lets the fragment be collected
	 * while the task is in flight, and it produces no result.
	 */
	private static class RefreshTask extends AsyncTask<String, Void, String> {
        /**
         * Checked for null before each use, because the fragment may be gone by the time the task
         * runs.
         */
        WeakReference<ControlSettingsFragment> fragmentRef;
     
        RefreshTask(ControlSettingsFragment context) {
            fragmentRef = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
        }
     
        @Override
        protected String doInBackground(String... strings) {
            ControlSettingsFragment fragment = fragmentRef.get();
            
            // Skips the refresh if the fragment was collected or onDestroy cancelled the task
            // before it started.
            if(fragment != null && !isCancelled()){

				fragment.app.telemetry.refresh();
            }
            return null;
        }
     
        @Override
        protected void onPostExecute(String result) {
        	// Passes the always-null result to an empty hook, so finishing has no visible effect;
        	// the distance slider is filled by the separate delayed Runnable instead.
        	onResultReceived(result);
        }
        
        protected void onResultReceived(String result){
        	
        }
     
    }

}
