// Stand-in for Google Play services' ApiException (play-services-base), which isn't served here.
package com.google.android.gms.common.api;

/**
 * A failed Play services call, with its status code. The stand-in takes the code itself rather
 * than a Status.
 */
public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode) {
        // The message is only the code, without the status text that Play services adds after it.
        super(String.valueOf(statusCode));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
