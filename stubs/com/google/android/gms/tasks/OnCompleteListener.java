// Stand-in for Google Play services Tasks (not available here): called once a Task completes.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
