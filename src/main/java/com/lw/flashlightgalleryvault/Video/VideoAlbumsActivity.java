/*
 * Lists the device's video folders from MediaStore, opens one as a selectable grid, and moves the
 * selected videos into the directory held in AdManager.folderPath under a ".lock" name.
 * LoadAlbumsTask queries albums off the main thread and fills video_albums. openAlbum then queries
 * one bucket on the calling thread and fills videoItems. Selection is kept on each item's status,
 * View.VISIBLE meaning selected, together with the shared counter totalNumberOfItemsSelected.
 * HideVideosTask walks videoItems, moves each selected file and shows progress, then rescans the
 * original paths and finishes the activity.
 */
package com.lw.flashlightgalleryvault.Video;

import android.content.ContentUris;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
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
import java.util.List;

public class VideoAlbumsActivity extends BaseActivity {

    Toolbar toolbar;
    RelativeLayout albumListLayout, videoGridLayout;
    RecyclerView albumListView, videoGridView;
    TextView statusText;
    /**
     * Album rows for the list; rebuilt by queryAlbums on the background thread and only read
     * after that task's onPostExecute.
     */
    ArrayList<com.lw.flashlightgalleryvault.Video.VideoAlbum> video_albums;
    com.lw.flashlightgalleryvault.Video.VideoAlbumsAdapter adapter;

    /**
     * Videos of the currently open album, kept as one list instance so the grid adapter built on
     * it sees later refills; an item's status of View.VISIBLE marks it as selected and View.GONE
     * as unselected.
     */
    ArrayList<com.lw.flashlightgalleryvault.Video.AlbumVideoItem> videoItems;
    com.lw.flashlightgalleryvault.Video.AlbumVideoAdapter gridAdapter;
    /**
     * inAlbum decides whether the first two menu items are shown; selectAll records which way the
     * select-all menu item toggles next.
     */
    boolean inAlbum, selectAll;
    /**
     * Count of selected videos, used for the toolbar title, the back-button behaviour and the
     * progress dialog's maximum and percentage.
     */
    int totalNumberOfItemsSelected;
    String current_album_name;
    /**
     * Original paths of moved videos, collected by HideVideosTask and handed to the media scanner
     * afterwards.
     */
    List<String> pathsToScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_list_activity);
        // initView must run before loadAlbums, because LoadAlbumsTask.onPreExecute writes to statusText
        // right away.
        initView();
        loadAlbums();
        initListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_album_grid_activity, menu);
        // The first two menu items appear only while an album grid is open; openAlbum and
        // onBackPressed call invalidateOptionsMenu so this runs again when inAlbum changes.
        if (inAlbum) {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(true);
        } else {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);

        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menuAlbumGridActivitySelectAll) {

            // The same menu item alternates between selecting every video and clearing the
            // selection.
            if (selectAll == false) {
                selectAll();
            } else {
                clearSelection();
            }
        } else if (item.getItemId() == R.id.menuAlbumGridActivityHide) {
            // Hiding is refused with a toast when nothing is selected; this also keeps the
            // progress percentage from dividing by zero.
            if (totalNumberOfItemsSelected == 0) {
                AdManager.showShortToast(VideoAlbumsActivity.this, "Select video first");
            } else {
                new HideVideosTask().execute();
            }
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        try {
            // With the grid showing, a first back press clears any selection and a later one
            // returns to the album list; from the list, back leaves the activity.
            if (videoGridLayout.getVisibility() == View.VISIBLE) {
                if (totalNumberOfItemsSelected == 0) {
                    videoGridLayout.setVisibility(View.GONE);
                    albumListLayout.setVisibility(View.VISIBLE);
                    inAlbum = false;
                    toolbar.setTitle("Video albums");
                    invalidateOptionsMenu();
                } else {
                    clearSelection();
                }
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            // Any exception here falls back to the default back behaviour.
            super.onBackPressed();
        }
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        albumListLayout = findViewById(R.id.rlCustomGalleryList);
        videoGridLayout = findViewById(R.id.rlCustomGalleryGrid);
        albumListView = findViewById(R.id.rvCustomGalleryList);
        videoGridView = findViewById(R.id.rvCustomGalleryGrid);
        statusText = findViewById(R.id.tvCustomGalleryListEmptyText);
    }

    private void initListener() {
    }

    private void loadAlbums() {
        new LoadAlbumsTask().execute();
    }

    /**
     * The bucketId argument is a MediaStore bucket id, not a file path. The query runs
     * synchronously on the calling thread, and the grid is refilled in DATE_MODIFIED descending
     * order.
     */
    public void openAlbum(String bucketId, String name) {

        current_album_name = name;


        // The list is cleared rather than replaced, so an existing gridAdapter keeps pointing at
        // the same list.
        if (videoItems == null)
            videoItems = new ArrayList<>();
        else
            videoItems.clear();


        albumListLayout.setVisibility(View.GONE);
        videoGridLayout.setVisibility(View.VISIBLE);

        toolbar.setTitle(current_album_name);


        Uri collection;
        // From Android Q the external volume is addressed through getContentUri(VOLUME_EXTERNAL);
        // older versions use the fixed EXTERNAL_CONTENT_URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            collection = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        String selection = android.provider.MediaStore.Video.Media.BUCKET_ID + " = ?";
        String[] selectionArgs = new String[]{bucketId};
        // Only the file path column is read, since the grid items and the later move need nothing
        // else.
        String[] projection = new String[]{
                MediaStore.Images.Media.DATA,

        };

        // Make the query.
        Cursor cur = getApplicationContext().getContentResolver().query(collection,
                projection,
                selection,
                selectionArgs,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC" // Sort order.
        );


        try (Cursor cursor = cur) {

            int dataColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            // Stores the file path of each video as an unselected grid item.
            while (cursor.moveToNext()) {
                String videoPath = cursor.getString(dataColumn);
                videoItems.add(new com.lw.flashlightgalleryvault.Video.AlbumVideoItem(videoPath, View.GONE));
            }
        }

        // The layout manager and adapter are set up on the first open only; later opens reuse them
        // and just call notifyDataSetChanged().
        if (gridAdapter == null) {
            videoGridView.setLayoutManager(new GridLayoutManager(this, 3));
            gridAdapter = new com.lw.flashlightgalleryvault.Video.AlbumVideoAdapter(VideoAlbumsActivity.this, videoItems);
            videoGridView.setAdapter(gridAdapter);
        } else {
            gridAdapter.notifyDataSetChanged();
        }


        videoGridView.scrollToPosition(0);
        // The album counts as open from here on, and rebuilding the menu shows its select and hide
        // items.
        inAlbum = true;

        invalidateOptionsMenu();

    }

    /**
     * Marks every item unselected, resets the counter and the toggle, and restores the album name
     * as title.
     */
    void clearSelection() {
        for (com.lw.flashlightgalleryvault.Video.AlbumVideoItem i : videoItems) {

            i.setStatus(View.GONE);
        }

        gridAdapter.notifyDataSetChanged();
        totalNumberOfItemsSelected = 0;
        toolbar.setTitle(current_album_name);
        selectAll = false;
    }

    void selectAll() {

        for (com.lw.flashlightgalleryvault.Video.AlbumVideoItem i : videoItems) {

            i.setStatus(View.VISIBLE);
        }

        gridAdapter.notifyDataSetChanged();
        // Every item becomes selected, so the counter equals the list size; with 12 videos the
        // title reads "12/12".
        totalNumberOfItemsSelected = videoItems.size();
        updateTitle();
        selectAll = true;
    }

    public void updateTitle() {

        // With no selection the title is the album name; otherwise it is "selected/total", for
        // example "3/12".
        if (this.totalNumberOfItemsSelected == 0)
            toolbar.setTitle(current_album_name);
        else
            toolbar.setTitle(totalNumberOfItemsSelected + "/" + this.videoItems.size());
    }

    /**
     * Copies in 1024-byte chunks, then deletes the input file. The delete runs only after the copy
     * loop and the output's close finish without an exception, so a failed copy leaves the source
     * in place. Both streams are closed in finally blocks, and the input stream is also closed when
     * opening the output fails.
     */
    public void copyFile(String inputPath, String outputPath) throws IOException {
        InputStream in = new FileInputStream(inputPath);
        try {
            OutputStream out = new FileOutputStream(outputPath);

            byte[] buffer = new byte[1024];
            int read;
            try {

                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {

                out.close();
            }
            new File(inputPath).delete();
        } finally {
            in.close();
        }
    }


    /**
     * Runs the move of selected videos behind a non-cancelable progress dialog; onPreExecute,
     * onProgressUpdate and onPostExecute run on the main thread and doInBackground on a worker
     * thread.
     */
    public class HideVideosTask extends AsyncTask<Void, String, Void> {

        AlertDialog.Builder dialogBuilder;
        AlertDialog loadingDialog;
        ProgressBar pb;
        TextView counterTV, percentageTV;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            // A fresh list per run, so only the paths moved in this run are rescanned.
            pathsToScan = new ArrayList<>();

            dialogBuilder = new AlertDialog.Builder(VideoAlbumsActivity.this);
            dialogBuilder.setMessage("Please wait..");
            View layout = getLayoutInflater().inflate(R.layout.progressview, null);
            dialogBuilder.setView(layout);

            pb = layout.findViewById(R.id.pb);
            counterTV = layout.findViewById(R.id.tvProgressViewCounter);
            percentageTV = layout.findViewById(R.id.tvProgressViewPercentageCounter);
            counterTV.setText("0/" + totalNumberOfItemsSelected);
            percentageTV.setText("0%");
            // The bar's maximum is the selection count, so each published count advances it by one
            // file.
            pb.setMax(totalNumberOfItemsSelected);
            loadingDialog = dialogBuilder.create();

            loadingDialog.setCancelable(false);
            loadingDialog.show();


        }

        @Override
        protected Void doInBackground(Void... voids) {

            int count = 0;

            // Every item is checked, but only those marked View.VISIBLE are moved.
            for (int i = 0; i < videoItems.size(); i++) {

                if (videoItems.get(i).getStatus() == View.VISIBLE) {

                    String fileName = new File(videoItems.get(i).getPath()).getName();
                    int index = 1;
                    // Target names take the form "<dir>/<name>.lock"; for "clip.mp4" that gives
                    // "<dir>/clip.mp4.lock".
                    final String output_path = AdManager.folderPath + "/" + fileName + ".lock";
                    String dup_output_path = output_path;

                    // Find a target name that does not exist yet, trying up to 500 numbered variants.
                    while (index < 500) {
                        if (!new File(dup_output_path).exists())
                            break;
                        dup_output_path = AdManager.folderPath + "/" + index + fileName + ".lock";
                        index++;
                    }
                    File source = new File(videoItems.get(i).getPath());
                    File target = new File(dup_output_path);

                    try {
                        // If this call throws IOException, the fallback copies the file and then
                        // deletes the source.
                        org.apache.commons.io.FileUtils.moveFile(source, target);
                    } catch (IOException e) {
                        if (!moveFileSafely(source, target)) continue;
                    }

                    // Once either attempt succeeds, the original path is queued for rescanning and
                    // the count that drives the progress display grows by one.
                    pathsToScan.add(videoItems.get(i).getPath());
                    count++;
                    publishProgress((count) + "");
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            try {
                pb.setProgress(Integer.parseInt(values[0]));
                counterTV.setText((values[0]) + "/" + totalNumberOfItemsSelected);

                // Integer percentage of the selection done; for example, 3 of 12 gives 300 / 12 =
                // 25%.
                int progress = (Integer.parseInt(values[0]) * 100 / totalNumberOfItemsSelected);
                percentageTV.setText(progress + "%");
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
            }

            // The media scanner is asked to rescan the original paths, then the activity closes
            // instead of returning to the list.
            rescanMedia();
            totalNumberOfItemsSelected = 0;
            finish();
        }
    }

    /**
     * Loads the album list on a worker thread while a non-cancelable loading dialog and the
     * "Loading..." text are shown.
     */
    private class LoadAlbumsTask extends AsyncTask<Void, Void, Void> {

        AlertDialog.Builder loadingBuilder;
        AlertDialog loadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingBuilder = new AlertDialog.Builder(VideoAlbumsActivity.this, R.style.TransDialog);
            View layout = getLayoutInflater().inflate(R.layout.loading_progress, null);
            loadingBuilder.setView(layout);
            loadingDialog = loadingBuilder.create();
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            video_albums = new ArrayList<>();


            statusText.setVisibility(View.VISIBLE);
            statusText.setText("Loading...");

        }

        @Override
        protected Void doInBackground(Void... voids) {


            // Runs all MediaStore album and count queries off the main thread.
            queryAlbums();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
            }

            // With albums found, the list and its divider are set up and the status text is
            // hidden; otherwise the text stays visible and reads "No Videos".
            if (video_albums.size() > 0) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(VideoAlbumsActivity.this);
                albumListView.setLayoutManager(linearLayoutManager);
                androidx.recyclerview.widget.DividerItemDecoration dividerItemDecoration = new androidx.recyclerview.widget.DividerItemDecoration(VideoAlbumsActivity.this, new LinearLayoutManager(VideoAlbumsActivity.this).getOrientation());
                albumListView.addItemDecoration(dividerItemDecoration);

                adapter = new com.lw.flashlightgalleryvault.Video.VideoAlbumsAdapter(VideoAlbumsActivity.this, video_albums);
                albumListView.setAdapter(adapter);
                statusText.setVisibility(View.GONE);
            } else {
                statusText.setText("No Videos");

            }
        }
    }

    /**
     * Builds one VideoAlbum per bucket. Rows arrive newest first, so the first row seen for a
     * bucket supplies its cover. bucketIds records bucket ids already added, so later rows of
     * the same bucket are skipped. Each new bucket costs one extra count query.
     */
    private void queryAlbums() {
        video_albums = new ArrayList<>();
        ArrayList<String> bucketIds = new ArrayList<>();

        Uri collection;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            collection = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_ID
        };


        // Make the query.
        Cursor cur = getApplicationContext().getContentResolver().query(collection,
                projection,
                null,
                null, // Selection args (none).
                MediaStore.Video.Media.DATE_MODIFIED + " DESC" // Sort order.
        );


        try (Cursor cursor = cur) {

            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int bucketColumn =
                    cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int bucketIDColumn =
                    cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);

            while (cursor.moveToNext()) {

                long id = cursor.getLong(idColumn);
                String folder_name = cursor.getString(bucketColumn);
                String bucket_id = cursor.getString(bucketIDColumn);
                Uri thumbUri = null;

                // Rows with a null or empty bucket name are skipped and never form an album.
                if (folder_name == null || !(folder_name.length() > 0))
                    continue;


                // Only the first (most recently modified) video of each bucket becomes the album cover.
                if (!bucketIds.contains(bucket_id)) {
                    // The cover is a content URI made by appending the row's _ID to
                    // EXTERNAL_CONTENT_URI.
                    thumbUri =
                            ContentUris.withAppendedId(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    video_albums.add(new com.lw.flashlightgalleryvault.Video.VideoAlbum(folder_name, thumbUri, bucket_id, countVideosByBucketId(bucket_id) + ""));
                    bucketIds.add(bucket_id);
                }
            }

        }

    }

    /**
     * Counts the videos in one bucket by querying that bucket's rows and taking the cursor's row
     * count. It returns 0 when the cursor is null or has no rows.
     */
    private int countVideosByBucketId(final String bucketId) {
        int count = 0;
        Uri collection;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            collection = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        // Query the videos of the given bucket only; the row count is the number of videos.
        final String where = android.provider.MediaStore.Video.Media.BUCKET_ID + " = ?";
        final String[] whereArgs = new String[]{bucketId};
        try (final Cursor cursor = this.getContentResolver().query(collection, null, where, whereArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getCount();
            }
        }
        return count;
    }

    /**
     * The paths are copied into an array and the shared list is cleared before scanning starts.
     * The completion callback ignores each result.
     */
    private void rescanMedia() {
        String[] paths = new String[pathsToScan.size()];
        paths = pathsToScan.toArray(paths);
        pathsToScan.clear();
        MediaScannerConnection.scanFile(getApplicationContext(), paths, null
                , new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Any exception from copyFile is caught and reported as false, so the caller skips that file
     * and continues with the next; since copyFile deletes the source only after a full copy, a
     * failure leaves the source where it was.
     */
    private boolean moveFileSafely(File source, File target) {
        try {
            copyFile(source.getAbsolutePath(), target.getAbsolutePath());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
