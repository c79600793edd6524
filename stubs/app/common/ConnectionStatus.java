/* Stand-in for Google Play services' ConnectionResult (not rebuilt): a status code, 0 for success. */
package app.common;

public final class ConnectionStatus {
    public final int statusCode;

    public ConnectionStatus(int statusCode) {
        this.statusCode = statusCode;
    }
}
