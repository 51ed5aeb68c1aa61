package app.drone;

import android.util.Log;
import android.widget.Toast;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

/**
 * Routes phone-verify results back to the fragment: a sent code opens the OTP dialog, automatic
 * verification links at once; both paths end in linkPhone.
 */
class ProfilePhoneVerificationCallback extends PhoneAuthProvider.OnVerificationStateChangedCallbacks {
    final PilotProfileFragment fragment;
    ProfilePhoneVerificationCallback(PilotProfileFragment pilotProfileFragment) {
        fragment = pilotProfileFragment;
    }
    @Override
    public void onCodeSent(String str, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
        Log.d("OTP_VERIFY", "Code sent: " + str);
        fragment.showOtpDialogForLink(fragment.requireActivity(), str);
    }

    @Override
    public void onVerificationCompleted(PhoneAuthCredential fristore_credential) {
        Log.d("OTP_VERIFY", "Auto verification completed");
        fragment.linkPhone(fristore_credential, fragment.requireActivity());
        // Logged when linking starts, before its outcome is known.
        fragment.analytics.logEvent("Phone_verification_success_user_personal", null);
    }

    @Override
    public void onVerificationFailed(FirebaseException firebase_exception) {
        Log.e("OTP_VERIFY", "Verification failed", firebase_exception);
        Toast.makeText(fragment.getActivity(), "OTP failed: " + firebase_exception.getMessage(), Toast.LENGTH_SHORT).show();
        fragment.analytics.logEvent("Phone_verification_failed_user_personal", null);
    }
}
