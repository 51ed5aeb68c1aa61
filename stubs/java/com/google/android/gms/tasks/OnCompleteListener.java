// Stand-in for Google Play services' Tasks API, which isn't served here.
package com.google.android.gms.tasks;

/**
 * Called with the task itself when it finishes, successfully or not.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
