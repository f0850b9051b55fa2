/*
 * Binds a list of VideoAlbum entries into RecyclerView rows. Each row loads its thumbnail with
 * Glide and shows the folder name and count. Tapping a row hands that album's bucket id and folder
 * name to VideoAlbumsActivity.openAlbum. The list is held by reference, so changes the caller
 * makes to it appear on the next bind.
 */
package com.lw.flashlightgalleryvault.Video;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lw.flashlightgalleryvault.R;

import java.util.ArrayList;

public class VideoAlbumsAdapter extends RecyclerView.Adapter<VideoAlbumsAdapter.AlbumViewHolder> {

    VideoAlbumsActivity activity;
    ArrayList<VideoAlbum> albums;

    public VideoAlbumsAdapter(VideoAlbumsActivity activity, ArrayList<VideoAlbum> albums) {
        this.activity = activity;
        this.albums = albums;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, final int position) {
        // Placeholder and centerCrop are set on the request before into() starts the load, so the
        // loading drawable shows until the thumbnail arrives.
        com.bumptech.glide.DrawableTypeRequest<android.net.Uri> request = com.bumptech.glide.Glide
                            .with(activity)
                            .load(albums.get(position).getThumbnailUri());
        request.placeholder(R.drawable.loading);
        request.centerCrop();
        request.into(holder.thumbView);

        holder.folderNameView.setText(albums.get(position).getFolderName());
        // The count text is shown as given with a suffix, e.g. "12" becomes "12 videos(s)".
        holder.countView.setText(albums.get(position).getVideoCount() + " videos(s)");

        // The listener reads the album at the position captured when this row was bound.
        holder.albumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.openAlbum(albums.get(position).getBucketId(), albums.get(position).getFolderName());
            }
        });

    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflated with attachToRoot false, so the parent only supplies layout params and
        // RecyclerView attaches the row itself.
        View view = activity.getLayoutInflater().inflate(R.layout.raw_album_list_activity, parent, false);
        return new AlbumViewHolder(view);
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        
        RelativeLayout albumLayout;
        ImageView thumbView;
        TextView folderNameView;
        TextView countView;

        public AlbumViewHolder(View view) {
            super(view);

            albumLayout = view.findViewById(R.id.rlAlbumsRaw);
            folderNameView = view.findViewById(R.id.tvAlbumsRawFolderName);
            countView = view.findViewById(R.id.tvAlbumsRawCount);
            thumbView = view.findViewById(R.id.ivAlbumsRawThumb);
        }
    }
}
