/*
 * Robolectric tests of the website check page. Each test starts a loopback HTTP server on a free
 * port that answers every path with a small fixed HTML page ("/slow" only after three seconds). It
 * then opens the page hosting WebTestFragment from a fresh HostActivity and drives the check
 * through the page's URL input and start button. The check helper types a URL, starts the run, and
 * waits until the button is enabled again before reading the log text. The tests then assert on
 * that log, the four result circles, the completion dialog and the DNS preference, and the server
 * is stopped after every test.
 */
package speedtest.apptest.master;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import io.reactivex.plugins.RxJavaPlugins;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import speedtest.apptest.master.AppResources.ViewIds;
import speedtest.apptest.master.data.SpeedTester;
import speedtest.apptest.master.ui.act.HostActivity;
import speedtest.apptest.master.ui.dialog.GenericDialogFragment;
import speedtest.apptest.master.ui.dialog.WebTestFragment;
import speedtest.apptest.master.vip.R;
import speedtest.apptest.master.widget.CircleView;

/** Job 10: the website check on page 4 against a local page. */
@RunWith(RobolectricTestRunner.class)
public class WebsiteCheckTest {
    private HttpServer server;
    private int port;
    private HostActivity activity;
    private WebTestFragment fragment;

    /** A local page; "/slow" answers after 3 s. */
    static HttpServer serve() throws Exception {
        // Port 0 lets the OS pick a free port, which setUp reads back; a backlog of 0 leaves the
        // queue length to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/slow")) {
                // An interrupted sleep returns without sending any response.
                try { Thread.sleep(3000); } catch (InterruptedException e) { return; }
            }
            byte[] page = "<html><body>hello</body></html>".getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent as the content length, so the client knows where the
            // body ends.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        // Daemon handler threads keep a request still sleeping on "/slow" from holding the JVM
        // open after the tests end.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    @Before
    public void setUp() throws Exception {
        server = serve();
        port = server.getAddress().getPort();
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be clicked; page() below fails if the about click did not bring up a WebTestFragment.
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.findViewById(R.id.about).performClick();
        fragment = WifiScanTest.page(activity, WebTestFragment.class);
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the listener at once instead of waiting for open exchanges to
        // finish.
        server.stop(0);
    }

    /**
     * Runs one check and returns its log. The start button must be disabled right after the click,
     * and its being enabled again, within 60_000 ms, is taken as the end of the run.
     */
    private String check(String url) throws Exception {
        View root = fragment.getView();
        TextView input = root.findViewById(ViewIds.searchInput);
        input.setText(url);
        root.findViewById(ViewIds.testSpeed).performClick();
        assertFalse(root.findViewById(ViewIds.testSpeed).isEnabled());
        MainLooperWait.until(60_000, () -> root.findViewById(ViewIds.testSpeed).isEnabled());
        return ((TextView) root.findViewById(ViewIds.bodyContent)).getText().toString();
    }

    private String circle(int id) {
        // Reads the value a result circle shows; the assertions treat "--" as not filled.
        return ((CircleView) fragment.getView().findViewById(id)).getMValue();
    }

    @Test
    public void checksLocalSiteAndListsResolvedHosts() throws Exception {
        // OkHttp 3 "resolves" a literal IP too, so all four circles get values.
        String log = check("http://127.0.0.1:" + port + "/");
        // With the DNS preference not yet set, the log has no "results:" section; that section
        // appears only in the second run below.
        assertTrue(log, log.startsWith("Web check is staring...."));
        assertTrue(log, log.contains("Connection establish is complete"));
        assertFalse(log, log.contains("exception"));
        assertFalse(log, log.contains("results:"));
        assertTrue(log, log.contains("Domain:127.0.0.1"));
        assertNotEquals("--", circle(ViewIds.dnsVal));
        assertNotEquals("--", circle(ViewIds.connectVal));
        assertNotEquals("--", circle(ViewIds.callVal));
        assertNotEquals("--", circle(ViewIds.downloadVal));
        // The completion dialog is found by its tag "ss" and dismissed before the next run starts.
        GenericDialogFragment done = (GenericDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ss");
        assertEquals("Web check is complete", done.getHint());
        done.dismiss();

        // A host name without a scheme, with the DNS check on: the resolved hosts are listed.
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the next check already reads the DNS setting as on.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_website_check_dns), true).commit();
        log = check("localhost:" + port);
        assertTrue(log, log.contains("Domain:localhost"));
        assertTrue(log, log.contains("HostInfo(ip=127.0.0.1, hostName=localhost)"));
        assertTrue(log, log.indexOf("DNS anti-hijack check is end") < log.indexOf("results:["));

        // A pick from the website list (its listener, given a local address) fills the input,
        // hides the chooser and starts a check.
        RecyclerView webList = fragment.getView().findViewById(ViewIds.webList);
        // The list has one row per entry of the websites string array.
        assertEquals(app.getResources().getStringArray(R.array.websites).length, webList.getAdapter().getItemCount());
        View chooseBox = fragment.getView().findViewById(ViewIds.chooseBox);
        // The box is made visible first, so its being GONE afterwards shows that the pick hid it.
        chooseBox.setVisibility(View.VISIBLE);
        // Calls the adapter's listener directly, as a row click would, but with a local address
        // instead of a listed site.
        fragment.getAdapter().getListener().onWebsiteClick("127.0.0.1:" + port);
        assertEquals("127.0.0.1:" + port, ((TextView) fragment.getView().findViewById(ViewIds.searchInput)).getText().toString());
        assertEquals(View.GONE, chooseBox.getVisibility());
        assertFalse(fragment.getView().findViewById(ViewIds.testSpeed).isEnabled());
        // Waits for this third run to finish, so it does not outlive the test and the server stop
        // in tearDown.
        MainLooperWait.until(60_000, () -> fragment.getView().findViewById(ViewIds.testSpeed).isEnabled());
    }

    @Test
    public void checkEndingAfterThePageIsGoneChangesNothing() throws Exception {
        // SpeedTester's shared executor; its task counts show when the check started below has
        // finished.
        ThreadPoolExecutor tester = (ThreadPoolExecutor) SpeedTester.Companion.getExecutor();
        // This baseline keeps tasks finished by earlier tests from being taken for the end of this
        // check.
        long done = tester.getCompletedTaskCount();
        List<Throwable> crashes = new ArrayList<>(); // what would end the app
        // RxJava sends errors that have no subscriber left to this handler. Collecting them turns
        // a crash into a list the test can assert is empty.
        RxJavaPlugins.setErrorHandler(crashes::add);
        // This test uses its own controller, so the activity can be destroyed while its check is
        // still running.
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        controller.get().findViewById(R.id.about).performClick();
        fragment = WifiScanTest.page(controller.get(), WebTestFragment.class);
        ((TextView) fragment.getView().findViewById(ViewIds.searchInput)).setText("127.0.0.1:" + port);
        fragment.getView().findViewById(ViewIds.testSpeed).performClick();
        // The page is torn down right after the start, before the check can finish.
        controller.pause().stop().destroy();
        // Until the check has ended and its callbacks have run.
        MainLooperWait.until(60_000, () -> tester.getCompletedTaskCount() > done
                && tester.getTaskCount() == tester.getCompletedTaskCount());
        // Runs any callbacks the finished check posted to the main thread, so a late update of the
        // destroyed page happens before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        // Restores the default handler so that later tests are not affected.
        RxJavaPlugins.setErrorHandler(null);
        assertEquals(List.of(), crashes);
    }

    @Test
    public void emptyUrlOnlyToasts() {
        View root = fragment.getView();
        ((TextView) root.findViewById(ViewIds.searchInput)).setText("   ");
        // A URL made only of spaces counts as empty.
        root.findViewById(ViewIds.testSpeed).performClick();
        assertEquals(activity.getString(R.string.url_is_empty), ShadowToast.getTextOfLatestToast());
        // The button stays enabled, no log is started and no other activity is opened.
        assertTrue(root.findViewById(ViewIds.testSpeed).isEnabled());
        assertNull(fragment.getLog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
