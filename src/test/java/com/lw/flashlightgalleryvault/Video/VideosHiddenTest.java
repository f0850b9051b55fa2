/*
 * Drives the grid of one vault folder's locked videos, opened with the folder's path the way the
 * folders screen opens it. Setup writes two locked files with distinct times. open() builds the
 * activity through a kept controller, idles, and lays out the grid so its cells exist. Tests
 * long-press cells to enter selection mode, act through toolbar items and confirm dialogs, and
 * then check the folder on disk, the adapter list, the toolbar title and toasts. The kept
 * controller lets the share test run the screen's pause, stop and destroy.
 */
package com.lw.flashlightgalleryvault.Video;

import static com.lw.flashlightgalleryvault.Video.VideoFoldersTest.click;
import static com.lw.flashlightgalleryvault.Video.VideoFoldersTest.dialog;
import static com.lw.flashlightgalleryvault.Video.VideoFoldersTest.idle;
import static com.lw.flashlightgalleryvault.Video.VideoFoldersTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lw.flashlightgalleryvault.AppStart;
import com.lw.flashlightgalleryvault.R;
import com.lw.flashlightgalleryvault.Utility.VaultFolders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/** The hidden videos grid of one vault folder, as the folders screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class VideosHiddenTest {
    File album;
    /**
     * Kept so a test can drive the activity through its later lifecycle steps.
     */
    ActivityController<VideosHiddenActivity> controller;
    VideosHiddenActivity activity;

    @Before
    public void setUp() throws IOException {
        VaultFolders vault = AppStart.prepareVault();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        album = new File(vault.getVideosDir(), "New Album");
        write(new File(album, "old.mp4.lock"), "o");
        write(new File(album, "new.mp4.lock"), "n");
        new File(album, "old.mp4.lock").setLastModified(1000000L);
        // Distinct times set the grid's order: new, the later one, is listed first.
        new File(album, "new.mp4.lock").setLastModified(2000000L);
    }

    void open() {
        controller = Robolectric.buildActivity(VideosHiddenActivity.class,
                new Intent().putExtra("folderPath", album.getPath())).setup();
        activity = controller.get();
        idle();
        RecyclerView grid = activity.findViewById(R.id.rvPhotosVideosActivity);
        grid.measure(1000, 1000);
        // Laying out a 1000-pixel square makes the grid bind its cells so getChildAt can reach
        // them.
        grid.layout(0, 0, 1000, 1000);
    }

    void longPress(int i) {
        RecyclerView grid = activity.findViewById(R.id.rvPhotosVideosActivity);
        // A long press on a cell's thumbnail starts selection mode with that cell selected.
        grid.getChildAt(i).findViewById(R.id.ivVideosHiddenGridAlbumsRawThumb).performLongClick();
        idle();
    }

    String title() {
        return activity.toolbar.getTitle().toString();
    }

    @Test
    public void showsTheFolderNewestFirstAndAddOpensTheGallery() {
        open();
        assertEquals("New Album", title());
        // Newest first: the file at 2000000 ms comes before the one at 1000000 ms.
        assertEquals(new File(album, "new.mp4.lock").getPath(), activity.adapter.albums.get(0).getPath());
        assertEquals(new File(album, "old.mp4.lock").getPath(), activity.adapter.albums.get(1).getPath());
        shadowOf(activity).clickMenuItem(R.id.menuImagesVideosActivityAdd);
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VideoAlbumsActivity.class.getName(), add.intent.getComponent().getClassName());
        // Add opens the video picker for a result under request code 555.
        assertEquals(555, add.requestCode);
    }

    @Test
    public void emptyFolderAsksToAddVideos() {
        new File(album, "old.mp4.lock").delete();
        new File(album, "new.mp4.lock").delete();
        open();
        TextView empty = activity.findViewById(R.id.tvPhotosVideosActivityEmptyText);
        // With no locked files left, the grid shows its empty text.
        assertEquals("Tap on (+) icon to hide videos", empty.getText().toString());
    }

    @Test
    public void longPressSelectsAndSelectAllToggles() {
        open();
        longPress(1);
        // Selection mode shows the selected count over the total in the title and swaps Add for
        // the selection actions such as Delete.
        assertEquals("1/2", title());
        Menu menu = activity.toolbar.getMenu();
        assertTrue(menu.findItem(R.id.menuImagesVideosActivityDelete).isVisible());
        assertFalse(menu.findItem(R.id.menuImagesVideosActivityAdd).isVisible());
        // Select All toggles: with one of two selected it selects both, and pressed again it
        // clears all.
        shadowOf(activity).clickMenuItem(R.id.menuImagesVideosActivitySelectAll);
        assertEquals("2/2", title());
        shadowOf(activity).clickMenuItem(R.id.menuImagesVideosActivitySelectAll);
        assertEquals("0/2", title());
        // Back leaves selection mode, restoring the folder name and the Add item.
        activity.onBackPressed();
        idle();
        assertEquals("New Album", title());
        assertTrue(activity.toolbar.getMenu().findItem(R.id.menuImagesVideosActivityAdd).isVisible());
    }

    @Test
    public void nothingSelectedIsRefused() {
        open();
        shadowOf(activity).clickMenuItem(R.id.menuImagesVideosActivityEdit);
        // With nothing selected, Delete and Unhide answer with the same toast.
        shadowOf(activity).clickMenuItem(R.id.menuImagesVideosActivityDelete);
        assertEquals("Select video first", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.menuImagesVideosActivityUnlock);
        assertEquals("Select video first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesWithoutLockUntilTheScreenCloses() {
        open();
        // Row 0 is new.mp4.lock, the newest.
        longPress(0);
        shadowOf(activity).clickMenuItem(R.id.menuImagesVideosActivityShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser that wraps the real share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The shared uri points at a file without the .lock suffix, and that file exists on disk
        // while the screen is open.
        assertTrue(uris.get(0).toString().endsWith("/new.mp4"));
        assertTrue(new File(album, "new.mp4").exists());
        // Running pause, stop and destroy removes the plain file and leaves only the locked one.
        controller.pause().stop().destroy();
        assertTrue(new File(album, "new.mp4.lock").exists());
        assertFalse(new File(album, "new.mp4").exists());
    }

    @Test
    public void unhidesToTheFolderChosenInTheDirChooser() {
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        // Movies must exist so that the directory chooser lists it.
        movies.mkdir();
        open();
        longPress(0);
        shadowOf(activity).clickMenuItem(R.id.menuImagesVideosActivityUnlock);
        AlertDialog unhide = dialog();
        unhide.findViewById(R.id.ivSelectFolder).performClick();
        idle();
        AlertDialog chooser = dialog();
        RecyclerView dirs = chooser.findViewById(R.id.rvLayoutDirChooser);
        dirs.measure(1000, 1000);
        dirs.layout(0, 0, 1000, 1000);
        // The search starts at row 1, skipping row 0, and relies on Movies being among the
        // laid-out rows, since getChildAt returns null past them.
        int row = 1;
        while (!((TextView) dirs.getChildAt(row).findViewById(R.id.tvRawDirChooser)).getText().toString().equals("Movies")) row++;
        dirs.getChildAt(row).findViewById(R.id.llRawDirChooser).performClick();
        // Confirming the chooser writes the picked directory into the unhide dialog's path field.
        click(chooser, AlertDialog.BUTTON_POSITIVE);
        TextView path = unhide.findViewById(R.id.edtEdittextDialogFolderPath);
        assertEquals(movies.getPath(), path.getText().toString());
        click(unhide, AlertDialog.BUTTON_POSITIVE);
        // Only the selected video moves, without its suffix; the adapter drops it and selection
        // mode ends.
        assertArrayEquals(new String[]{"new.mp4"}, movies.list());
        assertArrayEquals(new String[]{"old.mp4.lock"}, album.list());
        assertEquals(1, activity.adapter.albums.size());
        assertEquals("New Album", title());
    }

    @Test
    public void unhidesToTheFolderTypedInTheDialog() {
        // Clips is not created beforehand, and the listing shows that the unhide creates it at the
        // typed path.
        File typed = new File(Environment.getExternalStorageDirectory(), "Clips");
        open();
        longPress(0);
        shadowOf(activity).clickMenuItem(R.id.menuImagesVideosActivityUnlock);
        ((TextView) dialog().findViewById(R.id.edtEdittextDialogFolderPath)).setText(typed.getPath());
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{"new.mp4"}, typed.list());
    }

    @Test
    public void deletesTheSelectedVideos() {
        open();
        longPress(0);
        // The long press selects one video, and Select All then selects both before Delete.
        shadowOf(activity).clickMenuItem(R.id.menuImagesVideosActivitySelectAll);
        shadowOf(activity).clickMenuItem(R.id.menuImagesVideosActivityDelete);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        // Confirming deletes both files, and the grid shows its empty text.
        assertEquals(0, album.list().length);
        TextView empty = activity.findViewById(R.id.tvPhotosVideosActivityEmptyText);
        assertEquals("Tap on (+) icon to hide videos", empty.getText().toString());
    }
}
