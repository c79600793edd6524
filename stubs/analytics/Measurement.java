/* Stand-in for Firebase's analytics connector (Firebase is not rebuilt): the one connector over the measurement event entry. */
package analytics;

import app.measurement.EventManager;

public final class Measurement {
    public static volatile Measurement instance;

    public final EventManager api;

    public Measurement(EventManager api) {
        this.api = api;
    }
}
