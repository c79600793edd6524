package app.measurement;

/** One request to the install-referrer service for a package. */
public final class ReferrerRequest {
    public final ReferrerSession session;
    public final String packageName;

    /**
     * Neither value is checked for null here.
     */
    public ReferrerRequest(ReferrerSession session, String packageName) {
        this.session = session;
        this.packageName = packageName;
    }
}
