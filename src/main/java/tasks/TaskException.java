package tasks;

/**
 * Unchecked exception wrapping another exception.
 */
public final class TaskException extends RuntimeException {

    /**
     * Lets a checked exception travel through code that cannot declare it.
     */
    public TaskException(Exception cause) {
        super(cause);
    }

}
