/*
 * Base class for the Robolectric tests. startProcess resets the app's static model fields and
 * records the threads already alive; settle then joins every non-daemon thread started since and
 * runs the main looper for 300 ms. In between, tests drive the app through these helpers. pass and
 * waitFor advance the main looper in small steps and sleep briefly so background threads make
 * progress. stroke and tap build MotionEvents and send them to the root view, find and text search
 * the view tree, and open and leave replay the activity lifecycle the system would run.
 * addPassword chains them into the full flow of recording a password from the list screen.
 */
package uk.valdenor.strider;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import uk.valdenor.strider.model.AppModel;
import uk.valdenor.strider.model.LockScreenModel;
import uk.valdenor.strider.model.PasswordModel;
import uk.valdenor.strider.model.SelectedModel;
import uk.valdenor.strider.model.SettingsModel;
import uk.valdenor.strider.model.WidgetsModel;
import uk.valdenor.strider.model.vo.ActionVo;
import uk.valdenor.strider.view.activities.AddPaswordActivity;
import uk.valdenor.strider.view.activities.PasswordsListActivity;
import uk.valdenor.strider.view.components.DrawingView;
import uk.valdenor.strider.view.renderers.ActionRendererLargeView;
import uk.valdenor.strider.view.dialogs.LoadingDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app's static models cleared before each test (a process starts anew on a
 * device), the app's own threads awaited after it, and the host's part: time passing, taps and strokes
 * sent to the window as MotionEvents, and the activities that the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun
{
    /** A stroke left to right, and one top to bottom: the strokes of two clearly different passwords. */
    public static final float[][] ACROSS = line(40, 200, 280, 200);
    /**
     * Both have 20 evenly spaced points: ACROSS along y = 200 from x = 40 to 280, and DOWN along x
     * = 160 from y = 60 to 400, so ACROSS advances 240 / 19 ≈ 12.6 px per point.
     */
    public static final float[][] DOWN = line(160, 60, 160, 400);

    /**
     * The device's wallpaper, which the test sets. Robolectric 4.18.1's own wallpaper shadow cannot
     * load on SDK 35 (it names a class of SDK 36), so this one stands in for it.
     */
    @Implements(WallpaperManager.class)
    public static class DeviceWallpaper
    {
        /**
         * Static because Robolectric creates shadow instances itself; a test assigns the bitmap
         * before the code under test asks for the wallpaper.
         */
        static Bitmap bitmap;

        @Implementation
        protected Drawable getDrawable()
        {
            return new BitmapDrawable(null, bitmap);
        }
    }

    protected Application app;
    /**
     * Threads alive when the test began; settle waits only for threads not in this set.
     */
    private Set<Thread> threadsBefore;

    /**
     * Statics of app classes can outlive a test when Robolectric reuses its sandbox, so each model
     * field is put back to its starting state here. actionsArray gets a fresh empty list rather
     * than null, and topActivity the string "null". The thread snapshot is taken before any app
     * code runs in this test.
     */
    @Before
    public void startProcess()
    {
        app = RuntimeEnvironment.getApplication();
        threadsBefore = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        AppModel.mainActivityOnline = false;
        AppModel.topActivity = "null";
        LockScreenModel.backgroundBitmap = null;
        LockScreenModel.visualBitmap = null;
        PasswordModel.passwordArray = null;
        PasswordModel.passwordAdapter = null;
        PasswordModel.actionsFound = false;
        PasswordModel.actionsArray = new ArrayList<ActionVo>();
        SelectedModel.selectedPassword = null;
        SelectedModel.selectedPasswordPosition = 0;
        SettingsModel.launchersList = null;
        WidgetsModel.widgetManager = null;
        WidgetsModel.widgetHost = null;
        WidgetsModel.widgetHostView = null;
        WidgetsModel.widgetInfo = null;
        LoadingDialog.instance = null;
    }

    /** Waits for the app's own threads to end, then for what they posted to the main thread. */
    @After
    public void settle() throws InterruptedException
    {
        for (Thread thread : Thread.getAllStackTraces().keySet())
        {
            if (!threadsBefore.contains(thread) && !thread.isDaemon()) thread.join(10000);
        }
        pass(300);
    }

    /** The device's part: an installed app with a widget, a world clock that has a setup screen. */
    public AppWidgetProviderInfo installClock()
    {
        AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
        clock.provider = new ComponentName("com.example.clock", "com.example.clock.WorldClockProvider");
        clock.configure = new ComponentName("com.example.clock", "com.example.clock.SetupActivity");
        clock.label = "World clock";
        clock.providerInfo = new ActivityInfo();
        clock.providerInfo.packageName = "com.example.clock";
        clock.providerInfo.name = clock.provider.getClassName();
        clock.providerInfo.applicationInfo = new ApplicationInfo();
        clock.providerInfo.applicationInfo.packageName = "com.example.clock";
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.clock", new ColorDrawable(Color.MAGENTA));
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(clock.configure);
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(clock);
        return clock;
    }

    /** The device's part: an installed app whose activity answers MAIN in the category given. */
    public void installApp(String packageName, String label, String activity, String category)
    {
        // The PackageInfo carries the label, and the activity plus a filter for MAIN in the given
        // category let it resolve when the app queries for, say, CATEGORY_HOME or
        // CATEGORY_LAUNCHER activities.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, activity);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Twenty points, so stroke sends one DOWN, 18 MOVEs and one UP.
     */
    public static float[][] line(float x0, float y0, float x1, float y1)
    {
        return line(x0, y0, x1, y1, 20);
    }

    /**
     * Point i lies the fraction i / (count - 1) of the way from start to end, so the first point
     * is exactly (x0, y0) and the last exactly (x1, y1). count must be 2 or more because of that
     * divisor. With count 20 from x 40 to 280, point 1 is at 40 + 240 / 19 ≈ 52.6.
     */
    public static float[][] line(float x0, float y0, float x1, float y1, int count)
    {
        float[][] points = new float[count][];
        for (int i = 0; i < count; i++) points[i] = new float[] { x0 + (x1 - x0) * i / (count - 1), y0 + (y1 - y0) * i / (count - 1) };
        return points;
    }

    /** Lets the device's time pass: the main looper runs what falls due, the app's threads go on. */
    public static void pass(long millis) throws InterruptedException
    {
        // Each step moves the main looper's clock 50 ms and runs what falls due, and the 2 ms real
        // sleep lets background threads run between steps. The step count rounds up: pass(300) is
        // 6 steps, and pass(1) is one.
        for (long t = 0; t < millis; t += 50)
        {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Waits, as time passes, until the condition holds, and fails when it does not in 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // At most 1000 rounds, each 10 ms on the looper clock plus 10 ms of real sleep. The
        // condition is checked before every round, so one that already holds costs nothing, and
        // once more for the assertion.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Sends a stroke through the view's window; the points are relative to the view. */
    public static void stroke(View view, float[][] points) throws InterruptedException
    {
        stroke(view, points, true);
    }

    /** The same, with the finger kept down at the end when lift is false. */
    public static void stroke(View view, float[][] points, boolean lift) throws InterruptedException
    {
        // The view's offset in its window is added to each point because the event goes to the
        // root view, whose coordinates are the window's.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Every event shares this down time, and event i is stamped 10 ms later than the one
        // before, so a 20-point stroke spans 190 ms of event time.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++)
        {
            // A single point gives only DOWN; two points give DOWN then UP at once, which is a
            // tap.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 && lift ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 10 * i, action, at[0] + points[i][0], at[1] + points[i][1], 0);
            // Dispatching at the root runs normal touch routing, so whichever view lies under the
            // point receives the event, not necessarily the view passed in.
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        // Lets click handlers, which views post, and anything else the stroke posted run before
        // the caller checks results.
        pass(300);
    }

    /** A finger's tap in the middle of the view. */
    public static void tap(View view) throws InterruptedException
    {
        // Scrolls it into sight first, as a user would
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        // One looper step, so any scroll the request started is done before the view's position is
        // read for the stroke.
        pass(50);
        // Two identical points at the centre give a DOWN and an UP at the same place.
        stroke(view, new float[][] { { view.getWidth() / 2f, view.getHeight() / 2f }, { view.getWidth() / 2f, view.getHeight() / 2f } });
    }

    /** The first view under root that is of the type given. */
    public static <T extends View> T find(View root, Class<T> type)
    {
        // Depth-first, checking a group before its children, so the result is the first match in
        // layout order; null when nothing matches.
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup)root).getChildCount(); i++)
        {
            T found = find(((ViewGroup)root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The shown text view (a button among them) under root whose text is the one given. */
    public static TextView text(View root, String text)
    {
        // isShown needs the view and all its ancestors to be visible, so a hidden view with the
        // same text is passed over and the search goes on.
        if (root instanceof TextView && ((TextView)root).getText().toString().equals(text) && root.isShown()) return (TextView)root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup)root).getChildCount(); i++)
        {
            TextView found = text(((ViewGroup)root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The decor view is the window's root, so searches from it cover the whole screen.
     */
    public static View screen(Activity activity)
    {
        return activity.getWindow().getDecorView();
    }

    /**
     * Checks that the app has started the given activity, then starts it over the one it came from,
     * as the system would.
     */
    public <T extends Activity> ActivityController<T> open(Class<T> type, ActivityController<?> from) throws InterruptedException
    {
        // Taking the intent removes it from the shadow's queue, so each call checks a different
        // start and consumes it even when an assertion fails.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The old activity is paused first, the new one is set up, and the old one is stopped
        // after, which is the order the system follows when one activity covers another. from is
        // null when nothing lies under the new activity.
        if (from != null) from.pause();
        ActivityController<T> opened = Robolectric.buildActivity(type, intent).setup();
        if (from != null) from.stop();
        pass(300);
        return opened;
    }

    /** The system's part when an activity finishes: the one under it comes back. */
    public static void leave(ActivityController<?> closing, ActivityController<?> under) throws InterruptedException
    {
        // The closing activity must have called finish itself; the steps after only replay the
        // lifecycle around it.
        assertTrue("the activity did not finish", closing.get().isFinishing());
        // Same order as the system: the closing one is paused, the one under it restarts and
        // resumes, then the closing one stops and is destroyed.
        closing.pause();
        under.restart().resume();
        closing.stop().destroy();
        pass(300);
    }

    /** Adds a password as a user does: the list's add button, the action, Record, the stroke, Yes. */
    public ActivityController<PasswordsListActivity> addPassword(ActivityController<PasswordsListActivity> list, String action, float[][] stroke) throws InterruptedException
    {
        // With no list given, a fresh list activity is built; the returned controller is passed to
        // later calls so several passwords land in the same list.
        if (list == null) list = Robolectric.buildActivity(PasswordsListActivity.class).setup();
        TextView add = text(screen(list.get()), "New password");
        // Looks for "New password" first and falls back to "Add a password"; if neither is shown,
        // tap gets null and throws.
        tap(add != null ? add : text(screen(list.get()), "Add a password"));
        ActivityController<AddPaswordActivity> adding = open(AddPaswordActivity.class, list);
        tap(actionRow(adding.get(), action));
        tap(text(screen(adding.get()), "Record"));
        // The stroke goes to the first DrawingView on the adding screen, after Record has been
        // tapped.
        stroke(find(screen(adding.get()), DrawingView.class), stroke);
        tap(text(screen(adding.get()), "Yes"));
        // Yes must have finished the adding screen, which leave asserts before bringing the list
        // back.
        leave(adding, list);
        return list;
    }

    /** The row of the action list that shows the action given. */
    public static View actionRow(Activity activity, String action) throws InterruptedException
    {
        ListView actions = find(screen(activity), ListView.class);
        // Rows appear only once the list lays out, so this waits until more than two exist. Only
        // rows currently laid out are searched, so an action below them is not found.
        waitFor(() -> actions.getChildCount() > 2);
        for (int i = 0; i < actions.getChildCount(); i++)
        {
            // Every row is taken to be an ActionRendererLargeView, and its action name is compared
            // with the text given, such as ActionVo.unlock or an app label like "Atlas".
            if (((ActionRendererLargeView)actions.getChildAt(i)).action.name.equals(action)) return actions.getChildAt(i);
        }
        throw new AssertionError("no action " + action);
    }
}
