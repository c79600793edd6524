/*
 * Turns an OnCanceledListener into an OnCompleteListener. When a completed task is cancelled and a
 * listener is set, it posts a ContinuationRunner holding this object to the executor.
 */
package tasks;

import java.util.concurrent.Executor;

import javax.annotation.concurrent.GuardedBy;

import app.tasks.ContinuationRunner;

/**
 * Call the OnCanceledListener for any cancelled task.
 *
 * @param <TResult> The type of the task.
 */
public final class CancellationCompletion<TResult> implements OnCompleteListener<TResult> {

    public final Object mLock = new Object();

    public final Executor executor;

    @GuardedBy("mLock")
    public final OnCanceledListener mListener;

    public CancellationCompletion(Executor executor,
                                  OnCanceledListener listener) {
        this.executor = executor;
        mListener = listener;
    }

    @Override
    public final void onComplete(Task task) {
        // Successful and failed tasks are ignored; only cancellation leads to dispatch.
        if (task.isCanceled()) {
            synchronized (mLock) {
                if (mListener == null) {
                    return;
                }
            }

            executor.execute(new ContinuationRunner(3, this));
        }
    }

}
