/* Stand-in for Google Play services' IAccountAccessor (sign-in is not rebuilt). */
package app.internal;

import android.os.IInterface;

public interface AccountAccessor extends IInterface {
}
