/* Stand-in for Google Play services' Clock (not rebuilt): the wall-clock time. */
package time;

/**
 * Only the wall-clock reading here, unlike Play services' Clock, which also offers elapsedRealtime
 * and nanoTime.
 */
public interface Clock {
    long currentTimeMillis();
}
