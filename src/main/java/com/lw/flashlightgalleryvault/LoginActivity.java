/*
 * Lock screen that unlocks the vault with a 4-digit keypad or, when enabled, a fingerprint. Each
 * digit tap appends to enteredPasscode and checkPasscode fills the matching dot; on the fourth
 * digit the entry is compared with the stored real passcode, then the fake one, and the static
 * AdManager.fakeMode is set before openVault starts VaultActivity. The fingerprint helper is
 * created in initState and started and stopped in onResume and onPause, and a successful scan
 * opens the real vault. A help key leads to the recovery-question reset when a question is saved.
 */
package com.lw.flashlightgalleryvault;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.lw.flashlightgalleryvault.Utility.AdManager;
import com.lw.flashlightgalleryvault.Utility.AppPrefs;
import com.lw.flashlightgalleryvault.fingerprint.FingerprintCallback;
import com.lw.flashlightgalleryvault.fingerprint.FingerprintHelper;

public class LoginActivity
        extends BaseActivity
        implements View.OnClickListener, FingerprintCallback {

    private FrameLayout number1Layout;
    private FrameLayout number2Layout;
    private FrameLayout number3Layout;
    private FrameLayout number4Layout;
    private FrameLayout number5Layout;
    private FrameLayout number6Layout;
    private FrameLayout number7Layout;
    private FrameLayout number8Layout;
    private FrameLayout number9Layout;
    private FrameLayout number0Layout;
    private FrameLayout deletePinLayout;
    private FrameLayout helpLayout;
    private TextView pinView1;
    private TextView pinView2;
    private TextView pinView3;
    private TextView pinView4;
    private TextView captionText;
    Toolbar toolbar;

    /**
     * Both stored passcodes are read once in initState; changes saved elsewhere while this screen
     * is alive are not seen here.
     */
    String realPasscode = "";
    /**
     * Holds 0 to 4 characters; each digit handler refuses to append once 4 are present.
     */
    String enteredPasscode = "";
    String fakePasscode = "";
    AppPrefs prefs;
    /**
     * Stays null unless initState created it; onResume and onPause apply the same API-level and
     * preference test before touching it.
     */
    private FingerprintHelper fingerprintHelper;
    private void initViews() {
        this.number1Layout = findViewById(R.id.frameLayout_number1);
        this.number2Layout = findViewById(R.id.frameLayout_number2);
        this.number3Layout = findViewById(R.id.frameLayout_number3);
        this.number4Layout = findViewById(R.id.frameLayout_number4);
        this.number5Layout = findViewById(R.id.frameLayout_number5);
        this.number6Layout = findViewById(R.id.frameLayout_number6);
        this.number7Layout = findViewById(R.id.frameLayout_number7);
        this.number8Layout = findViewById(R.id.frameLayout_number8);
        this.number9Layout = findViewById(R.id.frameLayout_number9);
        this.number0Layout = findViewById(R.id.frameLayout_number0);
        this.helpLayout = findViewById(R.id.frameLayoutHelp);
        this.captionText =  findViewById(R.id.tvEnterPasscodeCaption);
        this.deletePinLayout = findViewById(R.id.frameLayout_deletePin);
        this.pinView1 = findViewById(R.id.textView_pin1);
        this.pinView2 = findViewById(R.id.textView_pin2);
        this.pinView3 = findViewById(R.id.textView_pin3);
        this.pinView4 = findViewById(R.id.textView_pin4);
        toolbar = findViewById(R.id.toolbarPasscodeView);
    }

    /**
     * Called after each appended digit, so the current length names the dot to fill: "12" fills
     * the second dot. Nothing is compared until the length reaches 4.
     */
    private void checkPasscode() {
        if(enteredPasscode.length()==1){
            pinView1.setBackgroundResource(R.drawable.selected_item_passcodeview);
        }
        else if(enteredPasscode.length()==2){
            pinView2.setBackgroundResource(R.drawable.selected_item_passcodeview);
        }
        else if(enteredPasscode.length()==3){
            pinView3.setBackgroundResource(R.drawable.selected_item_passcodeview);
        }
        else if(enteredPasscode.length()==4){
            pinView4.setBackgroundResource(R.drawable.selected_item_passcodeview);

            // The real passcode is tested before the fake one, so if both stored values were equal
            // the real vault would open.
            if(realPasscode.equals(enteredPasscode)){
                AdManager.fakeMode=false;
                openVault();
            }
            else if(fakePasscode.equals(enteredPasscode)){
                AdManager.fakeMode=true;
                openVault();
            }
            else {
                // Clears the entry and all four dots so the next attempt starts again from the
                // first digit.
                resetPinDisplay();
                Toast.makeText(getApplicationContext(), "Wrong Passcode", Toast.LENGTH_SHORT).show();
                captionText.setText("Enter Passcode");
            }
        }
    }

    private void initState() {

        prefs = AppPrefs.getInstance(this);
        // Missing keys default to the empty string, which a 4-character entry never equals, so an
        // unset passcode cannot be matched.
        realPasscode = prefs.getString(AppPrefs.passcodeKey,"");
        fakePasscode = prefs.getString(AppPrefs.fakePasscodeKey,"");
        captionText.setText("Enter Passcode");
        toolbar.setVisibility(View.GONE);

        //gone forgot passcode
        String question = prefs.getString(AppPrefs.questionKey,"");
        // Without a saved recovery question there is nothing to recover against, so the help key
        // is hidden.
        if(question.equalsIgnoreCase("")){
            helpLayout.setVisibility(View.GONE);
        }

        // Fingerprint use is limited to API 23 and above and to users who switched it on; the same
        // two-part test guards every later use of fingerprintHelper.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

            if (prefs.getBoolean(AppPrefs.fingerLockKey, false)) {
                fingerprintHelper = FingerprintHelper.newInstance(this, this);
            }
        }
    }

    private void setClickListeners() {
        this.number1Layout.setOnClickListener(this);
        this.number2Layout.setOnClickListener(this);
        this.number3Layout.setOnClickListener(this);
        this.number4Layout.setOnClickListener(this);
        this.number5Layout.setOnClickListener(this);
        this.number6Layout.setOnClickListener(this);
        this.number7Layout.setOnClickListener(this);
        this.number8Layout.setOnClickListener(this);
        this.number9Layout.setOnClickListener(this);
        this.number0Layout.setOnClickListener(this);
        this.deletePinLayout.setOnClickListener(this);
        this.helpLayout.setOnClickListener(this);
    }

    /**
     * The like-us counter only counts real unlocks: it goes up, for example from 2 to 3, unless
     * the never-ask flag is set or fake mode is active. finish() then removes the lock screen from
     * the back stack.
     */
    private void openVault() {

        if (!prefs.getBoolean(AppPrefs.neverAskAgainKey, false) && !AdManager.fakeMode) {
            int counterValue = prefs.getInt(AppPrefs.counterForLikeUsKey,0);
            counterValue ++;
            prefs.putInt(AppPrefs.counterForLikeUsKey,counterValue);
        }
        startActivity(new Intent(this, VaultActivity.class));
        finish();
    }


    /**
     * Does nothing when no digit was entered; otherwise clears the text and resets all four dots
     * regardless of how many were filled.
     */
    private void resetPinDisplay() {
        if ((this.enteredPasscode != null) && (this.enteredPasscode.length() > 0)) {
            this.enteredPasscode = "";
            pinView1.setBackgroundResource(R.drawable.non_selected_item_passcodeview);
            pinView2.setBackgroundResource(R.drawable.non_selected_item_passcodeview);
            pinView3.setBackgroundResource(R.drawable.non_selected_item_passcodeview);
            pinView4.setBackgroundResource(R.drawable.non_selected_item_passcodeview);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frameLayoutHelp: {
                // Confirming opens PasswordResetActivity and finishes this screen; "no" only
                // dismisses the dialog.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AppDialog);
                dialogBuilder.setTitle("Forgot Passcode");
                dialogBuilder.setMessage("Want to recover your passcode?");
                dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        startActivity(new Intent(LoginActivity.this, PasswordResetActivity.class));
                        finish();
                    }
                });
                dialogBuilder.setNegativeButton("no",null);
                dialogBuilder.show();
                return;
            }
            case R.id.frameLayout_deletePin: {
                // Delete on an empty entry does nothing.
                if (this.enteredPasscode.length() == 0) {
                    return;
                }
                this.enteredPasscode = this.enteredPasscode.substring(0, this.enteredPasscode.length() - 1);
                // After removing the last character the new length names the dot to clear: "123"
                // becomes "12", so the third dot is unset.
                if (this.enteredPasscode.length() == 3) {
                    pinView4.setBackgroundResource(R.drawable.non_selected_item_passcodeview);
                    return;
                } else if (this.enteredPasscode.length() == 2) {
                    pinView3.setBackgroundResource(R.drawable.non_selected_item_passcodeview);
                    return;
                } else if (this.enteredPasscode.length() == 1) {
                    pinView2.setBackgroundResource(R.drawable.non_selected_item_passcodeview);
                    return;
                } else if (this.enteredPasscode.length() == 0) {
                    pinView1.setBackgroundResource(R.drawable.non_selected_item_passcodeview);
                    return;
                } else {
                    return;
                }
            }
            case R.id.frameLayout_number0: {
                // This guard keeps the entry at 4 characters at most; after a wrong fourth digit
                // the entry has already been reset, so typing resumes from the first dot.
                if (this.enteredPasscode.length() > 3) {
                    return;
                }
                this.enteredPasscode += "0";
                checkPasscode();
                return;
            }
            case R.id.frameLayout_number1: {
                if (this.enteredPasscode.length() > 3) {
                    return;
                }
                this.enteredPasscode += "1";
                checkPasscode();
                return;
            }
            case R.id.frameLayout_number2: {
                if (this.enteredPasscode.length() > 3) {
                    return;
                }
                this.enteredPasscode += "2";
                checkPasscode();
                return;
            }
            case R.id.frameLayout_number3: {
                if (this.enteredPasscode.length() > 3) {
                    return;
                }
                this.enteredPasscode += "3";
                checkPasscode();
                return;
            }
            case R.id.frameLayout_number4: {
                if (this.enteredPasscode.length() > 3) {
                    return;
                }
                this.enteredPasscode += "4";
                checkPasscode();
                return;
            }
            case R.id.frameLayout_number5: {
                if (this.enteredPasscode.length() > 3) {
                    return;
                }
                this.enteredPasscode += "5";
                checkPasscode();
                return;
            }
            case R.id.frameLayout_number6: {
                if (this.enteredPasscode.length() > 3) {
                    return;
                }
                this.enteredPasscode += "6";
                checkPasscode();
                return;
            }
            case R.id.frameLayout_number7: {
                if (this.enteredPasscode.length() > 3) {
                    return;
                }
                this.enteredPasscode += "7";
                checkPasscode();
                return;
            }
            case R.id.frameLayout_number8: {
                if (this.enteredPasscode.length() > 3) {
                    return;
                }
                this.enteredPasscode += "8";
                checkPasscode();
                return;
            }
            case R.id.frameLayout_number9: {
                if (this.enteredPasscode.length() > 3) {
                    return;
                }
                this.enteredPasscode += "9";
                checkPasscode();
                return;
            }
            default: {
                return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcodeview);
        initViews();
        initState();
        setClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause stops the fingerprint listening: start it again when the lock screen shows
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (prefs.getBoolean(AppPrefs.fingerLockKey, false)) {
                fingerprintHelper.startAuth();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (prefs.getBoolean(AppPrefs.fingerLockKey, false)) {
                // Listening stops while the lock screen is not in the foreground; onResume starts
                // it again.
                fingerprintHelper.stopAuth();
            }
        }
    }

    @Override
    public void onFingerprintAuthenticated(FingerprintManager.CryptoObject cryptoObject) {
        // fakeMode is static and may still hold true from an earlier fake unlock, so it is cleared
        // explicitly before opening the vault.
        AdManager.fakeMode = false;
        openVault();
    }

    @Override
    public void onFingerprintDismissed() {

    }

    @Override
    public void onFingerprintError(int errorCode, String errorString) {
        // Only an unrecognised finger produces a toast; every other error code is ignored here.
        if (errorCode == FingerprintHelper.ERROR_NOT_RECOGNIZED) {
            AdManager.showShortToast(this, "FingerPrint can not recognize");
        }
    }

    @Override
    public void onFingerprintDisabled() {
        // Once stored as false, later onResume and onPause calls, and later launches, skip the
        // fingerprint helper entirely.
        prefs.putBoolean(AppPrefs.fingerLockKey, false);
    }

    @Override
    public void onFingerprintRetry() {

    }
}
