/*
 * Drives the image-folder screens through Robolectric against the vault that AppStart.prepareVault
 * sets up, with one album holding two locked 2048-byte files. The helpers chain together: grid
 * lays out the folder list so its rows exist as children, menu long-presses a row and picks a
 * folder-menu option, and create drives the add-folder dialog. Every helper that clicks idles the
 * main looper before reading the latest dialog or the grid, so work the click posts has already
 * run. Each test checks both what the screen shows and what is on disk under the images directory.
 */
package com.lw.flashlightgalleryvault.Image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lw.flashlightgalleryvault.AppStart;
import com.lw.flashlightgalleryvault.R;
import com.lw.flashlightgalleryvault.Utility.AdManager;
import com.lw.flashlightgalleryvault.Utility.VaultFolders;
import com.lw.flashlightgalleryvault.VaultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The vault's image folders: list, create, and the long-press menu of ImageFolderAdapter. */
@RunWith(RobolectricTestRunner.class)
public class ImageFoldersTest {
    /**
     * Vault returned by AppStart.prepareVault in setUp; its images directory is where folders are
     * listed, created and renamed.
     */
    VaultFolders vault;
    /**
     * The one folder setUp fills; tests check it by path after rename, unhide and delete.
     */
    File album;

    @Before
    public void setUp() throws IOException {
        vault = AppStart.prepareVault();
        album = new File(vault.getImagesDir(), "New Album");
        // Back-dating old.jpg.lock leaves new.jpg.lock as the newer file, which the first test
        // expects as the folder thumbnail.
        file(new File(album, "old.jpg.lock")).setLastModified(1000000);
        file(new File(album, "new.jpg.lock"));
    }

    /**
     * Makes missing parent folders and writes 2048 zero bytes, so two files add up to the 4 KB the
     * detail dialog reports. It returns the same File so a call can chain setLastModified, and
     * ImageHiddenTest imports it too.
     */
    static File file(File f) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[2048]);
        }
        return f;
    }

    static AlertDialog dialog() {
        // Runs everything queued on the main looper first, so a dialog shown from a posted
        // callback is already the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles after the click so the button handler's posted work, such as refreshing the grid,
        // finishes before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    ImageFoldersActivity open() {
        return Robolectric.buildActivity(ImageFoldersActivity.class).setup().get();
    }

    static RecyclerView grid(ImageFoldersActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.rvPhotoVideoMainActivity);
        // Rows are bound as child views only after a measure and layout pass, and getChildAt
        // depends on that; the fixed size leaves room for the few rows these tests create.
        grid.measure(1000, 3000);
        grid.layout(0, 0, 1000, 3000);
        return grid;
    }

    static String title(RecyclerView grid, int row) {
        // Captions have the form name, bullet, file count, for example "New Album • 2".
        return ((TextView) grid.getChildAt(row).findViewById(R.id.tvPhotoVideoFoldersRawFoldeName)).getText().toString();
    }

    /** Long press on a folder, choose the option of the folder menu, then ok. */
    static AlertDialog menu(ImageFoldersActivity activity, int row, int option) {
        // The long-press listener is on the row's thumbnail image, so the press goes there and not
        // to the row view.
        grid(activity).getChildAt(row).findViewById(R.id.ivPhotoVideoFoldersRawThumb).performLongClick();
        AlertDialog menu = dialog();
        // Option positions as the tests use them: 0 rename, 1 unhide, 2 delete, 3 detail.
        shadowOf(menu.getListView()).performItemClick(option);
        press(menu, DialogInterface.BUTTON_POSITIVE);
        // Returns the dialog the chosen option opens, such as rename or unhide, for the caller to
        // fill in and confirm.
        return dialog();
    }

    /**
     * With name null, the prefilled name is kept, which is how a test reads the suggested name.
     * The dialog is returned so its field can still be read after ok.
     */
    AlertDialog create(ImageFoldersActivity activity, String name) {
        shadowOf(activity).clickMenuItem(R.id.menuFoldersAdd);
        AlertDialog dialog = dialog();
        if (name != null) ((EditText) dialog.findViewById(R.id.edtEdittextDialog)).setText(name);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        return dialog;
    }

    @Test
    public void vaultImagesButtonListsFoldersWithCountAndOpensOne() {
        // Starts from the vault home so the test also checks which screen the images button opens
        // and with what intent.
        VaultActivity vaultScreen = Robolectric.buildActivity(VaultActivity.class).setup().get();
        vaultScreen.findViewById(R.id.llVaultImages).performClick();
        Intent next = shadowOf(vaultScreen).getNextStartedActivity();
        assertEquals(ImageFoldersActivity.class.getName(), next.getComponent().getClassName());

        // Building the folder screen from the captured intent replays exactly what the vault
        // screen sent.
        ImageFoldersActivity activity = Robolectric.buildActivity(ImageFoldersActivity.class, next).setup().get();
        RecyclerView grid = grid(activity);
        assertEquals(1, grid.getChildCount());
        assertEquals("New Album \u2022 2", title(grid, 0));
        // The thumbnail is the newest file, new.jpg.lock, because old.jpg.lock was back-dated in
        // setUp.
        assertEquals(new File(album, "new.jpg.lock").getAbsolutePath(), activity.folderAdapter.folders.get(0).getThumbnail());

        grid.getChildAt(0).findViewById(R.id.ivPhotoVideoFoldersRawThumb).performClick();
        Intent hidden = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageHiddenActivity.class.getName(), hidden.getComponent().getClassName());
        // The hidden grid gets the folder's absolute path under the folderPath extra.
        assertEquals(album.getAbsolutePath(), hidden.getStringExtra("folderPath"));
    }

    @Test
    public void fakeModeListsOnlyTheFakeFolders() {
        // With the static fakeMode flag set, the screen lists a New Album counting 0 files, so it
        // is not reading the real album that holds two.
        AdManager.fakeMode = true;
        RecyclerView grid = grid(open());
        assertEquals(1, grid.getChildCount());
        assertEquals("New Album \u2022 0", title(grid, 0));
    }

    @Test
    public void addCreatesNumberedNewFolders() {
        ImageFoldersActivity activity = open();
        // The first add keeps the prefilled New Folder; with that name taken, the second add is
        // offered New Folder(1).
        assertEquals("New Folder", ((EditText) create(activity, null).findViewById(R.id.edtEdittextDialog)).getText().toString());
        assertEquals("New Folder(1)", ((EditText) create(activity, null).findViewById(R.id.edtEdittextDialog)).getText().toString());
        assertTrue(new File(vault.getImagesDir(), "New Folder").isDirectory());
        assertTrue(new File(vault.getImagesDir(), "New Folder(1)").isDirectory());
        // Three rows, New Album plus the two new folders, show that the grid refreshes after each
        // add.
        assertEquals(3, grid(activity).getChildCount());
    }

    @Test
    public void existingNamesAndSlashesAreRefused() {
        ImageFoldersActivity activity = open();
        create(activity, "New Album");
        assertEquals("folder already exists", ShadowToast.getTextOfLatestToast());
        create(activity, "a/b");
        // A slash in the name is refused, and the check below shows that no folder "a" is left
        // behind.
        assertEquals("failed to create folder", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(vault.getImagesDir(), "a").exists());

        // Trips is made on disk and a fresh screen is opened, so renaming the album onto an
        // existing name is refused and the album stays in place.
        new File(vault.getImagesDir(), "Trips").mkdir();
        AlertDialog rename = menu(open(), 0, 0);
        ((EditText) rename.findViewById(R.id.edtEdittextDialog)).setText("Trips");
        press(rename, DialogInterface.BUTTON_POSITIVE);
        assertEquals("folder already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(album.isDirectory());
    }

    @Test
    public void renameAndDetail() {
        ImageFoldersActivity activity = open();
        AlertDialog detail = menu(activity, 0, 3);
        // Two 2048-byte files make 4096 bytes, shown as 4 KB.
        assertEquals("Files:  2\n\nSize:   4 KB", ((TextView) detail.findViewById(android.R.id.message)).getText().toString());

        AlertDialog rename = menu(activity, 0, 0);
        ((EditText) rename.findViewById(R.id.edtEdittextDialog)).setText("Trips");
        press(rename, DialogInterface.BUTTON_POSITIVE);
        // Rename moves the whole directory: the old path is gone, Trips holds both files, and the
        // caption follows the new name.
        assertFalse(album.exists());
        assertEquals(2, new File(vault.getImagesDir(), "Trips").list().length);
        assertEquals("Trips \u2022 2", title(grid(activity), 0));
    }

    @Test
    public void unhideMovesTheFilesOutWithoutLockAndDropsTheFolder() throws IOException {
        // The default unhide target is external storage plus the folder name, and it already holds
        // a new.jpg, so unhiding meets a name clash.
        File out = new File(Environment.getExternalStorageDirectory(), "New Album");
        file(new File(out, "new.jpg"));
        ImageFoldersActivity activity = open();
        AlertDialog unhide = menu(activity, 0, 1);
        // The unhide dialog is prefilled with that default target path.
        assertEquals(out.getAbsolutePath(), ((EditText) unhide.findViewById(R.id.edtEdittextDialogFolderPath)).getText().toString());
        press(unhide, DialogInterface.BUTTON_POSITIVE);
        assertFalse(album.exists());
        // The .lock suffix is dropped from each moved name, and the clash on new.jpg is resolved
        // with a 1 prefix, so neither copy is overwritten.
        assertArrayEquals(new String[]{"1new.jpg", "new.jpg", "old.jpg"}, sorted(out.list()));
        assertEquals(0, grid(activity).getChildCount());
        // With no folders left, the empty hint is shown instead of the grid rows.
        assertEquals("Tap on (+) icon to create folders", ((TextView) activity.findViewById(R.id.tvPhotoVideoFoldersEmptyText)).getText().toString());
    }

    @Test
    public void unhideMovesTheFolderToThePathTypedInTheDialog() {
        // Typed is never created by the test, so the unhide itself must make that folder.
        File typed = new File(Environment.getExternalStorageDirectory(), "Typed");
        AlertDialog unhide = menu(open(), 0, 1);
        ((EditText) unhide.findViewById(R.id.edtEdittextDialogFolderPath)).setText(typed.getAbsolutePath());
        press(unhide, DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{"new.jpg", "old.jpg"}, sorted(typed.list()));
    }

    @Test
    public void deleteRemovesTheFolderAndItsFiles() {
        ImageFoldersActivity activity = open();
        // menu returns the delete confirmation, and ok on it removes the folder together with its
        // files.
        press(menu(activity, 0, 2), DialogInterface.BUTTON_POSITIVE);
        assertFalse(album.exists());
        assertEquals(0, grid(activity).getChildCount());
    }

    /**
     * The order of File.list is not defined, so names are sorted in place before comparing;
     * ImageHiddenTest uses this as well.
     */
    static String[] sorted(String[] names) {
        java.util.Arrays.sort(names);
        return names;
    }
}
