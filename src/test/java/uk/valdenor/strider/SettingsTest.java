/*
 * Drives the settings screen through Robolectric and checks three places: the stored settings row,
 * read fresh through SettingsDbService; the services and activities the screen starts; and the
 * wallpaper bitmaps published in LockScreenModel's static fields. Wallpaper images are built in
 * memory with a sharp red and blue edge and served through the content resolver, so scaling, blur
 * and colour effects can be told apart by pixel values. The bitmaps are published asynchronously,
 * so the tests poll for them, and the effect helper copies each one as soon as it appears.
 */
package uk.valdenor.strider;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import uk.valdenor.strider.database.SettingsDbService;
import uk.valdenor.strider.model.LockScreenModel;
import uk.valdenor.strider.model.WidgetsModel;
import uk.valdenor.strider.model.vo.SettingsVo;
import uk.valdenor.strider.model.vo.WidgetVo;
import uk.valdenor.strider.view.activities.SettingsActivity;
import uk.valdenor.strider.view.dialogs.AboutDialog;
import uk.valdenor.strider.view.dialogs.LoadingDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppRun
{
    /**
     * Every channel differs between the two colours: red is (200, 30, 30) and blue (30, 60, 220),
     * numbers the inversion and blur checks rely on.
     */
    private static final int RED = Color.rgb(200, 30, 30);
    private static final int BLUE = Color.rgb(30, 60, 220);

    private ActivityController<SettingsActivity> controller;
    /**
     * Set by openSettings and used by every helper that taps or reads the screen.
     */
    private SettingsActivity settings;

    private SettingsVo stored()
    {
        return new SettingsDbService(app).selectSettings();
    }

    private void openSettings() throws InterruptedException
    {
        // setup runs create, start and resume; the pause then lets the screen's first loads
        // finish.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings = controller.get();
        pass(300);
    }

    /** A square image, red on the left half and blue on the right: a sharp edge down the middle. */
    private static Bitmap edge(int size)
    {
        Bitmap image = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Columns left of size / 2 are red and the rest blue; for size 64, columns 0 to 31 are
        // red.
        for (int x = 0; x < size; x++) for (int y = 0; y < size; y++) image.setPixel(x, y, x < size / 2 ? RED : BLUE);
        return image;
    }

    /** The image picker's part: the user picks the edge image. */
    private Uri pickImage(int size) throws InterruptedException
    {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect and the decoded pixels are exact.
        edge(size).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://com.example.photos/edge.png");
        // The supplier makes a new stream on each open, so the image can be read more than once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        tap(text(screen(settings), "Wallpaper"));
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // Plays the picker's result back to the screen as if the user had chosen the image.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        return uri;
    }

    private static int[] rgb(int pixel)
    {
        return new int[] { Color.red(pixel), Color.green(pixel), Color.blue(pixel) };
    }

    /**
     * Picks the effect, copies the rebuilt visual bitmap the moment the app's thread publishes it, and
     * checks the loading dialog.
     */
    private Bitmap effect(String name) throws InterruptedException
    {
        Bitmap before = LockScreenModel.visualBitmap;
        Spinner effects = settings.findViewById(R.id.effectInput);
        // Selects the spinner item whose text equals the effect name.
        for (int i = 0; i < effects.getCount(); i++) if (effects.getItemAtPosition(i).equals(name)) effects.setSelection(i);
        while (!name.equals(stored().effect)) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // The effect is stored through the main looper, idled in 10 ms steps until the row holds
        // the new name; then up to ten seconds, 10 000 000 000 ns, are allowed for a new bitmap
        // object to replace the one held before.
        long end = System.nanoTime() + 10_000_000_000L;
        while ((LockScreenModel.visualBitmap == null || LockScreenModel.visualBitmap == before) && System.nanoTime() < end) Thread.onSpinWait();
        // Copied at once, because the next effect puts another bitmap into the same shared field.
        Bitmap published = LockScreenModel.visualBitmap.copy(Bitmap.Config.ARGB_8888, false);
        // The loading dialog must have been started, and it must close by itself once building
        // ends.
        LoadingDialog dialog = open(LoadingDialog.class, null).get();
        waitFor(dialog::isFinishing);
        return published;
    }

    @Test
    public void lockScreenToggleStartsAndStopsTheService() throws Exception
    {
        openSettings();
        tap(settings.findViewById(R.id.enabledLockscreenInput));
        // Turning the lock screen off stores false and stops LockScreenService; turning it on
        // again stores true and starts it.
        assertEquals("false", stored().enabled);
        assertEquals("uk.valdenor.strider.services.LockScreenService", shadowOf(app).getNextStoppedService().getComponent().getClassName());
        tap(settings.findViewById(R.id.enabledLockscreenInput));
        assertEquals("true", stored().enabled);
        assertEquals("uk.valdenor.strider.services.LockScreenService", shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pickedWallpaperIsCopiedBuiltAndStored() throws Exception
    {
        openSettings();
        Uri uri = pickImage(64);
        // The picked image is copied into the app's own files as Background.png.
        assertTrue(new File(app.getFilesDir(), "Background.png").length() > 0);
        assertEquals(uri.toString(), stored().wallpaper);
        // Kept readable after a restart
        assertEquals(uri, app.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        waitFor(() -> LockScreenModel.backgroundBitmap != null);
        // The background is half the picked size, 64 giving 32; its edge falls at column 16, so
        // columns 2 and 29 lie well inside the red and blue halves.
        assertEquals(32, LockScreenModel.backgroundBitmap.getWidth());
        assertEquals(RED, LockScreenModel.backgroundBitmap.getPixel(2, 16));
        assertEquals(BLUE, LockScreenModel.backgroundBitmap.getPixel(29, 16));
    }

    @Test
    @Config(shadows = DeviceWallpaper.class)
    public void currentWallpaperButtonBuildsFromTheDeviceWallpaper() throws Exception
    {
        // The device wallpaper is a plain green 40 by 60 image, served through the DeviceWallpaper
        // shadow named in @Config.
        DeviceWallpaper.bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        DeviceWallpaper.bitmap.eraseColor(Color.GREEN);
        openSettings();
        tap(text(screen(settings), "Current wallpaper"));
        assertEquals(SettingsVo.systemWallpaper, stored().wallpaper);
        waitFor(() -> LockScreenModel.backgroundBitmap != null);
        // Half of 40 gives the width of 20, the same halving as a picked image.
        assertEquals(20, LockScreenModel.backgroundBitmap.getWidth());
        assertEquals(Color.GREEN, LockScreenModel.backgroundBitmap.getPixel(5, 5));
    }

    @Test
    public void effectsRebuildTheWallpaperInRealPixels() throws Exception
    {
        openSettings();
        pickImage(512);
        // Waits for the first visual bitmap, so each effect call has an earlier one to be
        // replaced.
        waitFor(() -> LockScreenModel.visualBitmap != null);

        // Each is read as published: the effect is already drawn, down to the last rows
        int[] sepia = rgb(effect(SettingsVo.SEPIA_EFFECT).getPixel(2, 253));
        // Column 2 lies in the red half; sepia keeps red above green above blue.
        assertTrue(sepia[0] > sepia[1] && sepia[1] > sepia[2]);
        int[] grey = rgb(effect(SettingsVo.BLACK_WHITE_EFFECT).getPixel(2, 253));
        assertEquals(grey[0], grey[1], 1);
        assertEquals(grey[1], grey[2], 1);
        int[] inverted = rgb(effect(SettingsVo.INVERTED_EFFECT).getPixel(2, 253));
        // Inverting red (200, 30, 30) gives 55 and 225, allowed 2 either way for rounding.
        assertEquals(255 - 200, inverted[0], 2);
        assertEquals(255 - 30, inverted[1], 2);
        // Pixelated is 512 / 16 = 32 wide, while the background stays at half of the picked 512,
        // which is 256.
        assertEquals(512 / 16, effect(SettingsVo.PIXELATED_EFFECT).getWidth());
        assertEquals(256, LockScreenModel.backgroundBitmap.getWidth());

        Bitmap blurred = effect(SettingsVo.BLUR_EFFECT);
        // Columns 127 and 128 sit either side of the middle of the 256-wide image, where red meets
        // blue; after blur their red and blue channels differ by less than 20.
        int[] left = rgb(blurred.getPixel(127, 128));
        int[] right = rgb(blurred.getPixel(128, 128));
        assertTrue(Math.abs(left[0] - right[0]) < 20 && Math.abs(left[2] - right[2]) < 20);
        // Blue above 60 on the red side, where plain red holds 30, shows blue spread across the
        // edge.
        assertTrue(left[2] > 60);
    }

    @Test
    public void strictSensitivityIsStored() throws Exception
    {
        openSettings();
        Spinner sensitivity = settings.findViewById(R.id.sensitivityInput);
        // Position 5 is Strict, whose value 60 is 10 times (5 + 1) by the sensitivity rule.
        sensitivity.setSelection(5);
        pass(300);
        assertEquals("Strict", stored().sensitivity);
        assertEquals(60f, stored().getSensibilityValue(), 0f);
    }

    @Test
    public void pickedWidgetIsStoredWithTheSizeAndModeSetBefore() throws Exception
    {
        AppWidgetProviderInfo clock = installClock();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        openSettings();
        assertEquals(WidgetVo.defaultWidget, ((Button)settings.findViewById(R.id.widgetButton)).getText().toString());

        // Mode and size are set before any widget is chosen, and stored at once.
        tap(settings.findViewById(R.id.widgetModeInput));
        ((Spinner)settings.findViewById(R.id.widgetSizeInput)).setSelection(0);
        pass(300);
        assertEquals(WidgetVo.interactive, stored().widget.mode);
        assertEquals(WidgetVo.smallSize, stored().widget.size);

        // A pick that the user cancels changes nothing
        shadowOf(WidgetsModel.getWidgetHost(settings)).setAppWidgetIdToAllocate(6);
        tap(settings.findViewById(R.id.widgetButton));
        Intent cancelled = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(widgets).bindAppWidgetId(6, clock.provider);
        shadowOf(settings).receiveResult(cancelled, Activity.RESULT_CANCELED, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 6));
        assertEquals(WidgetVo.defaultWidget, stored().widget.name);

        // The system's part: the widget id that the host is given next
        shadowOf(WidgetsModel.getWidgetHost(settings)).setAppWidgetIdToAllocate(7);
        tap(settings.findViewById(R.id.widgetButton));
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
        // The id is read from the pick intent, so the test binds and returns whatever the host
        // allocated, here 7.
        int id = pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        shadowOf(widgets).bindAppWidgetId(id, clock.provider);
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));

        // Choosing the widget starts its configure activity, and the stored widget keeps the small
        // size and interactive mode set earlier.
        assertEquals(clock.configure, shadowOf(settings).getNextStartedActivityForResult().intent.getComponent());
        WidgetVo widget = stored().widget;
        assertEquals(id, widget.id);
        assertEquals("World clock", widget.name);
        assertEquals("com.example.clock", widget.packageName);
        assertEquals("com.example.clock.WorldClockProvider", widget.fullClassName);
        assertEquals(WidgetVo.smallSize, widget.size);
        assertEquals(WidgetVo.interactive, widget.mode);
        assertEquals("World clock", ((Button)settings.findViewById(R.id.widgetButton)).getText().toString());
        // assertSame requires the very drawable the package manager returns for the clock package.
        assertSame(app.getPackageManager().getApplicationIcon("com.example.clock"), ((ImageView)settings.findViewById(R.id.widgetIconView)).getDrawable());

        tap(settings.findViewById(R.id.configureWidgetButton));
        Intent configure = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The configure button starts that configure activity again, with the stored widget id.
        assertEquals(clock.configure, configure.getComponent());
        assertEquals(id, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void aboutPurchaseAndBack() throws Exception
    {
        openSettings();
        tap(text(screen(settings), "About"));
        // About opens as its own activity; its links start view intents, checked by action, by
        // scheme and by the full market URI.
        AboutDialog about = open(AboutDialog.class, controller).get();
        tap(text(screen(about), "Facebook"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        tap(text(screen(about), "Twitter"));
        assertEquals("twitter", shadowOf(app).getNextStartedActivity().getData().getScheme());
        tap(text(screen(about), "Rate"));
        assertEquals("market://details?id=uk.valdenor.strider", shadowOf(app).getNextStartedActivity().getDataString());
        tap(text(screen(about), "Close"));
        assertTrue(about.isFinishing());
        // Resuming brings settings back to the front after the dialog closes, which the controller
        // does not do by itself.
        controller.resume();

        TextView purchase = text(screen(settings), "Purchase Full version");
        tap(purchase);
        assertEquals("market://details?id=uk.valdenor.strider", shadowOf(app).getNextStartedActivity().getDataString());
        // From here Robolectric throws when no activity can handle an intent, so the second tap
        // shows the failure toast.
        shadowOf(app).checkActivities(true);
        tap(purchase);
        assertEquals("Couldn't launch the play store.", ShadowToast.getTextOfLatestToast());

        // Written elsewhere meanwhile: leaving stores what the toggle shows
        SettingsVo changed = stored();
        changed.enabled = "false";
        new SettingsDbService(app).updateSettings(changed);
        tap(text(screen(settings), "Back"));
        assertTrue(settings.isFinishing());
        controller.pause().stop().destroy();
        assertEquals("true", stored().enabled);
    }
}
