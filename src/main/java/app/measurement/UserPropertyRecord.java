/*
 * Record of one stored user property keyed by app id and name. The constructor rejects an empty
 * app id or name and a null value, and leaves origin unchecked.
 */
package app.measurement;

import app.util.AppUtils;

public final class UserPropertyRecord {
    public final long creationTime;
    public final String origin;
    public final Object value;
    public final String appId;
    public final String name;

    public UserPropertyRecord(String appId, String origin, String name, long creationTime, Object value) {
        AppUtils.checkNotEmpty( appId);
        AppUtils.checkNotEmpty( name);
        AppUtils.checkNotNull( value);
        this.appId = appId;
        this.origin = origin;
        this.name = name;
        this.creationTime = creationTime;
        this.value = value;
    }
}
