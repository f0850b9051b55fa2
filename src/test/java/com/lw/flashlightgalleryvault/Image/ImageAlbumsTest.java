/*
 * setUp writes two images in DCIM/Camera and one in Pictures with set times, plus a.jpg.lock in
 * the vault album, and opens that album's hidden screen. It then clicks Add and builds the picker
 * from the captured request, so a test can deliver the picker's result back. Tests lay lists out
 * with laidOut and read their rows by child index.
 */
package com.lw.flashlightgalleryvault.Image;

import static com.lw.flashlightgalleryvault.Image.ImageFoldersTest.dialog;
import static com.lw.flashlightgalleryvault.Image.ImageFoldersTest.file;
import static com.lw.flashlightgalleryvault.Image.ImageFoldersTest.sorted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.lw.flashlightgalleryvault.AppStart;
import com.lw.flashlightgalleryvault.R;
import com.lw.flashlightgalleryvault.Utility.VaultFolders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Hiding gallery images: the albums, the grid, select, and Hide into the open hidden folder. */
@RunWith(RobolectricTestRunner.class)
public class ImageAlbumsTest {
    File album, camera;
    ImageHiddenActivity hidden;
    ImageAlbumsActivity activity;
    /**
     * The Add intent, which a test passes back with the picker's result.
     */
    Intent request;

    @Before
    public void setUp() throws IOException {
        VaultFolders vault = AppStart.prepareVault();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        album = new File(vault.getImagesDir(), "New Album");
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // Camera a.jpg is newer than b.jpg. Because a.jpg.lock already exists in the album, hiding
        // a.jpg yields "1a.jpg.lock".
        file(new File(camera, "a.jpg")).setLastModified(2000000);
        file(new File(camera, "b.jpg")).setLastModified(1000000);
        file(new File(Environment.getExternalStorageDirectory(), "Pictures/c.png")).setLastModified(500000);
        file(new File(album, "a.jpg.lock"));

        hidden = Robolectric.buildActivity(ImageHiddenActivity.class,
                new Intent().putExtra("folderPath", album.getAbsolutePath())).setup().get();
        dialog();
        shadowOf(hidden).clickMenuItem(R.id.menuImagesVideosActivityAdd);
        request = shadowOf(hidden).getNextStartedActivityForResult().intent;
        activity = Robolectric.buildActivity(ImageAlbumsActivity.class, request).setup().get();
        dialog();
    }

    static RecyclerView laidOut(RecyclerView list) {
        // Plain ints are MeasureSpecs with the UNSPECIFIED mode bits. The 1000x3000 layout makes
        // every row a child, so a child index matches a row only while all rows fit.
        list.measure(1000, 3000);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    RecyclerView openCamera() {
        RecyclerView albums = laidOut(activity.findViewById(R.id.rvCustomGalleryList));
        // Child 0 is the Camera album, and tapping it opens its grid.
        albums.getChildAt(0).performClick();
        return laidOut(activity.findViewById(R.id.rvCustomGalleryGrid));
    }

    @Test
    public void listsTheGalleryAlbumsWithCoverAndCount() {
        RecyclerView albums = laidOut(activity.findViewById(R.id.rvCustomGalleryList));
        // Camera, with two photos, comes before Pictures, with one.
        assertEquals(2, albums.getChildCount());
        assertEquals("Camera", text(albums, 0, R.id.tvAlbumsRawFolderName));
        assertEquals("2 photo(s)", text(albums, 0, R.id.tvAlbumsRawCount));
        assertEquals("Pictures", text(albums, 1, R.id.tvAlbumsRawFolderName));
        assertEquals("1 photo(s)", text(albums, 1, R.id.tvAlbumsRawCount));
    }

    @Test
    public void hideMovesTheSelectedAsNumberedLockFilesAndTheGridReloads() {
        RecyclerView grid = openCamera();
        assertEquals(2, grid.getChildCount());
        assertEquals("Camera", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // A tap on a grid thumbnail selects it. Tick visibility 0 is View.VISIBLE and 8 is
        // View.GONE.
        grid.getChildAt(0).findViewById(R.id.ivAlbumGridPhotoRawThumb).performClick();
        assertEquals("1/2", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(0, laidOut(grid).getChildAt(0).findViewById(R.id.ivAlbumGridPhotoRawTick).getVisibility());
        assertEquals(8, grid.getChildAt(1).findViewById(R.id.ivAlbumGridPhotoRawTick).getVisibility());

        // Hide moves a.jpg into the album under the numbered name, finishes with 1111, and leaves
        // b.jpg.
        shadowOf(activity).clickMenuItem(R.id.menuAlbumGridActivityHide);
        dialog();
        assertTrue(activity.isFinishing());
        ShadowActivity result = shadowOf(activity);
        assertEquals(1111, result.getResultCode());
        assertArrayEquals(new String[]{"1a.jpg.lock", "a.jpg.lock"}, sorted(album.list()));
        assertArrayEquals(new String[]{"b.jpg"}, camera.list());

        // Passing the result back makes the hidden screen reload its two files.
        shadowOf(hidden).receiveResult(request, result.getResultCode(), result.getResultIntent());
        dialog();
        assertEquals(2, hidden.adapter.items.size());
    }

    @Test
    public void selectAllHidesEveryImageAndNothingSelectedIsRefused() {
        openCamera();
        // Hide with nothing selected only shows a toast, and both camera images stay.
        shadowOf(activity).clickMenuItem(R.id.menuAlbumGridActivityHide);
        assertEquals("Select image first", ShadowToast.getTextOfLatestToast());
        assertEquals(2, camera.list().length);

        shadowOf(activity).clickMenuItem(R.id.menuAlbumGridActivitySelectAll);
        assertEquals("2/2", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.menuAlbumGridActivityHide);
        dialog();
        assertEquals(0, camera.list().length);
        // b.jpg.lock keeps its plain name because nothing in the album clashes with it.
        assertArrayEquals(new String[]{"1a.jpg.lock", "a.jpg.lock", "b.jpg.lock"}, sorted(album.list()));
    }

    /** Glide reads a hidden file by path and a gallery cover from the media provider; the device must hand both over. */
    @Test
    public void theHiddenGridAndTheAlbumCoversShowThePictures() throws Exception {
        // An 8x8 PNG is written over the lock file and the camera image so Glide has a real image
        // to decode. The ".jpg" names stay as they are.
        BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(red, "png", new File(album, "a.jpg.lock"));
        ImageIO.write(red, "png", new File(camera, "a.jpg"));
        ImageView cell = laidOut(hidden.findViewById(R.id.rvPhotosVideosActivity)).getChildAt(0).findViewById(R.id.ivPhotosHiddenGridAlbumsRawThumb);
        ImageView cover = laidOut(activity.findViewById(R.id.rvCustomGalleryList)).getChildAt(0).findViewById(R.id.ivAlbumsRawThumb);
        // Polls for up to 100 rounds of 50 ms real sleep plus 50 ms of looper time, stopping once
        // both views are loaded.
        for (int i = 0; i < 100 && !(loaded(cell) && loaded(cover)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(loaded(cell));
        assertTrue(loaded(cover));
    }

    static boolean loaded(ImageView view) {
        Drawable shown = view.getDrawable();
        if (shown instanceof TransitionDrawable) shown = ((TransitionDrawable) shown).getDrawable(1); // faded in from the placeholder
        // A placeholder or an empty view is not a GlideDrawable, so it counts as not loaded.
        return shown instanceof GlideDrawable;
    }
}
