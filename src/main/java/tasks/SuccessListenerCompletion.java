/*
 * Wraps an OnSuccessListener. It posts a TaskRunnable3 holding this object and the task to the
 * executor only when the task completed successfully and a listener is set.
 */
package tasks;

import java.util.concurrent.Executor;

import javax.annotation.concurrent.GuardedBy;

import app.measurement.TaskRunnable3;

/**
 * If the task gets a result called the onSuccess listener.
 * @param <TResult> Type of the task.
 */
public final class SuccessListenerCompletion<TResult> implements OnCompleteListener<TResult> {

    public final Object                          mLock    = new Object();

    public final Executor                        executor;

    @GuardedBy("mLock")
    public final OnSuccessListener<? super TResult> mListener;

    /**
     * The listener parameter is a raw type, so storing it in the ? super TResult field is not
     * type-checked against TResult.
     */
    public SuccessListenerCompletion(Executor executor,
                                     OnSuccessListener listener) {
        this.executor = executor;
        mListener = listener;
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        // Failed and cancelled tasks stop here, before the lock is taken.
        if (!task.isSuccessful())
            return;

        synchronized (mLock) {
            if (mListener == null)
                return;
        }

        executor.execute(new TaskRunnable3(6, this, task));
    }

}
