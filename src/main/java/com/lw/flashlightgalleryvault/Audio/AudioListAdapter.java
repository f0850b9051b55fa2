/*
 * Shows a list of AudioItem entries in a RecyclerView, one row per item with its name, album and
 * on-disk size, and lets the user tap rows to add them to or remove them from a selection. The
 * selection state lives in each item's visibility value, which drives the row's selector overlay.
 * The owning AudioListActivity keeps the running selectedCount and its title. A tap flips the
 * item's value, adjusts that count, updates or resets the title, and rebinds the row.
 */
package com.lw.flashlightgalleryvault.Audio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lw.flashlightgalleryvault.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioViewHolder> {
    /**
     * Back-reference used on every tap to change selectedCount and refresh the activity's title.
     */
    private AudioListActivity activity;
    private ArrayList<AudioItem> items;

    class AudioViewHolder extends RecyclerView.ViewHolder {
        TextView albumText;
        TextView nameText;
        TextView sizeText;
        RelativeLayout selectorLayout;
        RelativeLayout itemLayout;

        public AudioViewHolder(View view) {
            super(view);
            this.albumText = (TextView) view.findViewById(R.id.tvAudioAlbum);
            this.nameText = (TextView) view.findViewById(R.id.tvAudioName);
            this.sizeText = (TextView) view.findViewById(R.id.tvAudioSize);
            this.selectorLayout = (RelativeLayout) view.findViewById(R.id.rlAudioRawSELECTOR);
            this.itemLayout = (RelativeLayout) view.findViewById(R.id.rlAudioRAW);
        }
    }

    public AudioListAdapter(AudioListActivity audioListActivity, ArrayList<AudioItem> arrayList) {
        this.activity = audioListActivity;
        this.items = arrayList;
    }

    /**
     * Picks the unit by comparing the byte count against 1024×1024 and 1024×1024×1024, then
     * divides down and keeps at most two decimals. For example, 1,572,864 bytes is at least
     * 1,048,576, so it shows as 1.5 MB, while 512,000 bytes shows as 500 KB. Sizes under 1 KB
     * still use KB, so 512 bytes gives 0.5 KB.
     */
    private String formatFileSize(File file) {
        float length = (float) file.length();
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        return length < 1048576.0f ? decimalFormat.format(length / 1024.0f) + " KB" : length < 1.07374182E9f ? decimalFormat.format((length / 1024.0f) / 1024.0f) + " MB" : decimalFormat.format(((length / 1024.0f) / 1024.0f) / 1024.0f) + " GB";
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(AudioViewHolder audioViewHolder, final int position) {
        final AudioItem audioItem = this.items.get(position);
        audioViewHolder.nameText.setText(audioItem.getName());
        audioViewHolder.sizeText.setText(formatFileSize(new File(audioItem.getPath())));
        audioViewHolder.albumText.setText(audioItem.getAlbum());
        // Set on every bind so a recycled row shows this item's state, not the state of the item
        // it showed before.
        audioViewHolder.selectorLayout.setVisibility(this.items.get(position).getVisibility());
        audioViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the selector's visibility marks whether the item is selected
                if (AudioListAdapter.this.items.get(position).getVisibility() == View.GONE) {
                    audioItem.setVisibility(View.VISIBLE);
                    AudioListAdapter.this.activity.selectedCount = AudioListAdapter.this.activity.selectedCount + 1;
                    AudioListAdapter.this.activity.updateTitle();
                } else {
                    audioItem.setVisibility(View.GONE);
                    AudioListAdapter.this.activity.selectedCount = AudioListAdapter.this.activity.selectedCount - 1;
                    // When this tap clears the last selected item, resetTitle is called in place
                    // of updateTitle.
                    if (AudioListAdapter.this.activity.selectedCount == 0) {
                        AudioListAdapter.this.activity.resetTitle();
                    } else {
                        AudioListAdapter.this.activity.updateTitle();
                    }
                }
                // Rebinds only this row so its selector overlay picks up the new visibility.
                AudioListAdapter.this.notifyItemChanged(position);
            }
        });
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        return new AudioViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.raw_audio_list, viewGroup, false));
    }
}
