/*
 * Holds a continuation and the task that receives its output. Once the source task completes, it
 * posts a TaskRunnable3 holding this object and the finished task to the executor.
 */
package tasks;

import java.util.concurrent.Executor;

import app.measurement.TaskRunnable3;

/**
 * Completion listener that hands the completed task, together with {@link #continuation}
 * and {@link #task}, to the executor.
 */
public final class ContinueWithTaskCompletion<TResult, TContinuationResult> implements OnCompleteListener<TResult> {

    public final Executor executor;
    public final Continuation<TResult, TContinuationResult> continuation;
    public final TaskImpl<TContinuationResult> task;

    /**
     * The parameter named source is stored as task, the output task, not the task being listened
     * to.
     */
    public ContinueWithTaskCompletion(Executor executor,
                                      Continuation<TResult, TContinuationResult> continuation,
                                      TaskImpl<TContinuationResult> source) {
        this.executor = executor;
        this.continuation = continuation;
        this.task = source;
    }

    @Override
    public final void onComplete(Task<TResult> t) {
        // Posted for every outcome, including failure and cancellation; no checks happen here.
        executor.execute(new TaskRunnable3(5, this, t));
    }

}
