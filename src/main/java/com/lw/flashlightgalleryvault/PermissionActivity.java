/*
 * Storage-permission gate in front of TourchActivity. Which permission counts depends on the API
 * level: from Android 11 (R) it is all-files access, from 6.0 (M) the runtime
 * WRITE_EXTERNAL_STORAGE permission, and below M nothing is checked. onCreate moves on at once if
 * access is already there; otherwise the next button opens an explanatory dialog, and onResume and
 * onRequestPermissionsResult move on once access arrives. Each of these paths starts
 * TourchActivity and finishes this screen.
 */
package com.lw.flashlightgalleryvault;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lw.flashlightgalleryvault.Utility.StoragePermission;

public class PermissionActivity extends BaseActivity implements View.OnClickListener{

    Button nextButton;

    private void showAllFilesPermissionDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Necessary Permission");
        dialogBuilder.setMessage("As per google system api upgrade, you need to authorize the permission to ACCESS TO ALL FILES. \n\nPermission required only for Hiding and Managing hidden files, No other use of this permission.");
        dialogBuilder.setPositiveButton("ALLOW", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Uri uri = Uri.parse("package:" + getPackageName());
                    // Opens the all-files access page for this package; if starting it throws, the
                    // catch opens the general list of apps with that access instead.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                    startActivity(intent);
                } catch (Exception e){
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    startActivity(intent);
                }
            }
        });
        dialogBuilder.setNegativeButton("cancel",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel leaves the screen without granting access.
                PermissionActivity.this.onBackPressed();
            }
        });
        dialogBuilder.show();
    }

    private void showStoragePermissionSettingsDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage("Without storage permission app can not work properly. Allow storage permission from your phone setting.");
        dialogBuilder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        dialogBuilder.setNegativeButton("cancel",null);
        dialogBuilder.show();
    }

    private void showStoragePermissionDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Storage Permission");
        dialogBuilder.setMessage("Allow storage permission for manage hidden files");
        dialogBuilder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new StoragePermission(PermissionActivity.this).checkStoragePermission();
            }
        });
        dialogBuilder.setNegativeButton("cancel", null);
        dialogBuilder.show();
    }

    private void initViews() {
        nextButton = findViewById(R.id.ivWelcomeNext);
    }

    private void openAppSettings(){
        Intent getAppDetailIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        getAppDetailIntent.addCategory(Intent.CATEGORY_DEFAULT);
        getAppDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Right after launching the settings page the whole task is finished, so no result for
        // 1112 is handled here; once the user grants the permission there, the next creation of
        // this screen passes checkPermissionAndProceed.
        startActivityForResult(getAppDetailIntent,1112);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finishAffinity();
        }
    }

    private void checkPermissionAndProceed() {
        // Uses the same three API bands as onClick; when access is missing on R, or on M and
        // above, nothing happens and the screen stays up for the next button.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            if(Environment.isExternalStorageManager()){
                startActivity(new Intent(this, TourchActivity.class));
                finish();
            }
        }
        else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if(ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                startActivity(new Intent(this, TourchActivity.class));
                finish();
            }
        }
        else if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            startActivity(new Intent(this, TourchActivity.class));
            finish();
        }
    }

    private void setClickListeners() {
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Below M no branch applies, which leaves nothing to do because onCreate has already moved
        // on for those versions.
        if(v.getId()==R.id.ivWelcomeNext) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    startActivity(new Intent(this, TourchActivity.class));
                    finish();
                } else {
                    showAllFilesPermissionDialog();
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, TourchActivity.class));
                    finish();
                } else {
                    showStoragePermissionDialog();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        initViews();
        checkPermissionAndProceed();
        setClickListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 123 is handled, and the permission is read again rather than taken
        // from grantResults.
        if (requestCode == 123) {
            if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(this, TourchActivity.class));
                finish();
            } else {
                // After a denial, a false rationale result usually means the system will no longer
                // show its prompt, so the user is sent toward the app settings page instead.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                    showStoragePermissionSettingsDialog();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All-files access is granted on a system settings screen outside the app, so the check is
        // repeated each time the user comes back here.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                startActivity(new Intent(this, TourchActivity.class));
                finish();
            }
        }
    }
}
