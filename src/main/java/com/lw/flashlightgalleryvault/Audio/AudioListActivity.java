/*
 * Lists the device's music from MediaStore, lets the user filter it by name, and moves the
 * selected tracks into the hidden folder as ".lock" files. LoadAudiosTask reads the rows off the
 * main thread and then builds the list and adapter. allAudios keeps the full set while audios
 * holds what is shown. An item's visibility doubles as its selection flag (VISIBLE means chosen),
 * and selectedCount tracks how many are chosen, so the hide action, HideAudiosTask, the progress
 * dialog and the title all read it. After hiding, the original paths are passed to the media
 * scanner and the screen closes.
 */
package com.lw.flashlightgalleryvault.Audio;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import com.lw.flashlightgalleryvault.BaseActivity;
import com.lw.flashlightgalleryvault.R;
import com.lw.flashlightgalleryvault.Utility.AdManager;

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
import java.util.Locale;

public class AudioListActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    /**
     * Original locations of the audios moved by the last hide run. It is created afresh in
     * HideAudiosTask.onPreExecute and drained by scanMediaFiles, so it is null until the first
     * hide.
     */
    List<String> pathsToScan;
    TextView emptyText;
    private Toolbar toolbar;
    private AudioListAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ArrayList<String> audioPaths;
    private SearchView searchView;
    /**
     * Items currently shown, narrowed by filterAudios. Selection is read from this list, so a hide
     * run only touches selected items that pass the current filter.
     */
    ArrayList<AudioItem> audios;
    /**
     * Full unfiltered set, filled once in setupAdapter; filterAudios rebuilds audios from it.
     */
    private ArrayList<AudioItem> allAudios;
    /**
     * Number of items whose visibility is VISIBLE. It serves as the progress maximum and the
     * percentage divisor, and it decides whether back clears the selection or closes the screen.
     */
    int selectedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);
        // Views must be bound before setupList, because setupToolbar and the load task's
        // completion use toolbar, recyclerView and emptyText.
        initViews();
        setupList();
        initExtras();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolBarAudioList);
        recyclerView = (RecyclerView) findViewById(R.id.rvAudioList);
        emptyText = (TextView) findViewById(R.id.tvAudioListActivityEmptyText);
    }

    private void initExtras() {
    }


    /**
     * Fallback move through copyFile. It returns false when the copy fails, and the caller then
     * neither counts nor scans the item.
     */
    private boolean tryMoveFile(File srcFile, File dstFile) {
        try {
            copyFile(srcFile.getAbsolutePath(), dstFile.getAbsolutePath());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sets every item, shown or filtered out, back to GONE and redraws, then zeroes the counter so
     * the next back press closes the screen.
     */
    private void clearSelection() {
        for (AudioItem p : allAudios) {
            p.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
        selectedCount = 0;
        resetTitle();
    }

    /**
     * Starts the background move only when something is chosen; with nothing selected the user
     * gets a toast and no task runs.
     */
    private void hideSelected() {
        if (selectedCount > 0) {
            new HideAudiosTask().execute();
        } else
            AdManager.showShortToast(this, "Select Audio first");
    }


    /**
     * Moves each selected item into the hidden folder on a worker thread and reports a running
     * count to a blocking progress dialog built in onPreExecute.
     */
    public class HideAudiosTask extends AsyncTask<Void, String, Void> {

        ProgressBar pb;
        TextView tvCounter, tvPercentageCounter;
        AlertDialog dialog;
        AlertDialog.Builder builder;

        @Override
        protected Void doInBackground(Void... voids) {

            // Completed items so far. It is published as a string so onProgressUpdate can use it
            // both as the bar position and in the "n/total" text.
            int count = 0;

            for (int j = 0; j < audios.size(); j++) {

                if (audios.get(j).getVisibility() == View.VISIBLE) {

                    String name = new File(audios.get(j).getPath()).getName();
                    // The hidden name is the original file name plus ".lock" inside the
                    // AdManager.folderPath directory, e.g. song.mp3 becomes song.mp3.lock.
                    String newAudioPath = AdManager.folderPath + "/" + name + ".lock";

                    // If that name is taken, numeric prefixes 1 to 499 are tried in turn
                    // (1song.mp3.lock, 2song.mp3.lock, ...). Once x reaches 500 the loop stops and
                    // the last candidate is used as it is.
                    int x = 1;

                    // find a free name in the hidden folder
                    while (x < 500 && new File(newAudioPath).exists()) {
                        newAudioPath = AdManager.folderPath + "/" + x + name + ".lock";
                        x++;
                    }

                    File sourceLocation = new File(audios.get(j).getPath());
                    File targetLocation = new File(newAudioPath);

                    // Only an IOException from the first call triggers the copy fallback; any
                    // other exception propagates out of doInBackground.
                    try {
                        org.apache.commons.io.FileUtils.moveFile(sourceLocation, targetLocation);

                    } catch (IOException e) {
                        if (!tryMoveFile(sourceLocation, targetLocation)) continue;
                    }
                    // The original path, not the new one, is queued, so the scanner re-examines
                    // the location the file left.
                    pathsToScan.add(audios.get(j).getPath());


                    count++;
                    publishProgress("" + count);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Errors while dismissing are ignored so that the scan and close below still run.
            try {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception e) {
            }

            scanMediaFiles();

            // Zeroing the count first makes onBackPressed finish the activity instead of just
            // clearing the selection.
            selectedCount = 0;
            onBackPressed();

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            try {
                pb.setProgress(Integer.parseInt(values[0]));
                tvCounter.setText(values[0] + "/" + selectedCount);
                // Integer percentage of selected items done, e.g. 3 of 4 gives 300 / 4 = 75. Any
                // parse or arithmetic error leaves the views unchanged.
                int per = (Integer.parseInt(values[0]) * 100) / (selectedCount);
                tvPercentageCounter.setText(per + "%");
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh list per run, so paths from an earlier run are not scanned again.
            pathsToScan = new ArrayList<>();
            builder = new AlertDialog.Builder(AudioListActivity.this);
            builder.setMessage("Please wait..");

            View view = getLayoutInflater().inflate(R.layout.progressview, null);
            builder.setView(view);

            pb = (ProgressBar) view.findViewById(R.id.pb);
            tvCounter = (TextView) view.findViewById(R.id.tvProgressViewCounter);
            tvPercentageCounter = (TextView) view.findViewById(R.id.tvProgressViewPercentageCounter);

            tvCounter.setText("0/" + selectedCount);
            tvPercentageCounter.setText("0%");

            // The bar maximum equals the selection size, matching the raw count published per
            // item.
            pb.setMax(selectedCount);

            dialog = builder.create();
            // Not cancelable, so the dialog stays up while files are being moved.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Creates the empty lists before starting the load task, because loadAudios fills audios and
     * setupAdapter copies it into allAudios.
     */
    private void setupList() {

        setupToolbar();
        audios = new ArrayList<>();

        audioPaths = new ArrayList<>();
        allAudios = new ArrayList<>();
        audioPaths.clear();

        new LoadAudiosTask().execute();

    }


    /**
     * Runs the MediaStore query off the main thread behind a non-cancelable loading dialog, then
     * builds the list on the main thread.
     */
    private class LoadAudiosTask extends AsyncTask<Void, Void, Void> {

        AlertDialog.Builder dialogBuilder;
        AlertDialog loadingDialog;

        @Override
        protected Void doInBackground(Void... voids) {

            loadAudios();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            try {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
            } catch (Exception e) {
            }

            // The layout manager and divider are set before the adapter. An empty result shows the
            // empty-state text instead.
            setupRecyclerView();
            setupAdapter();
            if (audios.size() < 1)
                emptyText.setVisibility(View.VISIBLE);

            super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogBuilder = new AlertDialog.Builder(AudioListActivity.this, R.style.TransDialog);

            View dialogView = getLayoutInflater().inflate(R.layout.loading_progress, null);
            dialogBuilder.setView(dialogView);

            loadingDialog = dialogBuilder.create();
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

    }


    /**
     * Queries external audio rows flagged as music. Column indexes follow proj: 1 is DATA (the
     * file path), 2 is SIZE and 3 is ALBUM. Rows with a recorded size of 0 are skipped, as are
     * rows whose file is empty or missing on disk. Every item starts unselected (GONE).
     */
    private void loadAudios() {
        String[] proj = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ALBUM};
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
        while (cursor.moveToNext()) {
            if (cursor.getLong(2) != 0) {
                File file = new File(cursor.getString(1));
                if (file.length() > 0) {
                    AudioItem audioItem = new AudioItem();
                    audioItem.setPath(file.getAbsolutePath());
                    audioItem.setName(file.getName());
                    audioItem.setDuration(cursor.getLong(2));
                    audioItem.setAlbum(cursor.getString(3));
                    audioItem.setVisibility(View.GONE);
                    audios.add(audioItem);
                }
            }
        }
        cursor.close();


        // Sorted once here; filterAudios keeps this order because it walks allAudios in sequence.
        Collections.sort(audios, new AudioNameComparator());



    }

    /**
     * Orders by full path ignoring case, so tracks group by folder first: /a/Zed.mp3 sorts before
     * /b/abc.mp3.
     */
    public class AudioNameComparator implements Comparator<AudioItem> {

        @Override
        public int compare(AudioItem lhs, AudioItem rhs) {
            return lhs.getPath().compareToIgnoreCase(rhs.getPath());
        }
    }


    /**
     * Copies and clears the queued paths, then hands them to the media scanner; the completion
     * callback does nothing.
     */
    private void scanMediaFiles() {
        String[] paths = pathsToScan.toArray(new String[pathsToScan.size()]);
        pathsToScan.clear();
        MediaScannerConnection.scanFile(getApplicationContext(), paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {

            }
        });
    }

    /**
     * Snapshots the loaded list into allAudios before it can be filtered, then attaches the
     * adapter over audios.
     */
    private void setupAdapter() {
        allAudios.addAll(audios);
        adapter = new AudioListAdapter(this, audios);
        recyclerView.setAdapter(adapter);
    }

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(layoutManager);


    }

    /**
     * Copies in 1024-byte chunks until read returns no more data, then deletes the source, so it
     * acts as a move. The delete runs only after the whole copy; a read or write error skips it
     * and leaves the source in place. Both streams are closed in finally blocks.
     */
    public void copyFile(String inputPath, String outputPath) throws IOException {
        InputStream in = new FileInputStream(inputPath);
        try {
            OutputStream out = new FileOutputStream(outputPath);
            try {

                // Copy the bits from input stream to output stream
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                File file = new File(inputPath);
                file.delete();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Both filter with the given text and return true, so clearing the box or closing the search
     * brings every song back.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        filterAudios(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        filterAudios(newText);
        return true;
    }

    /**
     * Rebuilds audios in place from allAudios with a lowercase substring match on the file name in
     * the default locale, e.g. "rock" matches Rock_Song.mp3. An empty query restores everything.
     */
    public void filterAudios(String query) {
        query = query.toLowerCase(Locale.getDefault());
        audios.clear();
        if (query.length() == 0) {
            audios.addAll(allAudios);
        } else {
            for (AudioItem p : allAudios) {
                if (p.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                    audios.add(p);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * With a selection active, back clears it instead of leaving. If clearing throws, the activity
     * closes anyway.
     */
    @Override
    public void onBackPressed() {
        try {
            if (selectedCount == 0) {
                finish();
            } else clearSelection();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Registers this activity as the search view's query listener and sets its hint. It also
     * passes the close icon's drawable and the white color resource to DrawableCompat.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_audio_list, menu);
        MenuItem searchItem = menu.findItem(R.id.menuAudioListActivitySearch);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setHint("Search audio");
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        Drawable closeDrawable = closeButton.getDrawable();
        DrawableCompat.setTint(closeDrawable, ContextCompat.getColor(getApplicationContext(), R.color.white));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;

            // The hide action works on the current selection and does nothing but toast when the
            // selection is empty.
            case R.id.menuAudioListActivityHide:
                hideSelected();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void resetTitle() {
        toolbar.setTitle("Audios");
    }

    public void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Audios");
    }

    /**
     * Shows selected over shown, e.g. "3/20"; the total is the filtered list size.
     */
    public void updateTitle() {
        toolbar.setTitle(selectedCount + "/" + audios.size());
    }
}
