package app.tasks;

import tasks.CancellationCompletion;

/**
 * Delivers a task outcome on the listener's executor; kind 3 tells a cancellation listener.
 */
public final class ContinuationRunner implements Runnable {
    public final int kind;
    public final Object target;

    public ContinuationRunner(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        CancellationCompletion<?> completion = (CancellationCompletion<?>) target;
        // The null check and the call share mLock, so a listener cleared under that lock is not
        // called afterwards.
        synchronized (completion.mLock) {
            if (completion.mListener != null) {
                completion.mListener.onCanceled();
            }
        }
    }
}
