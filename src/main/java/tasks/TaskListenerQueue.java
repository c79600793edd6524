package tasks;

import java.util.ArrayDeque;

import javax.annotation.concurrent.GuardedBy;

/**
 * Queue for {@link OnCompleteListener} that have not yet been run so they can run later
 * when the task is complete.
 */
public final class TaskListenerQueue<TResult> {

    /**
     * Guards both the queue and the running flag.
     */
    public final   Object                       lock      = new Object();

    @GuardedBy("lock")
    public ArrayDeque<OnCompleteListener<TResult>> listeners;

    /**
     * True while one thread is draining; other callers return at once so listeners never run twice
     * at the same time.
     */
    @GuardedBy("lock")
    public boolean                                 running;

    /**
     * Runs the queued listeners on the calling thread until the queue is empty.
     */
    public final void drain(Task<TResult> task) {
        // With no queue yet, nothing was enqueued and there is nothing to run.
        synchronized (lock) {
            if (listeners == null || running) {
                return;
            }

            running = true;
        }

        while (true) {
            OnCompleteListener<TResult> runListener;
            // Each poll takes the lock, so listeners enqueued during draining still run in this
            // pass.
            synchronized (lock) {
                runListener = listeners.poll();
                // Clearing the flag in the same lock as the empty check means a listener enqueued
                // afterwards needs a new drain call.
                if (runListener == null) {
                    running = false;
                    return;
                }
            }

            // Called outside the lock so a listener may enqueue more without deadlock.
            runListener.onComplete(task);
        }
    }

    /**
     * Adds a new listener.
     * @param listener Listener to be called when the queue is drained.
     */
    public final void enqueue(OnCompleteListener<TResult> listener) {
        // The deque is created lazily on first use; duplicates are kept and run once each.
        synchronized (lock) {
            if (listeners == null) {
                listeners = new ArrayDeque<>();
            }
            listeners.add(listener);
        }
    }

}
