/*
 * Robolectric tests of HostActivity as it starts from the launcher intent. They check that
 * radio-button taps and pager page changes keep the checked tab, the current page and the toolbar
 * title in step. They check that a CViewPager with scrolling disabled stays put under a drag. They
 * also check that each navigation drawer item starts the expected activity or intent. Each test
 * builds its own activity, and the main looper is idled after each UI change so posted work has
 * run before the asserts.
 */
package speedtest.apptest.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import speedtest.apptest.master.ui.act.AddAppActivity;
import speedtest.apptest.master.ui.act.HostActivity;
import speedtest.apptest.master.ui.act.SettingActivity;
import speedtest.apptest.master.ui.dialog.SignalFragment;
import speedtest.apptest.master.ui.dialog.SpeedTestFragment;
import speedtest.apptest.master.ui.dialog.WebTestFragment;
import speedtest.apptest.master.ui.dialog.WifiFragment;
import speedtest.apptest.master.vip.R;
import speedtest.apptest.master.widget.CViewPager;

/** Jobs 1 and 12: the main screen started from the launcher intent, its tabs, pages and drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Resolves the package's launch intent, checks that it targets HostActivity, then builds the
     * activity with that intent and runs it through setup.
     */
    private HostActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HostActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(HostActivity.class, launch).setup().get();
    }

    @Test
    public void tabsAndSwipesSwitchPageAndTitle() {
        HostActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        RadioGroup tabs = activity.findViewById(R.id.tabs);
        TextView title = activity.findViewById(R.id.toolBarTitle);
        // Four pages, one fragment of each class; comparing sets ignores the order in which the
        // fragment manager lists them.
        assertEquals(4, pager.getAdapter().getCount());
        Set<Class<?>> pages = new HashSet<>();
        for (Object fragment : activity.getSupportFragmentManager().getFragments()) pages.add(fragment.getClass());
        assertEquals(Set.of(SpeedTestFragment.class, SignalFragment.class, WifiFragment.class, WebTestFragment.class), pages);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.id.speed, tabs.getCheckedRadioButtonId());
        assertEquals(activity.getString(R.string.tab_speed), title.getText().toString());

        // Parallel arrays indexed by pager item: item 3 pairs the about button with the tab_detect
        // title.
        int[] tabIds = {R.id.speed, R.id.signal, R.id.wifi, R.id.about};
        int[] titles = {R.string.tab_speed, R.string.tab_signal, R.string.tab_wifi, R.string.tab_detect};
        // Taps, in an order that leaves every page and comes back to the first.
        for (int page : new int[] {2, 1, 3, 0}) {
            ((RadioButton) activity.findViewById(tabIds[page])).performClick();
            // Idle so the page change and title update triggered by the click have run before
            // checking.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
            assertEquals(activity.getString(titles[page]), title.getText().toString());
        }
        // Swipes.
        for (int page : new int[] {3, 1, 2, 0}) {
            // Setting the item directly, as a swipe would, must also check the matching radio
            // button and set the title.
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tabIds[page], tabs.getCheckedRadioButtonId());
            assertEquals(activity.getString(titles[page]), title.getText().toString());
            assertEquals(page, pager.getCurrentItem());
        }
    }

    @Test
    public void aLockedPagerIgnoresADragThatStartsOnAButton() {
        HostActivity activity = launch();
        // A standalone CViewPager with two plain Button pages, so a drag can start on a button.
        CViewPager pager = new CViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object page) {
                return view == page;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Button button = new Button(container.getContext());
                container.addView(button);
                return button;
            }
        });
        activity.setContentView(pager); // pages are made once it is in a window
        // Measure and layout by hand give the pager and its pages 1000 x 1000 bounds, so the touch
        // points below land inside the first page's button.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1000, 1000);
        pager.setDisableScroll(true);
        long t = SystemClock.uptimeMillis();
        // Because i is capped at 2, the x values are 800, 500, 200 and 200, a 600 px leftward drag
        // at y 500, with events 10 ms apart.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 800 - 300 * Math.min(i, 2), 500, 0));
        }
        // With scrolling disabled, neither the scroll offset nor the current item may change.
        assertEquals(0, pager.getScrollX());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndIntents() {
        HostActivity activity = launch();
        ShadowApplication shadowApp = shadowOf(app);
        NavigationView nav = activity.findViewById(R.id.nav_view);

        // performIdentifierAction runs each item's action as a tap would; each started intent is
        // then taken, in order, from the shadow application's queue.
        nav.getMenu().performIdentifierAction(R.id.nav_manage, 0);
        assertEquals(SettingActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());

        nav.getMenu().performIdentifierAction(R.id.nav_select, 0);
        assertEquals(AddAppActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());

        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        // Share goes through a chooser whose EXTRA_INTENT holds the ACTION_SEND intent, and the
        // shared text must contain the package name.
        Intent chooser = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));

        nav.getMenu().performIdentifierAction(R.id.nav_thumb, 0);
        // Rating opens a market details URI built from the package name.
        Intent rate = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), rate.getData());
    }
}
