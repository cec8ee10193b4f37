package uk.valdenor.strider.model;

import java.util.ArrayList;

import uk.valdenor.strider.adapters.PasswordAdapter;
import uk.valdenor.strider.model.vo.ActionVo;
import uk.valdenor.strider.model.vo.PasswordVo;

public class PasswordModel
{
	// Used for the ListViews
	public static PasswordAdapter passwordAdapter;

	/**
	 * Null until assigned, since no list is created here.
	 */
	public static ArrayList<PasswordVo> passwordArray;

	// Used for visual drawing of the password
	public static Boolean actionsFound = false;
	/**
	 * Starts as an empty list, not null.
	 */
	public static ArrayList<ActionVo> actionsArray = new ArrayList<ActionVo>();

}
