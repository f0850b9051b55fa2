/*
 * Creates and upgrades the SQLite notes database at a fixed path under external storage, with two
 * tables of the same shape: note and fake_note.
 */
package com.lw.flashlightgalleryvault.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

public class NoteDatabaseHelper extends SQLiteOpenHelper
{
	private static final String[] TABLE_NAMES;
	private static final String CREATE_NOTE_TABLE;
	private static final String CREATE_FAKE_NOTE_TABLE;

	private static final String[] CREATE_TABLES;

	private static final String DB_PATH;

	static
	{
		// Passing a full path instead of a bare name makes the helper open the file there, not in
		// the app's private data directory.
		DB_PATH = Environment.getExternalStorageDirectory().toString()+"/.cil_flashlvault/.files/notes.db";

		TABLE_NAMES = new String[] { "note" };
		// note_date has no declared type, so SQLite keeps whatever type each insert gives it.
		CREATE_NOTE_TABLE = String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT NOT NULL , %s )",
				"note", "note_id", "note_details", "note_date");
		CREATE_FAKE_NOTE_TABLE = String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT NOT NULL , %s )",
				"fake_note", "note_id", "note_details", "note_date");

		CREATE_TABLES = new String[] {
				CREATE_NOTE_TABLE,
				CREATE_FAKE_NOTE_TABLE
		};
	}

	public NoteDatabaseHelper(Context context)
	{
		// Version 3: opening a file that records a lower version runs onUpgrade.
		super(context, DB_PATH, null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		for (String command : CREATE_TABLES)
		{
			try
			{
				// Each statement runs in its own try, so one failure, such as the table already
				// existing, is swallowed and the remaining tables are still created.
				db.execSQL(command);
			}
			catch (Exception e)
			{

			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		for (String tableName : TABLE_NAMES)
		{
			try
			{
				// Only the tables in TABLE_NAMES are dropped; onCreate then recreates them, and
				// its try/catch absorbs the error from creating fake_note when that table was
				// kept.
				db.execSQL("DROP TABLE IF EXISTS " + tableName);
			}
			catch (Exception e)
			{

			}
		}

		onCreate(db);
	}
}
