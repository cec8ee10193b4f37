package uk.valdenor.strider.model;

import android.graphics.Bitmap;

/**
 * These bitmaps stay referenced, and so stay in memory, until set back to null or the process
 * ends.
 */
public class LockScreenModel
{

	// Store the picture as a string used for the background
	public static String backgroundFileName = "Background.png";

	// Save the background as a bitmap;
	public static Bitmap backgroundBitmap = null;
	
	// Save the visual as a bitmap;
	public static Bitmap visualBitmap = null;

}
