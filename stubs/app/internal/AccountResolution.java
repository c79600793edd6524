/* Stand-in for Google Play services' resolve-account response (sign-in is not rebuilt). */
package app.internal;

import android.os.IBinder;

import app.common.ConnectionStatus;

public final class AccountResolution {
    public final ConnectionStatus status;
    public final IBinder accountBinder;

    public AccountResolution(ConnectionStatus status, IBinder accountBinder) {
        this.status = status;
        this.accountBinder = accountBinder;
    }
}
