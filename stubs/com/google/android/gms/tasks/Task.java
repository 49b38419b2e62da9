// Stand-in for Play services' Task: a result that completes once and then runs its listeners
// (in the completing thread, or on the given executor).
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> waiting = new ArrayList<>();

    Task() {
    }

    void setResult(TResult value) {
        finish(value, null);
    }

    void setException(Exception e) {
        finish(null, e);
    }

    private void finish(TResult value, Exception e) {
        List<Runnable> toRun;
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            result = value;
            exception = e;
            complete = true;
            toRun = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable r : toRun) r.run();
    }

    /** Runs action once this task is complete: at once if it already is. */
    void whenComplete(Executor executor, Runnable action) {
        // With no executor, the action runs on whichever thread completes the task, or on the
        // caller's thread if the task is already complete; the real Task runs such listeners on
        // the main thread.
        Runnable r = executor == null ? action : () -> executor.execute(action);
        synchronized (this) {
            if (!complete) {
                waiting.add(r);
                return;
            }
        }
        r.run();
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized TResult getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        // A failed task throws IllegalStateException here; the real Task throws
        // RuntimeExecutionException.
        if (exception != null) throw new IllegalStateException(exception);
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return addOnCompleteListener((Executor) null, listener);
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        // The activity is ignored, so the listener is never removed when the activity stops,
        // unlike the real Task.
        return addOnCompleteListener((Executor) null, listener);
    }

    public Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        whenComplete(executor, () -> listener.onComplete(this));
        return this;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        whenComplete(null, () -> {
            if (isSuccessful()) listener.onSuccess(result);
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(null, listener);
    }

    public Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        whenComplete(executor, () -> {
            if (!isSuccessful()) listener.onFailure(exception);
        });
        return this;
    }

    /** Stand-in tasks are never canceled, so this listener is never called. */
    public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
        return this;
    }

    public <TContinuationResult> Task<TContinuationResult> continueWith(
            Executor executor, Continuation<TResult, TContinuationResult> continuation) {
        Task<TContinuationResult> next = new Task<>();
        whenComplete(executor, () -> {
            TContinuationResult value;
            try {
                value = continuation.then(this);
            } catch (Exception e) {
                next.setException(e);
                return;
            }
            next.setResult(value);
        });
        return next;
    }
}
