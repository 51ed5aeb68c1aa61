/*
 * Runs a timed rotation exercise inside a dialog: once started, a 31-second countdown ticks about
 * once per second, fills a 30-step progress bar, switches the image, instruction and label
 * highlighting at fixed seconds, and adds a per-tick amount to a numeric counter. The layout's
 * views are bound in onCreateDialog, so the timer created in onStart relies on them already
 * existing. The beep player is created in onCreate and released in onDestroy. The fragment
 * dismisses itself when the countdown finishes, when its close button is tapped, or when it is
 * paused.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixtera.controller.multiwiiremote.App;
import com.ixtera.controller.multiwiiremote.R;

import app.device.DeviceUtils;

public class RotationTestDialog extends DialogFragment {

    private TextView instructionText, pitchLabel, yawLabel, highlightLabel, counterText;
    private View pitchIndicator, yawIndicator;
    private ProgressBar progressBar;
    private ImageView rotationImage;
    private CountDownTimer countdownTimer;
    private MediaPlayer soundPlayer;
    /**
     * Amount added to the counter on each tick; it starts at 3 in onCreate and becomes 4 from
     * second 21 onward.
     */
    private int scoreStep;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The beep is loaded once per fragment instance and kept until onDestroy releases it.
        soundPlayer = MediaPlayer.create(getActivity(), R.raw.beep);

        scoreStep = 3;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the builder attaches it as the dialog's content view.
        final View view = inflater.inflate(R.layout.rotation_test_dialog, null);

        instructionText = view.findViewById(R.id.instruction_text);
        pitchLabel = view.findViewById(R.id.pitch_label);
        yawLabel = view.findViewById(R.id.yaw_label);
        highlightLabel = view.findViewById(R.id.highlight_label);
        pitchIndicator = view.findViewById(R.id.pitch_indicator);
        yawIndicator = view.findViewById(R.id.yaw_indicator);
        rotationImage = view.findViewById(R.id.rotation_image);
        progressBar = view.findViewById(R.id.progress_bar);
        // One progress step per second of the exercise; ticks past this value are ignored in
        // onTick.
        progressBar.setMax(30);
        counterText = view.findViewById(R.id.counter_text);

        View cancelButton = view.findViewById(R.id.close_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        builder.setView(view);
        Dialog cd = builder.create();
        // Touches outside the dialog are ignored, so it ends through the close button, the back
        // key, the timer or a pause.
        cd.setCanceledOnTouchOutside(false);

        Window window = cd.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.dialog_background);
            // Hides the status and navigation bars inside the dialog window so the full-screen
            // look is kept while it is shown.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            window.setDimAmount(0.6f);
        }

        return cd;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (soundPlayer != null) {
            // Frees the native player; the field is null if MediaPlayer.create could not load the
            // sound.
            soundPlayer.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (countdownTimer != null) {
            // Runs the timer's finish handler directly, which dismisses the dialog as soon as the
            // fragment is paused.
            countdownTimer.onFinish();
        }
    }

    @Override
    public void onResume() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Size the dialog to 74% of the screen width and 90% of its height
        int width = (int) (metrics.widthPixels * 0.74);
        int height = (int) (metrics.heightPixels * 0.9);

        Window window = getDialog().getWindow();
        if (window != null) {
            // Applied before super.onResume(); on a 1080 x 1920 screen this gives 799 x 1728
            // pixels.
            window.setLayout(width, height);
        }

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // 31 seconds in total with one tick per second, so the elapsed whole seconds computed
        // below run from about 1 up to 30.
        countdownTimer = new CountDownTimer(31000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Activity activity = getActivity();
                App app = null;
                if (activity != null) {
                    // The application is only reachable while the fragment is attached; when it is
                    // detached, vibration and sound are skipped.
                    app = (App) activity.getApplication();
                }

                // Elapsed seconds come from integer division of the remaining time: with 20,500 ms
                // left, 20500 / 1000 = 20, so time is 11.
                int time = (int) (31 - millisUntilFinished / 1000);
                // A tick with under a second left would give 31 and is skipped, so nothing is
                // updated or scored on it.
                if (time <= progressBar.getMax()) {
                    progressBar.setProgress(time);
                    switch (time) {
                        // At second 11 the exercise moves to its second stage: a new image and
                        // instruction, the next label highlighted, and the first stage's label and
                        // indicator faded.
                        case 11:
                            rotationImage.setImageResource(R.drawable.pluto_front_view);
                            yawLabel.setBackgroundResource(R.drawable.rounded_border_highlighted);
                            instructionText.setText("Rotate Pluto 360 degrees in PITCH axis");
                            pitchLabel.setAlpha(0.2f);
                            pitchIndicator.setAlpha(0.4f);
                            if (app != null) {
                                DeviceUtils.vibrate((App) activity.getApplication(), 100);
                            }
                            break;

                        case 21:
                            rotationImage.setImageResource(R.drawable.pluto_top_view);
                            highlightLabel.setBackgroundResource(R.drawable.rounded_border_highlighted);
                            instructionText.setText("Rotate Pluto 360 degrees in YAW axis");
                            yawLabel.setAlpha(0.2f);
                            yawIndicator.setAlpha(0.4f);
                            // Set before the counter update below, so this tick already adds 4:
                            // ticks 1 to 20 add 3 each, and every later tick adds 4.
                            scoreStep = 4;
                            if (app != null) {
                                DeviceUtils.vibrate((App) activity.getApplication(), 100);
                            }
                            break;

                        case 30:
                            if (app != null) {
                                DeviceUtils.vibrate((App) activity.getApplication(), 100);
                                if (app.settings.isSounds()) {
                                    // Pausing first lets start() be called again if an earlier
                                    // beep is still playing.
                                    if (soundPlayer.isPlaying()) {
                                        soundPlayer.pause();
                                    }
                                    soundPlayer.start();
                                }
                            }
                            break;
                    }
                    // The counter view must already hold an integer string, otherwise parseInt
                    // throws; its new value is the old one plus scoreStep.
                    counterText.setText(Integer.toString(Integer.parseInt(counterText.getText().toString()) + scoreStep));
                }
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        }.start();
    }
}
