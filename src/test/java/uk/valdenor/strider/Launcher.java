/*
 * Walks the app's start the way a device would. It builds the launcher activity, then runs the
 * main looper in 100 ms steps until the app starts another activity or five seconds pass. It
 * repeats this with each newly started activity. The activity left in front is drawn into a bitmap
 * the size of its window and written as PNG. It asserts nothing; a class that cannot be loaded or
 * a failed write ends the run with an exception.
 */
package uk.valdenor.strider;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: a launcher tap on the manifest's launcher entry, then each activity that
 * the app opens, in turn, while the main looper runs as time passes. It writes the screen in front to
 * target/screen.png and prints that activity's name. Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
    @Test
    public void start() throws Exception
    {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        ActivityController<? extends Activity> controller = null;

        while (intent != null)
        {
            // The current screen is paused and stopped before the next is built, and destroyed
            // only when it has called finish. Unlike AppRun.open, the old one stops before the new
            // one starts.
            if (controller != null)
            {
                controller.pause().stop();
                if (controller.get().isFinishing()) controller.destroy();
            }
            // The class named in the intent is loaded and must be an Activity, or asSubclass
            // throws ClassCastException; setup runs it from create through resume with the intent
            // attached.
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            // Cleared, so the walk ends unless the loop below sees a new start.
            intent = null;
            // Five seconds of the device's time for the screen to open another
            for (int step = 0; step < 50 && intent == null; step++)
            {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Takes one started activity; any further starts stay queued and are read in later
                // rounds.
                intent = shadowOf(application).getNextStartedActivity();
            }
        }

        Activity front = controller.get();
        View screen = front.getWindow().getDecorView();
        // setup has laid out the decor view, so its size is the window's, and the whole view tree
        // is drawn at that size in ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png"))
        {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("In front: " + front.getClass().getSimpleName() + " (target/screen.png)");
    }
}
