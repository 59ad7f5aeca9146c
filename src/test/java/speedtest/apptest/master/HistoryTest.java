/*
 * Tests ReportActivity's history list, swipe deletion and Excel export against records inserted
 * through the repository before the activity opens. open and listed wait until the adapter count
 * reaches the expected number of rows, because the rows appear only after a load. layout() then
 * idles the main looper and measures the list at 1080x1920, so rows exist as children. row() reads
 * a row's five texts, and topIcon reads which resource built its top drawable. The export tests
 * check the progress view, the dialog or toast, and the written workbook.
 */
package speedtest.apptest.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import speedtest.apptest.master.db.Repositories;
import speedtest.apptest.master.model.ScoreRecord;
import speedtest.apptest.master.ui.act.ReportActivity;
import speedtest.apptest.master.vip.R;

/** Jobs 6 and 7: the history list, swipe-to-delete, and the Excel export. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private ReportActivity activity;

    private static long time(int y, int mo, int d, int h, int mi, int s) {
        // Calendar months are zero-based, hence mo - 1; time(2020, 1, 2, 3, 4, 5) is 2 January
        // 2020, 03:04:05, in the default time zone.
        return new GregorianCalendar(y, mo - 1, d, h, mi, s).getTimeInMillis();
    }

    private static void insert(String type, long ping, long download, long upload, long time) {
        // The id 0 is replaced by the new row's id on insert. The constructor takes (id, type,
        // download, upload, ping, time), which differs from this helper's order (type, ping,
        // download, upload, time).
        Repositories.INSTANCE.getRecordRepository().insert(new ScoreRecord(0, type, download, upload, ping, time));
    }


    private SwipeMenuRecyclerView open(int rows) throws InterruptedException {
        activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
        return listed(rows);
    }

    private SwipeMenuRecyclerView listed(int rows) throws InterruptedException {
        SwipeMenuRecyclerView list = activity.findViewById(AppResources.ViewIds.reportList);
        // Layout happens only after the count matches, because laying out earlier would produce no
        // rows or too few.
        MainLooperWait.until(20_000, () -> list.getAdapter().getItemCount() == rows);
        layout(list);
        return list;
    }

    private static void layout(View list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The texts of a row: net type, time, ping, download, upload. */
    private static List<String> row(SwipeMenuRecyclerView list, int i) {
        View item = list.getChildAt(i);
        List<String> texts = new ArrayList<>();
        for (int id : new int[] {AppResources.ViewIds.netType, AppResources.ViewIds.time, AppResources.ViewIds.ping,
                AppResources.ViewIds.download, AppResources.ViewIds.upload}) {
            texts.add(((TextView) item.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static int topIcon(SwipeMenuRecyclerView list, int i) {
        TextView netType = list.getChildAt(i).findViewById(AppResources.ViewIds.netType);
        // Compound drawables come as left, top, right, bottom, so index 1 is the top icon.
        return shadowOf(netType.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void recordsAreListedWithTheirFormattedValues() throws Exception {
        insert("WIFI home", 999, 999, 1000, time(2020, 1, 2, 3, 4, 5));
        insert("MOBILE", 1000, 999_990, 1_000_000, time(2021, 12, 31, 23, 59, 59));
        insert("wifi", 2500, 2_500_000, 0, time(2022, 6, 7, 8, 9, 10));
        SwipeMenuRecyclerView list = open(3);

        // Ping under 1000 stays in ms, and at 1000 and above it becomes whole seconds: 1000 gives
        // "1", and 2500 gives "2", not "3". Speeds step by 1000 with two decimals: 999 gives "999
        // bps", 1000 gives "1.00 Kbps", 999_990 gives "999.99 Kbps", 1_000_000 gives "1.00 Mbps",
        // and 0 gives "0 bps" with no decimals.
        assertEquals(List.of("WIFI home", "2020-01-02 03:04:05", "999\nms", "999 \nbps", "1.00 \nKbps"), row(list, 0));
        assertEquals(List.of("MOBILE", "2021-12-31 23:59:59", "1\ns", "999.99 \nKbps", "1.00 \nMbps"), row(list, 1));
        assertEquals(List.of("wifi", "2022-06-07 08:09:10", "2\ns", "2.50 \nMbps", "0 \nbps"), row(list, 2));
        // Both "WIFI home" and the lower-case "wifi" get the wifi icon; "MOBILE" gets the mobile
        // one.
        assertEquals(R.mipmap.wifi, topIcon(list, 0));
        assertEquals(R.mipmap.mobile, topIcon(list, 1));
        assertEquals(R.mipmap.wifi, topIcon(list, 2));
    }

    @Test
    public void everyRecordIsListedWhenACollectionRunsWhileTheyLoad() throws Exception {
        insert("WIFI a", 10, 1, 1, 0);
        insert("MOBILE", 20, 2, 2, 0);
        // getAll synchronizes on this same repository object, so the background load blocks on
        // this lock until System.gc has run.
        synchronized (Repositories.INSTANCE.getRecordRepository()) { // the load waits until the collection ran
            activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
            System.gc();
        }
        SwipeMenuRecyclerView list = listed(2);
        assertEquals("WIFI a", row(list, 0).get(0));
        assertEquals("MOBILE", row(list, 1).get(0));
    }

    /** Opens the row's right swipe menu and taps its DELETE item. */
    private static void swipeDelete(SwipeMenuRecyclerView list, int position) throws InterruptedException {
        // The open is animated, so the wait calls computeScroll itself to advance the scroller
        // until the menu is fully open.
        list.smoothOpenRightMenu(position, 0);
        SwipeMenuLayout item = (SwipeMenuLayout) list.getLayoutManager().findViewByPosition(position);
        MainLooperWait.until(20_000, () -> {
            item.computeScroll();
            return item.isRightCompleteOpen();
        });
        // swipe_right is the library's container for the right menu, and its first child is the
        // delete item.
        ViewGroup menu = item.findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right);
        menu.getChildAt(0).performClick();
    }

    @Test
    public void swipeMenuDeleteRemovesTheRowAndTheRecordLastRowIncluded() throws Exception {
        insert("WIFI a", 10, 1, 1, 0);
        insert("WIFI b", 20, 2, 2, 0);
        insert("WIFI c", 30, 3, 3, 0);
        SwipeMenuRecyclerView list = open(3);

        // Deleting the last position first covers a removal at the end of the list; the second
        // delete then removes the head, which leaves only WIFI b.
        swipeDelete(list, 2); // the last row
        layout(list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("WIFI b", row(list, 1).get(0));
        swipeDelete(list, 0);
        layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("WIFI b", row(list, 0).get(0));

        // Checks that the deletes reached the database, not just the adapter.
        List<ScoreRecord> left = Repositories.INSTANCE.getRecordRepository().getAll();
        assertEquals(1, left.size());
        assertEquals("WIFI b", left.get(0).getNetType());
    }

    private File exportFile() {
        // The export goes to the app's external files folder "doc", under the fixed name
        // SpeedTest.xls.
        return new File(activity.getExternalFilesDir("doc"), "SpeedTest.xls");
    }

    @Test
    public void exportWritesTheRecordsToXlsAndShowsTheDialog() throws Exception {
        insert("WIFI home", 35, 2_000_000, 500_000, 1_600_000_000_000L);
        insert("MOBILE", 80, 900_000, 100_000, 1_600_000_100_000L);
        open(2);
        View progress = activity.findViewById(AppResources.ViewIds.progressContainer);

        activity.findViewById(AppResources.ViewIds.export).performClick();
        // Visible straight after the click because the export runs off the main thread; the dialog
        // is then looked up by its tag "ss".
        assertEquals(View.VISIBLE, progress.getVisibility());
        MainLooperWait.until(20_000, () -> activity.getSupportFragmentManager().findFragmentByTag("ss") != null);
        assertEquals(View.GONE, progress.getVisibility());
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ss");
        assertNotNull(dialog.getDialog());
        assertTrue(dialog.getDialog().isShowing());
        TextView hint = dialog.getView().findViewById(AppResources.ViewIds.dgHint);
        assertEquals("Excel doc has been exported on the " + exportFile().getParent() + "/SpeedTest.xls",
                hint.getText().toString());

        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(exportFile()))) {
            Sheet sheet = book.getSheetAt(0);
            // One header row plus one row per record. The columns follow the table's order, so
            // uSpeed comes before dSpeed: 500000, then 2000000. The ids 1 and 2 show that the
            // table starts empty in each test.
            assertEquals(3, sheet.getPhysicalNumberOfRows());
            assertEquals(List.of("id", "type", "uSpeed", "dSpeed", "ping", "time"), cells(sheet.getRow(0)));
            assertEquals(List.of("1", "WIFI home", "500000", "2000000", "35", "1600000000000"), cells(sheet.getRow(1)));
            assertEquals(List.of("2", "MOBILE", "100000", "900000", "80", "1600000100000"), cells(sheet.getRow(2)));
        }
    }

    private static List<String> cells(Row row) {
        List<String> out = new ArrayList<>();
        // Numeric cells are cast to long so that 1600000000000 compares as plain digits and not as
        // a double's exponent form.
        row.forEach(c -> out.add(c.getCellType() == org.apache.poi.ss.usermodel.CellType.NUMERIC
                ? String.valueOf((long) c.getNumericCellValue()) : c.getStringCellValue()));
        return out;
    }

    @Test
    public void exportFailureShowsErrorToastAndHidesProgress() throws Exception {
        insert("WIFI home", 35, 2_000_000, 500_000, 0);
        open(1);
        // A directory at the file's path makes opening the file for writing fail.
        assertTrue(exportFile().mkdirs()); // a folder where the file must go: the write fails
        View progress = activity.findViewById(AppResources.ViewIds.progressContainer);

        activity.findViewById(AppResources.ViewIds.export).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        MainLooperWait.until(20_000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Export error:"));
        assertEquals(View.GONE, progress.getVisibility());
        // After a failure the toolbar is enabled again and no "ss" dialog was added, so only the
        // toast reports the error.
        assertTrue(activity.findViewById(AppResources.ViewIds.toolBar).isEnabled());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("ss"));
    }
}
