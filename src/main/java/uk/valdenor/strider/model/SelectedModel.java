package uk.valdenor.strider.model;

import uk.valdenor.strider.model.vo.PasswordVo;

public class SelectedModel
{
	// Used for the ListViews selection
	public static PasswordVo selectedPassword;
	/**
	 * Defaults to 0, the first list entry, even while selectedPassword is null.
	 */
	public static int selectedPasswordPosition = 0;
}
