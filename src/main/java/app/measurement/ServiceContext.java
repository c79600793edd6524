package app.measurement;

/** What the scheduled checks of the measurement client and engine run on. */
public interface ServiceContext {
    void checkOnWorkerThread();

    /**
     * The logger through which the scheduled checks report.
     */
    AppLogger getLogger();
}
