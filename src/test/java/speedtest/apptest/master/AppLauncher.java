/*
 * Starts the test server, launches the manifest's launcher activity with the package's launch
 * intent, draws its window into a bitmap and writes it as a PNG. The server is stopped in finally,
 * so a failure while launching or drawing does not leave it running. @Config fixes the screen at
 * 360x640dp xhdpi and swaps in the TrafficStats shadow, and native graphics mode makes the drawing
 * produce real pixels.
 */
package speedtest.apptest.master;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import speedtest.stubs.ShadowTrafficStats;
import speedtest.stubs.SpeedTestServer;

/**
 * The app's start on this machine (README: mvn test -Dtest=AppLauncher): Robolectric is the host. It
 * starts the speed-test server stand-in, launches the manifest's launcher activity as Android would
 * and saves what the screen shows to target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTrafficStats.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        // Started before the activity, so the server is already answering while the launcher
        // screen starts.
        SpeedTestServer.start(SpeedTestServer.DEFAULT_PORT);
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher =
                    (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            // setup() takes the activity through create, start and resume, so its views are laid
            // out before they are drawn.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File out = new File("target/screens/main.png");
            // The path is relative to the working directory, and mkdirs creates target/screens
            // when it is absent.
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screen saved to " + out.getAbsolutePath());
        } finally {
            SpeedTestServer.stop();
        }
    }
}
