// Stand-in for Google Play services Tasks (not available here): the result of an asynchronous
// call. Listeners run on the main thread once the task is complete, whether they were added
// before or after it completed.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    /**
     * Results are set on the task itself here; Play services sets them through
     * TaskCompletionSource.
     */
    public synchronized void setResult(T value) {
        result = value;
        complete();
    }

    public synchronized void setException(Exception e) {
        exception = e;
        complete();
    }

    private void complete() {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        for (OnCompleteListener<T> listener : listeners) {
            dispatch(listener);
        }
        listeners.clear();
    }

    private void dispatch(final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized T getResult() {
        // A failed task throws IllegalStateException here; Play services throws
        // RuntimeExecutionException.
        if (!isSuccessful()) {
            throw new IllegalStateException("Task has no result", exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public synchronized Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        if (complete) {
            dispatch(listener);
        } else {
            listeners.add(listener);
        }
        return this;
    }

    /** The activity scope only matters to the real library; here it behaves as the plain form. */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        return addOnCompleteListener(listener);
    }
}
