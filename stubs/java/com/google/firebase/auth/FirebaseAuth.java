// Stand-in for Firebase Authentication, which isn't served here: accounts live in memory for the
// life of the process, and codes are checked against the fixed TEST_CODE instead of being sent.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Signs users in by phone code, e-mail link or e-mail and password. Nobody is signed in at start.
 * No SMS or mail goes out: the code "sent" and the code in every sign-in link is TEST_CODE, and
 * the link is written to logcat (tag "FirebaseAuth").
 */
public final class FirebaseAuth {
    /**
     * The stand-in's test code: the SMS code of every phone verification and the oobCode of every
     * e-mail sign-in link. No other code is accepted.
     */
    public static final String TEST_CODE = "123456";

    private static final String TAG = "FirebaseAuth";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /**
     * Entries are never removed, so a verification id stays usable for the life of the process,
     * unlike Firebase, whose codes expire.
     */
    private final Map<String, String> phoneByVerificationId = new HashMap<>();
    private final List<FirebaseUser> users = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null. */
    public synchronized FirebaseUser getCurrentUser() {
        // Null again in each new process, unlike Firebase, which keeps the sign-in on the device
        // across restarts.
        return currentUser;
    }

    /** Signs in the account of the verified phone number, making it on first use. */
    public synchronized Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String phoneNumber = verifiedPhoneNumber(credential);
        if (phoneNumber == null) {
            return Tasks.forException(invalidCode());
        }
        FirebaseUser user = findUser(null, phoneNumber);
        currentUser = user != null ? user : addUser(null, phoneNumber);
        return Tasks.forResult(new AuthResult());
    }

    /** "Sends" the link: settings' URL with mode=signIn and oobCode=TEST_CODE, logged. */
    public Task<Void> sendSignInLinkToEmail(String email, ActionCodeSettings settings) {
        if (!settings.handleCodeInApp) {
            return Tasks.forException(
                    new FirebaseException("handleCodeInApp must be true for e-mail link sign-in"));
        }
        String link = Uri.parse(settings.url).buildUpon()
                .appendQueryParameter("mode", "signIn")
                .appendQueryParameter("oobCode", TEST_CODE)
                .build().toString();
        Log.i(TAG, "Sign-in link for " + email + ": " + link);
        return Tasks.forResult(null);
    }

    /** Whether link has the form of a sign-in link: a mode=signIn and an oobCode parameter. */
    public boolean isSignInWithEmailLink(String link) {
        Uri uri = Uri.parse(link);
        return uri.isHierarchical() && "signIn".equals(uri.getQueryParameter("mode"))
                && uri.getQueryParameter("oobCode") != null;
    }

    /** Signs in the account of email, making it on first use, if link's oobCode is TEST_CODE. */
    public synchronized Task<AuthResult> signInWithEmailLink(String email, String link) {
        // Any e-mail passes with a link carrying TEST_CODE here; Firebase also checks that the
        // link was sent to that address.
        if (!isSignInWithEmailLink(link)
                || !TEST_CODE.equals(Uri.parse(link).getQueryParameter("oobCode"))) {
            return Tasks.forException(new FirebaseException("The action code is invalid."));
        }
        FirebaseUser user = findUser(email, null);
        currentUser = user != null ? user : addUser(email, null);
        return Tasks.forResult(new AuthResult());
    }

    /**
     * Makes an account for a new e-mail address and signs it in. The password must have six
     * characters or more; it is not kept, since nothing signs in with it afterwards.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email,
            String password) {
        // The e-mail address's format is not checked here, unlike Firebase, which rejects a badly
        // formatted address.
        if (password.length() < 6) {
            return Tasks.forException(new FirebaseException(
                    "The given password is invalid. [ Password should be at least 6 characters ]"));
        }
        if (findUser(email, null) != null) {
            return Tasks.forException(new FirebaseException(
                    "The email address is already in use by another account."));
        }
        currentUser = addUser(email, null);
        return Tasks.forResult(new AuthResult());
    }

    /** Registers a code "sent" to phoneNumber and returns its verification id. */
    synchronized String startVerification(String phoneNumber) {
        String verificationId = UUID.randomUUID().toString();
        phoneByVerificationId.put(verificationId, phoneNumber);
        Log.i(TAG, "Code for " + phoneNumber + " (stand-in, not sent): " + TEST_CODE);
        return verificationId;
    }

    /** The phone number credential proves, or null if its code or verification id is wrong. */
    synchronized String verifiedPhoneNumber(PhoneAuthCredential credential) {
        return TEST_CODE.equals(credential.smsCode)
                ? phoneByVerificationId.get(credential.verificationId) : null;
    }

    /** The account with the given e-mail address (if not null) or phone number, or null. */
    synchronized FirebaseUser findUser(String email, String phoneNumber) {
        for (FirebaseUser user : users) {
            if (email != null ? email.equalsIgnoreCase(user.email)
                    : Objects.equals(phoneNumber, user.phoneNumber)) {
                return user;
            }
        }
        return null;
    }

    static FirebaseException invalidCode() {
        return new FirebaseException("The sms verification code used to create the phone auth"
                + " credential is invalid.");
    }

    private FirebaseUser addUser(String email, String phoneNumber) {
        FirebaseUser user = new FirebaseUser(
                UUID.randomUUID().toString().replace("-", "").substring(0, 28), email, phoneNumber);
        users.add(user);
        return user;
    }
}
