/*
 * Static holder for a shared launcher list, which stays null until something assigns it.
 */
package uk.valdenor.strider.model;

import java.util.ArrayList;

import uk.valdenor.strider.model.vo.LauncherVo;

public class SettingsModel
{

	// Used for the ListViews
	public static ArrayList<LauncherVo> launchersList;

}
