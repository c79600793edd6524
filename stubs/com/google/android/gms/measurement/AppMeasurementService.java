/*
 * Stand-in for Google's measurement service (Google Play services is not rebuilt): binding to it
 * gives the binder of the project's own service side (app.measurement.UploadManager) over the
 * local engine.
 */
package com.google.android.gms.measurement;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;

import app.measurement.MeasurementContext;
import app.measurement.MeasurementEngine;
import app.measurement.UploadManager;

public final class AppMeasurementService {
    private static UploadManager binder;

    private AppMeasurementService() {}

    public static synchronized UploadManager service(Context context) {
        if (binder == null || binder.engine.measurementContext != MeasurementContext.instance) {
            binder = new UploadManager(new MeasurementEngine(MeasurementContext.getInstance(context, null)));
        }
        return binder;
    }

    public static void bind(Context context, ServiceConnection connection) {
        // Connects synchronously; Android binding calls back later on the main thread.
        connection.onServiceConnected(new ComponentName(context, AppMeasurementService.class), service(context));
    }

    public static void unbind(Context context, ServiceConnection connection) {
    }
}
