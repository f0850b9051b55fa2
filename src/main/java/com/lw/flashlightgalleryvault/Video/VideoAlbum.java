package com.lw.flashlightgalleryvault.Video;

import android.net.Uri;

public class VideoAlbum {

    String folderPath;
    String folderName;
    Uri thumbnailUri;
    String videoCount;

    public VideoAlbum(String folderName, Uri thumbnailUri, String folderPath, String videoCount) {
        this.folderName = folderName;
        this.folderPath = folderPath;
        this.thumbnailUri = thumbnailUri;
        this.videoCount = videoCount;
    }

    public String getFolderPath() {
        return this.folderPath;
    }

    public String getFolderName() {
        return this.folderName;
    }

    public Uri getThumbnailUri() {
        return this.thumbnailUri;
    }

    public String getVideoCount() {
        return this.videoCount;
    }
}
