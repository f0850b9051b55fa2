/*
 * Tests for the device music picker opened from a hidden folder's Add: rows from the media store,
 * selection counted in the title, name search, and Hide moving the chosen files into the hidden
 * folder as lock files. openList writes two mp3 files under Music on storage and an empty vault
 * folder Mix, opens Mix, and clicks Add. It then builds the picker from the captured intent, so
 * the picker's result can later be delivered back to that same hidden screen. One test swaps in
 * Served as the "media" provider to check the query cursor is closed.
 */
package com.lw.flashlightgalleryvault.Audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lw.flashlightgalleryvault.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class AudioListTest extends AudioTestBase {
    /**
     * Set by openList, so a test can feed the picker's result back to the screen that asked for
     * it.
     */
    AudioHiddenActivity hidden;
    ShadowActivity.IntentForResult add;

    /** The MediaStore stand-in that keeps the last cursor it served. */
    public static class Served extends MediaStoreProvider {
        /**
         * Static, so the test can read it after the activity has queried. Each query replaces it,
         * so it holds only the latest cursor.
         */
        static Cursor cursor;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return cursor = super.query(uri, projection, selection, args, sortOrder);
        }
    }

    /** The music on the device, and the list as the hidden folder's Add opens it. */
    private AudioListActivity openList() throws Exception {
        // The sizes 300 and 200 let a test tell which file was moved by its length.
        write(new File(root, "Music/Rock_Song.mp3"), 300);
        write(new File(root, "Music/jazz.mp3"), 200);
        new File(audios, "Mix").mkdirs();
        hidden = openHidden(openFolders(), 0);
        shadowOf(hidden).clickMenuItem(R.id.menuImagesVideosActivityAdd);
        add = shadowOf(hidden).getNextStartedActivityForResult();
        // Built from the very intent the hidden screen started, so it carries that screen's
        // extras.
        AudioListActivity list = Robolectric.buildActivity(AudioListActivity.class, add.intent).setup().get();
        idle();
        return list;
    }

    private RecyclerView rows(AudioListActivity list) {
        return list.findViewById(R.id.rvAudioList);
    }

    private String title(AudioListActivity list) {
        return ((Toolbar) list.findViewById(R.id.toolBarAudioList)).getTitle().toString();
    }

    @Test
    public void hidesSelectedMusicAsLockFilesAndReturns() throws Exception {
        // Registered under the "media" authority before openList, so the picker's query goes
        // through Served.
        Robolectric.setupContentProvider(Served.class, "media");
        AudioListActivity list = openList();
        assertTrue(Served.cursor.isClosed());
        // With "jazz.mp3.lock" already in Mix, the moved copy must take a numbered name, checked
        // below as "1jazz.mp3.lock" of 200 bytes.
        write(new File(audios, "Mix/jazz.mp3.lock"), 1);
        // The album column shows the file's folder, "Music".
        assertEquals("jazz.mp3", text(row(rows(list), 0), R.id.tvAudioName));
        assertEquals("Music", text(row(rows(list), 0), R.id.tvAudioAlbum));
        // In this list a plain tap toggles selection, so tapping row 1 twice goes 2/2 and then
        // 1/2.
        row(rows(list), 0).performClick();
        row(rows(list), 1).performClick();
        assertEquals("2/2", title(list));
        row(rows(list), 1).performClick();
        assertEquals("1/2", title(list));

        // Hide moves only jazz.mp3 and finishes the picker. Rock_Song.mp3 stays where it was.
        shadowOf(list).clickMenuItem(R.id.menuAudioListActivityHide);
        idle();
        assertTrue(list.isFinishing());
        assertFalse(new File(root, "Music/jazz.mp3").exists());
        assertEquals(200, new File(audios, "Mix/1jazz.mp3.lock").length());
        assertTrue(new File(root, "Music/Rock_Song.mp3").exists());

        // Even a cancelled result makes the hidden screen reload. It then counts the 1-byte
        // jazz.mp3.lock and the moved 1jazz.mp3.lock.
        shadowOf(hidden).receiveResult(add.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(2, hidden.adapter.getAudioCount());
    }

    @Test
    public void searchFiltersByNameClearingRestoresAllAndEmptyHideIsRefused() throws Exception {
        AudioListActivity list = openList();
        // Hide with nothing selected only shows a toast and keeps the screen open.
        shadowOf(list).clickMenuItem(R.id.menuAudioListActivityHide);
        assertEquals("Select Audio first", ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());

        Toolbar toolbar = list.findViewById(R.id.toolBarAudioList);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menuAudioListActivitySearch).getActionView();
        // The query "ROCK" matches "Rock_Song.mp3", so the match ignores case. Submitting with
        // true applies the filter.
        search.setQuery("ROCK", true);
        assertEquals(1, rows(list).getAdapter().getItemCount());
        assertEquals("Rock_Song.mp3", text(row(rows(list), 0), R.id.tvAudioName));
        // The title counts against the filtered list, giving "1/1".
        row(rows(list), 0).performClick();
        assertEquals("1/1", title(list));
        search.setQuery("jazz", true);
        assertEquals(1, rows(list).getAdapter().getItemCount());
        assertEquals("jazz.mp3", text(row(rows(list), 0), R.id.tvAudioName));
        list.onBackPressed(); // clears the selection, Rock_Song.mp3's too
        assertFalse(list.isFinishing());
        search.setQuery("", false); // cleared: SearchView submits no empty query
        // With both rows back, row 1 is Rock_Song.mp3, and its selector is hidden.
        assertEquals(2, rows(list).getAdapter().getItemCount());
        assertEquals(View.GONE, row(rows(list), 1).findViewById(R.id.rlAudioRawSELECTOR).getVisibility());
    }
}
