/*
 * Robolectric tests of the rules behind the result display. They cover the per-app rating tiers
 * drawn from the app configuration thresholds, the Kbps or Mbps text of the download reading and
 * the parsing of a parenthesised range. They also cover which buttons GenericDialogFragment shows
 * in each of its four modes and which listener callbacks its buttons fire. The dialog tests share
 * the show helper, which attaches each dialog to one HostActivity and idles the main looper so the
 * dialog view exists.
 */
package speedtest.apptest.master;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import speedtest.apptest.master.AppResources.ViewIds;
import speedtest.apptest.master.data.AppConfig;
import speedtest.apptest.master.model.AppInfo;
import speedtest.apptest.master.ui.act.HostActivity;
import speedtest.apptest.master.ui.devices.AppListAdapter;
import speedtest.apptest.master.ui.dialog.GenericDialogFragment;
import speedtest.apptest.master.ui.dialog.SpeedTestFragment;
import speedtest.apptest.master.ui.result.StartTestView;

/** Rules behind the speed test's result display and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void appTiersFromThresholdsFirstMatchWins() {
        // youtube: awesome ping<=1 down>=20000 up>=1000, very_good 2/5000/500, ok 4/1000/100 (values / 1024).
        AppInfo youtube = AppConfig.INSTANCE.loadAppConfig(RuntimeEnvironment.getApplication()).get("youtube");
        // The adapter serves only to feed results into the youtube AppInfo, whose level is then
        // read back from that object.
        AppListAdapter adapter = new AppListAdapter(0, null);
        adapter.setApps(Arrays.asList(youtube));
        // Inputs are multiples of 1024, so after the division by 1024 each case lands on a
        // threshold or one unit past it. For example, a download of 19999 * 1024 misses awesome by
        // one and falls to very_good.
        long k = 1024;
        Object[][] cases = {
                {1 * k, 20000 * k, 1000 * k, "awesome"},
                {2 * k, 20000 * k, 1000 * k, "very_good"},
                {1 * k, 19999 * k, 1000 * k, "very_good"},
                {4 * k, 5000 * k, 500 * k, "ok"},
                {1 * k, 20000 * k, 499 * k, "ok"},
                {5 * k, 20000 * k, 1000 * k, "poor"},
                {1 * k, 999 * k, 1000 * k, "poor"},
        };
        for (Object[] c : cases) {
            // Ping goes in as an int, download and upload as Long; the message names the failing
            // case, and each case must get its own level whatever the previous case set.
            adapter.setResults((int) (long) (Long) c[0], (Long) c[1], (Long) c[2]);
            assertEquals(Arrays.toString(c), c[3], youtube.getLevel());
        }
    }

    @Test
    public void speedFormatAndRangeParsing() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        StartTestView view = new StartTestView(activity);
        // 1536 bps is 1.5 Kbps, and 1048576 is exactly 1024 Kbps and still shows in Kbps. One more
        // bps gives 1.0 Mbps, so the unit switches only above 1024 Kbps.
        long[] speeds = {1536, 1_048_576, 1_048_577, 3_145_728};
        String[] shown = {"1.5 Kbps", "1024.0 Kbps", "1.0 Mbps", "3.0 Mbps"};
        for (int i = 0; i < speeds.length; i++) {
            view.showDownloadResult(speeds[i]);
            assertEquals(shown[i], ((TextView) view.findViewById(ViewIds.downloadN)).getText().toString());
        }

        SpeedTestFragment fragment = new SpeedTestFragment();
        // Only text with a parenthesised pair yields numbers; the same numbers without parentheses
        // give {0, 0}.
        assertArrayEquals(new Long[] {1200L, 3400L}, fragment.parseRange("x(1200, 3400)"));
        assertArrayEquals(new Long[] {0L, 0L}, fragment.parseRange("1200, 3400"));
    }

    /**
     * Registers a listener that logs confirm or cancel into the shared list, shows the dialog
     * under a tag for its mode, and idles so its view is created before the caller reads it.
     */
    private static GenericDialogFragment show(HostActivity activity, int mode, List<String> calls) {
        GenericDialogFragment dialog = new GenericDialogFragment();
        dialog.setButtonMode(mode);
        dialog.setListener(new GenericDialogFragment.DialogButtonListener() {
            @Override public void onConfirm() { calls.add("confirm"); }
            @Override public void onCancel() { calls.add("cancel"); }
        });
        dialog.show(activity.getSupportFragmentManager(), "mode" + mode);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void dialogButtonModesAndListener() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Indexed by mode, each row holds ok then cancel visibility: mode 0 shows only ok, 1 only
        // cancel, 2 both and 3 neither.
        int[][] visible = {{View.VISIBLE, View.GONE}, {View.GONE, View.VISIBLE}, {View.VISIBLE, View.VISIBLE}, {View.GONE, View.GONE}};
        List<String> calls = new ArrayList<>();
        for (int mode = 0; mode < 4; mode++) {
            GenericDialogFragment dialog = show(activity, mode, calls);
            assertEquals("mode " + mode, visible[mode][0], dialog.getView().findViewById(ViewIds.ok).getVisibility());
            assertEquals("mode " + mode, visible[mode][1], dialog.getView().findViewById(ViewIds.cancel).getVisibility());
            dialog.dismiss();
        }
        // Showing and dismissing dialogs must not call the listener.
        assertTrue(calls.isEmpty());
        // Mode 2 shows both buttons; each click must fire its own callback and remove the dialog,
        // so the log reads confirm then cancel.
        for (int button : new int[] {ViewIds.ok, ViewIds.cancel}) {
            GenericDialogFragment dialog = show(activity, 2, calls);
            dialog.getView().findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isAdded());
        }
        assertEquals(Arrays.asList("confirm", "cancel"), calls);
    }
}
