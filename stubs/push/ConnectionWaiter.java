/* Stand-in for Firebase IID's messenger connection (Firebase is not rebuilt): a connection that is bound (state 1) or failed. */
package push;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ConnectionWaiter implements ServiceConnection {
    public int state;
    public String failure;

    public synchronized void fail(String reason, int code) {
        state = 3;
        failure = reason;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        state = 2;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        state = 0;
    }
}
