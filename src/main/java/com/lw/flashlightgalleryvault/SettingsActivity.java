/*
 * Routes taps on the settings rows to other screens, dialogs and outside intents. It keeps three
 * AppPrefs values: the fingerprint-lock flag, the slideshow interval and the video player choice.
 * onCreate binds the views, then initSettings loads prefs and shows the saved values, then
 * setListeners attaches the handlers, which write through prefs. Tapping the fingerprint row only
 * flips the switch; the switch's change listener checks enrollment and saves the flag. The
 * activity also passes itself as the FingerprintCallback to FingerprintHelper.getInstance, and
 * receives the authentication callbacks at the end of the class.
 */
package com.lw.flashlightgalleryvault;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.lw.flashlightgalleryvault.Utility.AppPrefs;
import com.lw.flashlightgalleryvault.Utility.AdManager;
import com.lw.flashlightgalleryvault.fingerprint.FingerprintCallback;
import com.lw.flashlightgalleryvault.fingerprint.FingerprintHelper;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, FingerprintCallback {

    Toolbar toolbar;
    RelativeLayout fingerLockLayout, changePasscodeLayout, setFakeLayout, slideShowLayout,
            rateUsLayout, shareAppLayout, openSourceLayout, changeQuestionLayout, clearVideoLayout,
            policyLayout;
    Switch fingerLockSwitch;
    TextView slideShowDurationText;
    AppPrefs prefs;

    private void bindViews() {
        toolbar = findViewById(R.id.toolbarSetting);
        setSupportActionBar(toolbar);
        fingerLockLayout = findViewById(R.id.rlFingerLock);
        changePasscodeLayout = findViewById(R.id.rlChangePasscode);
        setFakeLayout = findViewById(R.id.rlSetFakePasscode);
        slideShowLayout = findViewById(R.id.rlChangeSlideShowDuration);
        rateUsLayout = findViewById(R.id.rlRateUs);
        shareAppLayout = findViewById(R.id.rlShareApp);
        fingerLockSwitch = findViewById(R.id.swFingerLock);
        slideShowDurationText = findViewById(R.id.tvChangeSlideShowDurationDetail);
        openSourceLayout = findViewById(R.id.rlOpenSourceLibrary);
        changeQuestionLayout = findViewById(R.id.rlChangeSecurityQuetion);
        clearVideoLayout = findViewById(R.id.rlClearDefaultVideo);
        policyLayout = findViewById(R.id.rlPolicy);
    }

    /**
     * Opens an outside page with an ACTION_VIEW intent as a new document without history. If no
     * activity is found for it, the same address is retried with a plain ACTION_VIEW intent that
     * has no extra flags.
     */
    private void openPolicy() {
        Uri uri = Uri.parse("https://privacy-policy.example/document");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://privacy-policy.example/document")));
        }
    }

    /**
     * Both branches hide the fingerprint row whenever the API level is below 23. The manufacturer
     * test therefore does not change which devices see the row.
     */
    private void initSettings() {
        prefs = AppPrefs.getInstance(this);
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            fingerLockLayout.setVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            fingerLockLayout.setVisibility(View.GONE);
        }
        // The interval is stored as a string of seconds with a default of "2", so the label reads
        // for example "2 Seconds" before anything is chosen.
        slideShowDurationText.setText(prefs.getString(AppPrefs.slideShowIntervalKey, "2") + " Seconds");
        // The saved lock state is applied before setListeners attaches the change listener, so
        // restoring it does not run the enrollment check or open the dialog.
        fingerLockSwitch.setChecked(prefs.getBoolean(AppPrefs.fingerLockKey, false));
    }

    private void setListeners() {
        fingerLockLayout.setOnClickListener(this);
        changePasscodeLayout.setOnClickListener(this);
        setFakeLayout.setOnClickListener(this);
        slideShowLayout.setOnClickListener(this);
        rateUsLayout.setOnClickListener(this);
        shareAppLayout.setOnClickListener(this);
        openSourceLayout.setOnClickListener(this);
        changeQuestionLayout.setOnClickListener(this);
        clearVideoLayout.setOnClickListener(this);
        policyLayout.setOnClickListener(this);

        // Runs on every change of the checked state, including changes made by tapping the row in
        // onClick.
        fingerLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Below API 21 nothing is written to prefs, although the switch still shows the
                // new position.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    FingerprintHelper helper = FingerprintHelper.getInstance(SettingsActivity.this, SettingsActivity.this);
                    // With a fingerprint enrolled, the new switch position is stored as the lock
                    // flag.
                    if (helper.isFingerprintRegistered(SettingsActivity.this)) {
                        if (isChecked) {
                            prefs.putBoolean(AppPrefs.fingerLockKey, true);
                        } else {
                            prefs.putBoolean(AppPrefs.fingerLockKey, false);

                        }
                    } else {
                        // no fingerprint enrolled: keep the lock off and offer the system settings
                        fingerLockSwitch.setChecked(false);
                        prefs.putBoolean(AppPrefs.fingerLockKey, false);
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this, R.style.AppDialog);
                        builder.setTitle("FingerPrint not Registered");
                        builder.setMessage("Register your FingerPrint from Settings");
                        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the general system settings screen, not a fingerprint
                                // page.
                                startActivity(new Intent(Settings.ACTION_SETTINGS)
                                );
                            }
                        });
                        builder.setNegativeButton("cancel", null);
                        builder.show();
                    }
                }
            }
        });

    }

    /**
     * Tries the web store page first. It falls back to the market: URI only when no activity can
     * open the web link. The flags are set on goToMarket only, so they apply only to that
     * fallback.
     */
    private void openRateUs() {
        final String appPackageName = getPackageName();
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(goToMarket);
        }
    }

    /**
     * Offers fixed intervals from 2 to 10 seconds in steps of two. Cancel just dismisses the
     * dialog and leaves the stored value unchanged.
     */
    private void showDurationDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialog);
        builder.setTitle("Select SlideShow Duration");

        final ArrayAdapter<String> adapter =
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1);

        adapter.add("2 Seconds");
        adapter.add("4 Seconds");
        adapter.add("6 Seconds");
        adapter.add("8 Seconds");
        adapter.add("10 Seconds");

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The label shows the full item text, while prefs gets only the number.
                slideShowDurationText.setText(adapter.getItem(which));
                // only the number of seconds is stored
                String duration = adapter.getItem(which).split(" ")[0];

                prefs.putString(AppPrefs.slideShowIntervalKey, duration);

            }
        });
        builder.show();
    }

    /**
     * Any exception while building or starting the share chooser is caught and ignored, so the
     * screen stays as it is.
     */
    private void shareApp() {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            // The shared text holds the app title and a store link built from this app's package
            // name.
            share.putExtra(Intent.EXTRA_TEXT, "\nFlashLight Gallery Vault" + "\n\n" + "Download now!! \n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(Intent.createChooser(share, "choose one"));
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Tapping the row only toggles the switch. The switch listener then runs the
            // enrollment check and saves the flag.
            case R.id.rlFingerLock:
                if (fingerLockSwitch.isChecked()) {
                    fingerLockSwitch.setChecked(false);
                } else {
                    fingerLockSwitch.setChecked(true);
                }
                break;

            case R.id.rlChangePasscode:
                startActivity(new Intent(this, ChangePasscodeActivity.class));
                break;
            case R.id.rlSetFakePasscode:
                startActivity(new Intent(this, SetFakePasscodeActivity.class));
                break;

            case R.id.rlChangeSlideShowDuration:
                showDurationDialog();
                break;
            case R.id.rlRateUs:
                openRateUs();
                break;

            case R.id.rlShareApp:
                shareApp();
                break;
            case R.id.rlOpenSourceLibrary:
                startActivity(new Intent(this, LicencesActivity.class));
                break;
            case R.id.rlChangeSecurityQuetion:
                startActivity(new Intent(this, ChangeRecoveryQuetionActivity.class));
                break;
            case R.id.rlClearDefaultVideo:
                // Resets the stored video player choice to 2 and confirms with a toast. Nothing
                // else on this screen changes.
                prefs.putInt(AppPrefs.videoPlayerKey, 2);
                AdManager.showShortToast(this, "Cleared");
                break;
            case R.id.rlPolicy:
                openPolicy();
                break;


        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        bindViews();
        initSettings();
        setListeners();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like back.
        if(item.getItemId()== android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Of the fingerprint callbacks, only success reacts, with a toast. Failure, error, help and
     * cancel are left empty.
     */
    @Override
    public void onFingerprintAuthenticated(FingerprintManager.CryptoObject cryptoObject) {
        AdManager.showShortToast(this, "Succsess");
    }

    @Override
    public void onFingerprintRetry() {

    }

    @Override
    public void onFingerprintDisabled() {

    }

    @Override
    public void onFingerprintError(int errorCode, String errorString) {

    }
    @Override
    public void onFingerprintDismissed() {

    }
}
