/*
 * Drives the settings screen under Robolectric and checks what each of its rows leads to: the
 * fingerprint lock switch, the passcode, fake passcode and recovery question screens, the
 * slideshow interval dialog, the default video player reset, the licences text, and the share,
 * rate and policy intents. Tests seed AppPrefs before a screen is opened, because the screens show
 * stored values as soon as they are set up. A test then clicks a row through clickRow and reads
 * the outcome back from the started intent, the latest dialog or toast, and the stored
 * preferences.
 */
package com.lw.flashlightgalleryvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lw.flashlightgalleryvault.Utility.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;


/** Issue 5: the settings rows and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Preference store that tests seed before opening a screen and read after it; assertions rely
     * on it seeing the values the screens write.
     */
    AppPrefs prefs;

    @Before
    public void setUp() {
        AppStart.prepareHost();
        // Fetched from the test application after host preparation, so it is taken only once the
        // environment is set up.
        prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds the activity and runs it through create, start and resume, returning the live
     * instance; Robolectric records but does not launch started activities, so a screen reached by
     * a row click is opened again here by hand.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Casts the most recent dialog to the AppCompat AlertDialog and reads its title view; it
     * throws if no dialog was shown or the latest one is of another type.
     */
    private static String dialogTitle() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /**
     * Clicks the row, drains posted main-looper work so the click's effects finish, then pops the
     * next started intent, or null if none; getNextStartedActivity consumes it, so repeated calls
     * see only new launches.
     */
    private static Intent clickRow(Activity screen, int row) {
        screen.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Returns the latest toast text after the click; if a click showed no toast the previous
     * message would come back, so each expected message must be new to prove anything.
     */
    private static String save(Activity screen, int button) {
        screen.findViewById(button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Replaces the field's whole text, so a later call overwrites rather than appends.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void fingerprintLockIsSavedOnlyWithAnEnrolledFinger() {
        SettingsActivity settings = open(SettingsActivity.class);
        Switch lock = settings.findViewById(R.id.swFingerLock);
        // Nothing reports fingerprint hardware or an enrolled finger yet, so the click shows the
        // unregistered dialog and leaves the switch off; reading with a default of true and
        // getting false proves false was stored.
        clickRow(settings, R.id.rlFingerLock);
        assertEquals("FingerPrint not Registered", dialogTitle());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(lock.isChecked());
        assertFalse(prefs.getBoolean(AppPrefs.fingerLockKey, true));

        // The FingerprintManager shadow is told there is hardware and an enrolled finger, so the
        // next click is allowed to turn the lock on and store true.
        FingerprintManager manager = settings.getSystemService(FingerprintManager.class);
        ShadowFingerprintManager finger = Shadow.extract(manager);
        finger.setIsHardwareDetected(true);
        finger.setHasEnrolledFingerprints(true);
        clickRow(settings, R.id.rlFingerLock);
        assertTrue(lock.isChecked());
        assertTrue(prefs.getBoolean(AppPrefs.fingerLockKey, false));
        // A third click toggles the lock back off and stores false.
        clickRow(settings, R.id.rlFingerLock);
        assertFalse(prefs.getBoolean(AppPrefs.fingerLockKey, true));
    }

    @Test
    public void changePasscodeRefusesBadInputAndSavesAGoodOne() {
        // Real 1234 and fake 9999 are seeded so the screen has a current passcode to show and a
        // fake one the new passcode can clash with.
        prefs.putString(AppPrefs.passcodeKey, "1234");
        prefs.putString(AppPrefs.fakePasscodeKey, "9999");
        SettingsActivity settings = open(SettingsActivity.class);
        Intent next = clickRow(settings, R.id.rlChangePasscode);
        assertEquals(ChangePasscodeActivity.class.getName(), next.getComponent().getClassName());
        ChangePasscodeActivity screen = open(ChangePasscodeActivity.class);
        assertEquals("Current Passcode : 1234", ((TextView) screen.findViewById(R.id.tvChangePincodeCurrent)).getText().toString());
        int save = R.id.btnActivityChangePasscodeSave, fresh = R.id.edtActivityChangePasscodeNew, confirm = R.id.edtActivityChangePasscodeConfirm;
        // The saves walk the checks in order: empty new field, empty confirm field, a 3-digit
        // confirm, 5678 against 5679, then a new passcode equal to the fake 9999; each refusal
        // gives its own toast.
        assertEquals("Please enter New passcode", save(screen, save));
        type(screen, fresh, "5678");
        assertEquals("Please enter Confirm passcode", save(screen, save));
        type(screen, confirm, "567");
        assertEquals("Please enter 4 digit passcode", save(screen, save));
        type(screen, confirm, "5679");
        assertEquals("Passcodes not match", save(screen, save));
        type(screen, fresh, "9999");
        type(screen, confirm, "9999");
        assertEquals("Real and Fake passcode are same", save(screen, save));
        // None of the refused saves touched the stored real passcode.
        assertEquals("1234", prefs.getString(AppPrefs.passcodeKey, ""));
        type(screen, fresh, "5678");
        type(screen, confirm, "5678");
        assertEquals("Passcode changed", save(screen, save));
        assertEquals("5678", prefs.getString(AppPrefs.passcodeKey, ""));
        // A successful save finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fakePasscodeRefusesBlankShortAndTheRealOneThenSaves() {
        // Only a real passcode is seeded, so the current-fake label starts hidden.
        prefs.putString(AppPrefs.passcodeKey, "1234");
        SettingsActivity settings = open(SettingsActivity.class);
        Intent next = clickRow(settings, R.id.rlSetFakePasscode);
        assertEquals(SetFakePasscodeActivity.class.getName(), next.getComponent().getClassName());
        SetFakePasscodeActivity screen = open(SetFakePasscodeActivity.class);
        assertEquals(View.GONE, screen.findViewById(R.id.tvCurrentFake).getVisibility());
        int save = R.id.btnActivityFakePasscodeSave, input = R.id.edtActivityFakePasscode;
        // Two spaces count as empty: the blank message comes back, not the length one.
        type(screen, input, "  ");
        assertEquals("Please enter Fake passcode", save(screen, save));
        type(screen, input, "12");
        assertEquals("Please enter 4 digit passcode", save(screen, save));
        type(screen, input, "1234");
        // 1234 equals the real passcode, so it is refused and no fake is stored.
        assertEquals("Fake and Real Passcode are same", save(screen, save));
        assertEquals("", prefs.getString(AppPrefs.fakePasscodeKey, ""));
        type(screen, input, "4321");
        assertEquals("Fake passcode set successfully", save(screen, save));
        assertEquals("4321", prefs.getString(AppPrefs.fakePasscodeKey, ""));
        // A fresh screen shows the saved fake in its label.
        screen = open(SetFakePasscodeActivity.class);
        assertEquals("Current Fake : 4321", ((TextView) screen.findViewById(R.id.tvCurrentFake)).getText().toString());
    }

    @Test
    public void slideshowDurationShowsTheChoiceAndSavesSeconds() {
        // With no interval stored, the detail text reads 2 Seconds.
        SettingsActivity settings = open(SettingsActivity.class);
        TextView duration = settings.findViewById(R.id.tvChangeSlideShowDurationDetail);
        assertEquals("2 Seconds", duration.getText().toString());
        clickRow(settings, R.id.rlChangeSlideShowDuration);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking list position 2 shows 6 Seconds and stores the bare number "6" as a string.
        dialog.getListView().performItemClick(null, 2, 2);
        assertEquals("6 Seconds", duration.getText().toString());
        assertEquals("6", prefs.getString(AppPrefs.slideShowIntervalKey, ""));
    }

    @Test
    public void recoveryQuestionShowsTheSavedOneAndRefusesPlaceholderOrBlank() {
        // The questions come from the string array resource, and the test expects the stored
        // questions[2] to select spinner position 2.
        String[] questions = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.arrQuetions);
        prefs.putString(AppPrefs.questionKey, questions[2]);
        prefs.putString(AppPrefs.answerKey, "rex");
        SettingsActivity settings = open(SettingsActivity.class);
        Intent next = clickRow(settings, R.id.rlChangeSecurityQuetion);
        assertEquals(ChangeRecoveryQuetionActivity.class.getName(), next.getComponent().getClassName());
        ChangeRecoveryQuetionActivity screen = open(ChangeRecoveryQuetionActivity.class);
        Spinner spinner = screen.findViewById(R.id.spActivityChangeRecoveryQuetion);
        EditText answer = screen.findViewById(R.id.edtActivityChangeRecoveryQuetion);
        assertEquals(2, spinner.getSelectedItemPosition());
        assertEquals("rex", answer.getText().toString());
        int save = R.id.btnActivityChangeRecoveryQuetion;
        // Position 0 is refused as no question chosen.
        spinner.setSelection(0);
        assertEquals("Please select quetion first", save(screen, save));
        spinner.setSelection(3);
        // A lone space counts as no answer.
        answer.setText(" ");
        assertEquals("Please enter Answer", save(screen, save));
        // Every space is removed, not only the outer ones: " New York " is stored as NewYork,
        // together with questions[3].
        answer.setText(" New York ");
        assertEquals("Saved", save(screen, save));
        assertEquals(questions[3], prefs.getString(AppPrefs.questionKey, ""));
        assertEquals("NewYork", prefs.getString(AppPrefs.answerKey, ""));
    }

    @Test
    public void clearDefaultVideoPlayerSavesTwo() {
        // Seeding 0 makes the stored 2 a visible change.
        prefs.putInt(AppPrefs.videoPlayerKey, 0);
        SettingsActivity settings = open(SettingsActivity.class);
        clickRow(settings, R.id.rlClearDefaultVideo);
        // Clearing gives no dialog, just the stored value and a toast.
        assertEquals(2, prefs.getInt(AppPrefs.videoPlayerKey, -1));
        assertEquals("Cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openSourceRowListsTheLibrariesAndTheirLicences() {
        SettingsActivity settings = open(SettingsActivity.class);
        // The licences text must name each library and each licence listed below.
        Intent next = clickRow(settings, R.id.rlOpenSourceLibrary);
        assertEquals(LicencesActivity.class.getName(), next.getComponent().getClassName());
        String text = ((TextView) open(LicencesActivity.class).findViewById(R.id.tvLicences)).getText().toString();
        for (String part : new String[]{"AppCompat", "RecyclerView", "ViewPager", "Core", "Glide 3.7.0", "Commons IO",
                "Apache License, Version 2.0", "BSD", "MIT"}) {
            assertTrue(part, text.contains(part));
        }
    }

    @Test
    public void shareRateAndPolicyRowsSendTheirIntents() {
        SettingsActivity settings = open(SettingsActivity.class);
        // Share wraps an ACTION_SEND in a chooser; the inner intent comes from EXTRA_INTENT and
        // its text must hold the store page for this package.
        Intent share = clickRow(settings, R.id.rlShareApp);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=" + settings.getPackageName()));
        // Rate opens this package's store page by ACTION_VIEW, and policy opens a fixed policy
        // address the same way.
        Intent rate = clickRow(settings, R.id.rlRateUs);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=" + settings.getPackageName(), rate.getDataString());
        Intent policy = clickRow(settings, R.id.rlPolicy);
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://privacy-policy.example/document", policy.getDataString());
    }
}
