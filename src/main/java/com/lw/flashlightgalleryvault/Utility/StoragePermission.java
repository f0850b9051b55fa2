/*
 * Checks write access to external storage on API 23 and above. If access is not granted, it
 * requests it and returns false; below API 23 it always returns true.
 */
package com.lw.flashlightgalleryvault.Utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class StoragePermission {
    final String[] storagePermissions =  { Manifest.permission.WRITE_EXTERNAL_STORAGE};
    Context context;
    public StoragePermission(Context context){
        this.context = context;
    }
    public boolean checkStoragePermission(){
        boolean granted = true;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // The context must be an Activity, or this cast throws. The user's answer arrives
                // later in that activity's permission callback under request code 123, so the
                // false returned here only means the request was started.
                androidx.core.app.ActivityCompat.requestPermissions((Activity) context, storagePermissions, 123);
            }
        }
        return granted;
    }
}
