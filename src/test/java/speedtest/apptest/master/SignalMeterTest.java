/*
 * Robolectric tests of the signal meter page of HostActivity, reached by tapping the signal tab.
 * The shadow WifiManager supplies the RSSI, the shadow ConnectivityManager supplies the active
 * network, and setUp starts every test at -55 dBm. Tests press START/STOP and RECORD with touch
 * events and read the dial and the recorded list. They also count live polling threads by their
 * stacks, to check that polling ends on STOP, after a pause and resume, and when the activity is
 * destroyed.
 */
package speedtest.apptest.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import speedtest.apptest.master.ui.act.HostActivity;
import speedtest.apptest.master.ui.dialog.SignalFragment;
import speedtest.apptest.master.vip.R;
import speedtest.apptest.master.widget.DashboardView1;

/** Job 8: the signal meter, page 2 of HostActivity. */
@RunWith(RobolectricTestRunner.class)
public class SignalMeterTest {
    /**
     * Root view of the SignalFragment, set by openSignalPage and read by every helper below; it is
     * null until openSignalPage runs.
     */
    private Context app;
    private View page;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        setRssi(-55);
    }

    /**
     * Replaces the Wi-Fi connection info, so the meter's next poll reads the new RSSI.
     */
    private void setRssi(int rssi) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(rssi);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * A negative type means no network and sets the active network info to null.
     */
    private void connect(int type) {
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /**
     * Returns the controller so tests can drive the lifecycle; the fragment is looked up only
     * after the tab click and an idle, and page keeps the last SignalFragment found.
     */
    private ActivityController<HostActivity> openSignalPage() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity host = controller.get();
        host.findViewById(R.id.signal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof SignalFragment) page = f.getView();
        }
        return controller;
    }

    /** A finger tap: down and up on the view, then the posted click runs. */
    private void tap(int id) {
        View v = page.findViewById(id);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 10 ms apart, so the click goes through the view's own
        // touch handling, which performClick would skip.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * The dial's current value, which the tests expect to be -100 whenever there is no reading.
     */
    private int dial() {
        return ((DashboardView1) page.findViewById(AppResources.ViewIds.dashboardView)).getRealTimeValue();
    }


    /**
     * Measures and lays out the list at 1080 x 1920 so its rows exist as children before row i is
     * read.
     */
    private String row(int i, int id) {
        RecyclerView list = page.findViewById(AppResources.ViewIds.signallist);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsRssiRecordListsReadingsStopResets() throws Exception {
        connect(ConnectivityManager.TYPE_WIFI);
        openSignalPage();
        // Before START the dial shows -100, even though the Wi-Fi info already says -55.
        assertEquals(-100, dial());
        RecyclerView list = page.findViewById(AppResources.ViewIds.signallist);
        List<Integer> inserted = new ArrayList<>();
        // Logs the start position of each insert notification, to check below that rows are
        // announced one at a time.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start);
            }
        });
        tap(AppResources.ViewIds.btn_record); // stopped: RECORD does nothing
        assertEquals(0, list.getAdapter().getItemCount());

        tap(AppResources.ViewIds.btn_rate);
        assertEquals("STOP", text(AppResources.ViewIds.btn_rate));
        // Polling runs off the main thread, so wait until the dial shows the -55 set in setUp.
        MainLooperWait.until(10_000, () -> dial() == -55);
        tap(AppResources.ViewIds.btn_record);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Pos 1", row(0, R.id.item_signal_id));
        assertEquals("-55.0 dBm", row(0, R.id.item_signal_level));

        // The new RSSI must reach the dial through polling alone, with no tap.
        setRssi(-61);
        MainLooperWait.until(10_000, () -> dial() == -61);
        tap(AppResources.ViewIds.btn_record);
        assertEquals("Pos 2", row(1, R.id.item_signal_id));
        assertEquals("-61.0 dBm", row(1, R.id.item_signal_level));
        assertEquals(List.of(0, 1), inserted); // each row announced at its own position

        tap(AppResources.ViewIds.btn_rate);
        assertEquals("START", text(AppResources.ViewIds.btn_rate));
        Thread.sleep(200); // a poll still under way must not bring the reading back
        shadowOf(Looper.getMainLooper()).idle();
        // After STOP the dial is back at -100 and RECORD is disabled.
        assertEquals(-100, dial());
        assertFalse(page.findViewById(AppResources.ViewIds.btn_record).isEnabled());
    }

    /** Threads running the meter's polling loop. */
    private static long pollers() {
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(SignalFragment.class.getName()))).count();
    }

    @Test
    public void pollingEndsOnStopAfterAResumeAndWhenThePageGoes() throws Exception {
        connect(ConnectivityManager.TYPE_WIFI);
        ActivityController<HostActivity> host = openSignalPage();
        tap(AppResources.ViewIds.btn_rate);
        // Exactly one poller must be running after START before the lifecycle change.
        MainLooperWait.until(10_000, () -> pollers() == 1);
        host.pause().resume(); // back at START
        assertEquals("START", text(AppResources.ViewIds.btn_rate));
        tap(AppResources.ViewIds.btn_rate);
        // START then STOP at once: the loop must end even when it has only just begun.
        tap(AppResources.ViewIds.btn_rate); // STOP at once
        MainLooperWait.until(10_000, () -> pollers() == 0);

        tap(AppResources.ViewIds.btn_rate);
        MainLooperWait.until(10_000, () -> pollers() == 1);
        // Destroying the activity while polling is on must end the poller too.
        host.pause().stop().destroy();
        MainLooperWait.until(10_000, () -> pollers() == 0);
    }

    @Test
    public void startWithoutWifiShowsToastAndStaysStopped() {
        // Mobile data is not Wi-Fi, so START shows the no-Wi-Fi toast and the label stays START.
        connect(ConnectivityManager.TYPE_MOBILE);
        openSignalPage();
        tap(AppResources.ViewIds.btn_rate);
        assertEquals(app.getString(R.string.signal_scan_no_wifi), ShadowToast.getTextOfLatestToast());
        assertEquals("START", text(AppResources.ViewIds.btn_rate));

        // -1 clears the active network, which gives the no-network toast instead.
        connect(-1);
        tap(AppResources.ViewIds.btn_rate);
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals("START", text(AppResources.ViewIds.btn_rate));
        assertEquals(-100, dial());
    }
}
