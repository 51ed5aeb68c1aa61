/*
 * Each outcome first logs, records an analytics event through the fragment's analytics field
 * (except a sent code), and updates the small progress bar handed over by the dialog. A sent code
 * passes its verification id to showOtpDialog. Automatic verification skips that dialog and goes
 * straight to linkPhoneCredential. A failure only shows its message in a toast and leaves the add
 * dialog open, so the user can verify again.
 */
package app.drone;

import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

/**
 * Routes the add-drone dialog's phone verification back to DroneListFragment: a sent code opens
 * the OTP dialog, automatic verification links the phone at once.
 */
class PhoneVerificationCallback extends PhoneAuthProvider.OnVerificationStateChangedCallbacks {
    final DroneListFragment fragment;
    final ProgressBar progressBar;

    PhoneVerificationCallback(DroneListFragment fragment, ProgressBar progressBar) {
        super();
        this.fragment = fragment;
        this.progressBar = progressBar;
    }

    @Override
    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
        Log.d("OTP_VERIFY", "Code sent: " + verificationId);
        this.progressBar.setVisibility(8);
        DroneListFragment target = this.fragment;
        // requireActivity throws if the fragment has detached before the code arrives.
        target.showOtpDialog(target.requireActivity(), verificationId);
    }

    @Override
    public void onVerificationCompleted(PhoneAuthCredential credential) {
        Log.d("OTP_VERIFY", "Auto verification completed");
        this.fragment.analytics.logEvent("phone_verified", null);
        this.progressBar.setVisibility(8);
        DroneListFragment target = this.fragment;
        target.linkPhoneCredential(credential, target.requireActivity());
    }

    @Override
    public void onVerificationFailed(FirebaseException e) {
        Log.e("OTP_VERIFY", "Verification failed", e);
        this.fragment.analytics.logEvent("phone_verification_failed", null);
        this.progressBar.setVisibility(8);
        Toast.makeText(this.fragment.getActivity(), "OTP failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
