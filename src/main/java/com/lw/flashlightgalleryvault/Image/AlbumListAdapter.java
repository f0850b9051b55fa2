/*
 * Binds a list of VideoAlbum summaries into rows inflated from raw_album_list_activity. Each row
 * shows a Glide thumbnail loaded from the album's thumbnail Uri, the folder name and a count
 * label. The adapter keeps the list reference it was given rather than a copy, so edits the
 * activity makes to that list appear only after the adapter is notified. A tap on a row's
 * container hands the album's bucket id and folder name to activity.openAlbum.
 */
package com.lw.flashlightgalleryvault.Image;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lw.flashlightgalleryvault.R;
import com.lw.flashlightgalleryvault.Video.VideoAlbum;

import java.util.ArrayList;

/**
 * Lists album summaries with thumbnail, name and count. Tapping a row passes the album's path and
 * name to activity.openAlbum.
 */
public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.AlbumListViewHolder> {
    ImageAlbumsActivity activity;
    ArrayList<VideoAlbum> albums;


    public AlbumListAdapter(ImageAlbumsActivity activity, ArrayList<VideoAlbum> albums) {
        this.activity = activity;
        this.albums = albums;

    }

    @Override
    public AlbumListAdapter.AlbumListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = activity.getLayoutInflater().inflate(R.layout.raw_album_list_activity, parent, false);
        return new AlbumListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AlbumListViewHolder viewHolder, final int position) {
        // Each Glide option mutates the same request, so centerCrop and the placeholder must be
        // set before into(), which starts the load.
        com.bumptech.glide.DrawableTypeRequest<android.net.Uri> request = com.bumptech.glide.Glide.with(activity).load(albums.get(position).getThumbnailUri());
        request.centerCrop();
        request.placeholder(R.drawable.loading);
        request.into(viewHolder.thumbnail);
        viewHolder.name.setText(albums.get(position).getFolderName());
        // The label is the album's getVideoCount value with " photo(s)" appended, so a count of 12
        // reads "12 photo(s)".
        viewHolder.count.setText(albums.get(position).getVideoCount() + " " + "photo(s)");

        // A fresh listener is attached on every bind, so it always reads the album at the position
        // this holder was last bound to.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.openAlbum(albums.get(position).getBucketId(), albums.get(position).getFolderName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public class AlbumListViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView name;
        TextView count;
        ImageView thumbnail;


        /**
         * The four views are looked up once here and reused on every bind, which relies on the row
         * layout containing all four ids.
         */
        public AlbumListViewHolder(View itemView) {
            super(itemView);

            container = (RelativeLayout) itemView.findViewById(R.id.rlAlbumsRaw);
            name = (TextView) itemView.findViewById(R.id.tvAlbumsRawFolderName);
            count = (TextView) itemView.findViewById(R.id.tvAlbumsRawCount);
            thumbnail = (ImageView) itemView.findViewById(R.id.ivAlbumsRawThumb);


        }
    }
}
