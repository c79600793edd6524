package app.measurement;

/** An app id as it may appear in the log: only its first characters. */
public final class SafeAppId {
    public final String appId;

    public SafeAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public String toString() {
        // Example: "abcdefg" prints as "abcd...". Ids of four characters or fewer print whole, and
        // null prints as "null".
        return appId == null || appId.length() <= 4 ? String.valueOf(appId) : appId.substring(0, 4) + "...";
    }
}
