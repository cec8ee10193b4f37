/*
 * Returns the stored settings, creating a default row first when none exists.
 */
package uk.valdenor.strider.commands;

import android.content.Context;

import uk.valdenor.strider.database.SettingsDbService;
import uk.valdenor.strider.model.vo.SettingsVo;
import uk.valdenor.utils.Logger;

/**
 * Retreives the settings from the database
 */
public class ReadSettingsCommand {

    /**
     * Get the settings
     * @param context
     * @return settings
     */
    public static SettingsVo readSettings(Context context) {
        Logger.log(ReadSettingsCommand.class, "readSettings", "Reading settings from context: " + context);
        SettingsDbService db = new SettingsDbService(context);
        SettingsVo settings = db.selectSettings();
        // An id of -1 means no row was found. A row with enabled set to "true" is inserted and
        // then read back through a recursive call, so the returned object carries the stored id.
        if(settings.id == -1) {
            settings.enabled = "true";
            db.addSettings(settings);
            settings = readSettings(context);
        }
        return settings;
    }
}
