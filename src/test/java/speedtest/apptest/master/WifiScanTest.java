/*
 * Robolectric tests of the Wi-Fi device scan page and its list adapter. connectWifi fakes a
 * connected Wi-Fi network through the shadow WifiManager and ConnectivityManager, with IP and
 * gateway given as little-endian ints, as DhcpInfo holds them. page finds a fragment of a given
 * type hosted by HostActivity, and WebsiteCheckTest uses it too. The tests start scans with and
 * without Wi-Fi and wait until the fragment stops scanning. They then check the device list, the
 * header texts, row clicks, a scan that ends after the activity is destroyed, the IP formatter and
 * how the adapter assigns device types from names.
 */
package speedtest.apptest.master;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import speedtest.apptest.master.model.DeviceInfo;
import speedtest.apptest.master.ui.act.HostActivity;
import speedtest.apptest.master.ui.devices.WifiListAdapter;
import speedtest.apptest.master.ui.dialog.GenericDialogFragment;
import speedtest.apptest.master.ui.dialog.WifiFragment;
import speedtest.apptest.master.vip.R;

/** Job 9: the Wi-Fi device scan on page 3, and the rules of its list. */
@RunWith(RobolectricTestRunner.class)
public class WifiScanTest {

    /**
     * Sets the SSID, the DHCP address and gateway, and a connected TYPE_WIFI active network;
     * passing ip 0 gives a network without an address.
     */
    static void connectWifi(Context app, String ssid, int ip, int gateway) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = ip;
        dhcp.gateway = gateway;
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Returns the first hosted fragment of the wanted type. It throws an AssertionError when none
     * is hosted, so a wrong tab click shows up as a plain test failure.
     */
    static <T extends Fragment> T page(HostActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type + " not hosted");
    }

    @Test
    public void scanListsDevicesAndOpensDetails() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network at all, the first tap takes the no-Wi-Fi path.
        shadowOf(cm).setActiveNetworkInfo(null);
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.findViewById(R.id.wifi).performClick();
        WifiFragment fragment = page(activity, WifiFragment.class);
        View root = fragment.getView();
        View tap = root.findViewById(R.id.tap);

        // No Wi-Fi: a toast, and no scan.
        tap.performClick();
        // Runs pending main-thread work so the toast is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.device_scan_no_wifi), ShadowToast.getTextOfLatestToast());
        assertFalse(fragment.getScanning());
        assertEquals(View.VISIBLE, tap.getVisibility());
        assertTrue(fragment.getDevices().isEmpty());

        // Wi-Fi on 127.0.0.9 with gateway 127.0.0.1 (little-endian ints).
        connectWifi(app, "HomeNet", 127 | 9 << 24, 127 | 1 << 24);
        // Both ints put the first octet in the low byte: 127 | 9 << 24 = 0x0900007F reads as
        // 127.0.0.9.
        tap.performClick();
        assertEquals(View.GONE, tap.getVisibility());
        View progress = activity.findViewById(R.id.progressBar);
        assertTrue(fragment.getScanning());
        // The progress bar animates only while scanning, and the animation is cleared when the
        // scan ends.
        assertNotNull(progress.getAnimation());
        MainLooperWait.until(60_000, () -> !fragment.getScanning());
        assertNull(progress.getAnimation());

        List<DeviceInfo> devices = fragment.getDevices();
        // The gateway must come first, and the device at its own address must be labelled with the
        // my_device string.
        assertTrue(devices.size() > 2);
        assertEquals("127.0.0.1", devices.get(0).getIp());
        assertEquals(DeviceInfo.DeviceType.gatewayType(), devices.get(0).getType());
        // The lookup needs DeviceInfo equality to match an instance that carries only this IP; if
        // it does not, indexOf gives -1 and get throws.
        DeviceInfo mine = devices.get(devices.indexOf(deviceAt("127.0.0.9")));
        assertEquals(app.getString(R.string.my_device), mine.getName());
        // The header shows the device count, the SSID and the gateway address.
        assertEquals(String.valueOf(devices.size()), ((TextView) root.findViewById(R.id.wifiCount)).getText().toString());
        assertEquals("HomeNet", ((TextView) root.findViewById(R.id.wifiName)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) root.findViewById(R.id.gateIp)).getText().toString());

        // A device row opens the detail dialog; the gateway row opens its page in a browser.
        RecyclerView list = root.findViewById(R.id.wifiList);
        // RecyclerView creates view holders only during layout; without this measure and layout,
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A non-gateway row opens a GenericDialogFragment tagged "TAG". Its text gives the row's
        // IP after "IP:" and two spaces, and it uses button mode 3 with the OK button hidden.
        GenericDialogFragment detail = (GenericDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG");
        assertTrue(detail.isAdded());
        assertTrue(detail.getHint().contains("IP:  " + devices.get(1).getIp()));
        assertEquals(3, detail.getButtonMode());
        assertEquals(View.GONE, detail.getView().findViewById(AppResources.ViewIds.ok).getVisibility());
        detail.dismiss();

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://127.0.0.1", browse.getDataString());

        // A scan that finds nothing (no address yet) empties the list the screen shows.
        int[] changes = {0};
        // onChanged counts only whole-set changes such as notifyDataSetChanged, so exactly one
        // refresh is expected.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // IP 0 leaves the network without an address, and clicking the progress bar starts another
        // scan.
        connectWifi(app, "HomeNet", 0, 127 | 1 << 24);
        progress.performClick();
        MainLooperWait.until(60_000, () -> !fragment.getScanning());
        // The list is cleared once instead of still showing the earlier devices, and the tap
        // prompt comes back.
        assertEquals(1, changes[0]);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tap.getVisibility());
    }

    @Test
    public void scanEndingAfterThePageIsGoneChangesNothing() throws Exception {
        connectWifi(RuntimeEnvironment.getApplication(), "HomeNet", 127 | 9 << 24, 127 | 1 << 24);
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        controller.get().findViewById(R.id.wifi).performClick();
        WifiFragment fragment = page(controller.get(), WifiFragment.class);
        fragment.getView().findViewById(R.id.tap).performClick();
        assertTrue(fragment.getScanning());
        // The activity is destroyed while the scan is still running.
        controller.pause().stop().destroy();
        MainLooperWait.until(60_000, () -> !fragment.getScanning());
        // Once the page is gone, the scan's results are not stored.
        assertTrue(fragment.getDevices().isEmpty());
    }

    /**
     * Builds a DeviceInfo with only an IP, used as the key for indexOf.
     */
    private static DeviceInfo deviceAt(String ip) {
        DeviceInfo d = new DeviceInfo();
        d.setIp(ip);
        return d;
    }

    @Test
    public void ipFormatAndDeviceTypesFromNames() {
        // formatIp reads the low byte first: 0x0101A8C0 has the bytes C0, A8, 01, 01 from low to
        // high, that is 192.168.1.1.
        assertEquals("192.168.1.1", new WifiFragment().formatIp(0x0101A8C0));
        assertEquals("127.0.0.9", new WifiFragment().formatIp(127 | 9 << 24));

        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        String[] names = {"Tom's IPHONE", "office-Pc", "WINDOWS box", "Linux nas", "MAC OS laptop",
                "printer", "router", "ipad", "HP Printer", "Router", "iPad", "galaxy", "iPhone"};
        // These are the expected types per name. "Tom's IPHONE" gives 0, and the PC, Windows,
        // Linux and Mac names give 1. The exact names "printer", "router" and "ipad" give 2, 3 and
        // 4, while "HP Printer", "Router", "iPad" and "galaxy" give 6.
        int[] want = {0, 1, 1, 1, 1, 2, 3, 4, 6, 6, 6, 6, 3};
        List<DeviceInfo> items = new ArrayList<>();
        for (String name : names) {
            DeviceInfo d = new DeviceInfo();
            d.setName(name);
            items.add(d);
        }
        items.get(names.length - 1).setType(3); // a known type stays
        // Binding writes the derived type back into each item, so the items are checked only after
        // binding. A type that is already set, as on the last item, is kept.
        WifiListAdapter adapter = new WifiListAdapter(activity, items);
        FrameLayout parent = new FrameLayout(activity);
        for (int i = 0; i < names.length; i++) {
            // Each position is bound to a fresh holder, with view type 0 and a plain FrameLayout
            // as parent.
            WifiListAdapter.WifiViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            assertEquals(names[i], want[i], items.get(i).getType());
            // The row shows the device name unchanged.
            assertEquals(names[i], holder.getDeviceNameView().getText().toString());
        }
    }
}
