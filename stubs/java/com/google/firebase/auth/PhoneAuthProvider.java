// Stand-in for Firebase Authentication, which isn't served here: no SMS goes out, and the code
// to type is FirebaseAuth.TEST_CODE.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

/**
 * Phone-number verification: "sends" a code and makes credentials from the code the user types.
 */
public final class PhoneAuthProvider {

    private PhoneAuthProvider() {
    }

    /**
     * On the main thread, reports onCodeSent with a new verification id, or onVerificationFailed
     * if the number isn't in E.164 form ("+" and 7 to 15 digits). It never reports automatic
     * verification.
     */
    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        OnVerificationStateChangedCallbacks callbacks = options.callbacks;
        Handler main = new Handler(Looper.getMainLooper());
        if (!options.phoneNumber.matches("\\+[0-9]{7,15}")) {
            main.post(() -> callbacks.onVerificationFailed(new FirebaseException(
                    "The format of the phone number provided is incorrect.")));
            return;
        }
        String verificationId = options.auth.startVerification(options.phoneNumber);
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    /** A credential for the code smsCode typed against verificationId. */
    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * Receives the outcome of verifyPhoneNumber.
     */
    public abstract static class OnVerificationStateChangedCallbacks {

        /** The code has been sent; verificationId goes to getCredential. Does nothing by default. */
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        /**
         * onCodeAutoRetrievalTimeOut is not declared here, unlike Firebase's callbacks, as no
         * timeout ever runs.
         */
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }

    /**
     * Handed to onCodeSent; the app doesn't use it.
     */
    public static final class ForceResendingToken {

        private ForceResendingToken() {
        }
    }
}
