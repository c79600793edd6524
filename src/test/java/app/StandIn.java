package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import server.CarrierServer;

/** The tests' link to the carrier stand-in server, and a wait that runs the main looper. */
public final class StandIn {
    private StandIn() {}

    public static CarrierServer start() throws Exception {
        return CarrierServer.start();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds with a 25 ms sleep is at least ten seconds, plus the time the looper work
        // takes.
        for (int i = 0; i < 400; i++) {
            // The looper runs before each check, so posted work is seen, and a condition that
            // already holds returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
