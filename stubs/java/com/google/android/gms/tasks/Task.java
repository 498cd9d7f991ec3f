// Stand-in for Play services' Task (com.google.android.gms.tasks.Task): a finished task that hands its result to listeners on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;

    Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }

    /** The stand-in tasks always succeed, so this listener is never called. */
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
