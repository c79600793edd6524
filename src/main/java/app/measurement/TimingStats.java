/*
 * Plain holder of five long timing fields that callers read and write directly.
 */
package app.measurement;

public final class TimingStats {
    public long total;
    public long lastEvent;
    public long max;
    public long endTime;
    public long startTime;

}
