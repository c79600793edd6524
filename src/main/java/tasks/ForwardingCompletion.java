/*
 * Links a source task to a continuation that returns another task. onComplete posts a
 * TaskRunnable2 holding this object and the finished source task to the executor. Because this
 * class also implements the cancel, success and failure listeners, it can listen to the returned
 * task and copy its outcome (cancellation, a result or an exception) onto task.
 */
package tasks;

import java.util.concurrent.Executor;

import app.measurement.TaskRunnable2;

/**
 * Listener that hands the completed task to the executor together with a task-returning
 * continuation, and forwards success, failure and cancellation to {@link #task}.
 */
public final class ForwardingCompletion<TResult, TContinuationResult> implements OnCanceledListener, OnFailureListener,
        OnSuccessListener<TContinuationResult>, OnCompleteListener<TResult> {

    public final Executor executor;
    public final Continuation<TResult, Task<TContinuationResult>>          continuation;
    public final TaskImpl<TContinuationResult>                                       task;

    public ForwardingCompletion(Executor executor,
                                Continuation<TResult, Task<TContinuationResult>> continuation,
                                TaskImpl source) {
        this.executor = executor;
        this.continuation = continuation;
        this.task = source;
    }

    @Override
    public final void onComplete(Task<TResult> t) {
        // Unlike the filtering completions, this posts on every outcome without checking it.
        executor.execute(new TaskRunnable2(7, this, t));
    }

    @Override
    public final void onCanceled() {
        // setCanceled returns whether cancellation took effect, as
        // TaskCompletionSource.trySetCanceled shows; this method ignores that value.
        task.setCanceled();
    }

    @Override
    public final void onSuccess(TContinuationResult result) {
        task.setResult(result);
    }

    @Override
    public final void onFailure(Exception e) {
        task.setException(e);
    }
}
