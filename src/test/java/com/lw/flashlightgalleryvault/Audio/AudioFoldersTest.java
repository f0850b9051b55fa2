/*
 * Robolectric tests that drive the audio folder list through its add menu, its long-press menu and
 * the dialogs those open, then check both the rows and the files on disk. Each test writes lock
 * files under the vault's audio folder with write, opens the screen with openFolders, and steps
 * through create and menu. Those helpers click, fill in and confirm one dialog at a time. The row
 * positions each later step passes to menu depend on what the earlier steps left in the list, so
 * the steps inside a test must stay in their order.
 */
package com.lw.flashlightgalleryvault.Audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lw.flashlightgalleryvault.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioFoldersTest extends AudioTestBase {

    /**
     * Opens the add-folder dialog from the toolbar menu and confirms it. A null name leaves the
     * field as the dialog filled it, which the first test shows gives "New Folder" and then "New
     * Folder(1)".
     */
    private void create(AudioFoldersActivity activity, String name) {
        shadowOf(activity).clickMenuItem(R.id.menuFoldersAdd);
        AlertDialog dialog = dialog();
        if (name != null) ((EditText) dialog.findViewById(R.id.edtEdittextDialog)).setText(name);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Long press on the folder, the menu choice, OK: the dialog that choice opens. */
    private AlertDialog menu(AudioFoldersActivity activity, int position, int choice) {
        row(activity.recyclerView, position).findViewById(R.id.ivPhotoVideoFoldersRawThumb).performLongClick();
        AlertDialog menu = dialog();
        // The choice is a position in the long-press list, and the tests use 0 for rename, 1 for
        // unhide, 2 for delete and 3 for details.
        menu.getListView().performItemClick(null, choice, choice);
        press(menu, DialogInterface.BUTTON_POSITIVE);
        return dialog();
    }

    @Test
    public void listsFoldersWithCountAndCreatesThem() throws Exception {
        // Two lock files in one subfolder make a single row, labelled as name, bullet, file count.
        write(new File(audios, "Rock/a.mp3.lock"), 10);
        write(new File(audios, "Rock/b.mp3.lock"), 10);
        AudioFoldersActivity activity = openFolders();
        assertEquals("Rock \u2022 2", text(row(activity.recyclerView, 0), R.id.tvPhotoVideoFoldersRawFoldeName));

        create(activity, null);
        assertTrue(new File(audios, "New Folder").isDirectory());
        // A second unnamed folder gets the "(1)" suffix because "New Folder" now exists, so there
        // are three rows: Rock and the two new folders.
        create(activity, null);
        assertTrue(new File(audios, "New Folder(1)").isDirectory());
        assertEquals(3, activity.recyclerView.getAdapter().getItemCount());
        assertEquals("New Folder \u2022 0", text(row(activity.recyclerView, 0), R.id.tvPhotoVideoFoldersRawFoldeName));

        // An existing name and a name with a slash are both refused with different toasts, and
        // neither adds a row.
        create(activity, "Rock");
        assertEquals("folder already exists", ShadowToast.getTextOfLatestToast());
        create(activity, "a/b");
        assertEquals("failed to create folder", ShadowToast.getTextOfLatestToast());
        assertEquals(3, activity.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void folderMenuRenamesDetailsUnhidesAndDeletes() throws Exception {
        // Rock holds 2048 + 1024 = 3072 bytes, which the details dialog reports as 3 KB. Jazz sits
        // at row 0 and Rock at row 1.
        write(new File(audios, "Rock/a.mp3.lock"), 2048);
        write(new File(audios, "Rock/b.mp3.lock"), 1024);
        write(new File(audios, "Jazz/c.mp3.lock"), 10);
        AudioFoldersActivity activity = openFolders();

        // A rename that clashes only shows a toast, so the menu has to be opened again for the
        // second try.
        AlertDialog rename = menu(activity, 1, 0);
        ((EditText) rename.findViewById(R.id.edtEdittextDialog)).setText("Jazz");
        press(rename, DialogInterface.BUTTON_POSITIVE);
        assertEquals("folder already exists", ShadowToast.getTextOfLatestToast());
        rename = menu(activity, 1, 0);
        ((EditText) rename.findViewById(R.id.edtEdittextDialog)).setText("Metal");
        press(rename, DialogInterface.BUTTON_POSITIVE);
        // The rename moves the folder's files with it, and Metal keeps row 1 after Jazz.
        assertTrue(new File(audios, "Metal/a.mp3.lock").exists());
        assertEquals("Metal \u2022 2", text(row(activity.recyclerView, 1), R.id.tvPhotoVideoFoldersRawFoldeName));

        AlertDialog detail = menu(activity, 1, 3);
        assertEquals("Files:  2\n\nSize:   3 KB", ((TextView) detail.findViewById(android.R.id.message)).getText().toString());
        press(detail, DialogInterface.BUTTON_POSITIVE);

        // The unhide dialog starts with the storage root joined to the folder name. Confirming it
        // restores the files without ".lock" and removes the vault folder.
        AlertDialog unhide = menu(activity, 1, 1);
        assertEquals(new File(root, "Metal").getPath(),
                ((EditText) unhide.findViewById(R.id.edtEdittextDialogFolderPath)).getText().toString());
        press(unhide, DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(root, "Metal/a.mp3").exists());
        assertTrue(new File(root, "Metal/b.mp3").exists());
        assertFalse(new File(audios, "Metal").exists());

        // Once Metal is gone, Jazz is the only row, at position 0, and deleting it leaves the
        // empty-list hint.
        press(menu(activity, 0, 2), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(audios, "Jazz").exists());
        assertEquals(0, activity.recyclerView.getAdapter().getItemCount());
        assertEquals("Tap on (+) icon to create folders", activity.emptyText.getText().toString());
    }

    @Test
    public void unhidesToTypedPathAndPlainFileEntriesWork() throws Exception {
        write(new File(audios, "Rock/a.mp3.lock"), 10);
        // A lock file directly in the audio folder, outside any subfolder, still gets its own row.
        write(new File(audios, "stray.mp3.lock"), 2048);
        AudioFoldersActivity activity = openFolders();
        AlertDialog unhide = menu(activity, 0, 1);
        ((EditText) unhide.findViewById(R.id.edtEdittextDialogFolderPath)).setText(new File(root, "Typed").getPath());
        press(unhide, DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(root, "Typed/a.mp3").exists());

        // With Rock unhidden, row 0 is the loose file. It counts 0 files and reports its own 2048
        // bytes as 2 KB, and unhiding it only shows a toast.
        AlertDialog detail = menu(activity, 0, 3);
        assertEquals("Files:  0\n\nSize:   2 KB", ((TextView) detail.findViewById(android.R.id.message)).getText().toString());
        press(detail, DialogInterface.BUTTON_POSITIVE);
        press(menu(activity, 0, 1), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Folder is empty", ShadowToast.getTextOfLatestToast());
        press(menu(activity, 0, 2), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(audios, "stray.mp3.lock").exists());
        assertEquals(0, activity.recyclerView.getAdapter().getItemCount());
    }
}
