/*
 * Tests the gallery picker used to hide videos: the hidden grid's Add item starts
 * VideoAlbumsActivity, which lists gallery albums, opens one into a selectable grid and moves the
 * chosen videos into the vault album as .lock files. setUp makes a vault and a Movies folder
 * holding two videos with different modification times. open and openMovies build the screens and
 * lay out the list and grid at 1000 by 1000 so their child views exist to click; idle and write
 * are shared from VideoFoldersTest.
 */
package com.lw.flashlightgalleryvault.Video;

import static com.lw.flashlightgalleryvault.Video.VideoFoldersTest.idle;
import static com.lw.flashlightgalleryvault.Video.VideoFoldersTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.lw.flashlightgalleryvault.AppStart;
import com.lw.flashlightgalleryvault.R;
import com.lw.flashlightgalleryvault.Utility.VaultFolders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/** Hiding gallery videos: the album list the hidden grid's Add item opens. */
@RunWith(RobolectricTestRunner.class)
public class VideoAlbumsTest {
    /**
     * Vault album the hidden grid shows and the picker moves videos into.
     */
    File album;
    File movies;
    VideosHiddenActivity hidden;
    /**
     * Intent the Add item started for a result; it builds the picker and later carries the
     * picker's result back to the hidden grid.
     */
    Intent add;
    VideoAlbumsActivity activity;

    @Before
    public void setUp() throws IOException {
        VaultFolders vault = AppStart.prepareVault();
        // AsyncTask work runs inline so loads finish before the helpers idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        album = new File(vault.getVideosDir(), "New Album");
        movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdir();
        write(new File(movies, "old.mp4"), "o");
        write(new File(movies, "new.mp4"), "n");
        // old.mp4 is older than new.mp4; tap(0) ends up hiding new.mp4, so the grid lists the
        // newest first.
        new File(movies, "old.mp4").setLastModified(1000000L);
        new File(movies, "new.mp4").setLastModified(2000000L);
    }

    /** The hidden grid of "New Album" starts the gallery as its Add item does. */
    void open() {
        // The hidden grid is opened on New Album through the folderPath extra and idled to load
        // before Add is clicked.
        hidden = Robolectric.buildActivity(VideosHiddenActivity.class,
                new Intent().putExtra("folderPath", album.getPath())).setup().get();
        idle();
        shadowOf(hidden).clickMenuItem(R.id.menuImagesVideosActivityAdd);
        add = shadowOf(hidden).getNextStartedActivityForResult().intent;
        activity = Robolectric.buildActivity(VideoAlbumsActivity.class, add).setup().get();
        idle();
        // Robolectric lays out nothing on its own; measuring and laying out gives the list real
        // child rows for getChildAt.
        activity.albumListView.measure(1000, 1000);
        activity.albumListView.layout(0, 0, 1000, 1000);
    }

    void openMovies() {
        // The first row is Movies, as listsAlbumsWithCoverAndCount shows.
        activity.albumListView.getChildAt(0).findViewById(R.id.rlAlbumsRaw).performClick();
        idle();
        activity.videoGridView.measure(1000, 1000);
        activity.videoGridView.layout(0, 0, 1000, 1000);
    }

    /**
     * Clicking a cell's thumbnail toggles that video's selection.
     */
    void tap(int i) {
        activity.videoGridView.getChildAt(i).findViewById(R.id.ivAlbumGridActivityVideoRawThumb).performClick();
    }

    @Test
    public void listsAlbumsWithCoverAndCount() {
        open();
        View row = activity.albumListView.getChildAt(0);
        assertEquals("Movies", ((TextView) row.findViewById(R.id.tvAlbumsRawFolderName)).getText().toString());
        assertEquals("2 videos(s)", ((TextView) row.findViewById(R.id.tvAlbumsRawCount)).getText().toString());
        // The cover is a MediaStore video content Uri.
        assertTrue(activity.video_albums.get(0).getThumbnailUri().toString().startsWith("content://media/external/video/media/"));
        assertEquals(View.GONE, activity.statusText.getVisibility());
    }

    @Test
    public void noGalleryVideosSaysSo() {
        new File(movies, "old.mp4").delete();
        new File(movies, "new.mp4").delete();
        open();
        assertEquals("No Videos", activity.statusText.getText().toString());
    }

    @Test
    public void gridSelectsAndBackClearsThenReturnsToTheList() {
        open();
        openMovies();
        assertEquals("Movies", activity.toolbar.getTitle().toString());
        assertTrue(activity.toolbar.getMenu().findItem(R.id.menuAlbumGridActivityHide).isVisible());
        // One of two selected shows 1/2, select all shows 2/2; the first back clears the selection
        // and restores the album title, the second returns to the list and hides the Hide item.
        tap(1);
        assertEquals("1/2", activity.toolbar.getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.menuAlbumGridActivitySelectAll);
        assertEquals("2/2", activity.toolbar.getTitle().toString());
        activity.onBackPressed();
        assertEquals("Movies", activity.toolbar.getTitle().toString());
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlCustomGalleryList).getVisibility());
        assertFalse(activity.toolbar.getMenu().findItem(R.id.menuAlbumGridActivityHide).isVisible());
    }

    @Test
    public void hideMovesTheChosenVideoInAsLockAndTheGridReloads() throws IOException {
        // An existing new.mp4.lock forces a new name: the moved video is saved as 1new.mp4.lock
        // rather than overwriting.
        write(new File(album, "new.mp4.lock"), "already hidden");
        open();
        openMovies();
        tap(0);
        shadowOf(activity).clickMenuItem(R.id.menuAlbumGridActivityHide);
        idle();
        assertArrayEquals(new String[]{"old.mp4"}, movies.list());
        assertTrue(new File(album, "1new.mp4.lock").exists());
        assertTrue(activity.isFinishing());
        // Delivering the picker's result code to the hidden grid makes it reload, now with the old
        // and the new item.
        shadowOf(hidden).receiveResult(add, shadowOf(activity).getResultCode(), null);
        idle();
        assertEquals(2, hidden.adapter.albums.size());
    }

    @Test
    public void hideWithNothingSelectedIsRefused() {
        open();
        openMovies();
        // With nothing selected, Hide only shows a toast, keeps the picker open and moves no file.
        shadowOf(activity).clickMenuItem(R.id.menuAlbumGridActivityHide);
        assertEquals("Select video first", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(2, movies.list().length);
    }
}
