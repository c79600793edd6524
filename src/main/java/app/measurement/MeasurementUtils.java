package app.measurement;

/** Small helpers of the measurement code. */
public final class MeasurementUtils {
    private MeasurementUtils() {}

    public static boolean stringsEqual(String a, String b) {
        // Two nulls are equal; a null and a non-null string are not.
        return a == null ? b == null : a.equals(b);
    }
}
