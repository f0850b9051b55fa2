/*
 * Lets the user set a decoy passcode that must differ from the real one. onCreate binds the views,
 * then showCurrentFake loads AppPrefs and shows either the stored fake or the hint, and only then
 * attaches the listener. This order matters because onClick reads the real passcode through prefs,
 * which showCurrentFake sets. A valid entry is saved under the fake passcode key and the screen
 * closes.
 */
package com.lw.flashlightgalleryvault;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.lw.flashlightgalleryvault.Utility.AppPrefs;
import com.lw.flashlightgalleryvault.Utility.AdManager;

public class SetFakePasscodeActivity extends BaseActivity implements View.OnClickListener {

    Toolbar toolbar;
    TextView currentFakeText, fakeHintText;
    Button saveButton;
    EditText passcodeInput;
    AppPrefs prefs;

    private void bindViews(){
        toolbar=findViewById(R.id.toolbarActivityFakePasscode);
        setSupportActionBar(toolbar);
        saveButton=findViewById(R.id.btnActivityFakePasscodeSave);
        passcodeInput=findViewById(R.id.edtActivityFakePasscode);
        currentFakeText=findViewById(R.id.tvCurrentFake);
        fakeHintText=findViewById(R.id.tvFakeHint);
    }

    /**
     * Exactly one of the two texts stays visible. With a stored fake, the hint is hidden and the
     * current value is shown; with none, the current-fake line is hidden.
     */
    private void showCurrentFake(){
        prefs=AppPrefs.getInstance(this);
        String currentFake=prefs.getString(AppPrefs.fakePasscodeKey,"");
        if(!currentFake.equals("")){
            fakeHintText.setVisibility(View.GONE);
            currentFakeText.setText("Current Fake : "+currentFake);
        }else {
            currentFakeText.setVisibility(View.GONE);
        }
        passcodeInput.requestFocus();
    }

    private void setListeners(){
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.btnActivityFakePasscodeSave){
            // The checks run in order: blank, shorter than four, then equal to the real passcode.
            // Only input that passes all three is saved.
            if(passcodeInput.getText().toString().trim().length()<1){
               AdManager.showShortToast(this,"Please enter Fake passcode");
            }else if(passcodeInput.getText().toString().length()<4){
                AdManager.showShortToast(this,"Please enter 4 digit passcode");
            }else if(!prefs.getString(AppPrefs.passcodeKey,"")
                    .equalsIgnoreCase(passcodeInput.getText().toString())) {
                prefs.putString(AppPrefs.fakePasscodeKey, passcodeInput.getText().toString().trim());
                AdManager.showShortToast(this,"Fake passcode set successfully");
                onBackPressed();
            }else {
                Toast.makeText(this,"Fake and Real Passcode are same",Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_fake_passcode);
        bindViews();
        showCurrentFake();
        setListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like back. The call to super still runs afterwards.
        if(item.getItemId()== android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
