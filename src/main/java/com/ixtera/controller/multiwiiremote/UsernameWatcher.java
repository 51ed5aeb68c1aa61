/*
 * Debounces edits to LogInActivity's username field. Each change cancels pending callbacks on the
 * activity's handler, and 800 ms after the last change the availability check runs, enabling
 * submit and clearing statusText, or disabling it and showing a taken message. Empty text disables
 * submit with no query.
 */
package com.ixtera.controller.multiwiiremote;

import android.text.Editable;
import android.text.TextWatcher;

class UsernameWatcher implements TextWatcher {
    final LogInActivity activity;

    UsernameWatcher(LogInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        String currentUsername = s.toString().trim();

        if (currentUsername.isEmpty()) {
            // This also drops the initial check onCreate may have queued on the same handler.
            activity.handler.removeCallbacksAndMessages(null);
            activity.submitButton.setEnabled(false);
            return;
        }
        activity.handler.removeCallbacksAndMessages(null);

        activity.handler.postDelayed(() -> {
            activity.checkUsernameAvailable(currentUsername, isAvailable -> {
                if (isAvailable) {
                    activity.submitButton.setEnabled(true);
                    activity.statusText.setText("");
                } else {
                    activity.submitButton.setEnabled(false);
                    activity.statusText.setText("Username already taken. Try another.");
                }
            });
        }, 800);
    }
}
