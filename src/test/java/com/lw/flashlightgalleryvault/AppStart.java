package com.lw.flashlightgalleryvault;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import com.lw.flashlightgalleryvault.Utility.AdManager;
import com.lw.flashlightgalleryvault.Utility.AppPrefs;
import com.lw.flashlightgalleryvault.Utility.VaultFolders;
import com.lw.flashlightgalleryvault.database.NoteStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowView;

import mediastore.MediaStoreProvider;

/**
 * The start: Robolectric is the app's host. This does only the host's part (what a user grants in
 * system settings, a device with a storage volume, a back camera and a media provider), then launches the manifest's
 * launcher activity and prints each screen it leads to with its visible texts.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The device and the user's system settings: all-files access, a back camera with a flash, MediaStore. */
    public static void prepareHost() {
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("storage-volume");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", back);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Robolectric's own animation runner plays a view animation to its end at once, so the torch
        // screen's hint (slide up, then down, then up ...) would never let the main looper go idle.
        ShadowView.setUseRealViewAnimations(true);
    }

    /** prepareHost, then the vault's folders as the app makes them, "New Album" among them. */
    public static VaultFolders prepareVault() {
        prepareHost();
        VaultFolders vault = new VaultFolders(RuntimeEnvironment.getApplication());
        vault.ensureDirs();
        vault.createAlbums();
        return vault;
    }

    /** Robolectric keeps classes loaded from one run to the next: the app's static state starts afresh, as in a new process. */
    private static void newProcess() {
        try {
            staticField(AppPrefs.class, "instance").set(null, null);
            for (String name : new String[]{"instance", "dbHelper", "database"}) {
                staticField(NoteStore.class, name).set(null, null);
            }
            // FileProvider's roots name the last run's storage
            ((Map<?, ?>) staticField(FileProvider.class, "sCache").get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AdManager.adsRemoved = false;
        AdManager.fakeMode = false;
        AdManager.interstitialLoaded = false;
        AdManager.interstitialAd = null;
        AdManager.unityLoaded = false;
        AdManager.folderPath = "";
        AdManager.activity = null;
        AdManager.itemList = null;
        AdManager.note = null;
    }

    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void start() {
        prepareHost();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Activity screen = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            StringBuilder texts = new StringBuilder();
            collectTexts(screen.getWindow().getDecorView(), texts);
            System.out.println("Screen: " + screen.getClass().getSimpleName() + texts);
            Intent shown = intent;
            do { // the permission screen asks for the torch screen from onCreate and again from onResume
                intent = shadowOf(screen).getNextStartedActivity();
            } while (intent != null && intent.getComponent().equals(shown.getComponent()));
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
