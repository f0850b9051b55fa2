/*
 * Shows the audio files of one vault folder as a list and lets the user play, delete, share,
 * unhide or add them. LoadFilesTask reads the folder off the UI thread into the working list
 * audioItems, hands that list to AudioAdapter and then clears it. Delete and unhide first copy
 * adapter.audios back into audioItems, remove each processed item in a background task, and hand
 * what is left to the adapter. An item counts as selected when its visibility is VISIBLE, and
 * selectedCount, inSelectionMode and the toolbar title follow that state. Stored names may end in
 * .lock; sharing strips the suffix and records the path in AdManager.itemList so that onDestroy
 * can add it back.
 */
package com.lw.flashlightgalleryvault.Audio;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lw.flashlightgalleryvault.BaseActivity;
import com.lw.flashlightgalleryvault.R;
import com.lw.flashlightgalleryvault.Utility.AdManager;
import com.lw.flashlightgalleryvault.Utility.DirChooser;
import com.lw.flashlightgalleryvault.Utility.FileUris;
import com.lw.flashlightgalleryvault.Utility.StoragePath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AudioHiddenActivity extends BaseActivity {

    /**
     * Working list shared by the three background tasks: it is refilled before each task and
     * cleared again once the adapter has been given its contents.
     */
    ArrayList<AudioItem> audioItems;
    AlertDialog dialog;
    Toolbar toolbar;
    RecyclerView recyclerView;
    AudioAdapter adapter;
    List<String> scannedPaths;
    TextView emptyTextView;
    /**
     * True while the toolbar shows selection actions; onCreateOptionsMenu and onBackPressed branch
     * on it.
     */
    boolean inSelectionMode;
    StoragePath storageHelper;
    /**
     * Number of items whose visibility is VISIBLE. The progress dialogs use it as the total, and
     * the select-all toggle compares it with the adapter size.
     */
    public int selectedCount = 0;

    TextView songNameView;
    TextView currentDurationView,totalDurationView;
    ImageButton playButton;
    ImageButton pauseButton;
    SeekBar seekBar;

    MediaPlayer mediaPlayer;
    /**
     * Handler created on the UI thread, so progressUpdater runs there and may touch the player
     * views.
     */
    private Handler handler = new Handler();

    private EditText folderPathEdit;
    /**
     * Target folder for unhiding. It defaults to the external root plus the vault folder name and
     * is replaced by the dialog text when Unhide is pressed.
     */
    private String unhidePath;
    String folderName;

    /**
     * Refreshes the player dialog every 100 ms by re-posting itself. Once the player is released,
     * getDuration throws, the catch swallows the exception and the chain stops because nothing is
     * re-posted.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try{
                long totalDuration = mediaPlayer.getDuration();
                long currentDuration = mediaPlayer.getCurrentPosition();
                totalDurationView.setText(""+ AudioTimeUtils.formatDuration(totalDuration));
                currentDurationView.setText(""+ AudioTimeUtils.formatDuration(currentDuration));

                // The seek bar max is set to 100 in showAudioPlayer, so the position is shown as a
                // percentage of the track.
                int progress = AudioTimeUtils.calculatePercent(currentDuration, totalDuration);
                seekBar.setProgress(progress);

                handler.postDelayed(this, 100);
            }catch (Exception e){
            }
        }
    };

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.rvAudioHiddenActivity);
        emptyTextView = findViewById(R.id.tvAudioHiddenActivityEmptyText);
        setSupportActionBar(toolbar);
    }

    /**
     * Fallback used by UnhideFilesTask when the library move throws. copyFile deletes the source
     * once the copy is done, so a true result means the file was moved; any exception gives false.
     */
    private boolean moveFileSafely(File src, File dest) {
        try {
            copyFile(src.getAbsolutePath(), dest.getAbsolutePath());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Snapshots the whole adapter list into audioItems before the task runs. DeleteFilesTask
     * removes only the selected entries from that snapshot, and the remainder becomes the new
     * list.
     */
    private void confirmDelete() {
        if (selectedCount > 0) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure want to delete?");
            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (audioItems == null) {
                        audioItems = new ArrayList<>();
                    } else {
                        audioItems.clear();
                    }
                    audioItems.addAll(adapter.audios);
                    new DeleteFilesTask().execute();
                }
            });
            builder.setNegativeButton("cancel", null);
            builder.show();
        } else {
            AdManager.showShortToast(this, "Select Audio first");
        }
    }

    /**
     * Clears the selection mark on every item. selectedCount is reset inside the loop, so on an
     * empty list it keeps its old value.
     */
    private void deselectAll() {
        for (AudioItem item : adapter.audios) {
            item.setVisibility(View.GONE);
            selectedCount = 0;
        }
        updateTitle();
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the folder from the launching intent in the static AdManager.folderPath. Without
     * extras, the value left there earlier is reused. The title is the last path segment, so
     * "/a/Vault/Music" gives "Music".
     */
    private void readFolderName() {
        if (getIntent().getExtras() != null) {
            AdManager.folderPath = getIntent().getExtras().getString("folderPath");
        }
        String parts[] = AdManager.folderPath.split("/");
        folderName = parts[parts.length - 1];
        setTitle(folderName);
    }

    /**
     * Runs inside LoadFilesTask.doInBackground. Every entry of the folder becomes an unselected
     * (GONE) item. If the folder is missing or unreadable, listFiles returns null and nothing is
     * added.
     */
    private void loadFiles() {
        File folder = new File(AdManager.folderPath);
        File files[] = folder.listFiles();
        if (files != null) {
            if (files.length > 0) {
                for (File f : files) {
                    audioItems.add(new AudioItem(f.getAbsolutePath(), View.GONE));
                }
            }
        }
    }

    private void scanMediaFiles() {
        // Copies the paths out before clearing the list, so the scan gets a fixed array and the
        // next unhide starts with an empty list.
        String[] paths = scannedPaths.toArray(new String[scannedPaths.size()]);
        scannedPaths.clear();
        MediaScannerConnection.scanFile(
                getApplicationContext(),
                paths,
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Marks every item as selected and sets the count to the list size; on an empty list the count
     * is left unchanged.
     */
    private void selectAll() {
        for (AudioItem item : adapter.audios) {
            item.setVisibility(View.VISIBLE);
            selectedCount = adapter.audios.size();
        }
        updateTitle();
        adapter.notifyDataSetChanged();
    }

    /**
     * Shares at most 10 selected files. Each selected file is renamed to drop a trailing .lock so
     * that receiving apps see the real extension. Its new path is recorded once in
     * AdManager.itemList so that onDestroy can lock it again, and a content URI for it is built
     * through FileUris.
     */
    private void shareFiles() {

        if (AdManager.itemList == null) {
            AdManager.itemList = new ArrayList<>();
        }

        ArrayList<Uri> fileList = new ArrayList<>();
        if (selectedCount > 0) {

            if (selectedCount < 11) {
                for (int i = 0; i < adapter.audios.size(); i++) {
                    if (adapter.audios.get(i).getVisibility() == View.VISIBLE) {
                        File f = new File(adapter.audios.get(i).getPath());
                        String p = f.getParent();
                        String n = f.getName();
                        // Strips the suffix only when the name is longer than the 5-character
                        // ".lock", so a file named exactly ".lock" keeps its name.
                        if (n.length() > 5 && n.substring(n.length() - 5).equalsIgnoreCase(".lock")) {
                            n = n.substring(0, n.length() - 5);
                        }
                        File fi = new File(p, n);
                        // The adapter still holds the .lock path, which is why delete and unhide
                        // look for the unsuffixed name when the stored path no longer exists.
                        f.renameTo(fi);
                        if ( ! AdManager.itemList.contains(fi.getAbsolutePath())) {
                            AdManager.itemList.add(fi.getAbsolutePath());
                        }
                        fileList.add(new FileUris().getUriForFile(this, fi));
                    }
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("audio/*");
                // Read and write URI grants let the chosen app open the shared content URIs.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileList);
                startActivity(Intent.createChooser(intent, "Share with"));
            } else {
                AdManager.showShortToast(this, "You can share maximum 10 files");
                onResume();
            }

        } else {
            AdManager.showShortToast(this, "Select audio first");
        }
    }

    /**
     * Opens a dialog whose text field starts at the external root plus the current folder name.
     * The folder picker can overwrite that text, and the text at the moment Unhide is pressed is
     * what UnhideFilesTask uses.
     */
    private void showUnhideDialog() {
        if (selectedCount > 0) {

            storageHelper = new StoragePath();
            unhidePath = storageHelper.getExternalRoot() + "/" + folderName;

            AlertDialog.Builder builder = new AlertDialog.Builder(AudioHiddenActivity.this);
            builder.setMessage("Select the folder where you want to unhide?");
            LayoutInflater inflater = getLayoutInflater();
            final View dialogLayout = inflater.inflate(R.layout.dialog_unhide, null);
            folderPathEdit = (EditText) dialogLayout.findViewById(R.id.edtEdittextDialogFolderPath);
            ImageView selectFolder = (ImageView) dialogLayout.findViewById(R.id.ivSelectFolder);
            folderPathEdit.setText(unhidePath);
            folderPathEdit.setSelection(folderPathEdit.getText().toString().length());
            builder.setView(dialogLayout);
            builder.setPositiveButton("Unhide", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (audioItems == null) {
                        audioItems = new ArrayList<>();
                    } else {
                        audioItems.clear();
                    }
                    // The same snapshot step as in delete: UnhideFilesTask removes the items it
                    // moved, and the rest stay hidden.
                    audioItems.addAll(adapter.audios);
                    unhidePath = folderPathEdit.getText().toString();
                    new UnhideFilesTask().execute();
                }
            });
            builder.setNegativeButton("cancel", null);
            builder.show();

            selectFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DirChooser ds = new DirChooser();
                    ds.setListener(new DirChooser.OnDirSelectedListener() {
                        @Override
                        public String onSelected(String dir) {
                            // An empty result from the picker leaves both the field and unhidePath
                            // as they were.
                            if (!dir.equalsIgnoreCase("")) {
                                folderPathEdit.setText(dir);
                                folderPathEdit.setSelection(folderPathEdit.getText().toString().length());
                                unhidePath = dir;
                            }
                            return null;
                        }
                    });
                    ds.showDirChooser(AudioHiddenActivity.this);
                }
            });
        } else {
            AdManager.showShortToast(this, "Select Audio first");
        }
    }

    /**
     * Copies the file in 1024-byte chunks until read returns 0 or less, then deletes the source
     * before the streams are closed. If an IOException is thrown during the copy, the delete is
     * skipped and the source stays in place.
     */
    public void copyFile(String inputPath, String outputPath) throws IOException {
        InputStream in = new FileInputStream(inputPath);
        try {
            OutputStream out = new FileOutputStream(outputPath);
            try {
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = in.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    out.write(buffer, 0, read);
                }
                new File(inputPath).delete();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Clears the count and the adapter's selection mode, restores the plain title and rebuilds the
     * menu so that the non-selection items show again.
     */
    public void exitSelectionMode() {
        selectedCount = 0;
        adapter.disableSelectionMode();
        this.toolbar.setTitle("Audios");
        this.inSelectionMode = false;
        invalidateOptionsMenu();
    }

    /**
     * Builds a modal player dialog for one file and starts playback at once. Tapping outside does
     * not close it. Dismissing it stops the progress updates and releases the player.
     */
    public void showAudioPlayer(String path){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogLay = getLayoutInflater().inflate(R.layout.audio_player_dialog, null);
        builder.setView(dialogLay);

        songNameView = dialogLay.findViewById(R.id.tvSongName);
        totalDurationView = dialogLay.findViewById(R.id.tvTotalDuration);
        currentDurationView = dialogLay.findViewById(R.id.tvCurrentDuration);
        playButton = dialogLay.findViewById(R.id.ibPlay);
        pauseButton = dialogLay.findViewById(R.id.ibPuase);
        seekBar = dialogLay.findViewById(R.id.sbSongProgress);

        // The displayed name drops a trailing .lock, so "song.mp3.lock" is shown as "song.mp3".
        String title = new File(path).getName();
        if (title.length() > 5 && title.substring(title.length() - 5).equalsIgnoreCase(".lock")) {
            title = title.substring(0, title.length() - 5);
        }

        songNameView.setText(title);

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the periodic updates while the user drags, so they do not move the thumb
                // under the finger.
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(progressUpdater);
                int totalDuration = mediaPlayer.getDuration();
                // Converts the bar's 0–100 value into a playback position in milliseconds of
                // totalDuration, seeks there and restarts the updates.
                int currentPosition = AudioTimeUtils.percentOfValue(seekBar.getProgress(), totalDuration);
                mediaPlayer.seekTo(currentPosition);
                startProgressUpdates();
            }
        });

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The listener reads the mediaPlayer field when it fires, so it releases the player
        // created below, including when a failed prepare dismisses the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(progressUpdater);
                mediaPlayer.release();
            }
        });
        mediaPlayer = new MediaPlayer();

        try {
            // prepare is synchronous, so the file is decoded on the UI thread before playback
            // starts.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            seekBar.setProgress(0);
            seekBar.setMax(100);
            startProgressUpdates();
            // At the end of a track the controls switch back to Play. The player keeps its
            // position, so pressing Play calls start again from there.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            dialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 555 is the one used when AudioListActivity is opened from the Add menu
        // item. The folder is reloaded for any result code, including a cancel.
        if (requestCode == 555) {
            new LoadFilesTask().execute();
        }
    }

    /**
     * Marks the activity as selecting, switches the title to the "selected/total" form and
     * rebuilds the menu to show the selection actions.
     */
    public void enterSelectionMode() {
        adapter.enableSelectionMode();
        updateTitle();
        inSelectionMode = true;
        invalidateOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_hidden_activity);
        // Replaces the process VM policy with a freshly built one that has no checks enabled.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        initViews();
        readFolderName();
        initEmpty();

        new LoadFilesTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_images_videos_activity, menu);

        // Menu positions 0–3 appear only while selecting. Position 4 appears only outside
        // selection when the adapter has at least one item. Position 5 appears only outside
        // selection.
        if (inSelectionMode) {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(true);
            menu.getItem(2).setVisible(true);
            menu.getItem(3).setVisible(true);
            menu.getItem(4).setVisible(false);
            menu.getItem(5).setVisible(false);
        } else {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(3).setVisible(false);
            if (adapter != null) {
                if (adapter.audios.size() > 0) {
                    menu.getItem(4).setVisible(true);
                } else {
                    menu.getItem(4).setVisible(false);
                }
            } else {
                menu.getItem(4).setVisible(false);
            }
            menu.getItem(5).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menuImagesVideosActivityAdd:

                Intent intent = new Intent(this, AudioListActivity.class);
                startActivityForResult(intent, 555);

                break;
            case R.id.menuImagesVideosActivityDelete:
                confirmDelete();
                break;
            case R.id.menuImagesVideosActivityUnlock:
                showUnhideDialog();
                break;
            case R.id.menuImagesVideosActivityEdit:
                enterSelectionMode();
                break;
            case R.id.menuImagesVideosActivitySelectAll:
                // Acts as a toggle: when every item is already selected, all are cleared;
                // otherwise all are selected.
                if (selectedCount == adapter.audios.size()) {
                    deselectAll();
                } else {
                    selectAll();
                }
                break;
            case R.id.menuImagesVideosActivityShare:
                shareFiles();
                break;

            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void updateTitle() {
        // Shows the selected and total counts, for example "3/12".
        toolbar.setTitle(selectedCount + "/" + adapter.getAudioCount());
    }

    @Override
    public void onBackPressed() {
        try {
            // The first back press only leaves selection mode. If anything throws along the way,
            // the activity finishes anyway.
            if (inSelectionMode) {
                deselectAll();
                exitSelectionMode();
            } else {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (Exception e) {
        }

        // Lock again the files that were unlocked for sharing
        if (AdManager.itemList != null && AdManager.itemList.size() > 0) {
            for (String path : AdManager.itemList) {
                File f = new File(path);
                String p = f.getParent();
                String n = f.getName();
                File fi = new File(p, n + ".lock");
                f.renameTo(fi);
            }
            AdManager.itemList.clear();
            AdManager.itemList = null;
        }
        super.onDestroy();
    }

    public void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }

    private void initEmpty() {

    }

    /**
     * Orders items by full path, ignoring case; LoadFilesTask uses it for the displayed order.
     */
    public class PathComparator implements Comparator<AudioItem> {
        public int compare(AudioItem first, AudioItem second) {
            return first.getPath().compareToIgnoreCase(second.getPath());
        }
    }

    /**
     * Moves the selected files out of the vault into unhidePath while a modal dialog shows the
     * count, then rescans the moved files and refreshes the list.
     */
    public class UnhideFilesTask extends AsyncTask<Void, String, Void> {
        TextView counterView;
        AlertDialog.Builder dialogBuilder;
        TextView percentView;
        ProgressBar progressBar;
        AlertDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh list collects this run's destination paths for scanMediaFiles in
            // onPostExecute.
            scannedPaths = new ArrayList<>();
            this.dialogBuilder = new AlertDialog.Builder(AudioHiddenActivity.this);
            this.dialogBuilder.setMessage("Please wait..");
            View progressLay = getLayoutInflater().inflate(R.layout.progressview, null);
            this.dialogBuilder.setView(progressLay);

            progressBar = progressLay.findViewById(R.id.pb);
            counterView = progressLay.findViewById(R.id.tvProgressViewCounter);
            percentView = progressLay.findViewById(R.id.tvProgressViewPercentageCounter);

            counterView.setText("0/" + selectedCount);
            percentView.setText("0%");
            this.progressBar.setMax(selectedCount);

            dialog = this.dialogBuilder.create();
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voidArr) {
            int count = 0;
            for (int i = 0; i < adapter.audios.size(); i++) {
                if (adapter.audios.get(i).getVisibility() == View.VISIBLE) {
                    String path = adapter.audios.get(i).getPath();
                    String title = new File(path).getName();
                    if (title.length() > 5 && title.substring(title.length() - 5).equalsIgnoreCase(".lock")) {
                        title = title.substring(0, title.length() - 5);
                    }
                    File fl = new File(unhidePath);
                    // mkdir creates only the last directory level, so a chosen path whose parent
                    // is missing is not created.
                    if (!fl.exists()) {
                        fl.mkdir();
                    }
                    String destinationPath = fl + "/" + title;
                    // Name clashes are avoided by prefixing a counter: if "a.mp3" exists, "1a.mp3"
                    // is tried, then "2a.mp3", and so on. After the try with 499, that last name
                    // is used whether or not it exists.
                    int j = 1;
                    while (j < 500) {
                        if (new File(destinationPath).exists()) {
                            destinationPath = fl + "/" + j + title;
                            j++;
                        } else {
                            break;
                        }
                    }

                    File destinationFile;
                    File sourceFile = new File(adapter.audios.get(i).getPath());
                    // If the stored .lock path is gone, the file was renamed for sharing, so the
                    // unsuffixed name in the same folder is moved instead.
                    if (sourceFile.exists()) {
                        destinationFile = new File(destinationPath);
                    } else {
                        String unlockedName = sourceFile.getName();
                        if (unlockedName.length() > 5 && unlockedName.substring(unlockedName.length() - 5).equalsIgnoreCase(".lock")) {
                            unlockedName = unlockedName.substring(0, unlockedName.length() - 5);
                        }
                        String parentPath = sourceFile.getParent();
                        sourceFile = new File(parentPath, unlockedName);
                        destinationFile = new File(destinationPath);
                    }

                    try {
                        org.apache.commons.io.FileUtils.moveFile(sourceFile, destinationFile);
                        audioItems.remove(adapter.audios.get(i));
                    } catch (IOException e) {
                        // When both the library move and the copy fallback fail, the item is
                        // deselected and skipped. It stays in audioItems, and so it stays in the
                        // list.
                        if (!moveFileSafely(sourceFile, destinationFile)) {
                            adapter.audios.get(i).setVisibility(View.GONE);
                            continue;
                        }
                        audioItems.remove(adapter.audios.get(i));
                    }

                    scannedPaths.add(destinationPath);
                    count++;
                    publishProgress("" + count);
                }
            }
            return null;
        }

        protected void onPostExecute(Void voidR) {
            super.onPostExecute(voidR);
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }

            // The scan runs after the loop, so the media index learns about every moved file in
            // one batch.
            scanMediaFiles();
            adapter.setAudios(audioItems);
            audioItems.clear();

            if (adapter.audios.size() == 0) {
                emptyTextView.setVisibility(View.VISIBLE);
            }
            exitSelectionMode();
            invalidateOptionsMenu();
        }

        protected void onProgressUpdate(String... strArr) {
            super.onProgressUpdate(strArr);
            try {
                progressBar.setProgress(Integer.parseInt(strArr[0]));
                counterView.setText(strArr[0] + "/" + selectedCount);
                // Integer percentage of the selected total; for example, 3 done of 8 gives 3*100/8
                // = 37%.
                int p = (Integer.parseInt(strArr[0]) * 100 / selectedCount);
                percentView.setText(p + "%");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Rebuilds the list from the vault folder behind a non-cancelable loading dialog. It runs on
     * create and after returning from AudioListActivity.
     */
    private class LoadFilesTask extends AsyncTask<Void, Void, Void> {
        AlertDialog.Builder dialogBuilder;
        AlertDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (audioItems == null) {
                audioItems = new ArrayList<>();
            } else {
                audioItems.clear();
            }
            dialogBuilder = new AlertDialog.Builder(AudioHiddenActivity.this, R.style.TransDialog);
            View layout = getLayoutInflater().inflate(R.layout.loading_progress, null);
            dialogBuilder.setView(layout);
            dialog = dialogBuilder.create();
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... paramType) {
            loadFiles();

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);

            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }

            try {
                // Sorting is skipped for zero or one item, and any sort failure leaves the listing
                // order.
                if (audioItems.size() > 1) {
                    Collections.sort(audioItems, new PathComparator());
                }
            } catch (Exception localException) {
            }
            // The adapter, a vertical layout manager and the divider are created only on the first
            // load. Later loads just replace the adapter's data, so dividers do not stack up.
            if (adapter == null) {
                adapter = new AudioAdapter(AudioHiddenActivity.this);
                recyclerView.setLayoutManager(new LinearLayoutManager(AudioHiddenActivity.this));
                DividerItemDecoration divider = new DividerItemDecoration(AudioHiddenActivity.this,
                        new LinearLayoutManager(AudioHiddenActivity.this).getOrientation());
                recyclerView.addItemDecoration(divider);
                recyclerView.setAdapter(adapter);
                adapter.setAudios(audioItems);
            } else {
                adapter.setAudios(audioItems);
            }
            audioItems.clear();

            // The empty-state text follows whether the refreshed adapter list has any items.
            if (adapter.audios.size() > 0) {
                emptyTextView.setVisibility(View.GONE);
            } else {
                emptyTextView.setVisibility(View.VISIBLE);
            }
            invalidateOptionsMenu();
        }
    }

    /**
     * Deletes the selected files while a modal dialog shows progress, then shows the items that
     * are left.
     */
    private class DeleteFilesTask extends AsyncTask<Void, String, Void> {
        AlertDialog.Builder dialogBuilder;
        AlertDialog dialog;

        ProgressBar progressBar;
        TextView counterView;
        TextView percentView;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.dialogBuilder = new AlertDialog.Builder(AudioHiddenActivity.this);
            this.dialogBuilder.setMessage("Please wait..");
            View progressLay = getLayoutInflater().inflate(R.layout.progressview, null);
            this.dialogBuilder.setView(progressLay);

            progressBar = progressLay.findViewById(R.id.pb);
            counterView = progressLay.findViewById(R.id.tvProgressViewCounter);
            percentView = progressLay.findViewById(R.id.tvProgressViewPercentageCounter);

            counterView.setText("0/" + selectedCount);
            percentView.setText("0%");
            this.progressBar.setMax(selectedCount);

            dialog = this.dialogBuilder.create();
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voidArr) {
            int count = 0;
            for (int i = 0; i < adapter.audios.size(); i++) {
                if (adapter.audios.get(i).getVisibility() == View.VISIBLE) {

                    File f = new File(adapter.audios.get(i).getPath());
                    String name = f.getName();
                    // If the stored path is missing, the file was renamed for sharing, so the
                    // unsuffixed name in the same folder is deleted instead.
                    if (f.exists()) {
                        f.delete();
                    } else {
                        if (name.length() > 5 && name.substring(name.length() - 5).equalsIgnoreCase(".lock")) {
                            name = name.substring(0, name.length() - 5);
                        }
                        String p = f.getParent();
                        File fi = new File(p, name);
                        fi.delete();
                    }
                    // The item is removed from the list whether or not the delete succeeded.
                    audioItems.remove(adapter.audios.get(i));
                    count++;
                    publishProgress("" + count);
                }
            }
            return null;
        }

        protected void onPostExecute(Void voidR) {
            super.onPostExecute(voidR);
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }

            adapter.setAudios(audioItems);
            audioItems.clear();

            // The empty text is only shown here, never hidden; after a delete the list can only
            // shrink.
            if (adapter.audios.size() == 0) {
                emptyTextView.setVisibility(View.VISIBLE);
            }

            exitSelectionMode();
            invalidateOptionsMenu();
        }

        protected void onProgressUpdate(String... strArr) {
            super.onProgressUpdate(strArr);
            try {
                progressBar.setProgress(Integer.parseInt(strArr[0]));
                counterView.setText(strArr[0] + "/" + selectedCount);
                // The same integer percentage as in unhide: for example, 5 of 10 gives 50%.
                int p = (Integer.parseInt(strArr[0]) * 100 / selectedCount);
                percentView.setText(p + "%");
            } catch (Exception e) {
            }
        }
    }
}
