package tasks;

/**
 * Interface for a handler for completed {@link Task Tasks}
 * @param <TResult> The type of result returned by the {@link Task}
 */
public interface OnCompleteListener<TResult> {

    /**
     * Will be called with a completed {@link Task}.
     * @param t The completed {@link Task}.
     */
    void onComplete(Task<TResult> t);

}
