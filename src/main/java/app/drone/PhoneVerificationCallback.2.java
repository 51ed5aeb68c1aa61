package app.drone;

import android.util.Log;
import android.widget.Toast;

import com.google.firebase.auth.I_2;
import com.google.firebase.auth.K_2;

import t3.l_2;

/**
 * Routes phone-verify results back to the fragment: a sent code opens the OTP dialog, automatic
 * verification links at once; both paths end in linkPhone.
 */
class PhoneVerificationCallback extends K_2.b_2 {
    final PilotProfileFragment fragment;
    PhoneVerificationCallback(PilotProfileFragment pilotProfileFragment) {
        fragment = pilotProfileFragment;
    }
    @Override
    public void onCodeSent(String str, K_2.a_2 forceResendingToken) {
        Log.d("OTP_VERIFY", "Code sent: " + str);
        fragment.showOtpDialogForLink(fragment.g2(), str);
    }

    @Override
    public void onVerificationCompleted(I_2 fristore_credential) {
        Log.d("OTP_VERIFY", "Auto verification completed");
        fragment.linkPhone(fristore_credential, fragment.g2());
        // Logged when linking starts, before its outcome is known.
        fragment.analytics.a("Phone_verification_success_user_personal", null);
    }

    @Override
    public void onVerificationFailed(l_2 firebase_exception) {
        Log.e("OTP_VERIFY", "Verification failed", firebase_exception);
        Toast.makeText(fragment.f0(), "OTP failed: " + firebase_exception.getMessage(), Toast.LENGTH_SHORT).show();
        fragment.analytics.a("Phone_verification_failed_user_personal", null);
    }
}
