/*
 * Runs one of two timeout actions on a service connection, chosen by an integer type. Type 0 drops
 * the measurement app's service and reports a disconnect. Any other type fails a waiting
 * connection.
 */
package app.measurement;

import android.content.ServiceConnection;

import push.ConnectionWaiter;

public final class BindTimeoutTask implements Runnable {

    /**
     * Must match the connection's class: 0 needs an AppServiceConnection and any other value needs
     * a ConnectionWaiter, or the cast in run throws ClassCastException.
     */
    public final int type;
    public final ServiceConnection connection;

    public BindTimeoutTask(ServiceConnection connection, int type) {
        this.type = type;
        this.connection = connection;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                AppServiceConnection measurementConnection
                        = (AppServiceConnection) connection;
                MeasurementApp client = measurementConnection.app;
                // The service reference is cleared before the disconnect callback runs, so that
                // callback sees no service.
                client.service = null;
                client.onServiceDisconnected();
                break;
            default:
                ConnectionWaiter connectionWaiter = (ConnectionWaiter) connection;
                // The lock makes the state check and the failure one step, so the waiter cannot
                // change state between them.
                synchronized (connectionWaiter) {
                    // Only a waiter still in state 1 is failed. A waiter that has moved to another
                    // state is left unchanged.
                    if (connectionWaiter.state == 1) {
                        connectionWaiter.fail("Timed out while binding", 1);
                    }
                }
                break;
        }
    }
}
