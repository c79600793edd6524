/*
 * Holds a task's outcome under one lock and queues its listeners. setResult, setException and
 * setCanceled each mark the task complete once while holding the lock. They then drain the
 * listener queue after releasing it. A listener added after completion is queued and drained
 * straight away, so it is not missed.
 */
package tasks;

import java.util.concurrent.Executor;

import javax.annotation.concurrent.GuardedBy;

/** The task that a TaskCompletionSource completes. */
public final class TaskImpl<TResult> extends Task<TResult> {
    private final Object lock = new Object();
    private final TaskListenerQueue<TResult> listeners = new TaskListenerQueue<>();
    @GuardedBy("lock")
    private boolean complete;
    @GuardedBy("lock")
    private boolean canceled;
    @GuardedBy("lock")
    private TResult result;
    @GuardedBy("lock")
    private Exception exception;

    @Override
    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            // Counts as successful only when the task is complete, was not cancelled and has no
            // exception. A completed task can therefore still be unsuccessful.
            return complete && !canceled && exception == null;
        }
    }

    @Override
    public boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    @Override
    public TResult getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            // Cancellation is checked before failure. A cancelled task reports the cancellation
            // even if an exception were present.
            if (canceled) {
                throw new IllegalStateException("Task is already canceled.");
            }
            if (exception != null) {
                throw new TaskException(exception);
            }
            return result;
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    public void setResult(TResult result) {
        synchronized (lock) {
            // A second completion of any kind throws here. Only setCanceled reports that case by
            // returning false instead.
            checkNotComplete();
            complete = true;
            this.result = result;
        }
        // The queue is drained outside the lock, so listener code never runs while this task's
        // lock is held.
        listeners.drain(this);
    }

    public void setException(Exception e) {
        synchronized (lock) {
            checkNotComplete();
            complete = true;
            exception = e;
        }
        listeners.drain(this);
    }

    /** Cancels the task; false when it had already completed. */
    public boolean setCanceled() {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            canceled = true;
        }
        listeners.drain(this);
        return true;
    }

    /**
     * Must be called with lock held, since it reads complete.
     */
    private void checkNotComplete() {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    private Task<TResult> add(OnCompleteListener<TResult> completion) {
        // The listener is queued before completion is checked. If the task completes in between,
        // the drain that follows completion still finds it in the queue.
        listeners.enqueue(completion);
        if (isComplete()) {
            listeners.drain(this);
        }
        return this;
    }

    @Override
    public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        return add(new SuccessListenerCompletion<>(executor, listener));
    }

    @Override
    public Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return add(new FailureListenerCompletion<>(executor, listener));
    }

    @Override
    public Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        return add(new CompleteTaskListenerCompletion<>(executor, listener));
    }

    @Override
    public Task<TResult> addOnCanceledListener(Executor executor, OnCanceledListener listener) {
        return add(new CancellationCompletion<>(executor, listener));
    }

    @Override
    public <TContinuationResult> Task<TContinuationResult> continueWith(Executor executor,
            Continuation<TResult, TContinuationResult> continuation) {
        // The follow-on task is created and returned at once. The queued completion receives it
        // together with the continuation once this task completes.
        TaskImpl<TContinuationResult> next = new TaskImpl<>();
        add(new ContinueWithTaskCompletion<>(executor, continuation, next));
        return next;
    }

    @Override
    public <TContinuationResult> Task<TContinuationResult> continueWithTask(Executor executor,
            Continuation<TResult, Task<TContinuationResult>> continuation) {
        // Works like continueWith, except that the continuation returns a task, and the queued
        // completion is handed next.
        TaskImpl<TContinuationResult> next = new TaskImpl<>();
        add(new ForwardingCompletion<>(executor, continuation, next));
        return next;
    }
}
