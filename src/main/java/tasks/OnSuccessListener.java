package tasks;

/**
 * Interface for a handler for successfully completed {@link Task Tasks}
 * @param <TResult> The type of result returned by the {@link Task}
 */
public interface OnSuccessListener<TResult> {

    /**
     * Will be called if a {@link Task} completes successfully.
     * @param r The return value of the task.
     */
    void onSuccess(TResult r);

}
