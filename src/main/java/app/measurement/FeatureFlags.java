package app.measurement;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Which measurement features are on: a flag's default, unless set here; and the app's own
 * settings (its metadata bundle) for a disabled service and deferred collection.
 */
public final class FeatureFlags {
    public final MeasurementContext context;
    public final Map<String, Boolean> overrides = new HashMap<>();
    public boolean configured;

    public FeatureFlags(MeasurementContext context) {
        this.context = context;
    }

    public boolean isEnabled(String appId, MeasurementFlags.ConfigKey<?> flag) {
        // An override wins even when it is false. Otherwise only a default of exactly Boolean.TRUE
        // enables the flag, so a String flag is always off. appId is not used.
        Boolean set = overrides.get(flag.name);
        return set != null ? set : Boolean.TRUE.equals(flag.get());
    }

    public void ensureConfigured() {
        configured = true;
    }

    private Bundle metadata() {
        // Without settings every lookup sees an empty bundle and gets its default.
        return context.settings == null || context.settings.metadata == null ? new Bundle() : context.settings.metadata;
    }

    public boolean isServiceDisabled() {
        return metadata().getBoolean("google_analytics_service_disabled", false);
    }

    public boolean hasDeferredSetting() {
        // True whenever the key is present, even with the value false.
        return metadata().containsKey("google_analytics_deferred_collection");
    }

    public boolean isCollectionDeferred(String appId) {
        return metadata().getBoolean("google_analytics_deferred_collection", false);
    }
}
