// Stand-in for com.google.android.gms.tasks.OnCompleteListener of Play services tasks (used by the Firebase stand-in).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
