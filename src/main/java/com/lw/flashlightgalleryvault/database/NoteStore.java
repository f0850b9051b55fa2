/*
 * Keeps one process-wide store over the notes database, set up once by initialize and reached
 * through getInstance. Each read and write gets the shared connection from openDatabase and hands
 * it back through releaseDatabase. A counter of current holders decides when the connection is
 * fetched from the helper and when it is closed. Each operation has one version for the note table
 * and one for fake_note, which have the same columns.
 */
package com.lw.flashlightgalleryvault.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lw.flashlightgalleryvault.Note.Note;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class NoteStore
{

	/**
	 * Set once by initialize; the helper and connection below are static and shared through it.
	 */
	private static NoteStore instance;
	private static NoteDatabaseHelper dbHelper;

	private static SQLiteDatabase database;
	// Number of callers currently holding the database open
	private AtomicInteger openCount = new AtomicInteger();

	/**
	 * Throws instead of creating the store, because building it needs a Context and only
	 * initialize takes one.
	 */
	public static synchronized NoteStore getInstance()
	{
		if (instance == null)
		{
			throw new IllegalStateException(String.format("%s is not initialized, App initializeDB(..) method first.", NoteStore.class.getSimpleName()));
		}

		return instance;
	}

	public static synchronized boolean initialize(Context context)
	{
		try
		{
			// Later calls keep the first helper, ignore their own Context and still return true.
			if (instance == null)
			{
				instance = new NoteStore();
				dbHelper = new NoteDatabaseHelper(context);
			}

			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public synchronized boolean releaseDatabase()
	{
		// Closes only when the last holder releases: two opens and then two releases give counts
		// 2, 1, 0, and the close happens on the second release. Each release must pair with
		// exactly one openDatabase call.
		if (openCount.decrementAndGet() == 0)
		{
			database.close();
		}

		return false;
	}

	public synchronized void deleteFakeNote (String note_id)
	{
		// The id string is parsed to an int and joined into the WHERE clause; a non-numeric id
		// throws NumberFormatException.
		openDatabase().delete("fake_note", "note_id = "+ Integer.parseInt(note_id), null);
		releaseDatabase();
	}
	public synchronized void deleteNote (String note_id)
	{
		openDatabase().delete("note", "note_id = "+ Integer.parseInt(note_id), null);
		releaseDatabase();
	}



	public synchronized void updateFakeNote (String currentNote, int note_id, String newNote)
	{
		// Single quotes are doubled so the text stays one SQL string literal, e.g. it's is written
		// as 'it''s'; the row is chosen by note_id alone.
		String updateQuery = " UPDATE fake_note SET note_details = '"+String.valueOf(newNote).replaceAll("'", "''")+"'," +
				                   "note_details = '"+newNote.replaceAll("'", "''")+"' WHERE note_id = '"+note_id+"'";
		openDatabase().execSQL(updateQuery);
		releaseDatabase();
	}
	public synchronized void updateNote (String currentNote, int note_id, String newNote)
	{
		String updateQuery = " UPDATE note SET note_details = '"+String.valueOf(newNote).replaceAll("'", "''")+"'," +
				                     "note_details = '"+newNote.replaceAll("'", "''")+"' WHERE note_id = '"+note_id+"'";
		openDatabase().execSQL(updateQuery);
		releaseDatabase();
	}

	public synchronized ArrayList<Note> getFakeNotes()
	{
		ArrayList<Note> notes = new ArrayList<>();
		// Newest first, since the AUTOINCREMENT note_id grows with each insert.
		String selectQuery = "SELECT * FROM fake_note ORDER BY note_id DESC";
		Cursor cursor = openDatabase().rawQuery(selectQuery, null);
		if(cursor.getCount()!=0 && cursor!=null){
			cursor.moveToFirst();
			// Walks exactly getCount rows from the first row, reading columns by name so their
			// order in the table does not matter.
			for(int i = 0; i<cursor.getCount();i++){

				Note note = new Note();
				note.setDetails(cursor.getString(cursor.getColumnIndex("note_details")));
				note.setDate(cursor.getString(cursor.getColumnIndex("note_date")));

				note.setId(cursor.getInt(cursor.getColumnIndex("note_id")));

				notes.add(note);

				cursor.moveToNext();
			}
		}
		// The cursor is closed before the release, which may close the connection it reads
		// through.
		cursor.close();
		releaseDatabase();
		return notes;
	}
	public synchronized ArrayList<Note> getNotes()
	{
		ArrayList<Note> notes = new ArrayList<>();
		String selectQuery = "SELECT * FROM note ORDER BY note_id DESC";
		Cursor cursor = openDatabase().rawQuery(selectQuery, null);
		if(cursor.getCount()!=0 && cursor!=null){
			cursor.moveToFirst();
			for(int i = 0; i<cursor.getCount();i++){

				Note note = new Note();
				note.setDetails(cursor.getString(cursor.getColumnIndex("note_details")));
				note.setDate(cursor.getString(cursor.getColumnIndex("note_date")));

				note.setId(cursor.getInt(cursor.getColumnIndex("note_id")));

				notes.add(note);

				cursor.moveToNext();
			}
		}
		cursor.close();
		releaseDatabase();
		return notes;
	}

	public synchronized SQLiteDatabase openDatabase()
	{
		try
		{
			// Only the first holder fetches the connection; later holders reuse the static one
			// until the count returns to zero.
			if (openCount.incrementAndGet() == 1)
			{
				database = dbHelper.getWritableDatabase();
			}

			return database;
		}
		catch (Exception e)
		{
			// On failure null is returned, and callers chain their next call directly on the
			// result.
			return null;
		}
	}
	
	/**
	 * Not synchronized itself, but openDatabase and releaseDatabase are, so the counter still
	 * changes one call at a time.
	 */
	public  void insertFakeNote (Note note) {
		ContentValues values = new ContentValues();
	    values.put("note_date", note.getDate());
	    values.put("note_details", note.getDetails());

		// note_id is left out so SQLite assigns the next one; with CONFLICT_IGNORE a row breaking
		// a constraint, such as one with null note_details, is skipped without an exception.
		openDatabase().insertWithOnConflict("fake_note", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	    releaseDatabase();

	}
	public  void insertNote (Note note)
	{
		ContentValues values = new ContentValues();
		values.put("note_date", note.getDate());
		values.put("note_details", note.getDetails());

		openDatabase().insertWithOnConflict("note", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		releaseDatabase();

	}
	
}
