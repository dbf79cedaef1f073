// Stand-in for com.google.android.gms.tasks.Task of Play services tasks (used by the Firebase stand-in).
package com.google.android.gms.tasks;

/**
 * The result of an asynchronous operation.
 */
public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    /** Calls the listener on the main thread once the task is complete. */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
