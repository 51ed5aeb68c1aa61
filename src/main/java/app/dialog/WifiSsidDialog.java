/*
 * Shows a dialog where the user types a network name that must contain a fixed six-character
 * marker. On the keyboard's next action, it looks up the password stored for that name through
 * WifiCredentials and shows it in place of a progress view. A text watcher restores the marker
 * whenever it is removed, and it clears the length error once more than the marker is typed. The
 * close and apply buttons both dismiss the dialog, and it is also dismissed whenever the fragment
 * stops.
 */
package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixtera.controller.multiwiiremote.R;
import com.google.android.material.textfield.TextInputLayout;

import app.data.WifiCredentials;

public class WifiSsidDialog extends DialogFragment implements View.OnClickListener {

    private TextView passwordText;
    private EditText ssidEdit;
    private View progressView;
    private View resultView;
    private TextInputLayout ssidLayout;

    /**
     * Looks up stored credentials for ssid and writes either the found password or a not-found
     * message; the message uses the edit field's text, which equals ssid at the only call site.
     */
    private void showPasswordFor(String ssid) {
        WifiCredentials credentials = WifiCredentials.findBySsid(getActivity(), ssid);
        if (credentials != null) {
            passwordText.setText("Password set on this device for " + ssidEdit.getText().toString() + " is " + credentials.getPassword());
        } else {
            passwordText.setText("Password for " + ssidEdit.getText().toString() + " is not found on this device");
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons end the dialog the same way; clicks from other views do nothing.
        switch (v.getId()) {
            case R.id.cancel_cancel:
                dismiss();
                break;
            case R.id.apply_button:
                dismiss();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Keeps the keyboard hidden on the activity when the dialog opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.wifi_ssid_dialog, null);

        View cancelButton = view.findViewById(R.id.cancel_cancel);
        cancelButton.setOnClickListener(this);

        progressView = view.findViewById(R.id.wifi_ssid_test_progress);
        resultView = view.findViewById(R.id.wifi_ssid_test_result);

        view.findViewById(R.id.apply_button).setOnClickListener(this);
        passwordText = view.findViewById(R.id.password);
        ssidLayout = view.findViewById(R.id.ssid_layout);
        ssidEdit = view.findViewById(R.id.ssid_edit);
        // Places the cursor after any initial text so typing continues from there.
        Selection.setSelection(ssidEdit.getText(), ssidEdit.getText().length());
        ssidEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Ignored
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Ignored
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The check is contains, not a prefix test, so the marker may sit anywhere in the
                // text; when it is missing, the whole text is reset to it. The reset fires this
                // watcher again, but the new text passes the check, so it does not loop.
                if (!editable.toString().contains("Pluto_")) {
                    ssidEdit.setText("Pluto_");
                    Selection.setSelection(ssidEdit.getText(), ssidEdit.getText().length());
                }
                // The marker alone is 6 characters, so the error clears only once at least one
                // more character follows it, as in a 7-character name.
                if (editable.length() > 6) {
                    ssidLayout.setError(null);
                }
            }
        });

        ssidEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // A name of 6 or fewer characters holds no more than the marker, so it is
                    // treated as empty.
                    if (ssidEdit.getText().toString().length() <= 6) {
                        ssidLayout.setError("SSID should not be empty");
                    } else {
                        showPasswordFor(ssidEdit.getText().toString());

                        // Swaps the progress view for the result view that holds the password
                        // text.
                        progressView.setVisibility(View.INVISIBLE);
                        resultView.setVisibility(View.VISIBLE);
                    }

                    // The keyboard is hidden whether or not validation passed, and returning true
                    // marks the action as handled.
                    InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (in != null) {
                        in.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    return true;
                }
                // Other editor actions are left to default handling.
                return false;
            }
        });

        builder.setView(view);
        Dialog cd = builder.create();
        cd.setCanceledOnTouchOutside(false);

        Window window = cd.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.dialog_background);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            window.setDimAmount(0.6f);
        }

        return cd;
    }

    @Override
    public void onResume() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Size the dialog to 74% of the screen width and 30% of its height
        int width = (int) (metrics.widthPixels * 0.74);
        int height = (int) (metrics.heightPixels * 0.3);

        // On a 1080 x 1920 screen the dialog becomes 799 x 576 pixels; the layout is set before
        // super.onResume().
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(width, height);
        }

        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Dismissing on stop means the dialog does not survive the app going to the background
            // and has to be opened again.
            dialog.dismiss();
        }
    }
}
