/*
 * Reads the external storage root path once, at construction, and returns it on request.
 */
package com.lw.flashlightgalleryvault.Utility;

import android.os.Environment;

public class StoragePath {
    String externalRoot;
    public StoragePath(){
        externalRoot = Environment.getExternalStorageDirectory().toString();
    }

    public String getExternalRoot() {
        return externalRoot;
    }
}
