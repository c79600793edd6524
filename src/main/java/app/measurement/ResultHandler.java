package app.measurement;

import java.util.Map;

/** Told the result of an upload. */
public interface ResultHandler {
    /**
     * headers is a raw Map, so its types are not fixed.
     */
    void onResult(String packageName, int result, Throwable error, byte[] response, Map headers);
}
