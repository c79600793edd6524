package app.measurement;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The measurement worker: one thread that runs the components' work in order. */
public final class MeasurementExecutor {
    private volatile Thread worker;
    /**
     * A single thread, so tasks run one at a time in submit order. It is a daemon so that it does
     * not keep the process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Measurement Worker");
        thread.setDaemon(true);
        // Recorded when the thread is made; volatile so that other threads see it.
        worker = thread;
        return thread;
    });

    public boolean isWorkerThread() {
        return Thread.currentThread() == worker;
    }

    public void checkOnWorkerThread() {
        if (!isWorkerThread()) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }

    public Future<?> submit(Runnable task) {
        // An exception thrown by a task is kept in the returned Future, not rethrown.
        return executor.submit(task);
    }

    /** Hands work posted from the main thread to the worker. */
    public void postOnMainThread(Runnable task) {
        submit(task);
    }
}
