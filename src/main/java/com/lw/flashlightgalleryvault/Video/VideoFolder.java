/*
 * Mutable description of one vault video folder as filled in for VideoFoldersAdapter: its name,
 * its path, a count kept as display text, and an optional thumbnail path. A null thumbnail makes
 * the adapter skip the image load and the video icon.
 */
package com.lw.flashlightgalleryvault.Video;

public class VideoFolder {

    private String name;
    private String path;
    private String count;
    private String thumbnail;

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public String getCount() {
        return this.count;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
