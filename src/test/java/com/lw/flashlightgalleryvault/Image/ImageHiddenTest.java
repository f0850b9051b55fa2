/*
 * Exercises the grid of one hidden image folder against three locked files whose modification
 * times rise with their number, so p3 is newest. setUp replaces the AsyncTask executor with
 * Runnable::run, so background work runs at once on the calling thread and finishes inside each
 * click. open starts the screen with the folderPath extra, as the folder list sends it. A long
 * press starts selection and turns the toolbar title into a selected/total count. Menu items then
 * act on the selection, and the tests check the files on disk and the adapter's items.
 */
package com.lw.flashlightgalleryvault.Image;

import static com.lw.flashlightgalleryvault.Image.ImageFoldersTest.dialog;
import static com.lw.flashlightgalleryvault.Image.ImageFoldersTest.file;
import static com.lw.flashlightgalleryvault.Image.ImageFoldersTest.press;
import static com.lw.flashlightgalleryvault.Image.ImageFoldersTest.sorted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lw.flashlightgalleryvault.AppStart;
import com.lw.flashlightgalleryvault.R;
import com.lw.flashlightgalleryvault.Utility.VaultFolders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;

/** The hidden grid of one image folder: order, selection, share, unhide, delete. */
@RunWith(RobolectricTestRunner.class)
public class ImageHiddenTest {
    File album;
    /**
     * Kept so a test can drive the screen through pause, stop and destroy after using it.
     */
    ActivityController<ImageHiddenActivity> controller;
    ImageHiddenActivity activity;

    @Before
    public void setUp() throws Exception {
        VaultFolders vault = AppStart.prepareVault();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        album = new File(vault.getImagesDir(), "New Album");
        for (int i = 1; i <= 3; i++) {
            // Times of 1,000,000, 2,000,000 and 3,000,000 ms make p3 the newest file and p1 the
            // oldest.
            file(new File(album, "p" + i + ".jpg.lock")).setLastModified(i * 1000000L);
        }
    }

    void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageHiddenActivity.class).putExtra("folderPath", album.getAbsolutePath());
        controller = Robolectric.buildActivity(ImageHiddenActivity.class, intent).setup();
        activity = controller.get();
        // dialog() is called here only for its looper idle, so work posted during creation has
        // run; the dialog it returns is not used.
        dialog();
    }

    View cell(int index) {
        RecyclerView grid = activity.findViewById(R.id.rvPhotosVideosActivity);
        grid.measure(1000, 3000);
        // As in the folder test, cells exist as child views only after a measure and layout pass.
        grid.layout(0, 0, 1000, 3000);
        // Clicks and long presses go to the thumbnail inside the cell, which carries the
        // listeners.
        return grid.getChildAt(index).findViewById(R.id.ivPhotosHiddenGridAlbumsRawThumb);
    }

    String title() {
        // The title is the folder name normally and the selected/total count while selecting.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
    }

    @Test
    public void showsTheFolderNewestFirstAndOpensTheViewerAtTheTappedImage() {
        open();
        assertEquals("New Album", title());
        // Items are sorted newest first: index 0 is p3 and index 2 is p1.
        assertEquals(new File(album, "p3.jpg.lock").getAbsolutePath(), activity.adapter.items.get(0).getPath());
        assertEquals(new File(album, "p1.jpg.lock").getAbsolutePath(), activity.adapter.items.get(2).getPath());

        cell(1).performClick();
        // The viewer is started for a result and gets the tapped position plus the folder path,
        // not a single file path.
        Intent viewer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FullScreenImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals(album.getAbsolutePath(), viewer.getStringExtra("path"));

        menu(R.id.menuImagesVideosActivityAdd);
        // The add item opens the album picker, also started for a result.
        assertEquals(ImageAlbumsActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void longPressSelectsAndSelectAllSharesWithoutLockUntilTheScreenCloses() {
        open();
        cell(0).performLongClick();
        assertEquals("1/3", title());
        // The selected cell shows its tick view.
        assertEquals(View.VISIBLE, ((View) cell(0).getParent()).findViewById(R.id.ivPhotosHiddenGridAlbumsRawTick).getVisibility());
        menu(R.id.menuImagesVideosActivitySelectAll);
        assertEquals("3/3", title());

        // Sharing opens a chooser that wraps ACTION_SEND_MULTIPLE with one uri per selected file,
        // and the files on disk lose .lock meanwhile.
        menu(R.id.menuImagesVideosActivityShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, uris.size());
        assertArrayEquals(new String[]{"p1.jpg", "p2.jpg", "p3.jpg"}, sorted(album.list()));

        // Destroying the screen puts the .lock suffix back on every file.
        controller.pause().stop().destroy();
        assertArrayEquals(new String[]{"p1.jpg.lock", "p2.jpg.lock", "p3.jpg.lock"}, sorted(album.list()));
    }

    @Test
    public void unhideMovesTheSelectedToTheChosenFolder() {
        File restored = new File(Environment.getExternalStorageDirectory(), "Restored");
        restored.mkdir();
        open();
        cell(0).performLongClick();
        // After the long press, a plain click on another cell adds it to the selection, here p3
        // and p1.
        cell(2).performClick();
        menu(R.id.menuImagesVideosActivityUnlock);
        AlertDialog unhide = dialog();
        unhide.findViewById(R.id.ivSelectFolder).performClick();
        AlertDialog chooser = dialog();
        RecyclerView dirs = chooser.findViewById(R.id.rvLayoutDirChooser);
        dirs.measure(1000, 3000);
        dirs.layout(0, 0, 1000, 3000);
        // Row 1 of the directory chooser is picked, and the assertion below shows that it is the
        // Restored folder.
        dirs.getChildAt(1).findViewById(R.id.llRawDirChooser).performClick();
        press(chooser, DialogInterface.BUTTON_POSITIVE);
        assertEquals(restored.getAbsolutePath(), ((EditText) unhide.findViewById(R.id.edtEdittextDialogFolderPath)).getText().toString());
        press(unhide, DialogInterface.BUTTON_POSITIVE);

        // Only the selected p3 and p1 move, without .lock; p2 stays locked, the adapter keeps one
        // item and the title leaves selection mode.
        assertArrayEquals(new String[]{"p1.jpg", "p3.jpg"}, sorted(restored.list()));
        assertArrayEquals(new String[]{"p2.jpg.lock"}, album.list());
        assertEquals(1, activity.adapter.items.size());
        assertEquals("New Album", title());
    }

    @Test
    public void unhideMovesToTheFolderTypedInTheDialog() {
        File typed = new File(Environment.getExternalStorageDirectory(), "Typed");
        open();
        cell(0).performLongClick();
        menu(R.id.menuImagesVideosActivityUnlock);
        AlertDialog unhide = dialog();
        ((EditText) unhide.findViewById(R.id.edtEdittextDialogFolderPath)).setText(typed.getAbsolutePath());
        press(unhide, DialogInterface.BUTTON_POSITIVE);
        // Only p3, the first cell, was selected, and the typed folder, which did not exist before,
        // now holds it.
        assertArrayEquals(new String[]{"p3.jpg"}, typed.list());
    }

    @Test
    public void deleteEmptiesTheFolderAndShowsTheHint() {
        open();
        cell(0).performLongClick();
        menu(R.id.menuImagesVideosActivitySelectAll);
        menu(R.id.menuImagesVideosActivityDelete);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Deleting every selected file empties the folder but leaves the folder itself, and the
        // empty hint is shown.
        assertEquals(0, album.list().length);
        TextView empty = activity.findViewById(R.id.tvPhotosVideosActivityEmptyText);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Tap on (+) icon to hide photos", empty.getText().toString());
    }
}
