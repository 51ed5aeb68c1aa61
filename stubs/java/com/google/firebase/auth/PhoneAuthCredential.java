// Stand-in for Firebase Authentication, which isn't served here.
package com.google.firebase.auth;

/**
 * A verification id with the code the user typed for it; FirebaseAuth checks it on use.
 */
public final class PhoneAuthCredential {
    final String verificationId;
    final String smsCode;

    /**
     * No getSmsCode here, unlike Firebase's class.
     */
    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }
}
