/*
 * Wraps an OnCompleteListener. For every completed task, whatever its outcome, it posts a
 * TaskRunnable holding this object and the task to the executor, but only if a listener is set.
 */
package tasks;

import java.util.concurrent.Executor;

import javax.annotation.concurrent.GuardedBy;

import app.tasks.TaskRunnable;

/**
 * Call the onComplete listener for any completed task.
 *
 * @param <TResult> The type of the task being listened.
 */
public final class CompleteTaskListenerCompletion<TResult> implements OnCompleteListener<TResult> {

    public final Object mLock = new Object();

    public final Executor executor;

    @GuardedBy("mLock")
    public final OnCompleteListener<TResult> mListener;

    public CompleteTaskListenerCompletion(Executor executor,
                                          OnCompleteListener<TResult> listener) {
        this.executor = executor;
        mListener = listener;
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        // mListener is read under mLock, as @GuardedBy requires. execute runs outside the lock, so
        // an executor that runs work directly never holds mLock.
        synchronized (mLock) {
            if (mListener == null) {
                return;
            }
        }

        executor.execute(new TaskRunnable(4, this, task));
    }

}
