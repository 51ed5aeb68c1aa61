/*
 * Handles the result of a list row's password prompt. On success it toggles the row between the
 * masked and the real password, choosing by whether the current label contains an asterisk, and
 * relabels the toggle button to match. An error, including a cancelled prompt, shows its message
 * in a toast. The label is the only state kept, so each success flips the row once.
 */
package app.drone;

import android.widget.Toast;

import androidx.biometric.BiometricPrompt;

import app.data.Drone;

class PasswordAuthCallback extends BiometricPrompt.AuthenticationCallback {
    final DroneListFragment.DroneAdapter adapter;
    final DroneListFragment.DroneAdapter.DroneViewHolder holder;
    final Drone drone;

    PasswordAuthCallback(DroneListFragment.DroneAdapter adapter, DroneListFragment.DroneAdapter.DroneViewHolder holder, Drone drone) {
        this.adapter = adapter;
        this.holder = holder;
        this.drone = drone;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        Toast.makeText(this.holder.itemView.getContext(), "Authentication failed: " + errString, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        if (this.holder.passwordText.getText().toString().contains("*")) {
            this.holder.passwordText.setText("Password: " + this.drone.getPassword());
            this.holder.toggleButton.setText(" Hide");
        } else {
            this.holder.passwordText.setText("Password: *******");
            this.holder.toggleButton.setText(" View");
        }

    }
}
