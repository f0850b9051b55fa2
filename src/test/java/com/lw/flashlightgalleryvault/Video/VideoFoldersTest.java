/*
 * Drives the video folders screen under Robolectric against a vault holding one album, "New
 * Album", with two locked files of 4 and 2 bytes. Each test opens the activity and lays out its
 * recycler so rows exist. It then acts through the toolbar menu, the long-press options dialog and
 * the dialogs that follow, and checks the files on disk, the adapter count and toasts. The static
 * helpers for idling, dialogs and writing files are also imported by the other video tests.
 * AsyncTask work runs inline, so each file change is done by the time idle() returns.
 */
package com.lw.flashlightgalleryvault.Video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lw.flashlightgalleryvault.AppStart;
import com.lw.flashlightgalleryvault.R;
import com.lw.flashlightgalleryvault.Utility.AdManager;
import com.lw.flashlightgalleryvault.Utility.VaultFolders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

/** The video folders screen, opened from the vault's Videos button. */
@RunWith(RobolectricTestRunner.class)
public class VideoFoldersTest {
    VaultFolders vault;
    File album;
    VideoFoldersActivity activity;

    @Before
    public void setUp() throws IOException {
        vault = AppStart.prepareVault();
        // AsyncTask work runs on the calling thread, so folder scans and moves finish before the
        // next assertion instead of waiting on a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        album = new File(vault.getVideosDir(), "New Album");
        // Contents of 4 and 2 bytes give the 6 bytes in total that the Detail test expects.
        write(new File(album, "a.mp4.lock"), "aaaa");
        write(new File(album, "b.mp4.lock"), "bb");
    }

    static void write(File file, String text) throws IOException {
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
    }

    /** Runs what the main thread has queued, toolbar menu rebuilds included. */
    static void idle() {
        // Advancing the paused main looper by 100 ms runs posted work and work delayed within that
        // window, not only tasks due right now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static AlertDialog dialog() {
        // Returns the most recently shown dialog, so callers rely on each step opening a new one
        // and any dialog left open earlier is passed over.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click lets the button's handler and any refresh it posts finish before
        // the caller checks the result.
        idle();
    }

    void open() {
        activity = Robolectric.buildActivity(VideoFoldersActivity.class).setup().get();
        idle();
        // An explicit measure and layout into a 1000-pixel square makes the recycler bind its
        // rows, so row(i) and label(i) can reach them.
        activity.recyclerView.measure(1000, 1000);
        activity.recyclerView.layout(0, 0, 1000, 1000);
    }

    View row(int i) {
        return activity.recyclerView.getChildAt(i);
    }

    String label(int i) {
        return ((TextView) row(i).findViewById(R.id.tvPhotoVideoFoldersRawFoldeName)).getText().toString();
    }

    /** Long press on a folder, choose an option of Rename/Unhide/Delete/Detail and press ok. */
    void option(int i, int option) {
        row(i).findViewById(R.id.ivPhotoVideoFoldersRawThumb).performLongClick();
        idle();
        AlertDialog options = dialog();
        // The item click, with position and id both equal to the option index, selects that entry
        // before the positive button confirms it.
        options.getListView().performItemClick(null, option, option);
        click(options, AlertDialog.BUTTON_POSITIVE);
    }

    void createFolder(String name) {
        shadowOf(activity).clickMenuItem(R.id.menuFoldersAdd);
        idle();
        ((EditText) dialog().findViewById(R.id.edtEdittextDialog)).setText(name);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void listsFoldersWithCountAndOpensOne() {
        open();
        assertEquals("Videos", activity.toolbar.getTitle().toString());
        // The label joins the folder name and its file count with a bullet; the count here is the
        // two .lock files.
        assertEquals("New Album \u2022 2", label(0));
        row(0).findViewById(R.id.ivPhotoVideoFoldersRawThumb).performClick();
        // A tap hands the folder's absolute path to the next screen as the folderPath extra.
        assertEquals(album.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("folderPath"));
    }

    @Test
    public void createProposesAFreeNameAndRefusesClashAndSlash() {
        open();
        shadowOf(activity).clickMenuItem(R.id.menuFoldersAdd);
        idle();
        // With no clash the proposal is the plain default name; once that folder exists, the next
        // proposal gains a (1) suffix.
        assertEquals("New Folder", ((EditText) dialog().findViewById(R.id.edtEdittextDialog)).getText().toString());
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(vault.getVideosDir(), "New Folder").isDirectory());
        assertEquals(2, activity.recyclerView.getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(R.id.menuFoldersAdd);
        idle();
        assertEquals("New Folder(1)", ((EditText) dialog().findViewById(R.id.edtEdittextDialog)).getText().toString());

        createFolder("New Album");
        assertEquals("folder already exists", ShadowToast.getTextOfLatestToast());
        // A slash cannot form one folder name, so creation fails and the directory still holds two
        // entries, New Album and New Folder.
        createFolder("a/b");
        assertEquals("failed to create folder", ShadowToast.getTextOfLatestToast());
        assertEquals(2, new File(vault.getVideosDir()).list().length);
    }

    @Test
    public void renamesAFolderButNotOntoAnother() {
        // Gives the rename a target that already exists; row 0 is still New Album in this test.
        new File(vault.getVideosDir(), "Trip").mkdir();
        open();
        option(0, 0);
        ((EditText) dialog().findViewById(R.id.edtEdittextDialog)).setText("Trip");
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        // The clashing rename is refused and New Album stays in place for the second attempt.
        assertEquals("folder already exists", ShadowToast.getTextOfLatestToast());

        option(0, 0);
        ((EditText) dialog().findViewById(R.id.edtEdittextDialog)).setText("Holiday");
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(album.exists());
        assertEquals(2, new File(vault.getVideosDir(), "Holiday").list().length);
        // A fresh layout rebinds the rows after the adapter's data changed, so label(0) reads the
        // new name.
        activity.recyclerView.layout(0, 0, 1000, 1000);
        assertTrue(label(0).startsWith("Holiday"));
    }

    @Test
    public void unhideMovesFilesOutWithoutLockAndNumbersClashes() throws IOException {
        // A same-named folder already on external storage, holding a.mp4, forces a name clash when
        // the album is unhidden.
        File out = new File(Environment.getExternalStorageDirectory(), "New Album");
        out.mkdir();
        write(new File(out, "a.mp4"), "old");
        open();
        option(0, 1);
        EditText path = dialog().findViewById(R.id.edtEdittextDialogFolderPath);
        // The proposed destination is external storage plus the album's name.
        assertEquals(out.getPath(), path.getText().toString());
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        String[] names = out.list();
        Arrays.sort(names);
        // Each .lock suffix is dropped on the way out, and the clash on a.mp4 is resolved with a
        // numeric prefix, giving 1a.mp4.
        assertArrayEquals(new String[]{"1a.mp4", "a.mp4", "b.mp4"}, names);
        // The emptied album is removed and the list falls back to its empty text.
        assertFalse(album.exists());
        TextView empty = activity.findViewById(R.id.tvPhotoVideoFoldersEmptyText);
        assertEquals("Tap on (+) icon to create folders", empty.getText().toString());
    }

    @Test
    public void unhideOfAnEmptyFolderOnlySaysSo() {
        new File(album, "a.mp4.lock").delete();
        new File(album, "b.mp4.lock").delete();
        open();
        option(0, 1);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        // With no files nothing moves: a toast is shown and the album is not removed.
        assertEquals("Folder is empty", ShadowToast.getTextOfLatestToast());
        assertTrue(album.exists());
    }

    @Test
    public void deletesAFolderWithItsFiles() {
        open();
        option(0, 2);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(album.exists());
        // Deleting the only folder leaves the adapter with no items.
        assertEquals(0, activity.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void detailShowsFilesAndSize() {
        open();
        option(0, 3);
        TextView message = dialog().findViewById(android.R.id.message);
        // The sizes 4 and 2 bytes sum to 6 bytes; 6 / 1024 is about 0.0059 KB, shown with two
        // decimals as 0.01.
        assertEquals("Files:  2\n\nSize:   0.01 KB", message.getText().toString());
    }

    @Test
    public void fakeModeListsTheFakeFolders() {
        // The flag is a static field set directly; a folder created in the fake videos directory
        // then shows as row 0.
        AdManager.fakeMode = true;
        new File(vault.getFakeVideosDir(), "Decoy").mkdir();
        open();
        assertEquals(2, activity.recyclerView.getAdapter().getItemCount());
        assertTrue(label(0).startsWith("Decoy"));
    }
}
