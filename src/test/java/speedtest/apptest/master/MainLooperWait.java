/*
 * Polls a condition while idling the Robolectric main looper, so work posted from other threads
 * gets to run. Once the time runs out it fails the test and reports the latest toast text.
 */
package speedtest.apptest.master;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowToast;

/** Runs the main looper until the condition holds, failing after the given time. */
final class MainLooperWait {
    private MainLooperWait() {
    }

    static void until(long timeoutMillis, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            // The deadline is checked only while the condition is false, so a condition that
            // already holds returns at once, even with a zero timeout.
            assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
