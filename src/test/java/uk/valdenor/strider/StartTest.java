/*
 * Launches the app as its launcher would and follows it to the passwords list under Robolectric.
 * Along the way it checks that a settings row is stored as enabled, that the lock-screen service
 * is started, that four wallpaper files are written under the public Pictures folder and announced
 * by broadcast, that both LockScreenModel bitmaps are filled and that the list shows its empty
 * view. The checks run in the order the start produces their effects, and waitFor guards the ones
 * that finish later.
 */
package uk.valdenor.strider;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import uk.valdenor.strider.commands.StartLockScreenServiceCommand;
import uk.valdenor.strider.database.SettingsDbService;
import uk.valdenor.strider.model.LockScreenModel;
import uk.valdenor.strider.model.vo.SettingsVo;
import uk.valdenor.strider.services.LockScreenService;
import uk.valdenor.strider.view.activities.AdActivity;
import uk.valdenor.strider.view.activities.PasswordsListActivity;
import uk.valdenor.strider.view.components.EmptyPasswordsView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppRun
{
    @Test
    public void launcherStartEndsOnThePasswordsList() throws Exception
    {
        // Resolving the intent from the package manager ties the test to the manifest's launcher
        // entry, so moving the launcher to another activity fails here first.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();

        SettingsVo settings = new SettingsDbService(app).selectSettings();
        assertTrue(settings.id != -1);
        assertEquals("true", settings.enabled);
        // The peek leaves the started service queued, so the get on the next line can still take
        // it; a get inside the wait would consume it on the first poll.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Starting it again adds no phone listener
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        PhoneStateListener listener = shadowOf(phone).getListener();
        new StartLockScreenServiceCommand().startService(app);
        assertSame(listener, shadowOf(phone).getListener());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Strider");
        // Waiting until the last file has bytes lets the count below see every file; counting
        // earlier could catch the folder while the files are still being written.
        waitFor(() -> new File(folder, "Wallpaper Strider 3.jpg").length() > 0);
        assertEquals(4, folder.list().length);
        // The gallery is told of each file once it is written
        Uri last = Uri.fromFile(new File(folder, "Wallpaper Strider 3.jpg"));
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(scan -> last.equals(scan.getData())));
        waitFor(() -> LockScreenModel.backgroundBitmap != null && LockScreenModel.visualBitmap != null);

        PasswordsListActivity list = open(PasswordsListActivity.class, open(AdActivity.class, main)).get();
        pass(4000);
        assertNull("the list opened twice", shadowOf(app).getNextStartedActivity());
        ViewGroup container = list.findViewById(R.id.mainContainer);
        assertTrue(container.getChildAt(0) instanceof EmptyPasswordsView);
    }
}
