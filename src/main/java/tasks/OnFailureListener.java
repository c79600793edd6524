package tasks;

/**
 * Interface for a handler for failed {@link Task Tasks}
 */
public interface OnFailureListener {

    /**
     * Will be called if a {@link Task} fails.
     * @param e The error that caused the {@link Task} to fail.
     */
    void onFailure(Exception e);

}
