/*
 * Stand-in for Firebase Analytics' entry class (Google's SDK is not rebuilt): it starts the
 * project's own measurement code and hands it the app's events and screens.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.measurement.MeasurementContext;

public final class FirebaseAnalytics {
    public final MeasurementContext measurement;

    private FirebaseAnalytics(MeasurementContext context) {
        measurement = context;
    }

    public static FirebaseAnalytics getInstance(Context context) {
        MeasurementContext measurement = MeasurementContext.getInstance(context, null);
        measurement.start();
        // A new object each call, unlike Firebase, whose getInstance returns one shared instance.
        return new FirebaseAnalytics(measurement);
    }

    /** Logs one of the app's events ("app" origin) now. */
    public void logEvent(String name, Bundle params) {
        MeasurementContext.requireActive(measurement.eventManager);
        measurement.eventManager.logEvent("app", name, params, false, System.currentTimeMillis());
    }

    /** Logs the screen view as the "_vs" event with its name ("_sn") and class ("_sc"). */
    public void setCurrentScreen(Activity activity, String screenName, String screenClass) {
        Bundle params = new Bundle();
        params.putString("_sn", screenName);
        params.putString("_sc", screenClass);
        measurement.eventManager.logEvent("auto", "_vs", params, false, System.currentTimeMillis());
    }
}
