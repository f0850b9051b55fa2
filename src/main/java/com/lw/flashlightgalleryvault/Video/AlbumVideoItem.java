/*
 * Holds one video file path with a selection status that AlbumVideoAdapter reads to show the tick
 * and toggles on tap.
 */
package com.lw.flashlightgalleryvault.Video;

public class AlbumVideoItem
{
    String  path;
    int status; // View.VISIBLE when selected, View.GONE otherwise

    public AlbumVideoItem(String path,int status)
    {
        this.path=path;
        this.status=status;
    }
    public String getPath() {
        return path;
    }

    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
}
