/*
 * Recovery step reached from the lock screen's help key. It shows the saved recovery question, and
 * when the typed answer matches the saved one it hides the keyboard and opens SignupActivity with
 * the extra "from" set to "reset". The screen finishes itself at that point, so going back does
 * not return to it.
 */
package com.lw.flashlightgalleryvault;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lw.flashlightgalleryvault.Utility.AdManager;
import com.lw.flashlightgalleryvault.Utility.AppPrefs;

public class PasswordResetActivity extends BaseActivity implements View.OnClickListener {


    Button submitButton;
    TextView questionText;
    EditText answerInput;
    AppPrefs prefs;
    String savedQuestion;

    private void initViews() {
        submitButton = findViewById(R.id.btnPasscodeResetActivitySubmit);
        questionText = findViewById(R.id.tvPasscodeResetActivityQuetion);
        answerInput = findViewById(R.id.edtPasscodeResetActivityEnterAnswer);
    }

    private void loadQuestion() {

        prefs = AppPrefs.getInstance(this);
        savedQuestion = prefs.getString(AppPrefs.questionKey,"");
        questionText.setText(savedQuestion);
        answerInput.requestFocus();
    }

    private void setClickListeners() {
        submitButton.setOnClickListener(this);
    }

    private void goToSignup(){
        startActivity(new Intent(this, SignupActivity.class).putExtra("from","reset"));
        finish();
    }
    private void checkAnswer() {

        String savedAnswer = prefs.getString(AppPrefs.answerKey,"");
        // Normalised the same way the answer was saved: all whitespace removed, then compared
        // ignoring case, so "My Dog" matches a saved "mydog".
        String enteredAnswer = answerInput.getText().toString().trim().replaceAll("\\s", "");

        // An empty entry is rejected before comparing, so an empty saved answer can never be
        // matched.
        if(enteredAnswer.length()<1){
            AdManager.showShortToast(this, "Please enter answer");
        }
        else {
            if (enteredAnswer.equalsIgnoreCase(savedAnswer)) {
                // The keyboard is hidden before leaving so it does not stay open over the next
                // screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(answerInput.getWindowToken(),0);
                goToSignup();
            } else
                AdManager.showShortToast(this, "Wrong answer");
        }
    }


    @Override
    public void onClick(View v) {
        // Compared by view identity rather than id; submitButton is the only view given this
        // listener.
        if (v == submitButton){
            checkAnswer();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passcode_reset_activity);
        initViews();
        loadQuestion();
        setClickListeners();
    }
}
