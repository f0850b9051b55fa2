package com.lw.flashlightgalleryvault.Image;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lw.flashlightgalleryvault.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of hidden images and videos. A tap opens a full-screen view, or toggles the tick while in
 * selection mode. A long press toggles the tick and starts selection mode.
 */
public class ImageGridAdapter extends RecyclerView.g<ImageGridAdapter.HiddenImageViewHolder> {
    public ArrayList<ImageItem> items;
    ImageHiddenActivity activity;
    boolean selectionMode;

    public ImageGridAdapter(ImageHiddenActivity activity) {
        this.activity = activity;

        items = new ArrayList<>();

    }

    @Override
    public HiddenImageViewHolder l(ViewGroup parent, int viewType) {
        View i = activity.getLayoutInflater().inflate(R.layout.raw_photos_hidden_albums_grid, parent, false);
        return new ImageGridAdapter.HiddenImageViewHolder(i);
    }

    @Override
    public void j(final HiddenImageViewHolder viewHolder, final int position) {
        if (items.get(position).getVisibility() == View.VISIBLE) {
            viewHolder.tick.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tick.setVisibility(View.GONE);
        }
        String path = items.get(position).getPath();
        c.a.a.c_2 stringVersion = c.a.a.g.u(activity).w(path);
        stringVersion.v();
        stringVersion.D(R.drawable.loading);
        stringVersion.l(viewHolder.thumbnail);


        // The video badge is set by file ending alone, with no dot required. Only all-lowercase or
        // all-uppercase endings match, so "clip.Mp4" gets no badge.
        if ((path.endsWith("3gp") || path.endsWith("3GP")) ||
                (path.endsWith("flv") || path.endsWith("FLV")) ||
                (path.endsWith("mov") || path.endsWith("MOV")) ||
                (path.endsWith("mpeg") || path.endsWith("MPEG")) ||
                (path.endsWith("mp4") || path.endsWith("MP4")) ||
                (path.endsWith("mkv") || path.endsWith("MKV")) ||
                (path.endsWith("webm") || path.endsWith("WEBM")) ||
                (path.endsWith("avi") || path.endsWith("AVI"))
        ) {
            viewHolder.video.setVisibility(View.VISIBLE);
        } else {
            viewHolder.video.setVisibility(View.GONE);
        }

        viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // activity.t counts the ticked items here. When it drops to 0, activity.c0 runs
                // and selection mode ends.
                if (selectionMode) {

                    if (items.get(position).getVisibility() == View.GONE) {
                        items.get(position).setVisibility(View.VISIBLE);
                        activity.t++;
                        activity.m0();

                    } else {

                        items.get(position).setVisibility(View.GONE);
                        activity.t--;
                        activity.m0();

                        if (activity.t == 0) {
                            activity.c0();
                            selectionMode = false;

                        }
                    }
                    h(position);
                } else {
                    // The full-screen view gets this item's index and its parent folder. The
                    // request code is 555.
                    String selectedFolder = new File(items.get(position).getPath()).getParent();
                    activity.startActivityForResult(new Intent(activity, FullScreenImageActivity.class).
                            putExtra("position", position).putExtra("path", selectedFolder), 555);
                }
            }
        });

        // A long press that ticks an item also turns on selection mode and calls activity.k0.
        // Unticking follows the same exit rule as a tap.
        viewHolder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {


                if (items.get(position).getVisibility() == View.GONE) {
                    items.get(position).setVisibility(View.VISIBLE);
                    activity.t++;
                    selectionMode = true;
                    activity.m0();
                    activity.k0();


                } else {

                    items.get(position).setVisibility(View.GONE);
                    activity.t--;
                    activity.m0();
                    if (activity.t == 0) {
                        activity.c0();
                        selectionMode = false;

                    }
                }

                h(position);
                return true;
            }
        });


    }

    @Override
    public int c() {
        return items.size();
    }

    public int getSize() {
        return items.size();
    }

    @Override
    public long d(int i) {
        return i;
    }

    @Override
    public int e(int i) {
        return i;
    }

    public void exitSelectionMode() {
        selectionMode = false;
    }

    public void enterSelectionMode() {
        selectionMode = true;
    }

    /**
     * Clears and refills the existing list instead of replacing it, so the public items reference
     * stays the same.
     */
    public void setItems(ArrayList<ImageItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items.clear();
        }
        this.items.addAll(items);
        g();
    }

    public class HiddenImageViewHolder extends RecyclerView.d0 {
        ImageView video;
        ImageView thumbnail;
        ImageView tick;


        public HiddenImageViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.ivPhotosHiddenGridAlbumsRawThumb);
            tick = (ImageView) itemView.findViewById(R.id.ivPhotosHiddenGridAlbumsRawTick);
            video = (ImageView) itemView.findViewById(R.id.ivPhotosHiddenGridAlbumsRawVideo);


        }
    }

}
