/*
 * Holds one file path and two mutable view states: rotation, starting at 0, and visibility, which
 * the grid adapters use as the tick state, View.VISIBLE for ticked and View.GONE for unticked.
 */
package com.lw.flashlightgalleryvault.Image;

/**
 * Class contains path to image and visibility of tick on the image
 */

public class ImageItem {
    String path;
    int rotation = 0;
    int visibility;

    public ImageItem(String path, int visibility){
        this.path = path;
        this.visibility = visibility;
    }

    public String getPath() {
        return path;
    }

    public int getRotation() {
        return rotation;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
