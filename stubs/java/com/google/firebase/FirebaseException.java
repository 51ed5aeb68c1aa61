// Stand-in for the Firebase SDK, which isn't served here.
package com.google.firebase;

/**
 * The exception the Firebase stand-ins fail their tasks and callbacks with.
 */
public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
