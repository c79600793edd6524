/*
 * Dispatches on kind so that one Runnable class can be queued for three jobs. Kind 2 calls
 * reconnect on a MeasurementApp. Kind 5 runs a continuation and settles its completion's task. Any
 * other kind hands a finished task's result to a success listener.
 */
package app.measurement;

import tasks.ContinueWithTaskCompletion;
import tasks.SuccessListenerCompletion;
import tasks.Task;
import tasks.TaskException;

/**
 * Runs one of three jobs, chosen by kind: 2 reconnects a measurement client, 5 applies a
 * continueWith continuation, 6 tells a success listener.
 */
public final class TaskRunnable3 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public TaskRunnable3(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void run() {
        switch (kind) {
            case 2:
                ((MeasurementApp) target).reconnect();
                return;
            case 5: {
                ContinueWithTaskCompletion completion = (ContinueWithTaskCompletion) target;
                Object result;
                try {
                    result = completion.continuation.continueWith((Task) payload);
                } catch (TaskException e) {
                    // A TaskException is unwrapped, so the task fails with its underlying
                    // Exception cause. When that cause is not an Exception, the TaskException
                    // itself is stored. Either way setResult is not reached.
                    completion.task.setException(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
                    return;
                } catch (Exception e) {
                    completion.task.setException(e);
                    return;
                }
                completion.task.setResult(result);
                return;
            }
            default: {
                SuccessListenerCompletion completion = (SuccessListenerCompletion) target;
                // Holding the completion's lock makes the null check and the call atomic with
                // respect to code that changes mListener under the same lock.
                synchronized (completion.mLock) {
                    if (completion.mListener != null) {
                        completion.mListener.onSuccess(((Task) payload).getResult());
                    }
                }
            }
        }
    }
}
