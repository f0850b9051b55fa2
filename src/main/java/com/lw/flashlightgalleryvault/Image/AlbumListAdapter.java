package com.lw.flashlightgalleryvault.Image;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lw.flashlightgalleryvault.R;

import java.util.ArrayList;

/**
 * Lists album summaries with thumbnail, name and count. Tapping a row passes the album's path and
 * name to activity.e0.
 */
public class AlbumListAdapter extends RecyclerView.g<AlbumListAdapter.AlbumListViewHolder> {
    ImageAlbumsActivity activity;
    ArrayList<AlbumSummary> albums;


    /**
     * The list is kept by reference, not copied.
     */
    public AlbumListAdapter(ImageAlbumsActivity activity, ArrayList<AlbumSummary> albums) {
        this.activity = activity;
        this.albums = albums;

    }

    @Override
    public AlbumListAdapter.AlbumListViewHolder l(ViewGroup parent, int viewType) {
        View inflater = activity.getLayoutInflater().inflate(R.layout.raw_album_list_activity, parent, false);
        return new AlbumListViewHolder(inflater);
    }

    @Override
    public void j(final AlbumListViewHolder viewHolder, final int position) {
        c.a.a.c_2 stringVersion = c.a.a.g.u(activity).u(albums.get(position).getThumbnail());
        stringVersion.v();
        stringVersion.D(R.drawable.loading);
        stringVersion.l(viewHolder.thumbnail);
        viewHolder.name.setText(albums.get(position).getName());
        // The count is printed as it is, with no singular form. For example, 12 becomes "12
        // photo(s)" and 1 becomes "1 photo(s)".
        viewHolder.count.setText(albums.get(position).getCount() + " " + "photo(s)");

        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.e0(albums.get(position).getPath(), albums.get(position).getName());
            }
        });
    }

    @Override
    public int c() {
        return albums.size();
    }

    public class AlbumListViewHolder extends RecyclerView.d0 {
        RelativeLayout container;
        TextView name;
        TextView count;
        ImageView thumbnail;


        public AlbumListViewHolder(View itemView) {
            super(itemView);

            container = (RelativeLayout) itemView.findViewById(R.id.rlAlbumsRaw);
            name = (TextView) itemView.findViewById(R.id.tvAlbumsRawFolderName);
            count = (TextView) itemView.findViewById(R.id.tvAlbumsRawCount);
            thumbnail = (ImageView) itemView.findViewById(R.id.ivAlbumsRawThumb);


        }
    }
}
