/*
 * Edits the recovery question and answer that PasswordResetActivity later checks. onCreate binds
 * the views and loads prefs, then preselects the saved question and fills in the saved answer. The
 * save button validates the selection and answer and writes both back to AppPrefs before closing
 * the screen.
 */
package com.lw.flashlightgalleryvault;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.lw.flashlightgalleryvault.Utility.AdManager;
import com.lw.flashlightgalleryvault.Utility.AppPrefs;

import java.util.Arrays;
import java.util.List;

public class ChangeRecoveryQuetionActivity extends BaseActivity implements View.OnClickListener {

    Toolbar toolbar;
    Spinner questionSpinner;
    EditText answerInput;
    Button saveButton;
    AppPrefs prefs;
    String savedQuestion,savedAnswer;

    private void initViews() {
        toolbar = findViewById(R.id.toolbarActivityChangeRecoveryQuetion);
        setSupportActionBar(toolbar);
        questionSpinner = findViewById(R.id.spActivityChangeRecoveryQuetion);
        answerInput = findViewById(R.id.edtActivityChangeRecoveryQuetion);
        saveButton = findViewById(R.id.btnActivityChangeRecoveryQuetion);
    }

    private void loadPrefs() {
        prefs = AppPrefs.getInstance(this);
    }

    private void setClickListeners() {
        saveButton.setOnClickListener(this);
    }

    private void saveRecoveryQuestion() {

        // Position 0 is treated as the "nothing chosen" entry of the spinner, so it can never be
        // saved as a question.
        if(questionSpinner.getSelectedItemPosition()==0){
            AdManager.showShortToast(this, "Please select quetion first");
        }
        else if(answerInput.getText().toString().trim().length() < 1){
            AdManager.showShortToast(this, "Please enter Answer");
        }
        else {
            // All whitespace is removed, not just trimmed: "my dog" is stored as "mydog". The
            // reset screen strips its input the same way and compares ignoring case, so "My Dog"
            // still matches.
            String ans = answerInput.getText().toString().trim().replaceAll("\\s", "");

            // The question is stored as its display text, not its index; loadSavedValues finds it
            // again by comparing text.
            prefs.putString(AppPrefs.questionKey, questionSpinner.getSelectedItem().toString());
            prefs.putString(AppPrefs.answerKey, ans);
            AdManager.showShortToast(this, "Saved");
            onBackPressed();
        }
    }

    private void loadSavedValues() {

        List<String> questions = Arrays.asList(getResources().getStringArray(R.array.arrQuetions));
        savedQuestion = prefs.getString(AppPrefs.questionKey,"");
        savedAnswer = prefs.getString(AppPrefs.answerKey,"");

        int size = questions.size();
        // Case-insensitive text match against the string array; if no entry matches, for example
        // when no question was saved yet, the spinner keeps its default selection.
        for(int i=0;i<size;i++){
            if(savedQuestion.equalsIgnoreCase(questions.get(i)))
            {
                questionSpinner.setSelection(i);
                break;
            }
        }

        answerInput.setText(savedAnswer);
        // Puts the cursor after the restored answer instead of at the start.
        answerInput.setSelection(answerInput.getText().toString().length());
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btnActivityChangeRecoveryQuetion){
            saveRecoveryQuestion();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_recovery_quetion);

        initViews();
        // Must run before loadSavedValues, which reads from prefs.
        loadPrefs();
        loadSavedValues();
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
