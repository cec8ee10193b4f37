/*
 * Drives the lock screen end to end. start() launches MainActivity and runs the LockScreenService
 * it starts. screenOff() sends the broadcast and brings up the LockScreenActivity that follows,
 * and passwords are recorded through AppRun.addPassword. Settings are changed between steps by
 * reading and writing SettingsDbService. The queue of started activities is cleared before each
 * check, so only starts caused by the step under test are read.
 */
package uk.valdenor.strider;

import android.app.Notification;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.AnalogClock;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import uk.valdenor.strider.database.SettingsDbService;
import uk.valdenor.strider.model.AppModel;
import uk.valdenor.strider.model.LockScreenModel;
import uk.valdenor.strider.model.vo.ActionVo;
import uk.valdenor.strider.model.vo.SettingsVo;
import uk.valdenor.strider.model.vo.WidgetVo;
import uk.valdenor.strider.receivers.LockScreenReceiver;
import uk.valdenor.strider.services.LockScreenService;
import uk.valdenor.strider.services.StartApplicationService;
import uk.valdenor.strider.view.activities.LockScreenActivity;
import uk.valdenor.strider.view.activities.PasswordsListActivity;
import uk.valdenor.strider.view.components.DrawingView;
import uk.valdenor.strider.view.components.InitialLockScreenView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LockScreenTest extends AppRun
{
    /** A third stroke, like neither of the others: top left to bottom right. */
    private static final float[][] DIAGONAL = line(60, 60, 260, 400);

    /** The app's start, then the service that it starts, run as the system runs it. */
    private ServiceController<LockScreenService> start() throws InterruptedException
    {
        // Waits for the start MainActivity requests, checks it names LockScreenService, and uses
        // that intent to create the service and deliver one onStartCommand with flags 0 and start
        // id 1.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(LockScreenService.class, started).create().startCommand(0, 1);
    }

    private ActivityController<LockScreenActivity> screenOff() throws InterruptedException
    {
        // 100 ms lets the registered receiver handle the broadcast; open then requires the lock
        // screen to be the next started activity and builds it with nothing under it.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        pass(100);
        return open(LockScreenActivity.class, null);
    }

    private void installAtlas()
    {
        // A LAUNCHER app, so its label "Atlas" can be picked as a password action.
        installApp("com.example.atlas", "Atlas", "com.example.atlas.MapActivity", Intent.CATEGORY_LAUNCHER);
    }

    /** The lock screen comes back over whatever its last action opened. */
    private static void showAgain(ActivityController<LockScreenActivity> lock) throws InterruptedException
    {
        // Stops and restarts it, so it runs onRestart and onResume again before the next attempt.
        lock.pause().stop();
        lock.restart().resume();
        pass(300);
    }

    private static void unlockWith(ActivityController<LockScreenActivity> lock, float[][] stroke) throws InterruptedException
    {
        // After Unlock and 500 ms, the DrawingView that the stroke is sent to is on the screen.
        tap(text(screen(lock.get()), "Unlock"));
        pass(500);
        stroke(find(screen(lock.get()), DrawingView.class), stroke);
    }

    @Test
    public void serviceRunsInTheForegroundAndItsNotificationOpensTheList() throws Exception
    {
        // The receiver check needs at least one registration of LockScreenReceiver whose filter
        // holds both SCREEN_OFF and SCREEN_ON.
        LockScreenService service = start().get();
        assertEquals(1337, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Strider active", notification.extras.getString(Notification.EXTRA_TEXT));
        boolean listening = false;
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers())
        {
            listening |= registered.broadcastReceiver instanceof LockScreenReceiver
                    && registered.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)
                    && registered.intentFilter.hasAction(Intent.ACTION_SCREEN_ON);
        }
        assertTrue(listening);

        // Cleared, so the next activity read is one the notification leads to.
        shadowOf(app).clearNextStartedActivities();
        // The notification's PendingIntent starts StartApplicationService; the test runs that
        // service itself, and the service then starts the list.
        notification.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedService();
        assertEquals(StartApplicationService.class.getName(), tapped.getComponent().getClassName());
        Robolectric.buildService(StartApplicationService.class, tapped).create().startCommand(0, 1);
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(PasswordsListActivity.class.getName(), list.getComponent().getClassName());

        // In front, the lock screen (which closes at once here, having no password) keeps the list shut
        screenOff();
        notification.contentIntent.send();
        // Start id 2, since this is the service's second start in the test.
        Robolectric.buildService(StartApplicationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void screenOffOpensTheLockScreenOnlyWhenEnabledAndScreenOnNothing() throws Exception
    {
        start();
        shadowOf(app).clearNextStartedActivities();
        ActivityController<LockScreenActivity> lock = screenOff();
        // Started in the HOME category and as a new task, which a start from outside an activity
        // needs.
        assertTrue(lock.getIntent().hasCategory(Intent.CATEGORY_HOME));
        assertTrue((lock.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        pass(100);
        // The lock screen intent was already taken by open, so any entry here would come from
        // SCREEN_ON.
        assertNull(shadowOf(app).getNextStartedActivity());

        SettingsVo settings = new SettingsDbService(app).selectSettings();
        // enabled is stored as a string; once it is "false", SCREEN_OFF starts no activity.
        settings.enabled = "false";
        new SettingsDbService(app).updateSettings(settings);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        pass(100);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bootStartsTheServiceAndBuildsTheBitmaps() throws Exception
    {
        // No activity is built here: the broadcast alone must lead to the service start, the
        // main-activity flag and both bitmaps, which appear later and are polled for.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(AppModel.mainActivityOnline);
        waitFor(() -> LockScreenModel.backgroundBitmap != null && LockScreenModel.visualBitmap != null);
    }

    @Test
    @Config(shadows = DeviceWallpaper.class)
    public void lockScreenRunsTheActionOfTheMatchingPassword() throws Exception
    {
        installAtlas();
        start();
        ActivityController<PasswordsListActivity> list = addPassword(null, ActionVo.unlock, ACROSS);
        addPassword(list, ActionVo.home, DOWN);
        addPassword(list, "Atlas", DIAGONAL);
        shadowOf(app).clearNextStartedActivities();
        // A large device wallpaper, and no bitmap cached: the lock screen builds its own, which
        // takes a while, and shows it when done
        DeviceWallpaper.bitmap = Bitmap.createBitmap(1600, 2400, Bitmap.Config.ARGB_8888);
        DeviceWallpaper.bitmap.eraseColor(Color.GREEN);
        SettingsVo settings = new SettingsDbService(app).selectSettings();
        // systemWallpaper makes the lock screen take the device wallpaper, which DeviceWallpaper
        // answers with the green bitmap.
        settings.wallpaper = SettingsVo.systemWallpaper;
        new SettingsDbService(app).updateSettings(settings);
        LockScreenModel.backgroundBitmap = null;
        LockScreenModel.visualBitmap = null;

        ActivityController<LockScreenActivity> lock = screenOff();
        ViewGroup container = lock.get().findViewById(R.id.lockScreenContainer);
        // The wallpaper is the container's second child; the wait ends once it has a drawable and
        // is laid out to the container's full width.
        ImageView wallpaper = (ImageView)container.getChildAt(1);
        waitFor(() -> wallpaper.getDrawable() != null && wallpaper.getWidth() == container.getWidth());
        // Drains the threads that built the wallpaper before any stroke is sent.
        settle();
        assertNotNull(find(container, AnalogClock.class));
        assertNotNull(text(container, "Camera"));
        assertNotNull(text(container, "Emergency"));

        // ACROSS was recorded with the unlock action: the initial view goes, the task moves to the
        // back and no activity starts.
        unlockWith(lock, ACROSS);
        assertNull(find(container, InitialLockScreenView.class));
        assertTrue(shadowOf(lock.get()).isTaskMovedToBack());
        assertNull(shadowOf(app).getNextStartedActivity());

        showAgain(lock);
        unlockWith(lock, DOWN);
        // DOWN, recorded with the home action, starts a HOME intent; DIAGONAL, below, starts
        // Atlas's MapActivity.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        showAgain(lock);
        unlockWith(lock, DIAGONAL);
        assertEquals("com.example.atlas.MapActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockScreenStatesAndButtons() throws Exception
    {
        start();
        addPassword(null, ActionVo.unlock, ACROSS);
        shadowOf(app).clearNextStartedActivities();
        ActivityController<LockScreenActivity> lock = screenOff();
        ViewGroup container = lock.get().findViewById(R.id.lockScreenContainer);

        // A stroke right to left along y = 300 matches no password. Nothing starts, and the
        // initial view, gone while drawing, is back within 1300 ms, which is 26 looper steps.
        unlockWith(lock, line(280, 300, 40, 300));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(find(container, InitialLockScreenView.class));
        pass(1300);
        assertNotNull(find(container, InitialLockScreenView.class));

        tap(text(container, "Unlock"));
        pass(500);
        assertNull(find(container, InitialLockScreenView.class));
        // Back from the drawing state restores the initial view at once, with no looper step.
        lock.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(find(container, InitialLockScreenView.class));

        // Camera starts an IMAGE_CAPTURE intent and Emergency an activity of com.android.phone;
        // neither finishes the lock screen.
        tap(text(container, "Camera"));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(app).getNextStartedActivity().getAction());
        tap(text(container, "Emergency"));
        assertEquals("com.android.phone", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(lock.get().isFinishing());

        // Started, then covered before it resumes
        Robolectric.buildActivity(LockScreenActivity.class).create().start().stop();
    }

    @Test
    public void withNoPasswordTheLockScreenCloses() throws Exception
    {
        start();
        shadowOf(app).clearNextStartedActivities();
        // With no password recorded, the lock screen has called finish by the end of setup.
        assertTrue(screenOff().get().isFinishing());
    }

    @Test
    public void sensitivityDecidesHowCloseADrawingMustBe() throws Exception
    {
        start();
        addPassword(null, ActionVo.home, ACROSS);
        shadowOf(app).clearNextStartedActivities();
        // Half along the password's stroke, then away from it
        float[][] half = new float[20][];
        // Points 0 to 9 follow ACROSS up to x ≈ 153.7 (40 + 240 × 9 / 19). The stroke then turns
        // down at that x, from y 220 at i = 10 to y 400 at i = 19.
        for (int i = 0; i < 20; i++) half[i] = i < 10 ? ACROSS[i] : new float[] { ACROSS[9][0], 200 + 20 * (i - 9) };

        ActivityController<LockScreenActivity> lock = screenOff();
        unlockWith(lock, half);
        // With the settings as stored after start, this half match runs the home action; once
        // sensitivity is "Strict", the same drawing starts nothing.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        SettingsVo settings = new SettingsDbService(app).selectSettings();
        settings.sensitivity = "Strict";
        new SettingsDbService(app).updateSettings(settings);
        showAgain(lock);
        unlockWith(lock, half);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storedWidgetIsHostedAndItsModeDecidesTheTouchListener() throws Exception
    {
        AppWidgetProviderInfo clock = installClock();
        start();
        addPassword(null, ActionVo.unlock, ACROSS);
        SettingsVo settings = new SettingsDbService(app).selectSettings();
        // The clock with id 7, medium size and passive mode, stored where the lock screen reads
        // its widget.
        settings.widget = WidgetVo.createFromInfo(clock, 7, WidgetVo.mediumSize, WidgetVo.passive);
        new SettingsDbService(app).updateSettings(settings);
        shadowOf(app).clearNextStartedActivities();

        ViewGroup container = screenOff().get().findViewById(R.id.lockScreenContainer);
        AppWidgetHostView hosted = find(container, AppWidgetHostView.class);
        assertEquals(clock.provider, hosted.getAppWidgetInfo().provider);
        // The hosted widget replaces the clock, and in passive mode its host view has no touch
        // listener.
        assertNull(find(container, AnalogClock.class));
        assertNull(shadowOf(hosted).getOnTouchListener());

        settings.widget.mode = WidgetVo.interactive;
        new SettingsDbService(app).updateSettings(settings);
        // A second screen off opens a new lock screen that reads the updated mode; in interactive
        // mode the host view gets a touch listener.
        container = screenOff().get().findViewById(R.id.lockScreenContainer);
        hosted = find(container, AppWidgetHostView.class);
        assertEquals(clock.provider, hosted.getAppWidgetInfo().provider);
        assertNotNull(shadowOf(hosted).getOnTouchListener());
    }
}
