/*
 * Lets the user replace the stored real passcode. onCreate binds the views, then
 * showCurrentPasscode loads the AppPrefs instance and shows the saved passcode. The save button
 * runs savePasscode, which validates both fields, refuses a value equal to the stored fake
 * passcode, writes the new one and returns to the previous screen.
 */
package com.lw.flashlightgalleryvault;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lw.flashlightgalleryvault.Utility.AdManager;
import com.lw.flashlightgalleryvault.Utility.AppPrefs;

public class ChangePasscodeActivity extends BaseActivity implements View.OnClickListener {

    Toolbar toolbar;
    EditText newPasscodeInput,confirmPasscodeInput;
    Button saveButton;
    TextView currentPasscodeText;

    /**
     * Assigned in showCurrentPasscode, not initViews; savePasscode depends on onCreate having made
     * that call first.
     */
    AppPrefs prefs;

    private void initViews() {
        toolbar = findViewById(R.id.toolbarSettingChangePasscode);
        setSupportActionBar(toolbar);
        newPasscodeInput = findViewById(R.id.edtActivityChangePasscodeNew);
        confirmPasscodeInput = findViewById(R.id.edtActivityChangePasscodeConfirm);
        saveButton = findViewById(R.id.btnActivityChangePasscodeSave);
        currentPasscodeText = findViewById(R.id.tvChangePincodeCurrent);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast: new
     * field empty, confirm field empty, either trimmed value not exactly 4 characters, the two
     * values differ, or the value equals the fake passcode. Example: new "1234", confirm "1234"
     * and stored fake "1234" pass every check but the last, so nothing is saved.
     */
    private void savePasscode() {
        if(newPasscodeInput.getText().toString().trim().isEmpty()){
            AdManager.showShortToast(this, "Please enter New passcode");
        }
        else {
            if (confirmPasscodeInput.getText().toString().trim().isEmpty()) {
                AdManager.showShortToast(this, "Please enter Confirm passcode");
            }
            else {
                if(newPasscodeInput.getText().toString().trim().length()==4 && confirmPasscodeInput.getText().toString().trim().length()==4){
                    if(newPasscodeInput.getText().toString().trim().equalsIgnoreCase(confirmPasscodeInput.getText().toString().trim())){
                        // A real passcode equal to the fake one could never open fake mode at
                        // login, because LoginActivity compares the real passcode first.
                        String fakepasscode = prefs.getString(AppPrefs.fakePasscodeKey,"null");
                        if(newPasscodeInput.getText().toString().trim().equals(fakepasscode)) {
                            AdManager.showShortToast(this, "Real and Fake passcode are same");
                        }else{
                            // The trimmed text is what gets stored, so surrounding spaces typed by
                            // the user never become part of the passcode.
                            prefs.putString(AppPrefs.passcodeKey, newPasscodeInput.getText().toString().trim());
                            AdManager.showShortToast(this, "Passcode changed");
                            onBackPressed();
                        }
                    }
                    else
                        AdManager.showShortToast(this, "Passcodes not match");
                }
                else
                    AdManager.showShortToast(this, "Please enter 4 digit passcode");
            }
        }
    }

    private void showCurrentPasscode() {
        prefs = AppPrefs.getInstance(this);
        String savedPincode = prefs.getString(AppPrefs.passcodeKey,"");
        // With no saved passcode the label is hidden rather than showing an empty value.
        if(!savedPincode.equals("")){
            currentPasscodeText.setText("Current Passcode : "+savedPincode);
        }else
            currentPasscodeText.setVisibility(View.GONE);
        newPasscodeInput.requestFocus();
    }

    private void setClickListeners() {
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btnActivityChangePasscodeSave){
            savePasscode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_passcode);

        initViews();
        showCurrentPasscode();
        setClickListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
