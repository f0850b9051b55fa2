/*
 * Tests for the screen that lists one hidden audio folder: names and sizes, selection counted in
 * the title, share, unhide, delete, and the playback dialog. Every test starts from openMix, so
 * row 0 is song.mp3 at 2048 bytes and row 1 is tune.mp3 at 512000 bytes. Menu items are clicked
 * through the activity's shadow, dialogs are taken with dialog() and confirmed with press, and the
 * player is driven by advancing the main looper's clock. hiddenScreen, set by openHidden, lets a
 * test take the screen through its lifecycle.
 */
package com.lw.flashlightgalleryvault.Audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.lw.flashlightgalleryvault.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AudioHiddenTest extends AudioTestBase {

    private AudioHiddenActivity openMix() throws Exception {
        write(new File(audios, "Mix/song.mp3.lock"), 2048);
        // 512000 / 1024 = 500, shown as "500 KB". 2048 bytes is shown as "2 KB".
        write(new File(audios, "Mix/tune.mp3.lock"), 512000);
        return openHidden(openFolders(), 0);
    }

    private String title(AudioHiddenActivity activity) {
        return activity.toolbar.getTitle().toString();
    }

    @Test
    public void listsNamesAndSizesAndAddOpensMusicList() throws Exception {
        AudioHiddenActivity activity = openMix();
        // With nothing selected, the toolbar shows the folder's name.
        assertEquals("Mix", title(activity));
        View first = row(activity.recyclerView, 0);
        assertEquals("song.mp3", text(first, R.id.tvAudioName));
        assertEquals("2 KB", text(first, R.id.tvAudioSize));
        assertEquals("500 KB", text(row(activity.recyclerView, 1), R.id.tvAudioSize));

        // Add starts the device music list for a result, with request code 555.
        shadowOf(activity).clickMenuItem(R.id.menuImagesVideosActivityAdd);
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AudioListActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(555, add.requestCode);
    }

    @Test
    public void selectsSharesAndLocksAgainOnClose() throws Exception {
        AudioHiddenActivity activity = openMix();
        // A long press starts selection, and the title becomes selected/total. Select-all toggles,
        // so the second click takes it from 2/2 back to 0/2.
        row(activity.recyclerView, 0).findViewById(R.id.rlAudioRAW).performLongClick();
        assertEquals("1/2", title(activity));
        assertEquals(View.VISIBLE, row(activity.recyclerView, 0).findViewById(R.id.rlAudioRawSELECTOR).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.menuImagesVideosActivitySelectAll);
        assertEquals("2/2", title(activity));
        shadowOf(activity).clickMenuItem(R.id.menuImagesVideosActivitySelectAll);
        assertEquals("0/2", title(activity));
        // Only tune.mp3 is selected from here on.
        row(activity.recyclerView, 1).findViewById(R.id.rlAudioRAW).performLongClick();

        // The share intent is wrapped in EXTRA_INTENT, and its streams hold only the selected
        // file, named without ".lock". The plain-named file exists on disk while the screen is
        // open.
        shadowOf(activity).clickMenuItem(R.id.menuImagesVideosActivityShare);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        assertTrue(streams.get(0).getPath().endsWith("/tune.mp3"));
        assertTrue(new File(audios, "Mix/tune.mp3").exists());

        // Taking the screen through pause, stop and destroy gives the file its ".lock" name back.
        hiddenScreen.pause().stop().destroy();
        assertTrue(new File(audios, "Mix/tune.mp3.lock").exists());
        assertFalse(new File(audios, "Mix/tune.mp3").exists());
    }

    @Test
    public void unhidesToChosenFolderAndDeletes() throws Exception {
        AudioHiddenActivity activity = openMix();
        row(activity.recyclerView, 0).findViewById(R.id.rlAudioRAW).performLongClick();
        shadowOf(activity).clickMenuItem(R.id.menuImagesVideosActivityUnlock);
        AlertDialog unhide = dialog();
        // The folder icon opens a chooser whose OK, here at the storage root, fills in the unhide
        // path. Only after that is the first dialog confirmed.
        unhide.findViewById(R.id.ivSelectFolder).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE); // the folder chooser, at the storage root
        press(unhide, DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(root, "song.mp3").exists());
        assertFalse(new File(audios, "Mix/song.mp3.lock").exists());
        // One file is left, and the title returns to "Audios" once the action ends.
        assertEquals(1, activity.adapter.getAudioCount());
        assertEquals("Audios", title(activity));

        row(activity.recyclerView, 0).findViewById(R.id.rlAudioRAW).performLongClick();
        // Delete asks for confirmation first. After it the list is empty and the empty text is
        // visible.
        shadowOf(activity).clickMenuItem(R.id.menuImagesVideosActivityDelete);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(audios, "Mix/tune.mp3.lock").exists());
        assertEquals(0, activity.adapter.getAudioCount());
        assertEquals(View.VISIBLE, activity.emptyTextView.getVisibility());
    }

    @Test
    public void unhidesToTypedFolder() throws Exception {
        AudioHiddenActivity activity = openMix();
        row(activity.recyclerView, 0).findViewById(R.id.rlAudioRAW).performLongClick();
        shadowOf(activity).clickMenuItem(R.id.menuImagesVideosActivityUnlock);
        AlertDialog unhide = dialog();
        ((EditText) unhide.findViewById(R.id.edtEdittextDialogFolderPath)).setText(new File(root, "Typed").getPath());
        press(unhide, DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(root, "Typed/song.mp3").exists());
    }

    @Test
    public void tapPlaysWithTimesAndSeekBar() throws Exception {
        AudioHiddenActivity activity = openMix();
        // The shadow player needs media info for the exact source path it is given, which is the
        // lock file's path. The info sets a duration of 100000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(audios, "Mix/song.mp3.lock").getPath()),
                new ShadowMediaPlayer.MediaInfo(100000, 0));
        // A tap opens the player dialog already playing, so pause is shown and play is hidden.
        row(activity.recyclerView, 0).findViewById(R.id.rlAudioRAW).performClick();
        AlertDialog player = dialog();
        assertEquals("song.mp3", activity.songNameView.getText().toString());
        assertEquals(View.VISIBLE, activity.pauseButton.getVisibility());
        assertEquals(View.GONE, activity.playButton.getVisibility());

        // 30 s of looper time moves the shadow player to 30000 ms, which is 30% of 100000 ms. The
        // duration 100000 ms shows as 1:40.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("0:30", activity.currentDurationView.getText().toString());
        assertEquals("1:40", activity.totalDurationView.getText().toString());
        assertEquals(30, activity.seekBar.getProgress());

        SeekBar bar = activity.seekBar;
        // setProgress alone does not seek. The listener's stop-tracking call does, moving to 75%
        // of 100000 = 75000 ms.
        bar.setProgress(75);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
        assertEquals(75000, activity.mediaPlayer.getCurrentPosition());

        // Pause and play swap which button is visible and start or stop the player.
        activity.pauseButton.performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, activity.playButton.getVisibility());
        activity.playButton.performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        player.dismiss();
    }
}
