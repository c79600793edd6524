/*
 * Creates the context's ReferrerSession on first use and submits a request for one package to the
 * measurement worker, together with a connection to the install-referrer service.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.InstallReferrerService;

/** Asks the install-referrer service for the app's referrer, on the worker. */
public final class InstallReferrerReporter {
    public final MeasurementContext app;

    public InstallReferrerReporter(MeasurementContext app) {
        this.app = app;
    }

    public void reportReferrer(String packageName) {
        if (app.referrerSession == null) {
            // Stored on the context, so later calls reuse this session.
            app.referrerSession = new ReferrerSession(app);
        }
        ReferrerRequest request = new ReferrerRequest(app.referrerSession, packageName);
        app.executor.submit(new TaskRunnable(request, InstallReferrerService.connect(app.context), null, 0));
    }
}
