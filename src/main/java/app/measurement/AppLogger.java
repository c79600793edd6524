/*
 * Gives each Android log level its own sink and wraps app ids in SafeAppId for logging.
 */
package app.measurement;

import android.util.Log;

/** The measurement log, by level. */
public final class AppLogger {
    /**
     * One sink for each level from VERBOSE to ERROR.
     */
    public final LogSink verbose = new LogSink(Log.VERBOSE);
    public final LogSink debug = new LogSink(Log.DEBUG);
    public final LogSink info = new LogSink(Log.INFO);
    public final LogSink warning = new LogSink(Log.WARN);
    public final LogSink error = new LogSink(Log.ERROR);

    public static SafeAppId safeAppId(String appId) {
        return new SafeAppId(appId);
    }
}
