/*
 * Writes measurement log lines at one fixed Android priority under the tag "FA", with helpers that
 * append one or two values after a colon.
 */
package app.measurement;

import android.util.Log;

/** One level of the measurement log. */
public final class LogSink {
    public final int priority;

    public LogSink(int priority) {
        this.priority = priority;
    }

    public void log(String message) {
        Log.println(priority, "FA", message);
    }

    public void logValue(Object value, String message) {
        log(message + ": " + value);
    }

    public void logArgs(Object arg1, Object arg2, String message) {
        log(message + ": " + arg1 + ", " + arg2);
    }
}
