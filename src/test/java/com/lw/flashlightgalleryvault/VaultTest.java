/*
 * Exercises the vault home: the first-run move of old data into the hidden files folder, the
 * folder check on later runs, the buttons and the screens they start, the rate prompt counted over
 * logins, and the screen with no ad loaded. AsyncTask work is forced to run inline and the main
 * looper is idled after setup, so files and prefs are settled when assertions run. The
 * checkOldDataKey pref picks between the first-run migration path and the plain folder check.
 */
package com.lw.flashlightgalleryvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.lw.flashlightgalleryvault.Audio.AudioFoldersActivity;
import com.lw.flashlightgalleryvault.Image.ImageFoldersActivity;
import com.lw.flashlightgalleryvault.Note.NoteListActivity;
import com.lw.flashlightgalleryvault.Utility.AdManager;
import com.lw.flashlightgalleryvault.Utility.AppPrefs;
import com.lw.flashlightgalleryvault.Video.VideoFoldersActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;

/** Issue 5: the vault home (first-run folders, buttons, rate prompt, ads). */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {

    /**
     * Folders the vault must have under the files root: real and fake for each media type.
     */
    static final String[] DIRS = {"Images", "Videos", "Audios", "FakeImages", "FakeVideos", "FakeAudios"};
    AppPrefs prefs;
    /**
     * Files root on external storage where migrated and locked files land.
     */
    File files;

    @Before
    public void setUp() {
        AppStart.prepareHost();
        prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        // the migration and setup tasks run at once instead of on a pool thread
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        files = new File(Environment.getExternalStorageDirectory(), ".cil_flashlvault/.files");
    }

    /**
     * Idling after setup applies results the inline tasks posted back to the main thread before
     * the test looks.
     */
    private VaultActivity openVault() {
        VaultActivity vault = Robolectric.buildActivity(VaultActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return vault;
    }

    /**
     * Parent folders are made first because FileWriter cannot create them; the empty file is
     * returned for later checks.
     */
    private static File touch(File file) throws Exception {
        file.getParentFile().mkdirs();
        new FileWriter(file).close();
        return file;
    }

    @Test
    public void firstRunMigratesOldDataLocksFilesAndCreatesFolders() throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        // Files under the old Android/data location: the first run moves them into the files root
        // with .lock appended, deletes the plain copy, makes a New Album in every folder and sets
        // checkOldDataKey.
        touch(new File(ext, "Android/data/com.flashlightgalleryvault/.files/Images/Trip/beach.jpg"));
        touch(new File(ext, "Android/data/com.flashlightgalleryvault/.files/FakeAudios/Mix/song.mp3"));
        openVault();
        assertTrue(new File(files, "Images/Trip/beach.jpg.lock").exists());
        assertFalse(new File(files, "Images/Trip/beach.jpg").exists());
        assertTrue(new File(files, "FakeAudios/Mix/song.mp3.lock").exists());
        for (String dir : DIRS) assertTrue(dir, new File(files, dir + "/New Album").isDirectory());
        assertTrue(prefs.getBoolean(AppPrefs.checkOldDataKey, false));
    }

    @Test
    public void laterRunsOnlyMakeSureTheFoldersExist() throws Exception {
        // With checkOldDataKey already set, setup only makes sure the six folders exist: no New
        // Album is made and plain files stay unlocked.
        prefs.putBoolean(AppPrefs.checkOldDataKey, true);
        File plain = touch(new File(files, "Images/Trip/beach.jpg"));
        openVault();
        for (String dir : DIRS) assertTrue(dir, new File(files, dir).isDirectory());
        assertFalse(new File(files, "Videos/New Album").exists());
        assertTrue(plain.exists());
    }

    @Test
    public void buttonsOpenTheirScreensAndSettingsStaysShutInFakeMode() {
        prefs.putBoolean(AppPrefs.checkOldDataKey, true);
        VaultActivity vault = openVault();
        // ids and screens are paired by index.
        int[] ids = {R.id.llVaultImages, R.id.llVaultVideos, R.id.llVaultAudios, R.id.llVaultNotes, R.id.llVaultSettings};
        Class<?>[] screens = {ImageFoldersActivity.class, VideoFoldersActivity.class, AudioFoldersActivity.class,
                NoteListActivity.class, SettingsActivity.class};
        for (int i = 0; i < ids.length; i++) {
            vault.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(vault).getNextStartedActivity().getComponent().getClassName());
        }
        vault.findViewById(R.id.llVaultRate).performClick();
        Intent rate = shadowOf(vault).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=" + vault.getPackageName(), rate.getDataString());

        // With fakeMode set, the settings button starts nothing.
        AdManager.fakeMode = true;
        vault.findViewById(R.id.llVaultSettings).performClick();
        assertNull(shadowOf(vault).getNextStartedActivity());
    }

    /**
     * Taps digits 1 to 4, matching the seeded passcode 1234, and checks that login opens the
     * vault; the rate prompt is counted over these logins.
     */
    private void login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (int id : new int[]{R.id.frameLayout_number1, R.id.frameLayout_number2, R.id.frameLayout_number3, R.id.frameLayout_number4}) {
            login.findViewById(id).performClick();
        }
        assertEquals(VaultActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateDialogShowsAfterTheFourthLoginUntilNeverAskAgain() {
        prefs.putBoolean(AppPrefs.checkOldDataKey, true);
        prefs.putString(AppPrefs.passcodeKey, "1234");
        // Three logins are not enough and the vault opens with no dialog; after the fourth,
        // opening the vault shows the Like Us prompt.
        for (int i = 0; i < 3; i++) login();
        openVault();
        assertNull(ShadowDialog.getLatestDialog());

        login();
        openVault();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Like Us ?", ((android.widget.TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.cbNeverAskAgain)).setChecked(true);
        // Never ask again is ticked before the negative button, so the choice is stored.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean(AppPrefs.neverAskAgainKey, false));

        // After never ask again, the like-us counter reads 0 even after four more logins.
        for (int i = 0; i < 4; i++) login();
        assertEquals(0, prefs.getInt(AppPrefs.counterForLikeUsKey, -1));
    }

    @Test
    public void withNoAdAvailableTheVaultShowsNothingAndWorks() {
        // Signup done and the torch screen set up first, as the usual way in; no ad loads here, so
        // both load flags stay false.
        prefs.putBoolean(AppPrefs.signupDoneKey, true);
        prefs.putBoolean(AppPrefs.checkOldDataKey, true);
        Robolectric.buildActivity(TourchActivity.class).setup();
        assertFalse(AdManager.interstitialLoaded);
        assertFalse(AdManager.unityLoaded);
        VaultActivity vault = openVault();
        // With no ad, the vault shows no dialog, ads are not marked removed and the buttons still
        // work.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(AdManager.adsRemoved);
        vault.findViewById(R.id.llVaultNotes).performClick();
        assertEquals(NoteListActivity.class.getName(), shadowOf(vault).getNextStartedActivity().getComponent().getClassName());
    }
}
