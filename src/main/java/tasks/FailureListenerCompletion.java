/*
 * Handles only tasks that finished neither successfully nor cancelled. For these, if a listener is
 * set, it posts a TaskRunnable2 holding this object and the task to the executor.
 */
package tasks;

import java.util.concurrent.Executor;

import javax.annotation.concurrent.GuardedBy;

import app.measurement.TaskRunnable2;

/**
 * Call the failure listener for any completed task with an exception.
 * @param <TResult> Type of the task.
 */
public final class FailureListenerCompletion<TResult> implements OnCompleteListener<TResult> {

    public final Object mLock = new Object();

    public final Executor executor;

    @GuardedBy("mLock")
    public final OnFailureListener mListener;

    public FailureListenerCompletion(Executor executor, OnFailureListener listener) {
        this.executor = executor;
        mListener = listener;
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        // Cancellation is excluded explicitly, so a cancelled task never reaches the failure
        // listener.
        if (task.isSuccessful() || task.isCanceled())
            return;

        synchronized (mLock) {
            if (mListener == null)
                return;
        }

        executor.execute(new TaskRunnable2(8, this, task));
    }

}
