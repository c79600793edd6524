/*
 * Declares named configuration keys with fixed defaults. ConfigKey.get always returns the default,
 * and FeatureFlags can override a Boolean key by its name.
 */
package app.measurement;

/** The measurement flags, each with its default value. */
public final class MeasurementFlags {
    private MeasurementFlags() {}

    public static final class ConfigKey<T> {
        public final String name;
        public final T defaultValue;

        public ConfigKey(String name, T defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        /**
         * Nothing here reads a stored or remote value, so the result is always the constructor's
         * default.
         */
        public T get() {
            return defaultValue;
        }
    }

    /**
     * The only key whose default is a String; every other key here holds a Boolean.
     */
    public static final ConfigKey<String> versionFlag = new ConfigKey<>("measurement.version", "13001");
    public static final ConfigKey<Boolean> resetLocalDataFlag = new ConfigKey<>("measurement.reset_local_data", true);
    public static final ConfigKey<Boolean> firstOpenFlag = new ConfigKey<>("measurement.first_open", true);
    public static final ConfigKey<Boolean> collectionUpdateFlag = new ConfigKey<>("measurement.collection_update", false);
    public static final ConfigKey<Boolean> installTimeFlag = new ConfigKey<>("measurement.install_time", true);
    public static final ConfigKey<Boolean> sessionOnResume = new ConfigKey<>("measurement.session_on_resume", false);
    public static final ConfigKey<Boolean> REFERRER = new ConfigKey<>("measurement.referrer_filter", false);
    public static final ConfigKey<Boolean> PERSONALIZATION = new ConfigKey<>("measurement.personalization", true);
}
