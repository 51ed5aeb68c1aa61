// Stand-in for Google Play services' Tasks API, which isn't served here.
package com.google.android.gms.tasks;

/**
 * Called with a task's exception when the task fails.
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
