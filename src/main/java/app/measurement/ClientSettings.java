package app.measurement;

import android.os.Bundle;

/** How measurement is started: ids, whether collection is on, the app id and the app's metadata. */
public final class ClientSettings {
    public final long originId;
    public final long creationTimestamp;
    public final boolean collectionEnabled;
    public final String gmpAppId;
    /**
     * All fields are final, but the Bundle is kept as given, so later changes to it show through.
     */
    public final Bundle metadata;

    public ClientSettings(long originId, long creationTimestamp, boolean collectionEnabled, String gmpAppId, Bundle metadata) {
        this.originId = originId;
        this.creationTimestamp = creationTimestamp;
        this.collectionEnabled = collectionEnabled;
        this.gmpAppId = gmpAppId;
        this.metadata = metadata;
    }
}
