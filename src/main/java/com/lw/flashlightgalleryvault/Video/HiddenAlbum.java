/*
 * Holds one hidden video's path plus a visibility value that doubles as its selected flag. VISIBLE
 * means selected. The field starts as GONE, but the constructor always overwrites it.
 */
package com.lw.flashlightgalleryvault.Video;

import android.view.View;

public class HiddenAlbum {

    String path;
    int visibility = View.GONE;

    public HiddenAlbum(String path, int visibility) {
        this.path = path;
        this.visibility = visibility;
    }

    public String getPath() {
        return this.path;
    }

    public int getVisibility() {
        return this.visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
