/*
 * Checks the notes list against the NoteStore database: adding, editing and deleting notes, and
 * the separate fake_note table used while AdManager.fakeMode is set. Helpers open the screen,
 * drive the add menu item and the single-text dialog, and lay out the list so its rows can be
 * read. rows() counts a table straight from the database and, in the same call, checks where the
 * database file lives.
 */
package com.lw.flashlightgalleryvault.Note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lw.flashlightgalleryvault.AppStart;
import com.lw.flashlightgalleryvault.R;
import com.lw.flashlightgalleryvault.Utility.AdManager;
import com.lw.flashlightgalleryvault.database.NoteStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Issue 9: the vault's notes list, real and fake, on the notes.db NoteStore opens. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /**
     * Set by every open(), so the helpers act on the screen that was opened most recently.
     */
    NoteListActivity activity;

    @Before
    public void setUp() {
        AppStart.prepareHost();
        // the vault home makes .cil_flashlvault/.files before the Notes button can be pressed
        new File(Environment.getExternalStorageDirectory(), ".cil_flashlvault/.files").mkdirs();
        // notes.db's path is fixed when its class first loads, so later tests share one file: empty it
        NoteStore.initialize(RuntimeEnvironment.getApplication());
        NoteStore.getInstance().openDatabase().execSQL("DELETE FROM note");
        NoteStore.getInstance().openDatabase().execSQL("DELETE FROM fake_note");
    }

    private NoteListActivity open() {
        activity = Robolectric.buildActivity(NoteListActivity.class).setup().get();
        return activity;
    }

    private AlertDialog write(String text) {
        // Fills whichever dialog is latest, so it serves both the add dialog and the edit dialog
        // opened by tapping a row; the idle lets the posted list update finish.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtEdittextDialog)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private void add(String text) {
        shadowOf(activity).clickMenuItem(R.id.menuNoteAdd);
        write(text);
    }

    private RecyclerView list() {
        RecyclerView list = activity.findViewById(R.id.rvNoteList);
        list.measure(0, 0);
        // Rows are bound as child views only after a measure and layout pass.
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private String shown(int position, int viewId) {
        return ((TextView) list().getChildAt(position).findViewById(viewId)).getText().toString();
    }

    private int rows(String table) {
        SQLiteDatabase db = NoteStore.getInstance().openDatabase();
        // Also checks that the store opened notes.db inside .cil_flashlvault/.files.
        assertTrue(db.getPath().endsWith("/.cil_flashlvault/.files/notes.db"));
        Cursor c = db.rawQuery("SELECT * FROM " + table, null);
        int n = c.getCount();
        c.close();
        // Balances the openDatabase call at the top of this helper.
        NoteStore.getInstance().releaseDatabase();
        return n;
    }

    @Test
    public void addedNotesShowNewestFirstWithDateAndBlankIsNotSaved() {
        open();
        add("first");
        add("second");
        // Whitespace-only text is not saved, so the table keeps two rows.
        add("   ");
        assertEquals(2, rows("note"));
        assertEquals("second", shown(0, R.id.tvNoteRawDetails));
        assertEquals("first", shown(1, R.id.tvNoteRawDetails));
        // The date format is a two-digit day, a month word, a four-digit year, a comma and then
        // further text.
        assertTrue(shown(0, R.id.tvNoteRawDate).matches("\\d\\d \\w+ \\d{4}, .+"));
    }

    @Test
    public void tappedNoteIsEditedAndSaved() {
        open();
        add("draft");
        // Tapping a row opens the edit dialog, and the next lines show it is prefilled with the
        // note's text.
        list().getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("draft", ((EditText) dialog.findViewById(R.id.edtEdittextDialog)).getText().toString());
        write("it's final");
        assertEquals("it's final", shown(0, R.id.tvNoteRawDetails));
        // The edit reaches the store and not only the screen; it is the only note, so it sits at
        // index 0.
        assertEquals("it's final", NoteStore.getInstance().getNotes().get(0).getDetails());
    }

    @Test
    public void noteIsDeletedOnlyAfterConfirming() {
        open();
        add("keep");
        add("drop");
        // Row 0 is "drop", the newest note; cancelling its delete confirmation keeps both rows.
        list().getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, rows("note"));
        list().getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The removal is posted, so the looper is idled before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list().getChildCount());
        assertEquals("keep", shown(0, R.id.tvNoteRawDetails));
        assertEquals(1, rows("note"));
    }

    @Test
    public void fakeModeReadsAndWritesOnlyTheFakeTable() {
        open();
        add("real secret");
        // The fake-mode screen lists none of the real notes, and adding or editing there changes
        // only fake_note.
        AdManager.fakeMode = true;
        open();
        assertEquals(0, list().getChildCount());
        add("decoy");
        list().getChildAt(0).performClick();
        write("decoy edited");
        assertEquals(1, list().getChildCount());
        assertEquals(1, rows("fake_note"));
        assertEquals("decoy edited", NoteStore.getInstance().getFakeNotes().get(0).getDetails());
        AdManager.fakeMode = false;
        // Switching fakeMode back and reopening shows the real note alone, untouched by the fake
        // edits.
        open();
        assertEquals(1, list().getChildCount());
        assertEquals("real secret", shown(0, R.id.tvNoteRawDetails));
    }
}
