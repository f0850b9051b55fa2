/*
 * Covers the way into the flashlight: the permission screen, the slider that switches the camera
 * torch, the first-run hint bubble, and the long press that leads to signup or login. Torch state
 * is read from the CameraManager shadow for camera id "0", and the slider state from the drawable
 * resource its background was created from. Camera permission is granted or denied through the
 * application shadow, and the system callback is reproduced by calling onRequestPermissionsResult
 * with request code 111.
 */
package com.lw.flashlightgalleryvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.os.Process;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.lw.flashlightgalleryvault.Utility.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Issue 3: the permission screen, the torch switch, the first-run hint and the hidden way in. */
@RunWith(RobolectricTestRunner.class)
public class TorchScreenTest {

    /**
     * Test application, used for system services, permissions and prefs.
     */
    private Application app;

    @Before
    public void setUp() {
        AppStart.prepareHost();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Reports the torch mode the CameraManager shadow last recorded for camera "0".
     */
    private boolean torchOn() {
        try {
            return shadowOf(app.getSystemService(CameraManager.class)).getTorchMode("0");
        } catch (NullPointerException neverSwitched) { // the shadow knows no mode before the first setTorchMode
            return false;
        }
    }

    /**
     * Gives the resource id the view's background was created from, so tests can tell switch_bg_on
     * from switch_bg_off.
     */
    private int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /**
     * Reads the body text of a platform dialog through android.R.id.message.
     */
    private static String dialogMessage(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Asks for the transformation at time 0 and then at the full duration, so the animation starts
     * and reaches its end, letting whatever runs at its end take place.
     */
    private static void playToEnd(Animation animation) {
        Transformation frame = new Transformation();
        animation.getTransformation(0, frame);
        animation.getTransformation(animation.getDuration(), frame);
    }

    /**
     * With the app-op left unchanged, the all-files check passes, so the screen forwards straight
     * to the torch screen and finishes.
     */
    @Test
    public void permissionScreenGoesToTorchWithAllFilesAccess() {
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertEquals(TourchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void permissionScreenAsksForAllFilesAccessWithoutIt() {
        // MANAGE_EXTERNAL_STORAGE set to MODE_IGNORED for this uid and package fails the all-files
        // check, so setup starts nothing.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        // The next arrow then shows a dialog asking for that access, and the screen stays open.
        screen.findViewById(R.id.ivWelcomeNext).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialogMessage(dialog).contains("ACCESS TO ALL FILES"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void switchTurnsTorchOnAndOffAndLeavingTurnsItOff() {
        // Granted before setup, so the first click can light the torch directly.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<TourchActivity> controller = Robolectric.buildActivity(TourchActivity.class).setup();
        View slider = controller.get().findViewById(R.id.layoutSlider);

        slider.performClick();
        assertTrue(torchOn());
        assertEquals(R.drawable.switch_bg_on, background(slider));

        slider.performClick();
        assertFalse(torchOn());
        assertEquals(R.drawable.switch_bg_off, background(slider));

        // Turned on once more so that leaving has something to switch off; going from pause
        // through destroy must turn the torch off.
        slider.performClick();
        assertTrue(torchOn());
        controller.pause().stop().destroy();
        assertFalse(torchOn());
    }

    @Test
    public void torchAsksForCameraAndTurnsOnOnceGranted() {
        // No camera permission yet: the click requests it instead of lighting the torch.
        TourchActivity screen = Robolectric.buildActivity(TourchActivity.class).setup().get();
        View slider = screen.findViewById(R.id.layoutSlider);

        slider.performClick();
        assertFalse(torchOn());
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        // The grant goes into the shadow before the result is delivered, and the result handler
        // lights the torch with no second click.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(111, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(torchOn());
        assertEquals(R.drawable.switch_bg_on, background(slider));
    }

    @Test
    public void deniedCameraLeavesTorchOffAndPointsToSettings() {
        TourchActivity screen = Robolectric.buildActivity(TourchActivity.class).setup().get();
        screen.findViewById(R.id.layoutSlider).performClick();

        // A denied result keeps the torch off and shows a dialog pointing to the settings.
        screen.onRequestPermissionsResult(111, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(torchOn());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialogMessage(dialog).startsWith("Without camera permission"));
    }

    @Test
    public void firstRunHintBubbleShowsAndSlides() {
        // No signup flag yet, so the hint bubble is visible and already animating.
        TourchActivity screen = Robolectric.buildActivity(TourchActivity.class).setup().get();
        View bubble = screen.findViewById(R.id.blBubbleLayoutHintMessage);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        Animation up = bubble.getAnimation();
        assertNotNull(up);
        playToEnd(up); // Robolectric draws no frames: play the animation's first and last frame as a draw would
        // Ending the up animation starts a different one, and ending that puts the first back, so
        // the bubble loops between the two.
        Animation down = bubble.getAnimation();
        assertNotSame(up, down);
        playToEnd(down);
        assertSame(up, bubble.getAnimation());
    }

    @Test
    public void longPressOpensSignupBeforeSignupAndLoginAfter() {
        TourchActivity screen = Robolectric.buildActivity(TourchActivity.class).setup().get();
        screen.findViewById(R.id.llTorchHomeToolTipTargetView).performLongClick();
        assertEquals(SignupActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // With signup done, a fresh torch screen hides the bubble and the long press opens login.
        AppPrefs.getInstance(app).putBoolean(AppPrefs.signupDoneKey, true);
        screen = Robolectric.buildActivity(TourchActivity.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.blBubbleLayoutHintMessage).getVisibility());
        screen.findViewById(R.id.llTorchHomeToolTipTargetView).performLongClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
