/*
 * Every activity extending this class registers a receiver for the system close-dialogs broadcast
 * in onCreate and removes it in onDestroy. When that broadcast carries the home-key or recent-apps
 * reason, the receiver clears three static AdManager flags and finishes the whole task, so the app
 * does not stay open in the background.
 */
package com.lw.flashlightgalleryvault;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lw.flashlightgalleryvault.Utility.AdManager;

public class BaseActivity extends AppCompatActivity {

    CloseDialogReceiver closeDialogReceiver;
    IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        closeDialogReceiver = new CloseDialogReceiver();
        intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered per activity instance; the matching unregister in onDestroy pairs each
        // registration with its own receiver.
        registerReceiver( closeDialogReceiver, intentFilter);

    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the empty catch lets onDestroy still reach super.onDestroy().
        try {
            unregisterReceiver(closeDialogReceiver);
        }catch (Exception e){

        }
        super.onDestroy();
    }

    // Closes the app when the user presses home or opens recent apps
    class CloseDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                // The reason extra may be absent, so it is null-checked before any comparison.
                if (reason != null) {
                    if (reason.equals("homekey") ||
                            reason.equals("recentapps")) {

                        AdManager.unityLoaded = false;
                        AdManager.interstitialLoaded = false;
                        AdManager.adsRemoved = false;

                        // Above Lollipop the task is also removed from the recents list; otherwise
                        // only this activity and those below it with the same affinity are
                        // finished.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                            finishAndRemoveTask();
                        } else {
                            finishAffinity();
                        }
                    }
                }
            }
        }
    }
}
