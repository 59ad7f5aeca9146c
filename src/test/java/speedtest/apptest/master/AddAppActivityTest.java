/*
 * Drives AddAppActivity only through taps and checks the grid and the six tiles after each step.
 * grid() idles the main looper and lays the RecyclerView out at 1080x1920, so that pending updates
 * are applied and the rows exist as children before they are read or clicked. tile(n) finds the
 * tiles by the resource names image1..image6. The single test empties the saved choice first, then
 * fills all six tiles, checks that a seventh tap is refused, empties the first tile, and checks
 * what TEST saves and starts.
 */
package speedtest.apptest.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import speedtest.apptest.master.data.AppConfig;
import speedtest.apptest.master.ui.act.AddAppActivity;
import speedtest.apptest.master.ui.act.HostActivity;

/** Job 5: the app grid, the six tiles, TEST. */
@RunWith(RobolectricTestRunner.class)
public class AddAppActivityTest {
    private AddAppActivity activity;

    private RecyclerView grid() {
        // Without idling, adapter changes posted by the previous tap would not be applied yet, and
        // the children would still show the old list.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(AppResources.ViewIds.appList);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    /** The names the grid shows, in order. */
    private List<String> gridNames() {
        RecyclerView grid = grid();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(AppResources.ViewIds.appName)).getText().toString());
        }
        return names;
    }

    private void tapGrid(String name) {
        RecyclerView grid = grid();
        // The index of the label among the laid-out children is also the child to click, which
        // holds only while every grid entry fits in the 1920px layout.
        int index = gridNames().indexOf(name);
        assertTrue(name + " in the grid", index >= 0);
        grid.getChildAt(index).performClick();
    }

    private TextView tile(int n) {
        // The tiles have no fixed id constant, so "image" plus n is resolved through the resource
        // lookup by name.
        return activity.findViewById(AppConfig.INSTANCE.getIdResId("image" + n, activity));
    }

    @Test
    public void tapsMoveAppsBetweenGridAndSixTilesAndTestSavesTheTiles() {
        Context context = RuntimeEnvironment.getApplication();
        // A saved empty string makes getAppList return an empty list instead of the first four
        // apps of apps.json, so every app starts in the grid and every tile starts blank.
        AppConfig.INSTANCE.setAppList(context, Collections.<String>emptyList());
        activity = Robolectric.buildActivity(AddAppActivity.class).setup().get();
        assertEquals(8, gridNames().size());
        assertEquals("", tile(1).getText().toString());

        tapGrid("Google Maps");
        assertEquals("Google Maps", tile(1).getText().toString());
        assertFalse(gridNames().contains("Google Maps"));
        assertEquals(7, gridNames().size());

        for (String name : new String[] {"Twitter", "Youtube", "Skype", "Netflix", "Whatsapp"}) {
            tapGrid(name);
        }
        assertEquals("Whatsapp", tile(6).getText().toString());
        // Six of the eight apps now sit in the tiles, which leaves these two in the grid.
        assertEquals(Arrays.asList("Facebook", "Instagram"), gridNames());
        tapGrid("Instagram"); // a seventh app: all tiles are full, the tap is ignored
        assertEquals(Arrays.asList("Facebook", "Instagram"), gridNames());

        tile(1).performClick(); // Google Maps goes back to the grid, the others move up
        assertEquals("Twitter", tile(1).getText().toString());
        assertEquals("", tile(6).getText().toString());
        assertTrue(gridNames().contains("Google Maps"));

        activity.findViewById(AppResources.ViewIds.testApp).performClick();
        // The saved names are lower case, while the tiles show capitalised labels; Google Maps is
        // absent because it was taken out of the first tile.
        assertEquals(Arrays.asList("twitter", "youtube", "skype", "netflix", "whatsapp"),
                AppConfig.INSTANCE.getAppList(context));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), started.getComponent().getClassName());
        // The flag tells HostActivity to start a test rather than just open.
        assertTrue(started.getBooleanExtra("arg_test", false));
    }
}
