/* Stand-in for Google Play services' sign-in response (sign-in is not rebuilt). */
package app.signin;

import app.common.ConnectionStatus;
import app.internal.AccountResolution;

public final class SignInResponse {
    public final ConnectionStatus connectionStatus;
    public final AccountResolution resolution;

    public SignInResponse(ConnectionStatus connectionStatus, AccountResolution resolution) {
        this.connectionStatus = connectionStatus;
        this.resolution = resolution;
    }
}
