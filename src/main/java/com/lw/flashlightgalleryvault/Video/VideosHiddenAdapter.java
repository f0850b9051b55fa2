/*
 * Shows one folder's hidden videos as a grid and handles both playback and multi-select. Each
 * HiddenAlbum's visibility value serves as its selected flag: VISIBLE shows the tick and counts
 * toward activity.selectedCount, which the activity displays through updateTitle. A long press
 * toggles selection, and selecting turns selectionMode on. While selectionMode is set, taps toggle
 * selection too. Otherwise a tap plays the video, using the saved player preference or asking
 * through a dialog that can remember the answer.
 */
package com.lw.flashlightgalleryvault.Video;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lw.flashlightgalleryvault.R;
import com.lw.flashlightgalleryvault.Utility.AdManager;
import com.lw.flashlightgalleryvault.Utility.AppPrefs;

import java.util.ArrayList;

public class VideosHiddenAdapter extends RecyclerView.Adapter<VideosHiddenAdapter.HiddenAlbumViewHolder> {

    VideosHiddenActivity activity;

    ArrayList<HiddenAlbum> albums;
    /**
     * While true, taps toggle selection instead of playing. It is set by a long-press selection or
     * enableSelectionMode and cleared only by disableSelectionMode.
     */
    boolean selectionMode;

    public VideosHiddenAdapter(VideosHiddenActivity activity) {
        this.activity = activity;
        this.albums = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return this.albums.size();
    }

    /**
     * Per-row click handler holding its position; the nested dialog classes reach the adapter and
     * position through it.
     */
    class VideoClickListener implements View.OnClickListener {

        final VideosHiddenAdapter adapter;
        final int position;

        VideoClickListener(VideosHiddenAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override// android.view.View.OnClickListener
        public void onClick(View view) {
            // In selection mode the tap flips the item's selected state, keeps the activity's
            // count in step, and rebinds only this row to redraw the tick.
            if (adapter.selectionMode) {
                if (adapter.albums.get(position).getVisibility() == View.GONE) {
                    adapter.albums.get(position).setVisibility(View.VISIBLE);
                    adapter.activity.selectedCount++;
                    adapter.activity.updateTitle();

                } else {
                    adapter.albums.get(position).setVisibility(View.GONE);
                    adapter.activity.selectedCount--;
                    adapter.activity.updateTitle();
                }
                adapter.notifyItemChanged(position);
                return;
            }
            // Saved player choice: 0 = built-in player, 1 = external player, otherwise ask
            AppPrefs appPrefs = AppPrefs.getInstance(adapter.activity);
            // A missing key reads as 2, which falls through to the chooser dialog.
            if (appPrefs.getInt(AppPrefs.videoPlayerKey, 2) == 0) {
                // Only the row index is passed to VideoViewActivity, not the path.
                adapter.activity.startActivity(new Intent(adapter.activity, VideoViewActivity.class)
                        .putExtra("position", position));
            } else if (appPrefs.getInt(AppPrefs.videoPlayerKey, 2) == 1) {
                try {
                    // The path is parsed as a Uri, and setDataAndType sets the same Uri with a
                    // video MIME type so video apps can match the intent.
                    Intent viewIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(adapter.albums.get(position).getPath()));
                    viewIntent.setDataAndType(Uri.parse(adapter.albums.get(position).getPath()), "video/*");
                    adapter.activity.startActivity(viewIntent);
                } catch (Exception ex) {
                    // startActivity throws when no app handles the intent, so the built-in player
                    // is launched as a fallback.
                    AdManager.showShortToast(adapter.activity, "No External player found");
                    adapter.activity.startActivity(new Intent(adapter.activity, VideoViewActivity.class)
                            .putExtra("position", position));
                }
            } else {
                // Row 0 is the built-in player and row 1 the external one; PlayerChoiceListener
                // depends on that order.
                PlayerChoiceAdapter choiceAdapter = new PlayerChoiceAdapter(this, adapter.activity, android.R.layout.simple_list_item_1, android.R.id.text1, new String[]{"Default Player", "  Other Player"});
                AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
                builder.setTitle("Play using");
                // The checkbox is the dialog's custom view, and its state is read when a row is
                // tapped.
                CheckBox box = new CheckBox(adapter.activity);
                box.setText("Remember my choice");
                builder.setView(box);
                // Tapping a row dismisses the dialog and runs PlayerChoiceListener with that row's
                // index.
                builder.setAdapter(choiceAdapter, new PlayerChoiceListener(this, box, appPrefs));
                builder.show();
            }
        }

        /**
         * Styles the chooser rows with white text, the app logo beside the first row, and 10dp of
         * drawable padding.
         */
        class PlayerChoiceAdapter extends ArrayAdapter<String> {

            final VideoClickListener clickListener;

            PlayerChoiceAdapter(VideoClickListener clickListener, Context context, int resource, int textViewResourceId, String[] objects) {
                super(context, resource, textViewResourceId, objects);
                this.clickListener = clickListener;
            }

            @Override
            public View getView(int pos, View convertView, ViewGroup parent) {
                View v = super.getView(pos, convertView, parent);
                TextView tv = v.findViewById(android.R.id.text1);
                tv.setTextColor(Color.WHITE);
                if (pos == 0) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_logo, 0, 0, 0);
                }
                // Converts 10dp to pixels with rounding; for example, density 2.75 gives 27.5 +
                // 0.5 = 28.
                tv.setCompoundDrawablePadding((int) ((clickListener.adapter.activity.getResources().getDisplayMetrics().density * 10.0f) + 0.5f));
                return v;
            }
        }

        /**
         * Row 0 runs the built-in player and any other row the external one. If the box is
         * checked, it first saves 0 or 1 under videoPlayerKey, so later taps skip the dialog.
         */
        class PlayerChoiceListener implements DialogInterface.OnClickListener {

            final VideoClickListener clickListener;
            final AppPrefs appPrefs;
            final CheckBox checkBox;

            PlayerChoiceListener(VideoClickListener clickListener, CheckBox checkBox, AppPrefs appPrefs) {
                this.clickListener = clickListener;
                this.checkBox = checkBox;
                this.appPrefs = appPrefs;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    if (checkBox.isChecked()) {
                        appPrefs.putInt(AppPrefs.videoPlayerKey, 0);
                    }
                    clickListener.adapter.activity.startActivity(new Intent(clickListener.adapter.activity, VideoViewActivity.class)
                            .putExtra("position", clickListener.position));
                    return;
                }
                // The preference is saved before launching, so it sticks even when no external
                // player exists and the fallback runs.
                if (checkBox.isChecked()) {
                    appPrefs.putInt(AppPrefs.videoPlayerKey, 1);
                }
                try {
                    Intent viewIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(clickListener.adapter.albums.get(clickListener.position).getPath()));
                    viewIntent.setDataAndType(Uri.parse(clickListener.adapter.albums.get(clickListener.position).getPath()), "video/*");
                    clickListener.adapter.activity.startActivity(viewIntent);
                } catch (Exception ex) {
                    AdManager.showShortToast(clickListener.adapter.activity, "No External player found");
                    clickListener.adapter.activity.startActivity(new Intent(clickListener.adapter.activity, VideoViewActivity.class)
                            .putExtra("position", clickListener.position));
                }
            }
        }


    }

    @Override
    public void onBindViewHolder(HiddenAlbumViewHolder holder, final int position) {

        // The tick mirrors the item's selected state, so each notifyItemChanged redraws it.
        if (albums.get(position).getVisibility() == View.VISIBLE) {
            holder.tickView.setVisibility(View.VISIBLE);
        } else {
            holder.tickView.setVisibility(View.GONE);
        }

        com.bumptech.glide.DrawableTypeRequest<String> request = com.bumptech.glide.Glide
                .with(activity)
                .load(albums.get(position).getPath());
        request.centerCrop();
        request.placeholder(R.drawable.loading);
        request.into(holder.thumbView);

        // Both listeners are rebuilt on every bind with the current position.
        holder.thumbView.setOnClickListener(new VideoClickListener(this, position));
        holder.thumbView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Works in and out of selection mode. Only selecting turns the mode on and calls
                // enterSelectionMode; deselecting never turns it off, even when the count reaches
                // zero.
                if (albums.get(position).getVisibility() == View.GONE) {
                    albums.get(position).setVisibility(View.VISIBLE);
                    activity.selectedCount++;
                    selectionMode = true;
                    activity.updateTitle();
                    activity.enterSelectionMode();
                } else {
                    albums.get(position).setVisibility(View.GONE);
                    activity.selectedCount--;
                    activity.updateTitle();
                }
                notifyItemChanged(position);
                return true;
            }
        });
    }

    @Override
    public HiddenAlbumViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = activity.getLayoutInflater().inflate(R.layout.raw_videos_hidden_albums_grid, parent, false);
        return new HiddenAlbumViewHolder(view);
    }

    /**
     * Only the flag changes; item selections and the activity's count stay as they are.
     */
    public void disableSelectionMode() {
        this.selectionMode = false;
    }

    public void enableSelectionMode() {
        this.selectionMode = true;
    }

    /**
     * Refills the same list object and redraws all rows. A null argument makes addAll throw.
     */
    public void setAlbums(ArrayList<HiddenAlbum> albums) {
        if (this.albums == null) {
            this.albums = new ArrayList<>();
        } else {
            this.albums.clear();
        }
        this.albums.addAll(albums);
        notifyDataSetChanged();
    }

    public class HiddenAlbumViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbView;
        ImageView tickView;

        public HiddenAlbumViewHolder(View view) {
            super(view);
            this.thumbView = view.findViewById(R.id.ivVideosHiddenGridAlbumsRawThumb);
            this.tickView = view.findViewById(R.id.ivVideosHiddenGridAlbumsRawTick);
        }
    }
}
