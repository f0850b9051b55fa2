/*
 * Plain holder for one folder row: name and path are shown and rewritten on rename, info follows a
 * bullet in the row label, and a thumbnailFlag of "1" selects the thumbnail branch when binding.
 */
package com.lw.flashlightgalleryvault.Audio;

public class FolderItem {

    private String name, path, thumbnailFlag,info;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getInfo() {
        return info;
    }

    public String getThumbnailFlag() {
        return thumbnailFlag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setThumbnailFlag(String thumbnailFlag) {
        this.thumbnailFlag = thumbnailFlag;
    }
}
