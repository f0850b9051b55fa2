/*
 * Shared setup and helpers for the audio screen tests. prepare runs before each test: it prepares
 * the host, creates the vault folders, and records the storage root and the vault's audio folder
 * that tests write into. The helpers wrap the Robolectric steps the tests repeat. They write sized
 * files, drain the main looper, take the newest dialog and press its buttons, lay out a
 * RecyclerView to reach a row's view, and open the folder list and then a hidden folder the way a
 * user would.
 */
package com.lw.flashlightgalleryvault.Audio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lw.flashlightgalleryvault.AppStart;
import com.lw.flashlightgalleryvault.Utility.VaultFolders;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The host and vault the audio screens run in; AsyncTasks run in line so each step can be checked. */
abstract class AudioTestBase {
    /**
     * root is the external storage directory and audios is the vault's audio folder. Both are set
     * in prepare.
     */
    File root, audios;
    /**
     * Set by openHidden, so a test can drive the hidden screen's lifecycle, such as pause, stop
     * and destroy.
     */
    ActivityController<AudioHiddenActivity> hiddenScreen;

    @Before
    public void prepare() {
        AppStart.prepareHost();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        VaultFolders folders = new VaultFolders(RuntimeEnvironment.getApplication());
        folders.ensureDirs();
        root = Environment.getExternalStorageDirectory();
        audios = new File(folders.getAudiosDir());
    }

    /**
     * Creates the missing parent folders and writes the given number of zero bytes, so only the
     * length carries meaning. An existing file is overwritten.
     */
    static File write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /**
     * Runs the main-looper tasks due now. Delayed tasks need idleFor with a duration.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Draining the looper after the click lets the dialog's handler and any posted list updates
     * finish before the test asserts.
     */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /**
     * The list is never drawn in a test, so it is measured and laid out at 1080x1920 to create
     * view holders. The item animator is removed so changes show at once. A position outside that
     * area has no holder, and reading itemView then throws.
     */
    static View row(RecyclerView list, int position) {
        list.setItemAnimator(null);
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The folder list as VaultActivity's Audios button opens it. */
    static AudioFoldersActivity openFolders() {
        // setup takes the activity through create, start and resume. The idle after it lets posted
        // loading finish.
        AudioFoldersActivity activity = Robolectric.buildActivity(AudioFoldersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioFoldersActivity.class)).setup().get();
        idle();
        return activity;
    }

    /** A tap on the folder's picture in the folder list, then the screen it starts. */
    AudioHiddenActivity openHidden(AudioFoldersActivity folders, int position) {
        // The thumbnail tap starts the hidden screen. Its intent is captured and used to build
        // that screen.
        row(folders.recyclerView, position).findViewById(com.lw.flashlightgalleryvault.R.id.ivPhotoVideoFoldersRawThumb).performClick();
        Intent intent = shadowOf(folders).getNextStartedActivity();
        hiddenScreen = Robolectric.buildActivity(AudioHiddenActivity.class, intent).setup();
        idle();
        return hiddenScreen.get();
    }
}
