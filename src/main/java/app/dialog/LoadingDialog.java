/*
 * Shows a full-screen waiting dialog with two circle views that start spinning one second after
 * the dialog is built and keep turning until it closes. Its single button closes it, and onStop
 * also closes it when the hosting screen stops.
 */
package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.app.AlertDialog;

import com.ixtera.controller.R;

public class LoadingDialog extends DialogFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_loading, null);

        // Makes a full turn about the view's centre every 4.5 s, repeated forever at constant
        // speed.
        final RotateAnimation spinAnim =
                new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnim.setRepeatMode(Animation.RESTART);
        spinAnim.setDuration(4500);
        spinAnim.setRepeatCount(Animation.INFINITE);
        spinAnim.setInterpolator(new LinearInterpolator());

        // Uses the same 0 to 360 rotation and timing as spinAnim.
        final RotateAnimation reverseSpinAnim =
                new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        reverseSpinAnim.setRepeatMode(Animation.RESTART);
        reverseSpinAnim.setDuration(4500);
        reverseSpinAnim.setRepeatCount(Animation.INFINITE);
        reverseSpinAnim.setInterpolator(new LinearInterpolator());

        // Delays the start of both animations by 1 s; the Handler posts to the looper of the
        // thread that builds the dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialogView.findViewById(R.id.firstCircle)
                        .startAnimation(spinAnim);
                dialogView.findViewById(R.id.secondCircle)
                        .startAnimation(reverseSpinAnim);
            }
        }, 1000);

        // This button does nothing but close the dialog.
        dialogView.findViewById(R.id.button_download_logs)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        builder.setView(dialogView);

        Dialog dialog = builder.create();

        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.round_window);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        return dialog;
    }

    @Override
    public void onResume() {
        // Sizes the window to 80% of screen width and 90% of height, applied before
        // super.onResume.
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.80); // Set width
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.90); // Set height
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(dialogWidth, dialogHeight);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // if user stops the activity, we should stop the dialog too
        Dialog dialog = getDialog();
        // getDialog can return null when no dialog exists, hence the check before dismissing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
