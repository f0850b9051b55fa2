package com.lw.flashlightgalleryvault.Image;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lw.flashlightgalleryvault.R;

import java.util.ArrayList;

/**
 * Grid of albums that can be ticked. The visibility field uses 0 for ticked and 8 for not ticked.
 * These are the same numbers as View.VISIBLE and View.GONE.
 */
public class AlbumGridAdapter extends RecyclerView.Adapter<AlbumGridAdapter.AlbumGridViewHolder> {

    ImageAlbumsActivity activity;
    ArrayList<ImageItem> albums;

    /**
     * The album list is kept by reference, so changes the caller makes to it appear on the next
     * bind.
     */
    public AlbumGridAdapter(ImageAlbumsActivity activity, ArrayList<ImageItem> albums) {
        this.activity = activity;
        this.albums = albums;
    }

    @Override
    public AlbumGridAdapter.AlbumGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = activity.getLayoutInflater().inflate(R.layout.raw_album_grid_photo, parent, false);
        return new AlbumGridAdapter.AlbumGridViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AlbumGridViewHolder viewHolder, final int position) {
        if (albums.get(position).getVisibility() == View.VISIBLE) {
            viewHolder.tick.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tick.setVisibility(View.GONE);
        }
        com.bumptech.glide.DrawableTypeRequest<String> request = com.bumptech.glide.Glide.with(activity).load(albums.get(position).getPath());
        request.placeholder(R.drawable.loading);
        request.centerCrop();
        request.into(viewHolder.thumbnail);

        viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ticking raises activity.selectedCount and sets allSelected once every album is ticked. Unticking
                // lowers selectedCount and always clears allSelected.
                if (albums.get(position).getVisibility() == View.GONE) {

                    albums.get(position).setVisibility(View.VISIBLE);
                    // selectedCount has to be raised before the size check below, so ticking the last album
                    // sets allSelected.
                    activity.selectedCount++;
                    activity.updateTitle();
                    notifyItemChanged(position);
                    if (albums.size() == activity.selectedCount) {
                        activity.allSelected = true;
                    }

                } else {
                    albums.get(position).setVisibility(View.GONE);
                    notifyItemChanged(position);
                    activity.selectedCount--;
                    activity.updateTitle();
                    activity.allSelected = false;
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public class AlbumGridViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView tick;

        public AlbumGridViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.ivAlbumGridPhotoRawThumb);
            tick = (ImageView) itemView.findViewById(R.id.ivAlbumGridPhotoRawTick);


        }
    }
}
