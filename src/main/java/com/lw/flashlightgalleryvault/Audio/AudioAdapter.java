/*
 * Shows the hidden audio files of AudioHiddenActivity with their name and size, and drives
 * multi-select. Each AudioItem's visibility is both its selection flag and the visibility of the
 * row's selector overlay. The count of chosen items lives in the activity's selectedCount, which
 * the adapter raises and lowers and reflects through updateTitle. A long press starts selection
 * mode and taps then toggle items; when the count falls to zero, the adapter and activity both
 * leave the mode. Outside the mode, a tap plays the file.
 */
package com.lw.flashlightgalleryvault.Audio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lw.flashlightgalleryvault.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.HiddenAudioViewHolder> {

    /**
     * True while taps toggle selection instead of playing; the activity can also set it through
     * the enable and disable methods below.
     */
    boolean selectionMode;
    AudioHiddenActivity activity;
    public ArrayList<AudioItem> audios;

    public AudioAdapter(AudioHiddenActivity audioHiddenActivity) {
        this.activity = audioHiddenActivity;
        this.audios = new ArrayList<>();
    }

    private String getFileName(String str) {
        return new File(str).getName();
    }

    /**
     * Reads the size from disk on each bind, so a missing file reports 0 and shows "0 KB". Bytes
     * under 1 MiB show as KB and under 1 GiB as MB: 512,000 bytes gives 500 KB and 2,097,152 gives
     * 2 MB.
     */
    private String formatSize(String str) {
        String size;
        float length = (float) new File(str).length();
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        if (length < 1048576.0f) {
            StringBuilder builder = new StringBuilder();
            builder.append(decimalFormat.format(length / 1024.0f));
            builder.append(" KB");
            size = builder.toString();
        } else if (length < 1.07374182E9f) {
            StringBuilder builder = new StringBuilder();
            builder.append(decimalFormat.format((length / 1024.0f) / 1024.0f));
            builder.append(" MB");
            size = builder.toString();
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(decimalFormat.format(((length / 1024.0f) / 1024.0f) / 1024.0f));
            builder.append(" GB");
            size = builder.toString();
        }
        return size;
    }

    /**
     * Copies the given items into this adapter's own list, recreating it if null, then redraws.
     */
    public void setAudios(ArrayList<AudioItem> arrayList) {
        if (this.audios == null) {
            this.audios = new ArrayList<>();
        } else {
            this.audios.clear();
        }
        this.audios.addAll(arrayList);
        notifyDataSetChanged();
    }

    public class HiddenAudioViewHolder extends RecyclerView.ViewHolder {
        TextView albumText;
        RelativeLayout itemLayout;
        TextView nameText;
        RelativeLayout selectorLayout;
        TextView sizeText;

        public HiddenAudioViewHolder(View view) {
            super(view);
            this.albumText = (TextView) view.findViewById(R.id.tvAudioAlbum);
            this.nameText = (TextView) view.findViewById(R.id.tvAudioName);
            this.sizeText = (TextView) view.findViewById(R.id.tvAudioSize);
            this.selectorLayout = (RelativeLayout) view.findViewById(R.id.rlAudioRawSELECTOR);
            this.itemLayout = (RelativeLayout) view.findViewById(R.id.rlAudioRAW);
            // The album line is always hidden in this list.
            this.albumText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.audios.size();
    }

    /**
     * Same value as getItemCount, for callers outside the RecyclerView.
     */
    public int getAudioCount() {
        return this.audios.size();
    }

    @Override
    public void onBindViewHolder(HiddenAudioViewHolder holder, final int position) {
        // The overlay takes the item's visibility directly, so a selected (VISIBLE) item shows it.
        holder.selectorLayout.setVisibility(this.audios.get(position).getVisibility());
        String fileName = getFileName(this.audios.get(position).getPath());
        // hidden files carry a ".lock" suffix that is not shown
        if (fileName.length() > 5 && fileName.substring(fileName.length() - 5).equalsIgnoreCase(".lock")) {
            // For example, song.mp3.lock becomes song.mp3. The length check leaves a file named
            // exactly ".lock" unchanged.
            fileName = fileName.substring(0, fileName.length() - 5);
        }
        holder.nameText.setText(fileName);
        holder.sizeText.setText(formatSize(this.audios.get(position).getPath()));

        // Position is captured at bind time. In selection mode a tap toggles the item and adjusts
        // the activity's count, and deselecting the last item leaves selection mode. Otherwise the
        // tap opens the player for the file path.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AudioAdapter.this.selectionMode) {
                    if (AudioAdapter.this.audios.get(position).getVisibility() == View.GONE) {
                        AudioAdapter.this.audios.get(position).setVisibility(View.VISIBLE);
                        AudioHiddenActivity audioHiddenActivity = AudioAdapter.this.activity;
                        audioHiddenActivity.selectedCount++;
                        AudioAdapter.this.activity.updateTitle();
                    } else {
                        AudioAdapter.this.audios.get(position).setVisibility(View.GONE);
                        AudioHiddenActivity audioHiddenActivity2 = AudioAdapter.this.activity;
                        audioHiddenActivity2.selectedCount--;
                        AudioAdapter.this.activity.updateTitle();
                        AudioHiddenActivity audioHiddenActivity3 = AudioAdapter.this.activity;
                        if (audioHiddenActivity3.selectedCount == 0) {
                            audioHiddenActivity3.exitSelectionMode();
                            AudioAdapter.this.selectionMode = false;
                        }
                    }
                    AudioAdapter.this.notifyItemChanged(position);
                } else {
                    AudioAdapter.this.activity.showAudioPlayer(AudioAdapter.this.audios.get(position).getPath());
                }
            }
        });
        // A long press selects or deselects regardless of mode, and selecting switches the mode on
        // in both adapter and activity. Returning true consumes the event so the click listener
        // does not also fire.
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (AudioAdapter.this.audios.get(position).getVisibility() == View.GONE) {
                    AudioAdapter.this.audios.get(position).setVisibility(View.VISIBLE);
                    AudioAdapter audioAdapter = AudioAdapter.this;
                    AudioHiddenActivity audioHiddenActivity = audioAdapter.activity;
                    audioHiddenActivity.selectedCount++;
                    audioAdapter.selectionMode = true;
                    AudioAdapter.this.activity.updateTitle();
                    AudioAdapter.this.activity.enterSelectionMode();
                } else {
                    AudioAdapter.this.audios.get(position).setVisibility(View.GONE);
                    AudioHiddenActivity audioHiddenActivity2 = AudioAdapter.this.activity;
                    audioHiddenActivity2.selectedCount--;
                    AudioAdapter.this.activity.updateTitle();
                    AudioHiddenActivity audioHiddenActivity3 = AudioAdapter.this.activity;
                    if (audioHiddenActivity3.selectedCount == 0) {
                        audioHiddenActivity3.exitSelectionMode();
                        AudioAdapter.this.selectionMode = false;
                    }
                }
                AudioAdapter.this.notifyItemChanged(position);
                return true;
            }
        });
    }

    @Override
    public HiddenAudioViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new HiddenAudioViewHolder(this.activity.getLayoutInflater().inflate(R.layout.raw_audio_list, viewGroup, false));
    }

    /**
     * These change only the mode flag, not any item's selection or the activity's count.
     */
    public void disableSelectionMode() {
        this.selectionMode = false;
    }

    public void enableSelectionMode() {
        this.selectionMode = true;
    }
}
