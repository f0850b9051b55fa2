/*
 * Describes one device video album for VideoAlbumsAdapter: its display folder name, the bucket id
 * passed on when the album is opened, a thumbnail Uri, and a video count kept as text.
 */
package com.lw.flashlightgalleryvault.Video;

import android.net.Uri;

public class VideoAlbum {

    String bucketId;
    String folderName;
    Uri thumbnailUri;
    /**
     * Kept as a String because the adapter shows it inside a label without parsing it.
     */
    String videoCount;

    public VideoAlbum(String folderName, Uri thumbnailUri, String bucketId, String videoCount) {
        this.folderName = folderName;
        this.bucketId = bucketId;
        this.thumbnailUri = thumbnailUri;
        this.videoCount = videoCount;
    }

    public String getBucketId() {
        return this.bucketId;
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
