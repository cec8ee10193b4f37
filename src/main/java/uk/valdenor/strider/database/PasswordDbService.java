package uk.valdenor.strider.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import uk.valdenor.strider.model.vo.PasswordVo;
import uk.valdenor.utils.Logger;

/**
 * Opens the passwords database through SQLiteOpenHelper. Each public method opens its own
 * connection for a single operation.
 */
public class PasswordDbService extends SQLiteOpenHelper
{
	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "passwordsDB";

	// Passwords table name
	private static final String TABLE_NAME = "passwords";
	
	// Database Columns names
	private static final String KEY_ID = "id";
	/**
	 * The select methods read columns by index, so this order must match CREATE TABLE: id 0, name
	 * 1, action 2, pathX 3, pathY 4.
	 */
	private static final String KEY_NAME = "name";
	private static final String KEY_ACTION = "action";
	private static final String KEY_PATHX = "pathX";
	private static final String KEY_PATHY = "pathY";

	// Database Service constructor
	public PasswordDbService(Context context)
	{
		// A change to DATABASE_VERSION makes the helper call onUpgrade, which drops every stored
		// password.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Called when the database is created
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// id is INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out. Action and
		// paths are stored as text from PasswordVo's string converters.
		String CREATE_PASSWORDS_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT," + KEY_ACTION + " TEXT," + KEY_PATHX + " TEXT,"
				+ KEY_PATHY + " TEXT)";


		Logger.log(getClass(), "onCreate", "sqlValue: " + CREATE_PASSWORDS_TABLE);

		db.execSQL(CREATE_PASSWORDS_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

		// Create tables again
		onCreate(db);
	}
	
	/**
	 * 
	 * Insert a new password in the database
	 */
	public void addPassword(PasswordVo password)
	{
		// Open the database for writing
		SQLiteDatabase db = this.getWritableDatabase();

		// id is not put, so SQLite picks the row id and any value in PasswordVo.id is ignored.
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, password.name);
		values.put(KEY_ACTION, password.getActionAsString());
		values.put(KEY_PATHX, password.getPathXAsString());
        values.put(KEY_PATHY, password.getPathYAsString());

		// Insert a new row from the values provided
		long result = db.insert(TABLE_NAME, null, values);

		// Close the database
		db.close();

		// result is the new row id, or -1 if the insert failed.
		Logger.log(getClass(), "addPassword", "Adding new password : " + password.name+"|"+password.action+"|"+String.valueOf(result));
	}

	/**
	 * 
	 * Delete the password with the given id
	 */
	public void deletePassword(int id)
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

		// result is the number of rows removed, which is 0 when no row has that id.
		Logger.log(getClass(), "deletePassword", "Deleting password : "+String.valueOf(result) + "|"+ id);
	}

	/**
	 * 
	 * Update password with id entry from the values
	 */
	public void updatePassword(PasswordVo password)
	{
		Logger.log(getClass(), "updatePassword", "Updating password : " + password.name );
		
		// Open the database for writing
		SQLiteDatabase db = this.getWritableDatabase();

		// Every column is overwritten, so the whole object must be filled in, not just the changed
		// fields.
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, password.name);
		values.put(KEY_ACTION, password.getActionAsString());
		values.put(KEY_PATHX, password.getPathXAsString());
		values.put(KEY_PATHY, password.getPathYAsString());

		// Update the specified row
		db.update(TABLE_NAME, values, KEY_ID + " = ?", new String[]
		{
			String.valueOf(password.id)
		});

	}
	
	/**
	 * 
	 * Select the password with the given id
	 */
	public PasswordVo selectOnePassword(int id)
	{
		Logger.log(getClass(), "selectOnePassword", "Selecting one password : " + id );
		
		// When no row matches, this empty object is returned instead of null, so a null check
		// cannot detect a miss.
		PasswordVo password = new PasswordVo();
		
		// Open the database for reading
		SQLiteDatabase db = this.getReadableDatabase();
		
		// The columns are listed explicitly so the indexes read below stay fixed.
		Cursor cursor = db.query(TABLE_NAME, new String[]
				{ KEY_ID, KEY_NAME, KEY_ACTION,KEY_PATHX,KEY_PATHY }, KEY_ID + "=?", new String[]
				{ String.valueOf(id) }, null, null, null, null);
		
		// moveToFirst returns false when no row has that id.
		if (cursor != null && cursor.moveToFirst())
		{
			password.id = cursor.getInt(0);
			password.name = cursor.getString(1);
			password.setActionAsString((cursor.getString(2)));

			password.setPathXAsString((cursor.getString(3)));

			password.setPathYAsString((cursor.getString(4)));
					

			cursor.close();
		} 
		else
		{
			if (cursor != null)
			{
				cursor.close();
			}

			Logger.log(getClass(), "selectOnePassword", "We haven't found any password with id : " + id);
		}

		// Close the database
		db.close();
		
		return password;
	}
	
	/**
	 * 
	 * Query the database table for all fields
	 */
	public ArrayList<PasswordVo> selectAllPasswords()
	{
		// This list is returned even when reading throws, so callers get an empty or partial list
		// rather than an exception.
		ArrayList<PasswordVo> passwordsColl = new ArrayList<PasswordVo>();
		
		Logger.log(getClass(), "selectAllPasswords", "Selecting all passwords : " );
		
		try
		{
			// Select all query from the selected table
			String selectQuery = "SELECT * FROM " + TABLE_NAME;

			// Open the database for reading
			SQLiteDatabase db = this.getReadableDatabase();

			// Query the database
			Cursor cursor = db.rawQuery(selectQuery, null);
			
			// moveToFirst places the cursor on row 0. The loop then moves forward once per row,
			// getCount times in all.
			if (cursor.moveToFirst() == true)
			{
				for (int contor = 0; contor < cursor.getCount(); contor++)
				{
					Logger.log(getClass(), "selectAllPasswords", "Iterating new password: " + contor+"|"+cursor.getInt(0)+"|"+cursor.getString(1)+"|"+cursor.getString(2));
					
					// Create a new password holding object
					PasswordVo password = new PasswordVo();
					// SELECT * returns columns in table order, which matches the indexes used in
					// selectOnePassword.
					password.id = cursor.getInt(0);
					password.name = cursor.getString(1);
					password.setActionAsString((cursor.getString(2)));
					password.setPathXAsString((cursor.getString(3)));
					password.setPathYAsString((cursor.getString(4)));
					
					
					// Add password to passwords collection
					passwordsColl.add(password);
					
					// Moving cursor to next row
					cursor.moveToNext();
				}
			}
			else
			{
				Logger.log(getClass(), "selectAllPasswords", "Select passwords, cursor is empty");
			}
			
			cursor.close();
			
			db.close();
			
			Logger.log(getClass(), "selectAllPasswords", "Have passwords to deliver : " + passwordsColl.size());
		} 
		catch (Exception e)
		{
			// Any failure, including opening the database, is only logged.
			Logger.log(getClass(), "selectAllPasswords", "Exception : " + e.toString(), "ERROR");
		}

		return passwordsColl;
	}

}
