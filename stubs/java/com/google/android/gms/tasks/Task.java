// Stand-in for Google Play services' Tasks API, which isn't served here.
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * The result of an asynchronous call. Listeners run on the main thread, also when they are added
 * after the task has finished. Tasks.forResult and Tasks.forException make finished ones.
 */
public abstract class Task<TResult> {

    /** True when the task finished with a result rather than an exception. */
    public abstract boolean isSuccessful();

    /** The result; throws a RuntimeException wrapping getException() if the task failed. */
    public abstract TResult getResult();

    /** The failure, or null for a successful task. */
    public abstract Exception getException();

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);

    /** Like addOnFailureListener(listener); the stand-in doesn't tie the listener to activity. */
    public abstract Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener);

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
