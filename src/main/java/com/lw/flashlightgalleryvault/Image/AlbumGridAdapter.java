package com.lw.flashlightgalleryvault.Image;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lw.flashlightgalleryvault.R;

import java.util.ArrayList;

/**
 * Grid of albums that can be ticked. The selected field uses 0 for ticked and 8 for not ticked.
 * These are the same numbers as View.VISIBLE and View.GONE.
 */
public class AlbumGridAdapter extends RecyclerView.g<AlbumGridAdapter.AlbumGridViewHolder> {

    ImageAlbumsActivity activity;
    ArrayList<SelectableAlbum> albums;

    /**
     * The album list is kept by reference, so changes the caller makes to it appear on the next
     * bind.
     */
    public AlbumGridAdapter(ImageAlbumsActivity activity, ArrayList<SelectableAlbum> albums) {
        this.activity = activity;
        this.albums = albums;
    }

    @Override
    public AlbumGridAdapter.AlbumGridViewHolder l(ViewGroup parent, int viewType) {
        View inflater = activity.getLayoutInflater().inflate(R.layout.raw_album_grid_photo, parent, false);
        return new AlbumGridAdapter.AlbumGridViewHolder(inflater);
    }

    @Override
    public void j(final AlbumGridViewHolder viewHolder, final int position) {
        if (albums.get(position).getSelected() == 0) {
            viewHolder.tick.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tick.setVisibility(View.GONE);
        }
        c.a.a.c_2 stringVersion = c.a.a.g.u(activity).w(albums.get(position).getPath());
        stringVersion.D(R.drawable.loading);
        stringVersion.v();
        stringVersion.l(viewHolder.thumbnail);

        viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ticking raises activity.E and sets F once every album is ticked. Unticking
                // lowers E and always clears F.
                if (albums.get(position).getSelected() == 8) {

                    albums.get(position).setSelected(0);
                    // E has to be raised before the size check below, so ticking the last album
                    // sets F.
                    activity.E++;
                    activity.g0();
                    h(position);
                    if (albums.size() == activity.E) {
                        activity.F = true;
                    }

                } else {
                    albums.get(position).setSelected(8);
                    h(position);
                    activity.E--;
                    activity.g0();
                    activity.F = false;
                }

            }
        });
    }

    @Override
    public int c() {
        return albums.size();
    }

    public class AlbumGridViewHolder extends RecyclerView.d0 {
        ImageView thumbnail;
        ImageView tick;

        public AlbumGridViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.ivAlbumGridPhotoRawThumb);
            tick = (ImageView) itemView.findViewById(R.id.ivAlbumGridPhotoRawTick);


        }
    }
}
