/*
 * Shows a five-step countdown driven by a CountDownTimer created in onStart. Each one-second tick
 * advances a progress bar whose max is 5 and adds step to the number shown in a text view. At the
 * fifth step the device vibrates and, if sounds are on, a beep plays. The timer's onFinish closes
 * the dialog, and onPause calls it directly so that leaving the screen also closes it. The beep
 * player lives from onCreate to onDestroy.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixtera.controller.R;
import com.ixtera.controller.multiwiiremote.App;

import app.device.DeviceUtils;

public class CountdownDialog extends DialogFragment {

    private CountDownTimer countdownTimer;
    private ProgressBar progressBar;
    private TextView counterText;
    private int step;
    private MediaPlayer mediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Amount added to the counter text on each tick.
        step = 20;
        // Created once per fragment and released in onDestroy.
        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.beep);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_countdown, null);
        progressBar = dialogView.findViewById(R.id.prog);
        progressBar.setMax(5);
        counterText = dialogView.findViewById(R.id.progress_text);

        dialogView.findViewById(R.id.button_cancel)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        builder.setView(dialogView);

        Dialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.round_window);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            window.setDimAmount(0.6f);
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (countdownTimer != null) {
            // Calls the timer's finish callback directly, which dismisses the dialog.
            countdownTimer.onFinish();
        }
    }

    @Override
    public void onResume() {
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.74); // Set width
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
        // Runs for 6 s with a tick every second.
        countdownTimer = new CountDownTimer(6000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Turns the remaining time into an elapsed step by whole-second division. For
                // example, 3500 ms left gives 6 - 3 = 3, and anywhere from 1000 to 1999 ms left
                // gives 5.
                int val = (int) (6 - millisUntilFinished / 1000);
                // Values above the bar's max of 5 are ignored, and the counter text is left
                // unchanged for them.
                if (val <= progressBar.getMax()) {

                    progressBar.setProgress(val);

                    if (val == 5) {
                        Activity activity = getActivity();
                        // getActivity returns null once the fragment is detached, and then the
                        // vibration and beep are skipped.
                        if (activity != null) {
                            App app = (App) activity.getApplication();
                            DeviceUtils.vibrate(app, 100L);
                            if (app.settings.isSounds()) {
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                }
                                mediaPlayer.start();
                            }
                        }
                    }
                    // Parses the current text, so it relies on the layout's text being an integer;
                    // for example, 40 becomes 60.
                    counterText.setText(Integer.toString(Integer.parseInt(
                            counterText.getText().toString()
                    ) + step));
                }
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        }.start();
    }
}
