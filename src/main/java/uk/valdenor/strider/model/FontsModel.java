package uk.valdenor.strider.model;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontsModel
{

	/**
	 * These paths are relative to the assets folder, because createTypeFace loads them with
	 * createFromAsset.
	 */
	public static String openSans_bold = "fonts/OpenSans/OpenSans-Semibold.ttf";
	public static String openSans_italic = "fonts/OpenSans/OpenSans-Italic.ttf";
	public static String openSans_regular = "fonts/OpenSans/OpenSans-Regular.ttf";

	// Save the typefaces in a hashmap for easy access
	protected static Map<String, Typeface> typeFacesHashMap = new HashMap<String, Typeface>();

	/**
	 * 
	 * Returns the typeface from the map as requested or creates it if not found
	 */
	public static Typeface getTypeFace(String typeFaceName, Context context)
	{
		// The cache is keyed by asset path, so each font file is loaded once and then reused.
		if (typeFacesHashMap.get(typeFaceName) == null)
		{
			createTypeFace(typeFaceName, context);
		}

		return typeFacesHashMap.get(typeFaceName);
	}

	/**
	 * 
	 * Create a new typeface and add it to the hashmap of available typefaces
	 */
	public static void createTypeFace(String typeFaceName, Context context)
	{
		Typeface typeFace = Typeface.createFromAsset(context.getAssets(), typeFaceName);

		// Replaces any cached entry under the same name.
		typeFacesHashMap.put(typeFaceName, typeFace);
	}

}
