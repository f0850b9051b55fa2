/*
 * Asks for a four-digit passcode twice and saves it once both entries match. Keypad taps in
 * onClick add or remove a digit. Each added digit calls checkPasscode, which fills the matching
 * dot and, at four digits, either remembers the first entry or checks the confirmation against it.
 * When the activity is opened with any intent extras it runs in change mode: the toolbar is shown,
 * the new code must differ from the fake passcode, and success goes to the login screen. Otherwise
 * it is first-time setup and continues to recovery setup. enteredPasscode and firstPasscode carry
 * the state between taps.
 */
package com.lw.flashlightgalleryvault;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.lw.flashlightgalleryvault.Utility.AppPrefs;

public class SignupActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until the first four-digit entry is complete. It is set back to null after a mismatch
     * or a clash with the fake passcode, so the user starts over from the first prompt.
     */
    String firstPasscode=null;
    Toolbar toolbar;
    private TextView pin1Text;
    private TextView pin2Text;
    private TextView pin3Text;
    private TextView pin4Text;
    private TextView captionText;

    private FrameLayout digit1Layout;
    private FrameLayout digit2Layout;
    private FrameLayout digit3Layout;
    private FrameLayout digit4Layout;
    private FrameLayout digit5Layout;
    private FrameLayout digit6Layout;
    private FrameLayout digit7Layout;
    private FrameLayout digit8Layout;
    private FrameLayout digit9Layout;
    private FrameLayout digit0Layout;

    private FrameLayout deleteLayout;
    private FrameLayout helpLayout;

    /**
     * Holds the digits typed so far. Its length picks which of the four dots is filled or cleared.
     */
    String enteredPasscode="";
    AppPrefs prefs;
    /**
     * Set only in initScreen, when the starting intent carries extras.
     */
    boolean changingPasscode;

    private void bindViews(){
        digit1Layout = findViewById(R.id.frameLayout_number1);
        digit2Layout = findViewById(R.id.frameLayout_number2);
        digit3Layout = findViewById(R.id.frameLayout_number3);
        digit4Layout = findViewById(R.id.frameLayout_number4);
        digit5Layout = findViewById(R.id.frameLayout_number5);
        digit6Layout = findViewById(R.id.frameLayout_number6);
        digit7Layout = findViewById(R.id.frameLayout_number7);
        digit8Layout = findViewById(R.id.frameLayout_number8);
        digit9Layout = findViewById(R.id.frameLayout_number9);
        digit0Layout = findViewById(R.id.frameLayout_number0);

        captionText =findViewById(R.id.tvEnterPasscodeCaption);

        deleteLayout =findViewById(R.id.frameLayout_deletePin);
        helpLayout = findViewById(R.id.frameLayoutHelp);
        helpLayout.setVisibility(View.INVISIBLE);

        pin1Text = findViewById(R.id.textView_pin1);
        pin2Text = findViewById(R.id.textView_pin2);
        pin3Text = findViewById(R.id.textView_pin3);
        pin4Text = findViewById(R.id.textView_pin4);

        toolbar=findViewById(R.id.toolbarPasscodeView);

    }

    /**
     * Called after each added digit, so only the dot for the newest length needs updating. The
     * earlier dots were filled on earlier taps.
     */
    private void checkPasscode(){
        if(enteredPasscode.length() == 1){
            pin1Text.setBackgroundResource(R.drawable.selected_item_passcodeview);

        }else if(enteredPasscode.length() == 2){
            pin2Text.setBackgroundResource(R.drawable.selected_item_passcodeview);

        }else if(enteredPasscode.length() == 3){
            pin3Text.setBackgroundResource(R.drawable.selected_item_passcodeview);

        }else if(enteredPasscode.length() == 4){
            pin4Text.setBackgroundResource(R.drawable.selected_item_passcodeview);
            // the first full entry is remembered, the second one must confirm it
            if (firstPasscode==null){
                firstPasscode=enteredPasscode;
                // The 600 ms delay leaves the fourth dot filled briefly before the dots clear and
                // the caption changes to the confirm prompt.
                new Handler().postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        clearEntries();
                        captionText.setText("Confirm Passcode");
                    }
                },600);
            }else {
                if (firstPasscode.equals(enteredPasscode)) {

                    // In change mode the new code is refused if it equals the stored fake
                    // passcode, so the real and fake codes cannot be set to the same value here.
                    if (changingPasscode) {
                        if (prefs.getString(AppPrefs.fakePasscodeKey, "").equals(enteredPasscode)) {
                            firstPasscode = null;
                            clearEntries();
                            Toast.makeText(getApplicationContext(), "Fake and Real Passcode are same", Toast.LENGTH_SHORT).show();
                            captionText.setText("Enter 4 digit Passcode");
                        } else {
                            // Saves the new real passcode, then sends the user to the login
                            // screen. finish drops this screen from the back stack.
                            prefs.putString(AppPrefs.passcodeKey, enteredPasscode);
                            Toast.makeText(this, "Passcode changed", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(this, LoginActivity.class));
                            finish();
                        }
                    } else {
                        prefs.putString(AppPrefs.passcodeKey, enteredPasscode);
                        // First-time setup saves the passcode and continues to the recovery
                        // question screen. finish keeps back from returning here.
                        startActivity(new Intent(this, RecoverySetupActivity.class));
                        finish();
                    }
                }else {
                    // On a mismatch, such as 1234 followed by 1243, both entries are discarded and
                    // the caption returns to the first prompt.
                    firstPasscode=null;
                    clearEntries();
                    Toast.makeText(getApplicationContext(), "Passcode not match"+enteredPasscode, Toast.LENGTH_SHORT).show();
                    captionText.setText("Enter 4 digit Passcode");
                }
            }
        }
    }

    private void initScreen(){
        prefs= AppPrefs.getInstance(this);
        // The help option is also hidden here, as in bindViews, and stays hidden on this screen.
        helpLayout.setVisibility(View.INVISIBLE);
        // any extras mean the screen was opened to change an existing passcode
        if (getIntent().getExtras()!=null){
            changingPasscode=true;
            setSupportActionBar(toolbar);

        }else {
            // In setup mode no action bar is installed, so the toolbar is removed from the layout.
            toolbar.setVisibility(View.GONE);
        }
    }

    private void setListeners(){
        digit1Layout.setOnClickListener(this);
        digit2Layout.setOnClickListener(this);
        digit3Layout.setOnClickListener(this);
        digit4Layout.setOnClickListener(this);
        digit5Layout.setOnClickListener(this);
        digit6Layout.setOnClickListener(this);
        digit7Layout.setOnClickListener(this);
        digit8Layout.setOnClickListener(this);
        digit9Layout.setOnClickListener(this);
        digit0Layout.setOnClickListener(this);

        deleteLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
    }

    /**
     * Resets only when something has been typed, so an empty entry leaves the dots untouched.
     */
    private void clearEntries(){
        if(enteredPasscode != null && enteredPasscode.length() > 0){
            enteredPasscode="";
            pin1Text.setBackgroundResource(R.drawable.non_selected_item_passcodeview);
            pin2Text.setBackgroundResource(R.drawable.non_selected_item_passcodeview);
            pin3Text.setBackgroundResource(R.drawable.non_selected_item_passcodeview);
            pin4Text.setBackgroundResource(R.drawable.non_selected_item_passcodeview);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.frameLayout_deletePin :
                if(enteredPasscode.length() != 0) {
                    // Drops the last digit, and the branch below clears the dot at the removed
                    // position. For example, going from 3 digits to 2 clears the third dot.
                    enteredPasscode = enteredPasscode.substring(0, enteredPasscode.length() - 1);

                    if(enteredPasscode.length() == 3) {
                        pin4Text.setBackgroundResource(R.drawable.non_selected_item_passcodeview);
                    }else if(enteredPasscode.length() == 2) {
                        pin3Text.setBackgroundResource(R.drawable.non_selected_item_passcodeview);
                    }else if(enteredPasscode.length() == 1) {
                        pin2Text.setBackgroundResource(R.drawable.non_selected_item_passcodeview);
                    }else if(enteredPasscode.length() == 0) {
                        pin1Text.setBackgroundResource(R.drawable.non_selected_item_passcodeview);
                    }
                }
                break;

            case R.id.frameLayoutHelp :
                Toast.makeText(getApplicationContext(),"Forgot passcode",Toast.LENGTH_SHORT).show();
                break;

            case R.id.frameLayout_number0 :
                // The guard keeps a fifth digit from being added once four are entered, so each
                // tap here adds at most the fourth digit.
                if(enteredPasscode.length() <=3) {
                    enteredPasscode = enteredPasscode+"0";
                    checkPasscode();
                }
                break;

            case R.id.frameLayout_number1 :
                if(enteredPasscode.length() <=3) {
                    enteredPasscode = enteredPasscode+"1";
                    checkPasscode();
                }
                break;

            case R.id.frameLayout_number2 :
                if(enteredPasscode.length() <=3) {
                    enteredPasscode = enteredPasscode+"2";
                    checkPasscode();
                }
                break;

            case R.id.frameLayout_number3 :
                if(enteredPasscode.length() <=3) {
                    enteredPasscode = enteredPasscode+"3";
                    checkPasscode();
                }
                break;

            case R.id.frameLayout_number4 :
                if(enteredPasscode.length() <=3) {
                    enteredPasscode = enteredPasscode+"4";
                    checkPasscode();
                }
                break;

            case R.id.frameLayout_number5 :
                if(enteredPasscode.length() <=3) {
                    enteredPasscode = enteredPasscode+"5";
                    checkPasscode();
                }
                break;

            case R.id.frameLayout_number6 :
                if(enteredPasscode.length() <=3) {
                    enteredPasscode = enteredPasscode+"6";
                    checkPasscode();
                }
                break;

            case R.id.frameLayout_number7 :
                if(enteredPasscode.length() <=3) {
                    enteredPasscode = enteredPasscode+"7";
                    checkPasscode();
                }
                break;

            case R.id.frameLayout_number8 :
                if(enteredPasscode.length() <=3) {
                    enteredPasscode = enteredPasscode+"8";
                    checkPasscode();
                }
                break;

            case R.id.frameLayout_number9 :
                if(enteredPasscode.length() <=3) {
                    enteredPasscode = enteredPasscode+"9";
                    checkPasscode();
                }
                break;



            default:
                break;
        }
    }

    /**
     * bindViews must run before initScreen, which uses helpLayout and toolbar. setListeners comes
     * last, so keypad taps only arrive after prefs is loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcodeview);
        bindViews();
        initScreen();
        setListeners();
    }



}
