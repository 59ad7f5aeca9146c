/*
 * Robolectric tests of the speed test page of HostActivity against a local SpeedTestServer, with
 * TrafficStats replaced by ShadowTrafficStats. setUp starts the server and points
 * RemoteResourceClient at it. It also stores 3 second upload and download timeouts, reports Wi-Fi
 * named lab, builds the activity and finds its SpeedTestFragment; tearDown stops the server. The
 * tests cover a full run through to the result page, its saved record and its completion dialog,
 * then the result page buttons, the per-app ratings, the start's no-network, mobile-data and
 * server-down paths, and the dial's unit switch. Helpers read the result page, the dialog, the tab
 * and drawer lock state, and build the expected rate text.
 */
package speedtest.apptest.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import io.reactivex.plugins.RxJavaPlugins;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import speedtest.apptest.master.data.AppConfig;
import speedtest.apptest.master.data.RemoteResourceClient;
import speedtest.apptest.master.db.Repositories;
import speedtest.apptest.master.model.ScoreRecord;
import speedtest.apptest.master.ui.act.AddAppActivity;
import speedtest.apptest.master.ui.act.HostActivity;
import speedtest.apptest.master.ui.act.ReportActivity;
import speedtest.apptest.master.ui.dialog.GenericDialogFragment;
import speedtest.apptest.master.ui.dialog.SpeedTestFragment;
import speedtest.apptest.master.ui.result.ResultView;
import speedtest.apptest.master.vip.R;
import speedtest.apptest.master.widget.CircleView;
import speedtest.apptest.master.widget.DashBoardTestSpeed;
import speedtest.stubs.SpeedTestServer;

/** Jobs 2, 3 and 4 and the start's error paths: the speed page run against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = speedtest.stubs.ShadowTrafficStats.class)
public class SpeedTestJobTest {
    private final Application app = org.robolectric.RuntimeEnvironment.getApplication();
    /**
     * Kept for newIntent and lifecycle calls; activity and speed are taken from it in setUp.
     */
    private ActivityController<HostActivity> controller;
    private HostActivity activity;
    private SpeedTestFragment speed;

    @Before
    public void setUp() throws IOException {
        // The base URL and preferences are set before the activity is built, so the page starts
        // with them.
        RemoteResourceClient.INSTANCE.setApiBaseUrl("http://127.0.0.1:" + SpeedTestServer.start(0));
        // commit writes synchronously, so both timeouts are stored when setUp returns.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_upload_timout), "3")
                .putString(app.getString(R.string.key_download_timeout), "3").commit();
        network(ConnectivityManager.TYPE_WIFI);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("lab");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        controller = Robolectric.buildActivity(HostActivity.class).setup();
        activity = controller.get();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SpeedTestFragment) speed = (SpeedTestFragment) f;
        }
    }

    @After
    public void tearDown() {
        SpeedTestServer.stop();
    }

    /**
     * A negative type means no network and sets the active info to null.
     */
    private void network(int type) {
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED);
        // As Android names them (Robolectric leaves the name unset).
        if (info != null) ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }


    private <T extends View> T find(int id) {
        return speed.getView().findViewById(id);
    }

    /**
     * The result page counts as shown only when the scroll container holds a single child and that
     * child is a ResultView; otherwise this returns null.
     */
    private ResultView resultPage() {
        ViewGroup container = find(R.id.scrollContainer);
        View shown = container.getChildCount() == 1 ? container.getChildAt(0) : null;
        return shown instanceof ResultView ? (ResultView) shown : null;
    }

    /**
     * Returns the first GenericDialogFragment among the activity's fragments, or null if there is
     * none.
     */
    private GenericDialogFragment dialog() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof GenericDialogFragment) return (GenericDialogFragment) f;
        }
        return null;
    }

    /**
     * Returns true only if every radio child and the group itself are enabled, so one disabled tab
     * counts as locked.
     */
    private boolean tabsEnabled() {
        ViewGroup tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (!tabs.getChildAt(i).isEnabled()) return false;
        }
        return tabs.isEnabled();
    }

    /**
     * Lock mode of the drawer on the start side.
     */
    private int drawerLock() {
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(android.view.Gravity.START);
    }

    private static String shown(CircleView circle) {
        return circle.getMValue() + " " + circle.getMUnit();
    }

    /**
     * Expected text for a rate in bits per second, with two decimals in the default locale: Kbps
     * up to 1024 Kbps, Mbps above. For example, 3145728 bps is 3072 Kbps, which shows as 3.00
     * Mbps.
     */
    private static String rate(long bps) {
        float kb = bps / 1024f;
        return kb > 1024 ? String.format(Locale.getDefault(), "%.2f Mbps", kb / 1024)
                : String.format(Locale.getDefault(), "%.2f Kbps", kb);
    }

    @Test
    public void wifiRunShowsResultsCompleteDialogAndSavesRecord() throws Exception {
        // Server byte counters are read before and after the run, so only this run's traffic
        // counts.
        long sent = SpeedTestServer.bytesSent();
        long received = SpeedTestServer.bytesReceived();
        long start = System.currentTimeMillis();
        find(R.id.startTest).performClick();
        // Right after the click, the start button, the tabs and the drawer are locked until the
        // run ends.
        assertFalse(find(R.id.startTest).isEnabled());
        assertFalse(tabsEnabled());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock());
        MainLooperWait.until(60_000, () -> resultPage() != null);
        long elapsed = System.currentTimeMillis() - start;
        sent = SpeedTestServer.bytesSent() - sent;
        received = SpeedTestServer.bytesReceived() - received;

        ResultView result = resultPage();
        // The title joins the network type name set in network with the SSID set in setUp.
        assertEquals("WIFI lab", ((TextView) result.findViewById(R.id.titleBar)).getText().toString());
        assertTrue(tabsEnabled());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock());
        GenericDialogFragment complete = dialog();
        assertNotNull(complete);
        assertEquals("Network speed test is complete", complete.getHint());
        assertTrue(complete.getDialog().isShowing());

        // The record is saved off the main thread, so it gets its own wait after the result page
        // appears.
        MainLooperWait.until(60_000, () -> Repositories.getRecordRepository().getAll().size() == 1);
        ScoreRecord record = Repositories.getRecordRepository().getAll().get(0);
        assertEquals("WIFI lab", record.getNetType());
        assertEquals(record.getPing() + " ms", shown(result.findViewById(R.id.ping)));
        // Download and upload, each where it belongs (they were once saved swapped).
        assertTrue(record.getDownload() > 0 && record.getUpload() > 0);
        assertEquals(rate(record.getDownload()), shown(result.findViewById(R.id.download)));
        assertEquals(rate(record.getUpload()), shown(result.findViewById(R.id.upload)));
        // Rates in bits per second: each phase lasted at most the whole run and moved at least a
        // third of what the server sent (download) or got (upload) in the run.
        assertTrue(record.getDownload() + " bps for " + sent + " B in " + elapsed + " ms",
                record.getDownload() >= 8000 * sent / 3 / elapsed);
        assertTrue(record.getUpload() + " bps for " + received + " B in " + elapsed + " ms",
                record.getUpload() >= 8000 * received / 3 / elapsed);
        assertTrue(received > 7 * 1048576);
    }

    @Test
    public void resultPageButtons() throws Exception {
        // switchView(1) shows the result page without running a test.
        speed.switchView(1);
        ResultView result = resultPage();
        assertNotNull(result);
        result.findViewById(R.id.checkHistory).performClick();
        assertEquals(ReportActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        result.findViewById(R.id.selectApp).performClick();
        assertEquals(AddAppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        result.findViewById(R.id.backTo).performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), back.getComponent().getClassName());
        // Back starts HostActivity with arg_test false; delivered through newIntent, it returns to
        // the start page with START enabled.
        assertFalse(back.getBooleanExtra("arg_test", true));
        controller.newIntent(back);
        assertNull(resultPage());
        assertTrue(find(R.id.startTest).isEnabled());

        speed.switchView(1);
        resultPage().findViewById(R.id.reStart).performClick();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), again.getComponent().getClassName());
        // Restart sets arg_test true, and delivering it starts a new run at once, so the test
        // waits for that run's result page and record.
        assertTrue(again.getBooleanExtra("arg_test", false));
        controller.newIntent(again);
        // Back on the start page with a new test running.
        assertNull(resultPage());
        assertFalse(find(R.id.startTest).isEnabled());
        assertFalse(tabsEnabled());
        MainLooperWait.until(60_000, () -> resultPage() != null && Repositories.getRecordRepository().getAll().size() == 1);
    }

    @Test
    public void appRatingsFollowDownloadAgainstAppsJson() {
        List<String> chosen = Arrays.asList("facebook", "netflix", "whatsapp", "skype");
        // Chooses which apps appear, in this order, in the result page's list.
        AppConfig.INSTANCE.setAppList(app, chosen);
        // 4500 and 2500 after the division by 1024; swapped, every tier would change.
        speed.setPing(20);
        speed.setDownloadSpeed(4500 * 1024L);
        speed.setUploadSpeed(2500 * 1024L);
        speed.switchView(1);
        speed.switchView(1);
        RecyclerView list = resultPage().findViewById(R.id.appList);
        assertEquals(4, list.getAdapter().getItemCount());
        // Idle so the RecyclerView has bound its tiles before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> levels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View tile = list.getChildAt(i);
            levels.add(((TextView) tile.findViewById(R.id.appName)).getText() + ": "
                    + ((TextView) tile.findViewById(R.id.appPerformance)).getText());
        }
        assertEquals(Arrays.asList("Facebook: Very Good", "Netflix: Ok", "Whatsapp: Awesome", "Skype: Very Good"), levels);
    }

    @Test
    public void startChecksTheConnectionAndRecoversFromServerDown() throws Exception {
        // With no network, START only shows a toast: no dialog, and nothing is locked.
        network(-1);
        find(R.id.startTest).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No connection to internet !", ShadowToast.getTextOfLatestToast());
        assertTrue(find(R.id.startTest).isEnabled());
        assertTrue(tabsEnabled());
        assertNull(dialog());

        // Mobile data asks first; its OK starts the test, which meets a closed port.
        int closed;
        // Binding port 0 and then closing the socket yields a port that was free and now has no
        // listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        RemoteResourceClient.INSTANCE.setApiBaseUrl("http://127.0.0.1:" + closed);
        network(ConnectivityManager.TYPE_MOBILE);
        find(R.id.startTest).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GenericDialogFragment confirm = dialog();
        assertNotNull(confirm);
        // The prompt uses mode 2, so both OK and cancel show, and START stays enabled while the
        // prompt is up.
        assertEquals(2, confirm.getButtonMode());
        assertTrue(find(R.id.startTest).isEnabled());
        confirm.getView().findViewById(R.id.ok).performClick();
        assertFalse(find(R.id.startTest).isEnabled());
        assertFalse(tabsEnabled());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock());
        MainLooperWait.until(60_000, () -> find(R.id.startTest).isEnabled());
        assertEquals("Network exception, do you have connected with internet?", ShadowToast.getTextOfLatestToast());
        assertTrue(tabsEnabled());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock());
        assertNull(resultPage());
        assertTrue(Repositories.getRecordRepository().getAll().isEmpty());

        // The error of a run whose screen has gone ends it quietly.
        List<Throwable> crashes = new ArrayList<>(); // what would end the app
        // Errors that Rx cannot deliver go into this list instead of the default handler; the
        // handler is reset to null afterwards so later tests get the default again.
        RxJavaPlugins.setErrorHandler(crashes::add);
        int toasts = ShadowToast.shownToastCount();
        find(R.id.startTest).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog().getView().findViewById(R.id.ok).performClick();
        // The activity is destroyed while the run is under way; the failure still shows a toast,
        // and the wait below watches for that toast.
        controller.pause().stop().destroy();
        MainLooperWait.until(60_000, () -> ShadowToast.shownToastCount() > toasts);
        RxJavaPlugins.setErrorHandler(null);
        assertEquals(List.of(), crashes);
    }

    @Test
    public void dialShowsEveryRateWithinItsDigits() {
        DashBoardTestSpeed dial = find(R.id.dashboardView);
        speed.onMessage(107, "1023999"); // 999.9 Kbps
        assertEquals("Kbps", dial.unit);
        // The dial holds tenths: 1023999 / 1024 is 999.99 Kbps, shown as 9999, that is 999.9.
        assertEquals(9999, dial.getVelocity());
        speed.onMessage(107, "1024000");
        assertEquals("Mbps", dial.unit);
        // 1024000 / 1024 is exactly 1000 Kbps, which switches to Mbps: 1000 / 1024 is 0.976, cut
        // to one decimal as 9, that is 0.9.
        assertEquals(9, dial.getVelocity());
    }
}
