// Stand-in for Firebase Authentication, which isn't served here.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

/**
 * An account of the FirebaseAuth stand-in, with its e-mail address and phone number (each null
 * until set).
 */
public final class FirebaseUser {
    private final String uid;
    /** Guarded by the FirebaseAuth instance. */
    String email;
    /** Guarded by the FirebaseAuth instance. */
    String phoneNumber;

    FirebaseUser(String uid, String email, String phoneNumber) {
        this.uid = uid;
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        synchronized (FirebaseAuth.getInstance()) {
            return email;
        }
    }

    public String getPhoneNumber() {
        synchronized (FirebaseAuth.getInstance()) {
            return phoneNumber;
        }
    }

    /**
     * Adds the verified phone number to this account. Fails for a wrong code, for an account that
     * has a phone number already, and for a number that belongs to another account.
     */
    public Task<AuthResult> linkWithCredential(PhoneAuthCredential credential) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        synchronized (auth) {
            String verified = auth.verifiedPhoneNumber(credential);
            if (verified == null) {
                return Tasks.forException(FirebaseAuth.invalidCode());
            }
            if (phoneNumber != null) {
                return Tasks.forException(
                        new FirebaseException("User has already been linked to the given provider."));
            }
            if (auth.findUser(null, verified) != null) {
                return Tasks.forException(new FirebaseException(
                        "This credential is already associated with a different user account."));
            }
            phoneNumber = verified;
            return Tasks.forResult(new AuthResult());
        }
    }

    /** Succeeds when credential verifies this account's own phone number. */
    public Task<Void> reauthenticate(PhoneAuthCredential credential) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        synchronized (auth) {
            String verified = auth.verifiedPhoneNumber(credential);
            if (verified == null) {
                return Tasks.forException(FirebaseAuth.invalidCode());
            }
            if (!verified.equals(phoneNumber)) {
                return Tasks.forException(new FirebaseException(
                        "The supplied credentials do not correspond to the previously signed in"
                                + " user."));
            }
            return Tasks.forResult(null);
        }
    }

    /** Sets the e-mail address; fails if another account has it. */
    public Task<Void> updateEmail(String email) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        synchronized (auth) {
            FirebaseUser owner = auth.findUser(email, null);
            if (owner != null && owner != this) {
                return Tasks.forException(new FirebaseException(
                        "The email address is already in use by another account."));
            }
            // No format check and no recent sign-in are required here, unlike Firebase, which can
            // refuse with a recent-login error.
            this.email = email;
            return Tasks.forResult(null);
        }
    }
}
