package tasks;

import java.io.IOException;

/**
 * Function applied to a {@link Task}.
 *
 * @param <TResult> The result type of the task the continuation is applied to.
 * @param <TContinuationResult> The type of result the continuation returns.
 */
public interface Continuation<TResult, TContinuationResult> {

    /**
     * Method to apply to {@link Task}.
     * @param t The task to apply on.
     * @return The result of the transform.
     * @throws IOException If the continuation fails with an I/O error.
     */
    TContinuationResult continueWith(Task<TResult> t) throws IOException;

}
