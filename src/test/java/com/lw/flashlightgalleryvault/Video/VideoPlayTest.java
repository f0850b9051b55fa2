/*
 * Checks what a tap on a hidden video in a folder grid starts: the "Play using" dialog, the app's
 * own player with previous, next, rotate and back, and an external viewer picked with "Remember my
 * choice". Setup writes two locked videos with distinct modification times, so the grid shows
 * new.mp4.lock at index 0 and old.mp4.lock at index 1. A remembered choice skips the dialog on
 * later taps until the settings screen clears it. Every started intent is read back from the
 * hidden activity's shadow.
 */
package com.lw.flashlightgalleryvault.Video;

import static com.lw.flashlightgalleryvault.Video.VideoFoldersTest.dialog;
import static com.lw.flashlightgalleryvault.Video.VideoFoldersTest.idle;
import static com.lw.flashlightgalleryvault.Video.VideoFoldersTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.MediaController;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lw.flashlightgalleryvault.AppStart;
import com.lw.flashlightgalleryvault.R;
import com.lw.flashlightgalleryvault.SettingsActivity;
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
import java.io.IOException;

/** A tap on a hidden video: the "Play using" choice, the app's own player, the remembered choice. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {
    File album;
    VideosHiddenActivity hidden;

    @Before
    public void setUp() throws IOException {
        VaultFolders vault = AppStart.prepareVault();
        // Inline AsyncTask execution lets the grid load during setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        album = new File(vault.getVideosDir(), "New Album");
        write(new File(album, "old.mp4.lock"), "o");
        write(new File(album, "new.mp4.lock"), "n");
        // The older time goes to old and the newer to new; the grid lists newest first, so index 0
        // is new and index 1 is old.
        new File(album, "old.mp4.lock").setLastModified(1000000L);
        new File(album, "new.mp4.lock").setLastModified(2000000L);
        // The folderPath extra is the one the folders screen sends when a folder is opened.
        hidden = Robolectric.buildActivity(VideosHiddenActivity.class,
                new Intent().putExtra("folderPath", album.getPath())).setup().get();
        idle();
    }

    void tap(int i) {
        RecyclerView grid = hidden.findViewById(R.id.rvPhotosVideosActivity);
        grid.measure(1000, 1000);
        grid.layout(0, 0, 1000, 1000);
        // Clearing the latest dialog first makes getLatestDialog return null when a tap opens
        // none, which the remembered-choice test checks.
        ShadowDialog.reset();
        grid.getChildAt(i).findViewById(R.id.ivVideosHiddenGridAlbumsRawThumb).performClick();
        idle();
    }

    /** Picks an entry of the "Play using" dialog, with "Remember my choice" ticked or not. */
    void choose(int which, boolean remember) {
        AlertDialog choice = dialog();
        // The box is set before an entry is picked, because the pick is what starts playback and
        // records the choice.
        checkBox(choice.getWindow().getDecorView()).setChecked(remember);
        choice.getListView().performItemClick(null, which, which);
        idle();
    }

    static CheckBox checkBox(View view) {
        // Depth-first search of the view tree: a view that is not a group fails the loop test at
        // once, and the first CheckBox in child order is returned, else null.
        if (view instanceof CheckBox) return (CheckBox) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox box = checkBox(((ViewGroup) view).getChildAt(i));
            if (box != null) return box;
        }
        return null;
    }

    String started() {
        Intent intent = shadowOf(hidden).getNextStartedActivity();
        // Explicit intents are named by their target class and implicit ones by their action, so
        // both kinds of player compare as strings.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void defaultPlayerPlaysTheTappedVideoWithNextPreviousAndRotate() {
        tap(1);
        AlertDialog choice = dialog();
        // Two entries: the app's Default Player at 0 and another app at 1.
        assertEquals(2, choice.getListView().getAdapter().getCount());
        assertEquals("Default Player", choice.getListView().getAdapter().getItem(0));
        choose(0, false);
        Intent play = shadowOf(hidden).getNextStartedActivity();
        // The player is built from the exact intent the grid started, so it receives whatever the
        // grid put in it.
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, play).setup().get();
        idle();
        // Index 1 was tapped, which is old.mp4.lock, and the player is given the locked file's
        // path as it is.
        assertEquals(new File(album, "old.mp4.lock").getPath(), shadowOf(player.videoView).getVideoPath());

        // The device's player is ready; VideoView attaches the controller as on a device.
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(null);
        MediaController controller = player.controller;
        controller.setMediaPlayer(player.videoView);
        controller.setAnchorView(player.videoView);
        // MediaController's built-in previous and next buttons carry framework ids, so they are
        // looked up by name in the android package.
        controller.findViewById(Resources.getSystem().getIdentifier("prev", "id", "android")).performClick();
        // Previous from old, the second entry, goes to new, the first; next then returns to old.
        assertEquals(new File(album, "new.mp4.lock").getPath(), shadowOf(player.videoView).getVideoPath());
        controller.findViewById(Resources.getSystem().getIdentifier("next", "id", "android")).performClick();
        assertEquals(new File(album, "old.mp4.lock").getPath(), shadowOf(player.videoView).getVideoPath());

        player.findViewById(R.id.ivVideoRotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        // In landscape the first back only returns to portrait; the second back closes the player.
        player.findViewById(R.id.ivVideoBack).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        player.findViewById(R.id.ivVideoBack).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void rememberedChoiceIsUsedUntilSettingsClearIt() {
        tap(0);
        // Index 0 is new.mp4.lock; entry 1 with the box ticked picks an external app and remembers
        // it.
        choose(1, true);
        Intent other = shadowOf(hidden).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("video/*", other.getType());
        tap(1);
        // No dialog appears this time; the remembered app opens the tapped file directly, with the
        // locked path as the intent data.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(new File(album, "old.mp4.lock").getPath(), shadowOf(hidden).getNextStartedActivity().getData().toString());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Clearing the default from the settings screen makes the next tap ask again.
        settings.findViewById(R.id.rlClearDefaultVideo).performClick();
        assertEquals("Cleared", ShadowToast.getTextOfLatestToast());
        tap(0);
        choose(0, true);
        // Remembering the default player also skips the dialog on the following tap.
        assertEquals(VideoViewActivity.class.getName(), started());
        tap(0);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(VideoViewActivity.class.getName(), started());
    }
}
