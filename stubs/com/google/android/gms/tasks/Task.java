/*
 * Stand-in for Google Play services' Task, which no registry here serves: a task that has already
 * finished, with a result when it succeeded and none when it failed.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {

    private final T result;

    /**
     * @param result The result, or null for a task that failed
     */
    public Task(T result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        // A null result counts as failure here, unlike Play services.
        return result != null;
    }

    public T getResult() {
        return result;
    }

    /**
     * Hands the finished task to the listener on the main thread.
     */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
