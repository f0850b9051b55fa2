/*
 * Robolectric tests of paging, slideshow timing, rotation, share, unhide, delete and pinch zoom in
 * the image viewer. setUp prepares the vault, runs AsyncTasks on the calling thread, and writes
 * three lock files p1 to p3 with rising modification times. open builds the viewer from a position
 * and a folder-path extra, then keeps its pager. Dialogs, file writes and sorting come from
 * ImageFoldersTest's static helpers.
 */
package com.lw.flashlightgalleryvault.Image;

import static com.lw.flashlightgalleryvault.Image.ImageFoldersTest.dialog;
import static com.lw.flashlightgalleryvault.Image.ImageFoldersTest.file;
import static com.lw.flashlightgalleryvault.Image.ImageFoldersTest.press;
import static com.lw.flashlightgalleryvault.Image.ImageFoldersTest.sorted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.lw.flashlightgalleryvault.AppStart;
import com.lw.flashlightgalleryvault.R;
import com.lw.flashlightgalleryvault.Utility.AppPrefs;
import com.lw.flashlightgalleryvault.Utility.VaultFolders;
import com.lw.flashlightgalleryvault.motion.ZoomImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;

/** The full-screen viewer of a hidden folder. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenImageTest {
    File album;
    /**
     * Kept so a test can tear the viewer down and open it again with other settings.
     */
    ActivityController<FullScreenImageActivity> controller;
    FullScreenImageActivity activity;
    ViewPager pager;

    @Before
    public void setUp() throws Exception {
        VaultFolders vault = AppStart.prepareVault();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        album = new File(vault.getImagesDir(), "New Album");
        // The times are 1000000, 2000000 and 3000000 ms. The viewer shows page 0 as p3, page 1 as
        // p2 and page 2 as p1, newest first.
        for (int i = 1; i <= 3; i++) {
            file(new File(album, "p" + i + ".jpg.lock")).setLastModified(i * 1000000L);
        }
    }

    void open(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenImageActivity.class)
                .putExtra("position", position).putExtra("path", album.getAbsolutePath());
        controller = Robolectric.buildActivity(FullScreenImageActivity.class, intent).setup();
        activity = controller.get();
        dialog();
        pager = activity.findViewById(R.id.viewpagerImageSlide);
    }

    String title() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /**
     * The looper is drained after the click so posted page changes and dialog work finish first.
     */
    void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensAtTheTappedImageAndStepsLeftAndRight() {
        open(1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("p2.jpg", title());
        // Right steps to the next index, the older image, and left steps back, so two lefts from
        // p1 end at index 0, p3.
        click(R.id.ivActivityImagePreviewRight);
        assertEquals("p1.jpg", title());
        click(R.id.ivActivityImagePreviewLeft);
        click(R.id.ivActivityImagePreviewLeft);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("p3.jpg", title());
    }

    @Test
    public void slideshowTurnsPagesAtTheIntervalFromSettingsTwoSecondsUntilOneIsChosen() {
        open(0); // settings shows "2 Seconds" until an interval is chosen
        click(R.id.ivActivityImagePreviewPlay);
        // The default 2 s interval has not turned the page at 1.9 s but has by 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(0, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, pager.getCurrentItem());
        controller.pause().stop().destroy();

        // The interval is stored as text in seconds, so "4" turns pages at 4 s and then 8 s.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).putString(AppPrefs.slideShowIntervalKey, "4");
        open(0);
        click(R.id.ivActivityImagePreviewPlay);
        // The toolbar is hidden while the slideshow runs.
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertEquals(0, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, pager.getCurrentItem());
        // By 12.1 s the pager still rests on the last page, 2, and the toolbar is shown again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void rotateTurnsTheShownImageByQuarters() {
        open(0);
        int[] angles = {90, 180, 270, 0};
        // The menu has to be opened before each rotate click. Each click adds 90 degrees, wrapping
        // from 270 to 0.
        for (int angle : angles) {
            click(R.id.ivActivityImagePreviewMenu);
            click(R.id.tvFullImageMenuRotate);
            assertEquals(angle, ((ImagePagerAdapter) pager.getAdapter()).images.get(0).getRotation());
        }
        assertTrue(pager.getChildAt(0) instanceof ZoomImageView);
    }

    @Test
    public void shareUnhideAndDeleteTheShownImage() {
        open(0);
        // Share sends ACTION_SEND wrapped in EXTRA_INTENT, and the shown image, p3, is given its
        // plain name on disk.
        click(R.id.tvFullImageMenuShare);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(new File(album, "p3.jpg").exists());

        // the shared image, now without ".lock", is the one deleted
        click(R.id.tvFullImageMenuDelete);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // After the delete, p1 and p2 remain and the title moves on to p2.
        assertArrayEquals(new String[]{"p1.jpg.lock", "p2.jpg.lock"}, sorted(album.list()));
        assertEquals("p2.jpg", title());

        // Unhide suggests a folder with the album's name under the storage root, and p2 lands
        // there.
        click(R.id.tvFullImageMenuUnhide);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{"p2.jpg"}, new File(Environment.getExternalStorageDirectory(), "New Album").list());
        assertArrayEquals(new String[]{"p1.jpg.lock"}, album.list());

        // Back returns result code 1111 with "modify" set to true after the files changed.
        activity.onBackPressed();
        assertEquals(1111, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("modify", false));
    }

    @Test
    public void unhideMovesToTheFolderTypedInTheDialog() {
        File typed = new File(Environment.getExternalStorageDirectory(), "Typed");
        open(0);
        click(R.id.tvFullImageMenuUnhide);
        AlertDialog unhide = dialog();
        ((EditText) unhide.findViewById(R.id.edtEdittextDialogFolderPath)).setText(typed.getAbsolutePath());
        press(unhide, DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{"p3.jpg"}, typed.list());
    }

    @Test
    public void pinchZoomsTheShownImageAndATapTogglesTheControls() {
        // The page whose left edge equals the pager's scroll position is the one on screen, here
        // index 2.
        open(2);
        ZoomImageView zoom = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) zoom = (ZoomImageView) pager.getChildAt(i);
        }
        zoom.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)); // what Glide would load
        // fitted is the x scale from the image matrix after the 100x50 bitmap is laid out at
        // 400x400, before any pinch.
        zoom.layout(0, 0, 400, 400);
        float[] values = new float[9];
        zoom.getImageMatrix().getValues(values);
        float fitted = values[0];

        // The fingers start 100 apart (150 to 250) and end 200 apart (100 to 300), so the scale
        // should double.
        touch(zoom, MotionEvent.ACTION_DOWN, 150, 250);
        touch(zoom, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 250);
        touch(zoom, MotionEvent.ACTION_MOVE, 100, 300);
        touch(zoom, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300);
        touch(zoom, MotionEvent.ACTION_UP, 100, 300);
        assertEquals(ImageView.ScaleType.MATRIX, zoom.getScaleType());
        zoom.getImageMatrix().getValues(values);
        assertEquals(2 * fitted, values[0], 0.01f); // fingers twice as far apart
        // A pinch does not toggle the toolbar.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());

        // A single-finger tap hides the toolbar.
        touch(zoom, MotionEvent.ACTION_DOWN, 200, 0);
        touch(zoom, MotionEvent.ACTION_UP, 200, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
    }

    /** Two fingers at (x1, 200) and (x2, 200); a one-finger action sends only the first. */
    static void touch(View view, int action, float x1, float x2) {
        // The pointer ids are 0 and 1, and the pointer-down and pointer-up actions carry index 1
        // in their index bits.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x1;
        at[1].x = x2;
        at[0].y = at[1].y = 200;
        // DOWN and UP carry a count of 1, so the event holds only the first pointer.
        int count = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : 2;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
