/*
 * Checks two settings rules with no screen: each sensitivity name maps to a share of matching
 * points, and the settings row is created with defaults on first read and keeps its widget and
 * launcher details through an update.
 */
package uk.valdenor.strider;

import org.junit.Test;

import uk.valdenor.strider.commands.ReadSettingsCommand;
import uk.valdenor.strider.database.SettingsDbService;
import uk.valdenor.strider.model.vo.SettingsVo;
import uk.valdenor.strider.model.vo.WidgetVo;

import static org.junit.Assert.assertEquals;

public class SettingsRulesTest extends AppRun
{
    @Test
    public void eachSensitivityNamesItsShareOfMatchingPoints()
    {
        SettingsVo settings = new SettingsVo();
        for (int i = 0; i < SettingsVo.sensitivityList.length; i++)
        {
            settings.sensitivity = SettingsVo.sensitivityList[i];
            // Names map in order to 10 times their position plus one: the first gives 10, the
            // sixth 60.
            assertEquals(10f * (i + 1), settings.getSensibilityValue(), 0f);
        }
        settings.sensitivity = "Unknown";
        // A name not in the list falls back to 36.
        assertEquals(36f, settings.getSensibilityValue(), 0f);
    }

    @Test
    public void settingsRowIsCreatedOnFirstReadAndKeepsItsWidgetAndLauncher()
    {
        // The first read finds no row, so it must create one holding these defaults.
        SettingsVo settings = ReadSettingsCommand.readSettings(app);
        assertEquals("true", settings.enabled);
        assertEquals(SettingsVo.BLUR_EFFECT, settings.effect);
        assertEquals(SettingsVo.defaultWallpaper, settings.wallpaper);
        assertEquals("Regular", settings.sensitivity);
        assertEquals(WidgetVo.defaultWidget, settings.widget.name);

        settings.widget.id = 7;
        settings.widget.name = "World clock";
        settings.widget.size = WidgetVo.largeSize;
        settings.widget.mode = WidgetVo.interactive;
        settings.widget.packageName = "com.example.clock";
        settings.widget.className = ".WorldClockProvider";
        settings.widget.fullClassName = "com.example.clock.WorldClockProvider";
        settings.launcherVo.name = "Home";
        settings.launcherVo.packageName = "com.example.home";
        settings.launcherVo.className = "com.example.home.HomeApp";
        new SettingsDbService(app).updateSettings(settings);

        SettingsVo read = ReadSettingsCommand.readSettings(app);
        // The same id shows the update changed the created row instead of adding one; widget and
        // launcher are compared through their string forms.
        assertEquals(settings.id, read.id);
        assertEquals(settings.widget.getValueAsString(), read.widget.getValueAsString());
        assertEquals(settings.launcherVo.getValueAsString(), read.launcherVo.getValueAsString());
        assertEquals(WidgetVo.largeSize, read.widget.size);
        assertEquals("com.example.home", read.launcherVo.packageName);
    }
}
