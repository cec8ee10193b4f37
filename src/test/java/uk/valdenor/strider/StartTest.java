package uk.valdenor.strider;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import uk.valdenor.strider.database.SettingsDbService;
import uk.valdenor.strider.model.LockScreenModel;
import uk.valdenor.strider.model.vo.SettingsVo;
import uk.valdenor.strider.services.LockScreenService;
import uk.valdenor.strider.view.activities.AdActivity;
import uk.valdenor.strider.view.activities.PasswordsListActivity;
import uk.valdenor.strider.view.components.EmptyPasswordsView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppRun
{
    @Test
    public void launcherStartEndsOnThePasswordsList() throws Exception
    {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();

        SettingsVo settings = new SettingsDbService(app).selectSettings();
        assertTrue(settings.id != -1);
        assertEquals("true", settings.enabled);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Strider");
        waitFor(() -> new File(folder, "Wallpaper Strider 3.jpg").length() > 0);
        assertEquals(4, folder.list().length);
        waitFor(() -> LockScreenModel.backgroundBitmap != null && LockScreenModel.visualBitmap != null);

        PasswordsListActivity list = open(PasswordsListActivity.class, open(AdActivity.class, main)).get();
        pass(4000);
        assertNull("the list opened twice", shadowOf(app).getNextStartedActivity());
        ViewGroup container = list.findViewById(R.id.mainContainer);
        assertTrue(container.getChildAt(0) instanceof EmptyPasswordsView);
    }
}
