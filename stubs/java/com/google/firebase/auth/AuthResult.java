// Stand-in for Firebase Authentication, which isn't served here.
package com.google.firebase.auth;

/**
 * The result of a sign-in or link. The app only checks whether the task succeeded, so the
 * stand-in's result carries nothing.
 */
public final class AuthResult {

    /**
     * Carries no getUser here, unlike Firebase's AuthResult.
     */
    AuthResult() {
    }
}
