/*
 * Returns a FileProvider content URI on API 24 and above, using the package name as the authority,
 * and a plain file URI on older versions.
 */
package com.lw.flashlightgalleryvault.Utility;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUris {
    public Uri getUriForFile(Context context, File file){
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context,context.getPackageName(), file);
        }
        else
            uri =  Uri.fromFile(file);

        return uri;
    }
}
