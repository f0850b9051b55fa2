/*
 * Shows a vault folder's hidden files as a tickable grid. Each ImageItem's visibility field serves
 * as its tick state, View.VISIBLE for ticked and View.GONE for unticked. The selectionMode flag
 * decides whether a tap toggles the tick or opens FullScreenImageActivity, while a long press
 * always toggles the tick and turns selection on. The tick total lives in activity.selectedCount,
 * and this adapter calls the activity's enterSelectionMode and exitSelectionMode when that total
 * changes. The activity can set the flag through this adapter's own methods of the same names.
 */
package com.lw.flashlightgalleryvault.Image;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lw.flashlightgalleryvault.R;

import java.io.File;
import java.util.ArrayList;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.HiddenImageViewHolder> {
    /**
     * Public so the activity can read the items and their tick states directly; setItems replaces
     * its contents in place, so the list object itself stays the same.
     */
    public ArrayList<ImageItem> items;
    ImageHiddenActivity activity;
    /**
     * Changed by a long press, by unticking the last item, and by the two methods below; never
     * reset by setItems.
     */
    boolean selectionMode;

    public ImageGridAdapter(ImageHiddenActivity activity) {
        this.activity = activity;

        items = new ArrayList<>();

    }

    @Override
    public HiddenImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = activity.getLayoutInflater().inflate(R.layout.raw_photos_hidden_albums_grid, parent, false);
        return new ImageGridAdapter.HiddenImageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final HiddenImageViewHolder viewHolder, final int position) {
        if (items.get(position).getVisibility() == View.VISIBLE) {
            viewHolder.tick.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tick.setVisibility(View.GONE);
        }
        String path = items.get(position).getPath();
        com.bumptech.glide.DrawableTypeRequest<String> request = com.bumptech.glide.Glide.with(activity).load(path);
        request.centerCrop();
        request.placeholder(R.drawable.loading);
        request.into(viewHolder.thumbnail);


        // The video badge depends only on how the path ends, in all lowercase or all uppercase, so
        // "clip.mp4" and "clip.MP4" get it but "clip.Mp4" does not.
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
                // activity.selectedCount counts the ticked items here. When it drops to 0, activity.exitSelectionMode runs
                // and selection mode ends.
                if (selectionMode) {

                    if (items.get(position).getVisibility() == View.GONE) {
                        items.get(position).setVisibility(View.VISIBLE);
                        activity.selectedCount++;
                        activity.updateTitle();

                    } else {

                        items.get(position).setVisibility(View.GONE);
                        activity.selectedCount--;
                        activity.updateTitle();

                        if (activity.selectedCount == 0) {
                            activity.exitSelectionMode();
                            selectionMode = false;

                        }
                    }
                    // Rebinding this one position redraws its tick to match the visibility just
                    // set.
                    notifyItemChanged(position);
                } else {
                    // The full-screen activity gets the file's parent folder, not the file path,
                    // plus the item's position in this list; request code 555 marks the result it
                    // returns.
                    String selectedFolder = new File(items.get(position).getPath()).getParent();
                    activity.startActivityForResult(new Intent(activity, FullScreenImageActivity.class).
                            putExtra("position", position).putExtra("path", selectedFolder), 555);
                }
            }
        });

        // A long press that ticks an item also turns on selection mode and calls activity.enterSelectionMode.
        // Unticking follows the same exit rule as a tap.
        viewHolder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {


                // Unlike a tap, a long press toggles the tick even when selection mode is off, and
                // ticking turns the mode on.
                if (items.get(position).getVisibility() == View.GONE) {
                    items.get(position).setVisibility(View.VISIBLE);
                    activity.selectedCount++;
                    // The flag is set here before enterSelectionMode is called on the activity, so
                    // taps that follow toggle ticks instead of opening the viewer.
                    selectionMode = true;
                    activity.updateTitle();
                    activity.enterSelectionMode();


                } else {

                    items.get(position).setVisibility(View.GONE);
                    activity.selectedCount--;
                    activity.updateTitle();
                    if (activity.selectedCount == 0) {
                        activity.exitSelectionMode();
                        selectionMode = false;

                    }
                }

                notifyItemChanged(position);
                // Consuming the long press keeps the tap listener from toggling the same item a
                // second time.
                return true;
            }
        });


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the same number as getItemCount.
     */
    public int getSize() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        // An item's id is just its position, so the id shifts when items before it are added or
        // removed.
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // Each position gets its own view type, so a holder is only reused for the same position.
        return i;
    }

    /**
     * Only clears the flag; ticks and activity.selectedCount are left for the caller to reset.
     */
    public void exitSelectionMode() {
        selectionMode = false;
    }

    /**
     * Only sets the flag, so taps toggle ticks; no item is ticked by this call.
     */
    public void enterSelectionMode() {
        selectionMode = true;
    }

    /**
     * Fills the existing list object rather than replacing it, so code holding a reference to
     * items sees the new contents; the null branch covers items having been set to null from
     * outside.
     */
    public void setItems(ArrayList<ImageItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public class HiddenImageViewHolder extends RecyclerView.ViewHolder {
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
