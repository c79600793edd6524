/*
 * Robolectric tests of Task, TaskCompletionSource and Tasks. listenAll attaches one listener of
 * each kind, and each records into calls. The direct executor records "run" before running each
 * delivery, so the list shows both which callbacks ran and on which executor. Deliveries on
 * Tasks.UI_EXECUTOR are posted to the main looper and appear only after the looper is idled.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    final List<String> calls = new ArrayList<>();
    /** Runs each delivery at once and counts it. */
    final Executor direct = command -> {
        calls.add("run");
        command.run();
    };

    void listenAll(Task<String> task, Executor executor) {
        task.addOnSuccessListener(executor, r -> calls.add("success " + r));
        task.addOnFailureListener(executor, e -> calls.add("failure " + e.getMessage()));
        task.addOnCanceledListener(executor, () -> calls.add("canceled"));
        task.addOnCompleteListener(executor, t -> calls.add("complete"));
    }

    @Test
    public void listenersRunOnceOnTheirExecutorBeforeOrAfterCompletion() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        // The listeners are attached before the result exists. setResult queues their deliveries
        // and calls stays empty until idle, then shows success before complete.
        listenAll(source.getTask(), Tasks.UI_EXECUTOR);
        source.setResult("ok");
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("success ok", "complete"), calls);
        assertEquals("ok", source.getTask().getResult());

        calls.clear();
        // Listeners added after completion still run, at once on the direct executor, each counted
        // once.
        listenAll(source.getTask(), direct);
        assertEquals(List.of("run", "success ok", "run", "complete"), calls);
    }

    @Test
    public void failureAndCancellationReachOnlyTheirListeners() {
        TaskCompletionSource<String> failing = new TaskCompletionSource<>();
        listenAll(failing.getTask(), direct);
        failing.setException(new IOException("rotto"));
        assertEquals(List.of("run", "failure rotto", "run", "complete"), calls);
        assertFalse(failing.getTask().isSuccessful());
        try {
            // getResult on a failed task throws TaskException, with the original IOException as
            // its cause.
            failing.getTask().getResult();
        } catch (TaskException e) {
            assertEquals("rotto", e.getCause().getMessage());
        }

        calls.clear();
        TaskCompletionSource<String> canceled = new TaskCompletionSource<>();
        listenAll(canceled.getTask(), direct);
        // Only the first cancel changes the task. The second returns false and triggers no more
        // listeners.
        assertTrue(canceled.trySetCanceled());
        assertFalse(canceled.trySetCanceled());
        assertEquals(List.of("run", "canceled", "run", "complete"), calls);
    }

    @Test
    public void continuationsChainResultsAndPassFailuresAndCancellationOn() {
        TaskCompletionSource<String> first = new TaskCompletionSource<>();
        // The continuation maps the result: "quattro" has length 7.
        Task<Integer> length = first.getTask().continueWith(direct, t -> t.getResult().length());
        TaskCompletionSource<String> inner = new TaskCompletionSource<>();
        Task<String> chained = first.getTask().continueWithTask(direct, t -> inner.getTask());
        first.setResult("quattro");
        assertEquals(Integer.valueOf(7), length.getResult());
        // continueWithTask stays incomplete until the task its continuation returned completes.
        assertFalse(chained.isComplete());
        inner.setResult("dopo");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("dopo", chained.getResult());

        TaskCompletionSource<String> failing = new TaskCompletionSource<>();
        // The continuation's getResult throws on the failed task. The test expects the resulting
        // task's exception message to be "rotto".
        Task<Integer> afterFailure = failing.getTask().continueWith(direct, t -> t.getResult().length());
        failing.setException(new IOException("rotto"));
        assertEquals("rotto", afterFailure.getException().getMessage());

        TaskCompletionSource<String> outer = new TaskCompletionSource<>();
        TaskCompletionSource<String> canceledInner = new TaskCompletionSource<>();
        // Canceling the returned inner task cancels the chained task too.
        Task<String> afterCancel = outer.getTask().continueWithTask(direct, t -> canceledInner.getTask());
        outer.setResult("x");
        canceledInner.trySetCanceled();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(afterCancel.isCanceled());

        TaskCompletionSource<String> empty = new TaskCompletionSource<>();
        // A continuation that returns null instead of a task fails the chained task with
        // NullPointerException.
        Task<String> nothing = empty.getTask().continueWithTask(direct, t -> null);
        empty.setResult("y");
        assertSame(NullPointerException.class, nothing.getException().getClass());
    }
}
