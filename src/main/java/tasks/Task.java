package tasks;

import java.util.concurrent.Executor;

/**
 * The outcome of an asynchronous job: a result, an exception or cancellation. Listeners run once
 * on their executor, whether added before or after the task completes.
 */
public abstract class Task<TResult> {
    /**
     * True once the task has finished in any way, including failure and cancellation.
     */
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract boolean isCanceled();

    /** The result; throws IllegalStateException before completion, TaskException after a failure. */
    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener);

    public abstract Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnCanceledListener(Executor executor, OnCanceledListener listener);

    /** A task with the continuation's value once this one completes. */
    public abstract <TContinuationResult> Task<TContinuationResult> continueWith(Executor executor,
            Continuation<TResult, TContinuationResult> continuation);

    /** A task that follows the task the continuation returns once this one completes. */
    public abstract <TContinuationResult> Task<TContinuationResult> continueWithTask(Executor executor,
            Continuation<TResult, Task<TContinuationResult>> continuation);
}
