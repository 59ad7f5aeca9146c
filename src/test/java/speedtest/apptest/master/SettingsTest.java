/*
 * A Robolectric test that the timeouts typed into the settings screen's preferences reach the
 * website check and the speed test. It sets the values through the EditTextPreferences of
 * SettingActivity, then drives a fresh HostActivity. The web page is pointed at the slow path of
 * WebsiteCheckTest's local HTTP server. The speed page is pointed at a port whose SpeedTestServer
 * has already stopped, with Wi-Fi reported as connected. Each part waits on the main looper until
 * its start button is enabled again.
 */
package speedtest.apptest.master;

import static org.junit.Assert.*;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import speedtest.apptest.master.AppResources.ViewIds;
import speedtest.apptest.master.data.RemoteResourceClient;
import speedtest.apptest.master.ui.act.HostActivity;
import speedtest.apptest.master.ui.act.SettingActivity;
import speedtest.apptest.master.ui.dialog.SpeedTestFragment;
import speedtest.apptest.master.ui.dialog.WebTestFragment;
import speedtest.apptest.master.ui.result.StartTestView;
import speedtest.apptest.master.vip.R;
import speedtest.apptest.master.widget.CircleView;
import speedtest.stubs.SpeedTestServer;

/** Job 11: the timeouts set on the settings screen are the ones the website check and the speed test use. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void timeoutsSetInSettingsAreUsed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The preference screen is the framework fragment held in SettingActivity's content
        // container.
        PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content);
        String[] keys = {app.getString(R.string.key_website_check_timeout),
                app.getString(R.string.key_upload_timout), app.getString(R.string.key_download_timeout)};
        // Values are paired by index with keys: website check 1, upload 3, download 4. Upload and
        // download differ, so a mix-up between them would fail the asserts below.
        String[] values = {"1", "3", "4"};
        for (int i = 0; i < keys.length; i++) {
            ((EditTextPreference) prefs.findPreference(keys[i])).setText(values[i]);
        }
        // The DNS preference only has to exist; no value is set for it.
        assertNotNull(prefs.findPreference(app.getString(R.string.key_website_check_dns)));

        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();

        // Website check: a page that answers after 3 s fails the 1 s timeout.
        HttpServer server = WebsiteCheckTest.serve();
        try {
            View web = WifiScanTest.page(host, WebTestFragment.class).getView();
            ((TextView) web.findViewById(ViewIds.searchInput)).setText("127.0.0.1:" + server.getAddress().getPort() + "/slow");
            web.findViewById(ViewIds.testSpeed).performClick();
            // The button is enabled again once the check ends, so this wait covers the slow reply.
            MainLooperWait.until(60_000, () -> web.findViewById(ViewIds.testSpeed).isEnabled());
            String log = ((TextView) web.findViewById(ViewIds.bodyContent)).getText().toString();
            // On timeout the log names SocketTimeoutException and the call value circle shows --
            // instead of a time.
            assertTrue(log, log.contains("Response exception:java.net.SocketTimeoutException"));
            assertEquals("--", ((CircleView) web.findViewById(ViewIds.callVal)).getMValue());
        } finally {
            server.stop(0);
        }

        // Speed test: START on Wi-Fi reads the upload and download timeouts; the server is down.
        int port = SpeedTestServer.start(0);
        SpeedTestServer.stop();
        // The original base URL is saved and put back in finally, because RemoteResourceClient is
        // a shared singleton.
        String baseUrl = RemoteResourceClient.INSTANCE.getApiBaseUrl();
        RemoteResourceClient.INSTANCE.setApiBaseUrl("http://127.0.0.1:" + port);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reporting Wi-Fi lets START go straight into the test without the mobile-data prompt.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        try {
            StartTestView start = WifiScanTest.page(host, SpeedTestFragment.class).getSpeedView();
            start.findViewById(ViewIds.startTest).performClick();
            // The timeouts are already in the view right after the click, before any network
            // reply.
            assertEquals(3, start.getUpTimeout());
            assertEquals(4, start.getDownTimeout());
            MainLooperWait.until(60_000, () -> start.findViewById(ViewIds.startTest).isEnabled());
            assertEquals("Network exception, do you have connected with internet?", ShadowToast.getTextOfLatestToast());
        } finally {
            RemoteResourceClient.INSTANCE.setApiBaseUrl(baseUrl);
        }
    }
}
