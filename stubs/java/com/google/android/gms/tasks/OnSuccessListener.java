// Stand-in for Google Play services' Tasks API, which isn't served here.
package com.google.android.gms.tasks;

/**
 * Called with a task's result when the task succeeds.
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
