/*
 * Shows the vault home. Six tiles open the image, video, audio and note folder screens, settings,
 * or the store page. Every resume builds a new VaultFolders. While checkOldDataKey is unset,
 * PrepareDataTask migrates old data in the background and then starts SetupDataTask, which locks
 * files, sets the flag, ensures the directories and creates the albums, each stage behind a
 * spinner that cannot be cancelled. Once the flag is set, a resume only ensures the directories
 * and then shows either the rate dialog or at most one ad. Ad state is shared with the torch
 * screen through static AdManager flags.
 */
package com.lw.flashlightgalleryvault;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.lw.flashlightgalleryvault.Audio.AudioFoldersActivity;
import com.lw.flashlightgalleryvault.Image.ImageFoldersActivity;
import com.lw.flashlightgalleryvault.Note.NoteListActivity;
import com.lw.flashlightgalleryvault.Utility.AppPrefs;
import com.lw.flashlightgalleryvault.Utility.AdManager;
import com.lw.flashlightgalleryvault.Utility.VaultFolders;
import com.lw.flashlightgalleryvault.Video.VideoFoldersActivity;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

public class VaultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Recreated in every onResume. Both background tasks read this field, so they use whichever
     * instance is current when they run.
     */
    VaultFolders vaultManager;
    LinearLayout imagesButton, videosButton, audiosButton, notesButton, settingsButton, rateButton;
    AppPrefs prefs;
    Toolbar toolbar;

    /**
     * Either button saves neverAskAgain when the box is ticked, so both answers can stop future
     * prompts; only the positive button opens the store. The like-us counter is already reset
     * before this dialog appears, so dismissing it does not bring it back on the next resume.
     */
    private void showRateDialog() {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent because the dialog supplies its own container through setView.
        View checkboxLayout = inflater.inflate(R.layout.check_box, null);
        final CheckBox neverAskAgainCheckBox = checkboxLayout.findViewById(R.id.cbNeverAskAgain);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(VaultActivity.this, R.style.AppDialog);
        dialogBuilder.setTitle("Like Us ?");
        dialogBuilder.setMessage("Support us by giving 5 star on play store");
        dialogBuilder.setView(checkboxLayout);
        dialogBuilder.setPositiveButton("GIVE 5 STAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Positive Button
                if (neverAskAgainCheckBox.isChecked()) {
                    prefs.putBoolean(AppPrefs.neverAskAgainKey, true);
                }
                openStore();
            }
        });
        dialogBuilder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Negative Button
                if (neverAskAgainCheckBox.isChecked()) {
                    prefs.putBoolean(AppPrefs.neverAskAgainKey, true);
                }
            }
        });
        dialogBuilder.show();
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        imagesButton = findViewById(R.id.llVaultImages);
        videosButton = findViewById(R.id.llVaultVideos);
        audiosButton = findViewById(R.id.llVaultAudios);
        notesButton = findViewById(R.id.llVaultNotes);
        settingsButton = findViewById(R.id.llVaultSettings);
        rateButton = findViewById(R.id.llVaultRate);
    }

    /**
     * Prefers the AdMob interstitial when it is loaded and falls back to a Unity ad. adsRemoved is
     * set after the AdMob show call, or when Unity playback starts, and blocks further ads until
     * the torch screen's back handler clears it. Exceptions from either ad SDK are swallowed so
     * that resume continues.
     */
    private void showAd() {
        try {
            if (AdManager.interstitialLoaded && !AdManager.adsRemoved) {
                AdManager.interstitialAd.show(VaultActivity.this);
                AdManager.adsRemoved = true;
            } else if (AdManager.unityLoaded && !AdManager.adsRemoved) {
                UnityAds.show(this, AdManager.unityPlacementId, new IUnityAdsShowListener() {
                    @Override
                    public void onUnityAdsShowFailure(String placementID, UnityAds.UnityAdsShowError error, String message) {
                    }

                    @Override
                    public void onUnityAdsShowStart(String placementID) {
                        AdManager.adsRemoved = true;
                    }

                    @Override
                    public void onUnityAdsShowClick(String placementID) {

                    }

                    @Override
                    public void onUnityAdsShowComplete(String placementID, UnityAds.UnityAdsShowCompletionState state) {
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    private void setClickListeners() {
        imagesButton.setOnClickListener(this);
        videosButton.setOnClickListener(this);
        audiosButton.setOnClickListener(this);
        notesButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
    }

    /**
     * Tries the http store URL first. marketIntent is used only when no activity can view that
     * URL. Its flags open the store as a separate document and task that is not kept in history.
     */
    private void openStore() {
        Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(marketIntent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llVaultAudios:
                Intent audiosIntent = new Intent(this, AudioFoldersActivity.class);
                startActivity(audiosIntent);
                break;

            case R.id.llVaultImages:
                Intent imagesIntent = new Intent(this, ImageFoldersActivity.class);
                startActivity(imagesIntent);
                break;

            case R.id.llVaultNotes:
                Intent notesIntent = new Intent(this, NoteListActivity.class);
                startActivity(notesIntent);
                break;

            case R.id.llVaultRate:
                openStore();
                break;

            case R.id.llVaultSettings:
                // Settings opens only while AdManager.fakeMode is false; otherwise the tap does
                // nothing.
                if (!AdManager.fakeMode) {
                    Intent settingsIntent = new Intent(this, SettingsActivity.class);
                    startActivity(settingsIntent);
                }
                break;

            case R.id.llVaultVideos:
                Intent videoIntent = new Intent(this, VideoFoldersActivity.class);
                startActivity(videoIntent);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vault_activity);

        prefs = AppPrefs.getInstance(this);

        bindViews();
        setupHook();
        setClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // checkOldDataKey picks the path: unset starts the first-run migration chain, set takes
        // the normal path. Only SetupDataTask.onPostExecute sets it.
        vaultManager = new VaultFolders(this);
        if (!prefs.getBoolean(AppPrefs.checkOldDataKey, false)) {
            new PrepareDataTask().execute();
        } else {
            vaultManager.ensureDirs();
            // At four or more, the counter resets to 0 and the rate dialog replaces the ad, unless
            // the user has opted out. For example, counter 4 with no opt-out leads to counter 0,
            // the dialog, and no ad on this resume; counter 4 with an opt-out leaves the counter
            // at 4 and goes to showAd.
            if (prefs.getInt(AppPrefs.counterForLikeUsKey, 0) >= 4) {
                if (!prefs.getBoolean(AppPrefs.neverAskAgainKey, false)) {
                    prefs.putInt(AppPrefs.counterForLikeUsKey, 0);
                    showRateDialog();
                } else {
                    showAd();
                }
            } else {
                showAd();
            }
        }
    }

    private void setupHook() {

    }

    @SuppressWarnings("deprecation")
    private class SetupDataTask extends AsyncTask<Void, Void, Void> {
        AlertDialog.Builder dialogBuilder;
        AlertDialog progressDialog;

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a worker thread, so no views are touched here.
            vaultManager.lockAllFiles();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismissal is guarded so that a failure to close the spinner cannot stop the flag
            // from being saved below.
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception ignored) {
            }
            // Saving the flag marks setup as complete, so later resumes skip both tasks and go
            // straight to ensureDirs and the ad or rate path.
            prefs.putBoolean(AppPrefs.checkOldDataKey, true);
            vaultManager.ensureDirs();
            vaultManager.createAlbums();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogBuilder = new AlertDialog.Builder(VaultActivity.this);
            final LayoutInflater inflater = getLayoutInflater();
            @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.circle_progress, null);
            dialogBuilder.setView(dialogView);
            progressDialog = dialogBuilder.create();
            // Not cancellable, so the user cannot close the spinner while the background work
            // runs; onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }

    @SuppressWarnings("deprecation")
    private class PrepareDataTask extends AsyncTask<Void, Void, Void> {
        AlertDialog.Builder dialogBuilder;
        AlertDialog progressDialog;

        @Override
        protected Void doInBackground(Void... voids) {
            vaultManager.migrateOldData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception ignored) {
            }
            // Started only after migration returns, so lockAllFiles works on the migrated data.
            new SetupDataTask().execute();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogBuilder = new AlertDialog.Builder(VaultActivity.this);
            final LayoutInflater inflater = getLayoutInflater();
            @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.circle_progress, null);
            dialogBuilder.setView(dialogView);
            progressDialog = dialogBuilder.create();
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }
}
