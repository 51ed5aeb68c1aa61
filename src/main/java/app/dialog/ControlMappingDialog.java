/*
 * Lets the user bind one external-controller input to a flight control chosen by the integer
 * passed to newInstance: 0-3 are the roll, pitch, yaw and throttle axes, and 4-10 are button
 * actions. onCreateDialog builds the view, shows the control's current binding and wraps it in
 * MappingCaptureDialog. That dialog's motion and key handlers record the latest joystick axis into
 * mapping or the latest key into capturedKeyCode. Save moves that input away from any control
 * already using it, writes every binding as one row through the content resolver, asks the
 * activity to refresh its labels and closes. onStart closes the dialog at once when DeviceUtils
 * reports no gamepad.
 */
package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixtera.controller.R;
import com.ixtera.controller.data.IxteraAviationContentProvider;
import com.ixtera.controller.multiwiiremote.App;
import com.ixtera.controller.settings.ExternalControllerActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.device.DeviceUtils;

import app.data.ControllerConfig;

public class ControlMappingDialog extends DialogFragment {

    /**
     * Bundle key under which newInstance stores the control type and onCreate reads it back.
     */
    private static String controlTypeArg = "argControlType";
    /**
     * Which control is being mapped: values 0-3 take the axis paths and 4-10 the key paths
     * throughout this class. Any other value matches no case, so Save only logs and writes the
     * unchanged bindings.
     */
    private int controlType;
    private TextView valueText;
    private ProgressBar progressBar;
    /**
     * True when the stored binding for the chosen axis has max below min, that is, it is inverted.
     * It is set once in onCreateDialog, and the motion handler uses it to keep that inversion in
     * the newly captured range and on the progress bar.
     */
    private boolean reversed;
    private App app;
    private ExternalControllerActivity activity;
    /**
     * Refers to the same object as app.primaryControls as assigned in onCreate, so reads here see
     * writes made through app.primaryControls earlier in the same Save.
     */
    private ControllerConfig settings;
    /**
     * Last axis that moved past its threshold, with its range. It stays null until such a motion
     * arrives, and while it is null Save changes no axis.
     */
    private DeviceUtils.ChannelRange mapping;
    private FirebaseAnalytics analytics;
    /**
     * Last key pressed in the capture dialog. It holds 0 until onKeyDown records a key, and Save
     * assigns whatever it holds.
     */
    private int capturedKeyCode;


    // Axis channels: 0 roll, 1 pitch, 2 yaw, 3 throttle
    private void saveAxisMapping(int axisChannel, DeviceUtils.ChannelRange axisMapping) {
        // Writes the channel, max and min of the given range into the axis slot numbered like
        // controlType. Save calls it to hand the displaced axis the current axis' old binding.
        // Numbers other than 0-3 write nothing.
        switch (axisChannel) {
            case 0:
                app.primaryControls.setRollAxis(axisMapping.getChannel());
                app.primaryControls.setRollMax(axisMapping.getMax());
                app.primaryControls.setRollMin(axisMapping.getMin());
                break;
            case 1:
                app.primaryControls.setPitchAxis(axisMapping.getChannel());
                app.primaryControls.setPitchMax(axisMapping.getMax());
                app.primaryControls.setPitchMin(axisMapping.getMin());
                break;
            case 3:
                app.primaryControls.setThrottleAxis(axisMapping.getChannel());
                app.primaryControls.setThrottleMax(axisMapping.getMax());
                app.primaryControls.setThrottleMin(axisMapping.getMin());
                break;
            case 2:
                app.primaryControls.setYawAxis(axisMapping.getChannel());
                app.primaryControls.setYawMax(axisMapping.getMax());
                app.primaryControls.setYawMin(axisMapping.getMin());
                break;
        }
    }


    // Key controls: 4 arm, 5 dev mode, 6-8 user 1-3, 9 take picture, 10 video record
    private void saveKeyMapping(int controlType, int code) {
        // Writes a key code into the slot for key control 4-10, and any other number is ignored.
        // Save uses it to give the old key to the control that held the captured one.
        switch (controlType) {
            case 4:
                app.primaryControls.setArmKeyCode(code);
                break;
            case 5:
                app.primaryControls.setUserCode(code);
                break;
            case 6:
                app.primaryControls.setUser1Code(code);
                break;
            case 7:
                app.primaryControls.setUser2Code(code);
                break;
            case 8:
                app.primaryControls.setUser3Code(code);
                break;
            case 9:
                app.primaryControls.setTakePicture(code);
                break;
            case 10:
                app.primaryControls.setVideoRecord(code);
                break;
        }
    }

    /**
     * Keeps the control type in the fragment arguments, so it survives fragment re-creation and is
     * read back in onCreate.
     */
    public static ControlMappingDialog newInstance(int controlType) {
        ControlMappingDialog fragment = new ControlMappingDialog();
        Bundle args = new Bundle();
        args.putInt(controlTypeArg, controlType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(getActivity());
        // Relies on the fragment having been built by newInstance, since only that call sets the
        // arguments.
        controlType = getArguments().getInt(controlTypeArg);
        app = (App) getActivity().getApplication();
        // These casts assume the host is an ExternalControllerActivity running inside the App
        // application; any other host throws ClassCastException.
        activity = (ExternalControllerActivity) getActivity();
        settings = app.primaryControls;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_control_mapping, null);
        progressBar = dialogView.findViewById(R.id.prog_mapping);
        progressBar.setMax(100);
        valueText = dialogView.findViewById(R.id.progress_text_mapping);

        dialogView.findViewById(R.id.button_cancel_mapping)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        dialogView.findViewById(R.id.button_save)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A value of -1 means no other control currently uses the captured input,
                        // so no swap happens.
                        int index = -1;

                        // Key controls compare capturedKeyCode against every key slot, while axis
                        // controls use mapping instead.
                        if (controlType == 4 ||
                                controlType == 5 ||
                                controlType == 6 ||
                                controlType == 7 ||
                                controlType == 8 ||
                                controlType == 9 ||
                                controlType == 10) {
                            // Find the control that already uses the captured key, so the old key moves to it
                            if (capturedKeyCode == settings.getArmKeyCode()) {
                                index = 4;
                            } else if (capturedKeyCode == settings.getUserCode()) {
                                index = 5;
                            } else if (capturedKeyCode == settings.getUser1Code()) {
                                index = 6;
                            } else if (capturedKeyCode == settings.getUser2Code()) {
                                index = 7;
                            } else if (capturedKeyCode == settings.getUser3Code()) {
                                index = 8;
                            } else if (capturedKeyCode == settings.getTakePicture()) {
                                index = 9;
                            } else if (capturedKeyCode == settings.getVideoRecord()) {
                                index = 10;
                            }

                            // In each case the old code is read from settings before the setter
                            // overwrites it; reversing these two steps would hand the displaced
                            // control the new key. Example: arm is 96 and user 1 is 97, and arm is
                            // mapped to 97. The lookup finds index 6, moves 96 to user 1, then
                            // sets arm to 97. When index equals controlType, the swap writes the
                            // control's own old code, which is then overwritten.
                            switch (controlType) {
                                case 4:
                                    if (index >= 0) {
                                        saveKeyMapping(index, settings.getArmKeyCode());
                                    }
                                    app.primaryControls.setArmKeyCode(capturedKeyCode);
                                    break;
                                case 5:
                                    if (index >= 0) {
                                        saveKeyMapping(index, settings.getUserCode());
                                    }
                                    app.primaryControls.setUserCode(capturedKeyCode);
                                    break;
                                case 6:
                                    if (index >= 0) {
                                        saveKeyMapping(index, settings.getUser1Code());
                                    }
                                    app.primaryControls.setUser1Code(capturedKeyCode);
                                    break;
                                case 7:
                                    if (index >= 0) {
                                        saveKeyMapping(index, settings.getUser2Code());
                                    }
                                    app.primaryControls.setUser2Code(capturedKeyCode);
                                    break;
                                case 8:
                                    if (index >= 0) {
                                        saveKeyMapping(index, settings.getUser3Code());
                                    }
                                    app.primaryControls.setUser3Code(capturedKeyCode);
                                    break;
                                case 9:
                                    if (index >= 0) {
                                        saveKeyMapping(index, settings.getTakePicture());
                                    }
                                    app.primaryControls.setTakePicture(capturedKeyCode);
                                    break;
                                case 10:
                                    if (index >= 0) {
                                        saveKeyMapping(index, settings.getVideoRecord());
                                    }
                                    app.primaryControls.setVideoRecord(capturedKeyCode);
                                    break;
                            }
                        } else {
                            // Without a captured axis nothing changes here, but the row is still
                            // logged and written below.
                            if (mapping != null) {
                                // Find the axis that already uses the captured channel, so the old channel moves to it
                                if (mapping.getChannel() == settings.getRollAxis()) {
                                    index = 0;
                                } else if (mapping.getChannel() == settings.getPitchAxis()) {
                                    index = 1;
                                } else if (mapping.getChannel() == settings.getYawAxis()) {
                                    index = 2;
                                } else if (mapping.getChannel() == settings.getThrottleAxis()) {
                                    index = 3;
                                }
                                // This is the same swap as for keys. The axis currently on the
                                // captured channel takes over this axis' old channel, max and min,
                                // built in the channel, max, min order the capture code uses. This
                                // axis then takes the captured range.
                                switch (controlType) {
                                    case 0:
                                        if (index >= 0) {
                                            saveAxisMapping(index, new DeviceUtils.ChannelRange(settings.getRollAxis(),
                                                    settings.getRollMax(), settings.getRollMin()));
                                        }
                                        app.primaryControls.setRollAxis(mapping.getChannel());
                                        app.primaryControls.setRollMin(mapping.getMin());
                                        app.primaryControls.setRollMax(mapping.getMax());
                                        break;
                                    case 1:
                                        if (index >= 0) {
                                            saveAxisMapping(index, new DeviceUtils.ChannelRange(settings.getPitchAxis(),
                                                    settings.getPitchMax(), settings.getPitchMin()));
                                        }
                                        app.primaryControls.setPitchAxis(mapping.getChannel());
                                        app.primaryControls.setPitchMin(mapping.getMin());
                                        app.primaryControls.setPitchMax(mapping.getMax());
                                        break;
                                    case 3:
                                        if (index >= 0) {
                                            saveAxisMapping(index, new DeviceUtils.ChannelRange(settings.getThrottleAxis(),
                                                    settings.getThrottleMax(), settings.getThrottleMin()));
                                        }
                                        app.primaryControls.setThrottleAxis(mapping.getChannel());
                                        app.primaryControls.setThrottleMin(mapping.getMin());
                                        app.primaryControls.setThrottleMax(mapping.getMax());
                                        break;
                                    case 2:
                                        if (index >= 0) {
                                            saveAxisMapping(index, new DeviceUtils.ChannelRange(settings.getYawAxis(),
                                                    settings.getYawMax(), settings.getYawMin()));
                                        }
                                        app.primaryControls.setYawAxis(mapping.getChannel());
                                        app.primaryControls.setYawMin(mapping.getMin());
                                        app.primaryControls.setYawMax(mapping.getMax());
                                        break;
                                }
                            }
                        }
                        analytics.logEvent("CHANNEL__MAPPING_CHANGE", null);

                        // Builds one row holding all nineteen bindings plus the device descriptor,
                        // read from app.primaryControls after the swap, so both changed controls
                        // are stored together.
                        ContentValues values = ControllerConfig.toContentValues(
                                DeviceUtils.deviceDescriptor,
                                app.primaryControls.getArmKeyCode(),
                                app.primaryControls.getRollAxis(),
                                app.primaryControls.getRollMin(),
                                app.primaryControls.getRollMax(),
                                app.primaryControls.getPitchAxis(),
                                app.primaryControls.getPitchMin(),
                                app.primaryControls.getPitchMax(),
                                app.primaryControls.getYawAxis(),
                                app.primaryControls.getYawMin(),
                                app.primaryControls.getYawMax(),
                                app.primaryControls.getThrottleAxis(),
                                app.primaryControls.getThrottleMin(),
                                app.primaryControls.getThrottleMax(),
                                app.primaryControls.getUserCode(),
                                app.primaryControls.getUser1Code(),
                                app.primaryControls.getUser2Code(),
                                app.primaryControls.getUser3Code(),
                                app.primaryControls.getTakePicture(),
                                app.primaryControls.getVideoRecord());
                        // Stores the row through the provider; the activity is then asked to
                        // refresh its labels before the dialog closes.
                        activity.getContentResolver().insert(IxteraAviationContentProvider.gameControllerUri, values);

                        activity.refreshValueLabels();

                        dismiss();
                    }
                });

        TextView instructionText = dialogView.findViewById(R.id.instructionText);
        TextView controlName = dialogView.findViewById(R.id.contextText);

        // Sets the prompt and shows the control's current key code or axis number. For axes it
        // also fixes reversed before any motion can arrive.
        switch (controlType) {
            case 4:
                instructionText.setText("Press control key on external controller to assign it to ARM");
                controlName.setText("Arm");
                valueText.setText(String.valueOf(settings.getArmKeyCode()));
                break;
            case 5:
                instructionText.setText("Press control key on external controller to assign it to DEV_MODE");
                controlName.setText("Dev Mode");
                valueText.setText(String.valueOf(settings.getUserCode()));
                break;
            case 6:
                instructionText.setText("Press control key on external controller to assign it to USER_1");
                controlName.setText("User 1");
                valueText.setText(String.valueOf(settings.getUser1Code()));
                break;
            case 7:
                instructionText.setText("Press control key on external controller to assign it to USER_2");
                controlName.setText("User 2");
                valueText.setText(String.valueOf(settings.getUser2Code()));
                break;
            case 8:
                instructionText.setText("Press control key on external controller to assign it to USER_3");
                controlName.setText("User 3");
                valueText.setText(String.valueOf(settings.getUser3Code()));
                break;
            case 9:
                instructionText.setText("Press control key on external controller to assign it to Click a picture");
                controlName.setText("Click Picture");
                valueText.setText(String.valueOf(settings.getTakePicture()));
                break;
            case 10:
                instructionText.setText("Press control key on external controller to assign it to Start Recording");
                controlName.setText("Video Recording");
                valueText.setText(String.valueOf(settings.getVideoRecord()));
                break;
            case 0:
                // Example: a stored max of -1 and min of 1 gives reversed true.
                reversed = app.primaryControls.getRollMax() < app.primaryControls.getRollMin();
                instructionText.setText("Move preferred axis on external controller to assign it to ROLL");
                controlName.setText("Roll");
                valueText.setText(String.valueOf(settings.getRollAxis()));
                break;
            case 1:
                reversed = app.primaryControls.getPitchMax() < app.primaryControls.getPitchMin();
                instructionText.setText("Move preferred axis on external controller to assign it to PITCH");
                controlName.setText("Pitch");
                valueText.setText(String.valueOf(settings.getPitchAxis()));
                break;
            case 2:
                reversed = app.primaryControls.getYawMax() < app.primaryControls.getYawMin();
                instructionText.setText("Move preferred axis on external controller to assign it to YAW");
                controlName.setText("Yaw");
                valueText.setText(String.valueOf(settings.getYawAxis()));
                break;
            case 3:
                reversed = app.primaryControls.getThrottleMax() < app.primaryControls.getThrottleMin();
                instructionText.setText("Move preferred axis on external controller to assign it to THROTTLE");
                controlName.setText("Throttle");
                valueText.setText(String.valueOf(settings.getThrottleAxis()));
                break;
        }

        // The AlertDialog subclass is used because it overrides the motion and key callbacks that
        // capture the input.
        MappingCaptureDialog dialog = new MappingCaptureDialog(activity);

        // Touches outside the dialog do not close it while the user works the controller.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setView(dialogView);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.round_window);
            // Hides the navigation and status bars in sticky immersive mode while the dialog is
            // shown.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            window.setDimAmount(0.6f);
        }

        return dialog;
    }


    @Override
    public void onResume() {
        // Sizes the window to 80% of screen width and 90% of height; for example, a 1920x1080
        // screen gives 1536x972. This is applied before super.onResume.
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.80); // Set width
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.90); // Set height
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(dialogWidth, dialogHeight);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Closes the dialog when DeviceUtils.findGamepad reports false.
        if (!DeviceUtils.findGamepad()) {
            dismiss();
        }
    }

    /**
     * AlertDialog that receives the controller's motion and key events while it has focus, and
     * writes the results into the enclosing fragment's fields and views.
     */
    private class MappingCaptureDialog extends AlertDialog {

        MappingCaptureDialog(Context context) {
            super(context);
        }

        @Override
        public boolean onGenericMotionEvent(MotionEvent event) {
            // Joystick move events are captured for every control type except 4; all other events
            // go to the default handler.
            if (controlType != 4 &&
                    event.isFromSource(InputDevice.SOURCE_JOYSTICK)
                    && event.getAction() == MotionEvent.ACTION_MOVE) {
                InputDevice mInputDevice = event.getDevice();

                // Scans axis ids 0-46, skipping the hat axes, and takes the first one whose
                // absolute value exceeds three times its flat zone. For example, a flat of 0.05
                // gives a threshold of 0.15, so a value of 0.4 is taken.
                for (int i = 0; i < 47; ++i) {

                    if (i == MotionEvent.AXIS_HAT_X || i == MotionEvent.AXIS_HAT_Y) {
                        continue;
                    }
                    InputDevice.MotionRange mRange = mInputDevice.getMotionRange(i, event.getSource());
                    // getMotionRange returns null for axes the device lacks, and those are
                    // skipped.
                    if (mRange != null) {
                        float threshold = mRange.getFlat() * 3;
                        float value = event.getAxisValue(i);
                        if (Math.abs(value) > threshold) {
                            valueText.setText(String.valueOf(i));
                            // When reversed is true, the device min is stored as max and the
                            // device max as min, so the new binding stays inverted like the old
                            // one.
                            mapping = new DeviceUtils.ChannelRange(i, reversed ? mRange.getMin() : mRange.getMax(), reversed ? mRange.getMax() : mRange.getMin());
                            // Shows the deflection on a 0-100 scale, which runs from 100 down to 0
                            // when reversed.
                            progressBar.setProgress((int) DeviceUtils.mapRange(value, mRange.getMin(), mRange.getMax(), reversed ? 100 : 0, reversed ? 0 : 100));
                            return true;
                        } else {
                            // Any axis inside its threshold resets the bar to the centre, 50, and
                            // the scan continues.
                            progressBar.setProgress(50);
                        }
                    }
                }
                // The event is consumed even when no axis passed its threshold.
                return true;
            }
            return super.onGenericMotionEvent(event);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Repeats of a held key and the back key are passed on, so back still closes the
            // dialog. Every other first press is consumed.
            if (event.getRepeatCount() == 0 && keyCode != KeyEvent.KEYCODE_BACK) {
                switch (controlType) {
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        progressBar.setProgress(100);
                        valueText.setText(String.valueOf(keyCode));
                        // Only key controls keep the code; for axis controls the press is consumed
                        // and ignored.
                        capturedKeyCode = keyCode;
                        break;
                }
                return true;
            }
            return super.onKeyDown(keyCode, event); // bubble up!
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            if (event.getRepeatCount() == 0 && keyCode != KeyEvent.KEYCODE_BACK) {
                switch (controlType) {
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        // Releasing the key drops the bar back to 0, while capturedKeyCode keeps
                        // the pressed key.
                        progressBar.setProgress(0);
                        break;
                }
                return true;
            }
            return super.onKeyUp(keyCode, event); // bubble up!
        }

    }

}
