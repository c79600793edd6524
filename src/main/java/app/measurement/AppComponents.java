/*
 * Accessors through which one object hands out a shared executor, analytics, AppUtils instance,
 * Android context and logger.
 */
package app.measurement;

import android.content.Context;

import analytics.Analytics;
import app.util.AppUtils;

public interface AppComponents {

    MeasurementExecutor getExecutor();

    Analytics getAnalytics();

    AppUtils getClock();

    Context getContext();

    AppLogger getLogger();
}
