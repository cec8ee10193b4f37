/*
 * Holds the lock-screen settings with their defaults, plus the fixed choice lists for effects,
 * sensitivity names and wallpaper markers. Most settings are strings, including enabled and
 * firstTime, which hold the text "true" or "false". The chosen sensitivity name maps to a number
 * by its position in the list, through getSensibilityValue.
 */
package uk.valdenor.strider.model.vo;

import android.net.Uri;

public class SettingsVo
{
    public static final String NO_EFFECT = "None";
    public static final String BLUR_EFFECT = "Blur";
    public static final String PIXELATED_EFFECT = "Pixelated";
    public static final String SEPIA_EFFECT = "Sepia";
    public static final String INVERTED_EFFECT = "Inverted";
    public static final String BLACK_WHITE_EFFECT = "Black and White";
    public static final String TEST_EFFECT = "TEST";

    /**
     * wallpaper holds one of these two markers or else a URI string.
     */
    public static final String systemWallpaper = "SYSTEM";
	public static final String defaultWallpaper = "DEFAULT";
    /**
     * Index i here pairs with index i in sensitivityList, so both arrays must keep the same length
     * and order.
     */
    protected static int[] sensitivityValues = {10, 20, 30, 40, 50, 60};
    public static String[] sensitivityList = {"Soft", "Tolerant", "Regular", "Accurate", "Precise", "Strict"};
    public static String[] effectsList =
            {
                    NO_EFFECT,
                    BLUR_EFFECT,
                    PIXELATED_EFFECT,
                    SEPIA_EFFECT,
                    INVERTED_EFFECT,
                    BLACK_WHITE_EFFECT
            };

    public int id = -1;
    public String wallpaper;
    public String enabled;
    public String firstTime;
    public String lineThickness;
    public WidgetVo widget;
    public LauncherVo launcherVo;

    public String effect;
    public String sensitivity;
    public float sensitivityThreshold;

    public SettingsVo()
    {
        enabled = "true";
        effect = BLUR_EFFECT;
        wallpaper = defaultWallpaper;
        sensitivity = sensitivityList[2];
        widget = new WidgetVo();
        firstTime = "true";
        launcherVo = new LauncherVo();
        // getSensibilityValue neither reads nor sets this field.
        sensitivityThreshold = 24;
    }

	public float getSensibilityValue()
    {
        // It finds the index of the matching name. For example, "Regular" is at index 2 and gives
        // 30. A name not in the list gives 36, and a null sensitivity throws NullPointerException.
        float retValue = 36;

        for (int i = 0; i < SettingsVo.sensitivityList.length; i++)
        {
            if(this.sensitivity.equals(SettingsVo.sensitivityList[i]))
            {
                retValue = SettingsVo.sensitivityValues[i];
                break;
            }
        }

        return retValue;
    }

    public static String[] getEffectsList()
    {
        return effectsList;
    }

    public Uri getWallpaperAsUri()
    {
        // LockScreenReceiver checks for both markers before calling this, so only real URI strings
        // reach it there.
        return Uri.parse(wallpaper);
    }
}
