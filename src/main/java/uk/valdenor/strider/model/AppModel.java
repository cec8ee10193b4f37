package uk.valdenor.strider.model;

import uk.valdenor.strider.model.vo.SettingsVo;

/**
 * Process-wide state held in static fields. The values are lost when the process ends.
 */
public class AppModel
{
	public static String FREE = "FREE";
	public static String PAID = "PAID";
	
	public static String version = FREE;

	// Data holding objects
	public static SettingsVo settings = null;

	// Save the start state of the application
	// False means the app is on standby
	public static Boolean mainActivityOnline = false;
	
	// Save the top activity for later reference
	public static String topActivity = "null";
	
}
