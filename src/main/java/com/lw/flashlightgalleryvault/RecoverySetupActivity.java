/*
 * Collects a recovery question and answer after a new passcode is chosen, then marks setup as
 * finished and opens the vault. onCreate loads the layout, binds the views, gets the shared
 * AppPrefs instance and attaches the listeners, in that order. The spinner callback keeps
 * selectedQuestion current, and the save button reads it together with the answer field. Save and
 * skip both end in openVault, so the signup-done flag is always set on leaving. The question and
 * answer keys are written only when a save passes validation.
 */
package com.lw.flashlightgalleryvault;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.lw.flashlightgalleryvault.Utility.AppPrefs;
import com.lw.flashlightgalleryvault.Utility.AdManager;

public class RecoverySetupActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    AppPrefs prefs;

    Spinner questionSpinner;
    EditText answerInput;
    Button saveButton, skipButton;

    /**
     * Empty means no real question is chosen. It stays empty until the spinner reports a position
     * other than 0, and saveAnswer refuses to save while it is empty.
     */
    String selectedQuestion = "";

    private void bindViews(){
        questionSpinner =findViewById(R.id.spRecoverySetupQuetionsList);
        answerInput=findViewById(R.id.edtRecoverySetupEnterAnswer);
        saveButton=findViewById(R.id.btnRecoverySetupSave);
        skipButton=findViewById(R.id.btnRecoverySetupSkip);
    }

    private void initPrefs(){
        prefs=AppPrefs.getInstance(this);
    }

    private void setListeners(){
        skipButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        questionSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Sets the signup-done flag before leaving. The new-task and clear-task flags drop this screen
     * from the task, so back cannot return to it.
     */
    private void openVault(){
        prefs.putBoolean(AppPrefs.signupDoneKey,true);
        startActivity(new Intent(this,VaultActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    private void saveAnswer(){
        if (selectedQuestion.equals("")){
           AdManager.showShortToast(this,"Please select quetion");
        }else if(answerInput.getText().toString().trim().length()<1){
            AdManager.showShortToast(this,"Please enter answer");
        }else {
            // the answer is stored without any whitespace
            String answer=answerInput.getText().toString().trim().replaceAll("\\s", "");
            // The question is saved as the spinner's item text. The answer has had every
            // whitespace character removed, so " blue  sky " is stored as "bluesky".
            prefs.putString(AppPrefs.questionKey,selectedQuestion);
            prefs.putString(AppPrefs.answerKey,answer);
            // Closes the soft keyboard tied to the answer field before the activity finishes.
            InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(answerInput.getWindowToken(),0);
            openVault();
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the two bound buttons.
        if(v==saveButton) {
            saveAnswer();
        }else if(v==skipButton){
           openVault();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recovery_setup);
        bindViews();
        initPrefs();
        setListeners();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // the first spinner entry is the placeholder, not a question
        if(position==0){
            selectedQuestion="";
        }else {
            selectedQuestion = questionSpinner.getItemAtPosition(position).toString();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
