/*
 * A plain holder for one audio file: the two-argument constructor sets its path and an int
 * visibility value, while album and name stay null until their setters run.
 */
package com.lw.flashlightgalleryvault.Audio;

public class AudioItem {
    String album;
    String name;
    String path;
    int visibility;

    public AudioItem() {
    }

    /**
     * Leaves album and name unset, so getAlbum and getName return null until setAlbum and setName
     * are called.
     */
    public AudioItem(String path, int visibility) {
        this.path = path;
        this.visibility = visibility;
    }

    public String getAlbum() {
        return this.album;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public void setDuration(Long duration) {

    }

    public int getVisibility() {
        return this.visibility;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
