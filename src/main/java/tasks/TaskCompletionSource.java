package tasks;

/**
 * Producer side of a {@link TaskImpl}: completes the task with a result.
 */
public final class TaskCompletionSource<TResult> {

    /**
     * The task is created once and exposed so consumers can attach listeners before the result is
     * set.
     */
    public final TaskImpl<TResult> mTask = new TaskImpl<>();

    /**
     * Sets the result of the {@link Task}.
     */
    public final void setResult(TResult result) {
        mTask.setResult(result);
    }

    /** Completes the task with a failure. */
    public final void setException(Exception e) {
        mTask.setException(e);
    }

    /** Cancels the task; false when it had already completed. */
    public final boolean trySetCanceled() {
        return mTask.setCanceled();
    }

    public final Task<TResult> getTask() {
        return mTask;
    }

}
