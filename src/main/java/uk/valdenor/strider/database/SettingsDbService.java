package uk.valdenor.strider.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import uk.valdenor.strider.model.vo.LauncherVo;
import uk.valdenor.strider.model.vo.SettingsVo;
import uk.valdenor.strider.model.vo.WidgetVo;
import uk.valdenor.utils.Logger;

/**
 * Settings are kept as one row, and selectSettings reads only the first row it finds.
 */
public class SettingsDbService extends SQLiteOpenHelper
{
	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 3;

	// Database Name
	private static final String DATABASE_NAME = "SettingsDB";

	// Settings table name
	private static final String TABLE_NAME = "Settings";

	// Database Columns names
	private static final String KEY_ID = "id";
	/**
	 * selectSettings reads by index, so this order must match CREATE TABLE: id 0 through widget 7.
	 */
	private static final String KEY_ENABLED = "enabled";
	private static final String KEY_EFFECT = "effect";
	private static final String KEY_SENSITIVITY = "sensitivity";
	private static final String KEY_WALLPAPER = "wallpaper";
	private static final String KEY_FIRST_TIME = "first_time";
	private static final String KEY_LAUNCHER = "launcher";
	private static final String KEY_WIDGET = "widget";

	// Database Service constructor
	public SettingsDbService(Context context)
	{
		// Any change to DATABASE_VERSION drops the table in onUpgrade, so stored settings are lost
		// and must be added again.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Called when the database is created
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Every value is TEXT. Launcher and widget are stored through getValueAsString and rebuilt
		// with createFromString.
		String sqlValue = "CREATE TABLE " + TABLE_NAME + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY," + KEY_ENABLED +  " TEXT," + KEY_EFFECT +  " TEXT," + KEY_SENSITIVITY +  " TEXT," + KEY_WALLPAPER +  " TEXT," + KEY_FIRST_TIME + " TEXT,"
				+ KEY_LAUNCHER + " TEXT," + KEY_WIDGET + " TEXT"
				+ ")";

		Logger.log(getClass(), "onCreate", "sqlValue: " + sqlValue);

		db.execSQL(sqlValue);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// If the version is different reset the database
		Logger.log(getClass(), "onUpgrade", "Upgrading settingsDB : " + oldVersion + "|" + newVersion);

		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

		// Create tables again
		onCreate(db);
	}

	/**
	 * 
	 * Insert new settings in the database
	 */
	public void addSettings(SettingsVo settings)
	{
		// Open the database for writing
		SQLiteDatabase db = this.getWritableDatabase();

		// id is not put, so SQLite assigns the row id.
		ContentValues values = new ContentValues();
		values.put(KEY_ENABLED, settings.enabled);
		values.put(KEY_EFFECT, settings.effect);
		values.put(KEY_SENSITIVITY, settings.sensitivity);
		values.put(KEY_WALLPAPER, settings.wallpaper);
		values.put(KEY_FIRST_TIME, settings.firstTime);
		// launcherVo and widget must not be null, or these calls throw before anything is written.
		values.put(KEY_LAUNCHER, settings.launcherVo.getValueAsString());
		values.put(KEY_WIDGET, settings.widget.getValueAsString());
		
		// Insert a new row from the values provided
		long result = db.insert(TABLE_NAME, null, values);

		// Close the database
		db.close();

		Logger.log(getClass(), "addSettings", "Adding settings to db : " + result);
	}

	/**
	 * 
	 * Delete the settings with the given id
	 */
	public void deleteSettings(int id)
	{
		// Open the database for writing
		SQLiteDatabase db = this.getWritableDatabase();

		// Delete the specified row
		long result = db.delete(TABLE_NAME, KEY_ID + " = ?", new String[]
		{
			String.valueOf(id)
		});

		// Close the database
		db.close();
	}

	/**
	 * 
	 * Update settings with id entry from the values
	 */
	public void updateSettings(SettingsVo settings)
	{
		// Open the database for writing
		SQLiteDatabase db = this.getWritableDatabase();

		// Every column is overwritten in the row whose id matches settings.id.
		ContentValues values = new ContentValues();
		values.put(KEY_ENABLED, settings.enabled);
		values.put(KEY_EFFECT, settings.effect);
		values.put(KEY_SENSITIVITY, settings.sensitivity);
		values.put(KEY_WALLPAPER, settings.wallpaper);
		values.put(KEY_FIRST_TIME, settings.firstTime);
		values.put(KEY_LAUNCHER, settings.launcherVo.getValueAsString());
		values.put(KEY_WIDGET, settings.widget.getValueAsString());

		// Update the specified row
		long result = db.update(TABLE_NAME, values, KEY_ID + " = ?", new String[]
		{
			String.valueOf(settings.id)
		});

		// result is the count of rows changed. 0 means no row had that id, and no row is inserted
		// in that case.
		Logger.log(getClass(), "updateSettings", "Updating settings to db : " + result);

		db.close();
	}

	/**
	 * 
	 * Query the database table for all fields
	 */
	public SettingsVo selectSettings()
	{
		// These defaults are returned when the table is empty or reading fails, so callers never
		// get null.
		SettingsVo settings = new SettingsVo();
		SQLiteDatabase sqlDataBase = null;

		try
		{
			// Select all query from the selected table
			String selectQuery = "SELECT  * FROM " + TABLE_NAME;

			// Open the database for reading
			sqlDataBase = this.getReadableDatabase();

			// Query the database
			Cursor cursor = sqlDataBase.rawQuery(selectQuery, null);

			// Only the first row is read and any further rows are ignored.
			if (cursor.moveToFirst() == true)
			{
				// Column names are joined with no separator and used for the log only.
				StringBuilder builder = new StringBuilder();
				for (String coll : cursor.getColumnNames())
				{
					builder.append(coll);
				}
				String cursorColumns = builder.toString();

				Logger.log(getClass(), "selectSettings", "Found settings : " + cursor.getColumnCount() + "|" + cursorColumns);

				// Create a new settings holding object
				settings = new SettingsVo();
				settings.id = cursor.getInt(0);
				settings.enabled = cursor.getString(1);
				settings.effect = cursor.getString(2);
				settings.sensitivity = cursor.getString(3);
				settings.wallpaper = cursor.getString(4);
				settings.firstTime = cursor.getString(5);
				settings.launcherVo = LauncherVo.createFromString(cursor.getString(6));
				settings.widget = WidgetVo.createFromString(cursor.getString(7));

				cursor.close();

				sqlDataBase.close();
			}
			else
			{
				Logger.log(getClass(), "selectSettings", "Select settings, cursor is empty");
				cursor.close();
			}
		}
		catch (Exception e)
		{
			// Errors are logged and swallowed, and the partly filled or default object is still
			// returned.
			Logger.log(getClass(), "selectSettings", "Exception : " + e.toString(), "ERROR");

			if (sqlDataBase != null)
			{
				sqlDataBase.close();
			}
		}

		return settings;
	}

}
