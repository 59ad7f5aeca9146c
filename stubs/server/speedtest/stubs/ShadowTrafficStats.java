// Stand-in for the device's traffic counters (android.net.TrafficStats), which are the host's part:
// Robolectric's own shadow answers UNSUPPORTED, so this shadow reports the bytes the speed-test
// server stand-in really sent (received by the app) and received (sent by the app).
package speedtest.stubs;

import android.net.TrafficStats;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TrafficStats.class)
public class ShadowTrafficStats {

    @Implementation
    protected static long getUidRxBytes(int uid) {
        return SpeedTestServer.bytesSent();
    }

    @Implementation
    protected static long getUidTxBytes(int uid) {
        return SpeedTestServer.bytesReceived();
    }
}
