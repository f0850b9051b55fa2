/*
 * Runs the torch screen. A TorchManager reports each switch toggle to TorchToggleListener, which
 * checks camera permission, creates the TorchController on first use and sets the LED and the
 * slider background together. A long press on the tooltip target opens sign-up or login, depending
 * on a saved flag. Until sign-up is done, a hint bubble slides up and down without end; after it,
 * an interstitial may be preloaded. When permission is missing, a toggle is dropped and a request
 * is made, and onRequestPermissionsResult switches the torch on if it is granted. Back clears the
 * shared ad flags and finishes the task, and destroy turns the LED off.
 */
package com.lw.flashlightgalleryvault;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lw.flashlightgalleryvault.Utility.BubbleLayout;
import com.lw.flashlightgalleryvault.Utility.AppPrefs;
import com.lw.flashlightgalleryvault.Utility.AdManager;
import com.lw.flashlightgalleryvault.Utility.TorchController;
import com.lw.flashlightgalleryvault.torch.TorchManager;
import com.lw.flashlightgalleryvault.torch.TorchStateListener;

public class TourchActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    private TorchManager torchManager;
    ViewGroup slider;
    TorchController torchController;
    LinearLayout toolTipTarget;
    int cameraRequestCode = 111;
    AppPrefs prefs;

    /**
     * Receives each toggle from TorchManager. Without camera permission the requested state is
     * dropped rather than queued, and only a later grant in onRequestPermissionsResult turns the
     * torch on.
     */
    class TorchToggleListener implements TorchStateListener {
        @Override
        public void onTorchToggled(boolean state) {
            if (!ensureCameraPermission()) return;
            // The controller is created lazily, only after the permission check passes, and then
            // reused. The grant handler creates it the same way, so whichever path runs first
            // makes the single instance.
            if (torchController == null) {
                torchController = new TorchController(TourchActivity.this);
            }
            // The background is switched in the same branch as the LED so the slider image always
            // matches the requested state.
            if (state) {
                slider.setBackgroundResource(R.drawable.switch_bg_on);
                torchController.setTorchOn(true);
            } else {
                slider.setBackgroundResource(R.drawable.switch_bg_off);
                torchController.setTorchOn(false);
            }
        }
    }

    /**
     * Uses torchManager and toolTipTarget, so it must run after bindViews and createTorchManager;
     * onCreate calls them in that order.
     */
    private void setupTorchListener() {
        torchManager.setListener(new TorchToggleListener());
        toolTipTarget.setOnLongClickListener(this);
    }

    /**
     * Returns true when the torch may be used. Below API 23 the permission is granted at install,
     * so the check is skipped. Otherwise a missing grant starts a request tagged with
     * cameraRequestCode and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    private boolean ensureCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
            return false;
        }
        return true;
    }

    /**
     * Acts only when a controller exists, that is, once the torch has been toggled with
     * permission. Any exception from the camera is swallowed so teardown continues.
     */
    private void turnOffTorch() {
        try {
            if (torchController != null) {
                slider.setBackgroundResource(R.drawable.switch_bg_off);
                torchController.setTorchOn(false);
            }
        } catch (Exception ignored) {
        }
    }

    private void bindViews() {
        toolTipTarget = findViewById(R.id.llTorchHomeToolTipTargetView);
        RelativeLayout header = findViewById(R.id.rlTorchHomeHeader);
        slider = findViewById(R.id.layoutSlider);
    }

    private void createTorchManager() {
        torchManager = new TorchManager(this);
    }

    @Override
    public void onBackPressed() {
        // Resets the static AdManager flags so that later screens start with no ad marked as
        // loaded or already shown.
        AdManager.unityLoaded = false;
        AdManager.interstitialLoaded = false;
        AdManager.adsRemoved = false;
        // On API 22 and above the task is finished and removed from recents. On API 21 and below,
        // only the activities sharing this affinity are finished.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finishAffinity();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tourch);

        // Prefs must be ready before the sign-up check below and before any long press, since
        // onLongClick reads it.
        prefs = AppPrefs.getInstance(this);
        bindViews();
        createTorchManager();
        setupTorchListener();

        // Before sign-up, each animation starts the other when it ends. The bubble therefore
        // bounces up and down for as long as the screen is shown.
        if (!prefs.getBoolean(AppPrefs.signupDoneKey, false)) {

            final BubbleLayout hintBubble = findViewById(R.id.blBubbleLayoutHintMessage);
            hintBubble.setVisibility(View.VISIBLE);
            final Animation slideUp = AnimationUtils.loadAnimation(TourchActivity.this, R.anim.slide_up);
            final Animation slideDown = AnimationUtils.loadAnimation(TourchActivity.this, R.anim.slide_down);
            hintBubble.startAnimation(slideUp);

            slideUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hintBubble.startAnimation(slideDown);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            slideDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hintBubble.startAnimation(slideUp);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        } else {
            // After sign-up, an AdMob interstitial is preloaded only once checkOldDataKey is set,
            // which VaultActivity does when its first-run setup finishes. AdManager is given this
            // activity before loading.
            if (prefs.getBoolean(AppPrefs.checkOldDataKey, false)) {
                AdManager.setActivity(this);
                AdManager.loadAdmobInterstitial();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Turns the LED off so it does not stay lit after the screen is gone.
        turnOffTorch();
    }

    /**
     * The long press is the only entry to sign-up or login from this screen. It returns true to
     * consume the event, so no click follows.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.llTorchHomeToolTipTargetView:
                if (!prefs.getBoolean(AppPrefs.signupDoneKey, false)) {
                    Intent signupIntent = new Intent(TourchActivity.this, SignupActivity.class);
                    startActivity(signupIntent);
                } else {
                    Intent loginIntent = new Intent(TourchActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Rereads the permission state instead of using grantResults. On a grant the torch is
        // switched on at once, because the toggle that caused the request was dropped.
        if (requestCode == cameraRequestCode) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                if (torchController == null) {
                    torchController = new TorchController(this);
                }
                slider.setBackgroundResource(R.drawable.switch_bg_on);
                torchController.setTorchOn(true);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle("Camera Permission");
                dialogBuilder.setMessage("Without camera permission LED light can't use so enable it from setting");
                dialogBuilder.setPositiveButton("SETTING", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "package:" URI opens this app's own details page, where the camera
                        // permission can be enabled.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                        startActivity(intent);

                    }
                });
                dialogBuilder.show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
