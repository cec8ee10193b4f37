package uk.valdenor.strider.model;

/**
 * Static, so the chosen size is shared across the app until the process ends.
 */
public class DrawingModel
{

	// Current selected drawing size in pixels
	public static int drawingSize = 42;

}
