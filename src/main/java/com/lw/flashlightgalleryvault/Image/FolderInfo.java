package com.lw.flashlightgalleryvault.Image;

/**
 * Plain holder of folder strings. ImageFolderAdapter shows count inside the title text and
 * loads the image from thumbnail.
 */
public class FolderInfo {
    private String name;
    private String path;
    private String thumbnail;
    private String count;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getCount() {
        return count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setCount(String count) {
        this.count = count;
    }

}
