/*
 * Walks the lock screens: signup asks for a four-digit passcode twice, recovery setup stores a
 * question and answer, login tells the real, fake and wrong passcodes apart, reset checks the
 * answer before a new signup, and fingerprint unlock runs through Robolectric's fingerprint
 * shadow. Tests drive each screen by clicking its digit keys. They read it back through the four
 * pin dots, the caption, toasts, AppPrefs values and the next started activity. Prefs are written
 * through AppPrefs before a screen is built, so the screen starts with them.
 */
package com.lw.flashlightgalleryvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lw.flashlightgalleryvault.Utility.AdManager;
import com.lw.flashlightgalleryvault.Utility.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Issue 4: signup, recovery setup, login with the real and the fake passcode, reset and fingerprint. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    /**
     * Index i holds the key for digit i, so a digit character minus '0' selects its key.
     */
    private static final int[] KEYS = {R.id.frameLayout_number0, R.id.frameLayout_number1, R.id.frameLayout_number2,
            R.id.frameLayout_number3, R.id.frameLayout_number4, R.id.frameLayout_number5, R.id.frameLayout_number6,
            R.id.frameLayout_number7, R.id.frameLayout_number8, R.id.frameLayout_number9};
    /**
     * The four dots that fill as digits are entered.
     */
    private static final int[] PINS = {R.id.textView_pin1, R.id.textView_pin2, R.id.textView_pin3, R.id.textView_pin4};

    private Application app;
    private AppPrefs prefs;

    @Before
    public void setUp() {
        AppStart.prepareHost();
        app = RuntimeEnvironment.getApplication();
        prefs = AppPrefs.getInstance(app);
    }

    private static void type(Activity screen, String digits) {
        for (char c : digits.toCharArray()) {
            // Only characters 0 to 9 are valid input here; any other character would index outside
            // KEYS.
            screen.findViewById(KEYS[c - '0']).performClick();
        }
    }

    private static int filledDots(Activity screen) {
        int filled = 0;
        for (int pin : PINS) {
            // A dot counts as filled when its background was inflated from
            // selected_item_passcodeview.
            if (shadowOf(screen.findViewById(pin).getBackground()).getCreatedFromResId() == R.drawable.selected_item_passcodeview) {
                filled++;
            }
        }
        return filled;
    }

    private static String caption(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tvEnterPasscodeCaption)).getText().toString();
    }

    private static String next(Activity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // Returns null when the screen started nothing; the shadow hands out each started intent
        // once, in order.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void signupAsksTwiceThenSavesAndOpensRecovery() {
        SignupActivity screen = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // On a first signup the toolbar is hidden, while a signup reached from reset shows it.
        assertEquals(View.GONE, screen.findViewById(R.id.toolbarPasscodeView).getVisibility());

        type(screen, "12");
        assertEquals(2, filledDots(screen));
        // Delete drops the last digit, so "12" becomes "1" and typing 234 completes 1234.
        screen.findViewById(R.id.frameLayout_deletePin).performClick();
        assertEquals(1, filledDots(screen));
        type(screen, "234");
        assertEquals(4, filledDots(screen));
        // The move to the confirm step is delayed, so the looper is advanced 600 ms to let it run
        // and clear the dots.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("Confirm Passcode", caption(screen));
        assertEquals(0, filledDots(screen));

        type(screen, "1234");
        // The confirmation matches, so the passcode is stored under passcodeKey as typed, recovery
        // setup opens and signup finishes.
        assertEquals("1234", prefs.getString(AppPrefs.passcodeKey, ""));
        assertEquals(RecoverySetupActivity.class.getName(), next(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void signupMismatchStartsOver() {
        SignupActivity screen = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(screen, "1234");
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        type(screen, "1243");
        // A mismatch shows a toast, returns to the first step with empty dots and saves nothing.
        assertEquals("Passcode not match", ShadowToast.getTextOfLatestToast());
        assertEquals("Enter 4 digit Passcode", caption(screen));
        assertEquals(0, filledDots(screen));
        assertEquals("", prefs.getString(AppPrefs.passcodeKey, ""));
        assertNull(next(screen));
    }

    @Test
    public void recoverySetupSavesQuestionAndAnswerThenOpensVault() {
        RecoverySetupActivity screen = Robolectric.buildActivity(RecoverySetupActivity.class).setup().get();
        Spinner spinner = screen.findViewById(R.id.spRecoverySetupQuetionsList);
        EditText answer = screen.findViewById(R.id.edtRecoverySetupEnterAnswer);
        View save = screen.findViewById(R.id.btnRecoverySetupSave);

        save.performClick();
        assertEquals("Please select quetion", ShadowToast.getTextOfLatestToast());
        // Saving with no question chosen is refused first; the idle lets the spinner's selection
        // callback run.
        spinner.setSelection(2);
        ShadowLooper.idleMainLooper();
        // A whitespace-only answer is refused, and signup is not yet marked done.
        answer.setText("   ");
        save.performClick();
        assertEquals("Please enter answer", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean(AppPrefs.signupDoneKey, false));

        // The answer is stored with every space removed, so " Blue  sky " becomes "Bluesky", and
        // the question stored is the text at spinner position 2.
        answer.setText(" Blue  sky ");
        save.performClick();
        assertEquals(app.getResources().getStringArray(R.array.arrQuetions)[2], prefs.getString(AppPrefs.questionKey, ""));
        assertEquals("Bluesky", prefs.getString(AppPrefs.answerKey, ""));
        assertTrue(prefs.getBoolean(AppPrefs.signupDoneKey, false));
        assertEquals(VaultActivity.class.getName(), next(screen));
    }

    @Test
    public void recoverySkipOpensVault() {
        RecoverySetupActivity screen = Robolectric.buildActivity(RecoverySetupActivity.class).setup().get();
        // Skipping marks signup done but stores no question.
        screen.findViewById(R.id.btnRecoverySetupSkip).performClick();
        assertTrue(prefs.getBoolean(AppPrefs.signupDoneKey, false));
        assertEquals("", prefs.getString(AppPrefs.questionKey, ""));
        assertEquals(VaultActivity.class.getName(), next(screen));
    }

    @Test
    public void loginRealFakeAndWrongPasscode() {
        prefs.putString(AppPrefs.passcodeKey, "1234");
        prefs.putString(AppPrefs.fakePasscodeKey, "5678");

        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A wrong passcode clears the dots, shows a toast and starts nothing.
        type(screen, "1111");
        assertEquals("Wrong Passcode", ShadowToast.getTextOfLatestToast());
        assertEquals(0, filledDots(screen));
        assertNull(next(screen));
        // The fake passcode sets AdManager.fakeMode and still opens the vault.
        type(screen, "5678");
        assertTrue(AdManager.fakeMode);
        assertEquals(VaultActivity.class.getName(), next(screen));

        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A fresh login with the real passcode clears fakeMode again.
        type(screen, "1234");
        assertFalse(AdManager.fakeMode);
        assertEquals(VaultActivity.class.getName(), next(screen));
    }

    @Test
    public void forgotPasscodeKeyShowsOnlyWithQuestionAndLeadsToReset() {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no question saved, the forgot-passcode key is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.frameLayoutHelp).getVisibility());

        prefs.putString(AppPrefs.questionKey, "What is your favourite colour?");
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View help = screen.findViewById(R.id.frameLayoutHelp);
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(PasswordResetActivity.class.getName(), next(screen));
    }

    @Test
    public void resetWithRightAnswerChangesPasscode() {
        prefs.putString(AppPrefs.questionKey, "What is your favourite colour?");
        prefs.putString(AppPrefs.answerKey, "bluesky");
        prefs.putString(AppPrefs.passcodeKey, "1234");
        prefs.putString(AppPrefs.fakePasscodeKey, "5678");
        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
        assertEquals("What is your favourite colour?",
                ((TextView) reset.findViewById(R.id.tvPasscodeResetActivityQuetion)).getText().toString());
        ((EditText) reset.findViewById(R.id.edtPasscodeResetActivityEnterAnswer)).setText(" Blue Sky ");
        reset.findViewById(R.id.btnPasscodeResetActivitySubmit).performClick();
        Intent toSignup = shadowOf(reset).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), toSignup.getComponent().getClassName());

        // The signup built from reset's intent is in change mode, with its toolbar shown.
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, toSignup).setup().get();
        assertEquals(View.VISIBLE, signup.findViewById(R.id.toolbarPasscodeView).getVisibility());
        type(signup, "5678");
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        type(signup, "5678");
        // Taking the fake passcode 5678 as the new real one is refused, and 1234 stays stored.
        assertEquals("Fake and Real Passcode are same", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", prefs.getString(AppPrefs.passcodeKey, ""));

        // After the refusal the flow restarts at the first step, so 9012 can be entered twice.
        type(signup, "9012");
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        type(signup, "9012");
        assertEquals("9012", prefs.getString(AppPrefs.passcodeKey, ""));
        // In change mode a successful signup goes back to login rather than to recovery setup.
        assertEquals(LoginActivity.class.getName(), next(signup));
    }

    @Test
    public void resetRefusesWrongAndBlankAnswers() {
        prefs.putString(AppPrefs.answerKey, "bluesky");
        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
        EditText answer = reset.findViewById(R.id.edtPasscodeResetActivityEnterAnswer);
        View submit = reset.findViewById(R.id.btnPasscodeResetActivitySubmit);

        // A blank answer and then a wrong one are each refused with a toast, and no screen is
        // started.
        submit.performClick();
        assertEquals("Please enter answer", ShadowToast.getTextOfLatestToast());
        answer.setText("red");
        submit.performClick();
        assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
        assertNull(next(reset));
    }

    @Test
    public void enrolledFingerOpensVault() {
        prefs.putString(AppPrefs.passcodeKey, "1234");
        prefs.putBoolean(AppPrefs.fingerLockKey, true);
        // The shadow of the system FingerprintManager lets the test report hardware, set one
        // enrolled finger and fire a success or a failure.
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);

        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity screen = login.get();
        // A failed read shows a toast and keeps the lock screen open.
        fingerprints.authenticationFails();
        assertEquals("FingerPrint can not recognize", ShadowToast.getTextOfLatestToast());
        assertNull(next(screen));
        // leaving the lock screen and coming back: the finger still unlocks
        login.pause().stop().restart().start().resume();
        // A success after the restart still opens the vault in real mode.
        fingerprints.authenticationSucceeds();
        assertFalse(AdManager.fakeMode);
        assertEquals(VaultActivity.class.getName(), next(screen));
    }

    @Test
    public void fingerLockWithoutEnrolledFingerIsTurnedOff() {
        prefs.putBoolean(AppPrefs.fingerLockKey, true);
        // With finger lock on but no enrolled finger, opening login switches the preference off.
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertFalse(prefs.getBoolean(AppPrefs.fingerLockKey, true));
    }
}
