/*
 * Lets the user browse MediaStore image buckets as albums, open one into a three-column grid,
 * select images, and move the selected files to ".lock" files under the AdManager.folderPath path.
 * LoadAlbumsTask runs queryAlbums off the main thread and then builds the album list. openAlbum
 * swaps the list layout for the grid and fills images from the chosen bucket. Selection lives in
 * each ImageAlbum item's visibility flag (VISIBLE means selected), together with selectedCount and
 * allSelected. HideImagesTask moves the selected files, queues their old paths in filesToScan,
 * returns result code 1111 with a "modify" extra, and then has the media scanner rescan those
 * paths.
 */
package com.lw.flashlightgalleryvault.Image;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lw.flashlightgalleryvault.BaseActivity;
import com.lw.flashlightgalleryvault.R;
import com.lw.flashlightgalleryvault.Utility.AdManager;
import com.lw.flashlightgalleryvault.Video.VideoAlbum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageAlbumsActivity extends BaseActivity {
    RecyclerView albumRecyclerView, imageRecyclerView;
    ArrayList<VideoAlbum> albums;
    AlbumListAdapter albumAdapter;
    AlbumGridAdapter imageAdapter;
    RelativeLayout albumListLayout, albumGridLayout;
    ArrayList<ImageItem> images;
    Toolbar toolbar;
    TextView emptyText;
    /**
     * Number of selected images. It is the progress maximum in HideImagesTask and the numerator of
     * the "n/total" toolbar title.
     */
    int selectedCount;
    String albumName;
    /**
     * Created anew in each HideImagesTask.onPreExecute, filled in the background loop and emptied
     * by rescanMediaFiles.
     */
    List<String> filesToScan;
    /**
     * inGridMode decides whether onCreateOptionsMenu shows the select-all and hide items;
     * allSelected makes the select-all item toggle.
     */
    boolean allSelected,inGridMode;
/**
 * Sent back as the "modify" extra on every exit path. It becomes true only once a hide has been
 * started.
 */
boolean modified=false;
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        albumListLayout = findViewById(R.id.rlCustomGalleryList);
        albumGridLayout = findViewById(R.id.rlCustomGalleryGrid);
        albumRecyclerView = findViewById(R.id.rvCustomGalleryList);
        imageRecyclerView = findViewById(R.id.rvCustomGalleryGrid);
        emptyText = findViewById(R.id.tvCustomGalleryListEmptyText);
    }

    private void setupListeners() {

    }
    /**
     * Fallback used when the first move attempt throws IOException. copyFile deletes the source
     * only after every byte is written. Any exception is swallowed here and false is returned, so
     * the caller skips an image that did not move.
     */
    private boolean moveFileQuietly(final File source, final File destination) {
    try {
        copyFile(source.getAbsolutePath(), destination.getAbsolutePath());
        return true;
    } catch (Exception e) {
        return false;
    }
}
    /**
     * Marks every item unselected by setting it to GONE and refreshes the adapter. It resets
     * selectedCount and the title, and clears allSelected so the next select-all tap selects
     * again.
     */
    private void clearSelection() {
        for (int i = 0; i < images.size(); i++) {
            images.get(i).setVisibility(View.GONE);
        }
        imageAdapter.notifyDataSetChanged();
        selectedCount = 0;
        toolbar.setTitle(albumName);
        allSelected=false;

    }

    /**
     * Runs one full query per bucket and returns its row count, or 0 when the cursor is null or
     * empty. It uses the same volume URI choice as the other queries: the external-volume content
     * URI on Android Q and later, the legacy constant before that.
     */
    private int countImagesInBucket(String bucketId) {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL) : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        int count = 0;
        try (Cursor cursor = getContentResolver().query(uri, null, "bucket_id=?", new String[]{bucketId}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getCount();
            }
        }
        return count;
    }

    private void loadAlbums() {
        new LoadAlbumsTask().execute();
    }

    /**
     * onPreExecute shows a non-cancelable dialog scaled to selectedCount. doInBackground moves
     * each selected image and publishes the running count as a string. onPostExecute dismisses the
     * dialog, reports the result, finishes the activity and starts the rescan.
     */
    public class HideImagesTask extends AsyncTask<Void, String, Void> {
        androidx.appcompat.app.AlertDialog progressDialog;
        androidx.appcompat.app.AlertDialog.Builder progressDialogBuilder;
        View dialogView;
        TextView counterText;
        TextView percentage;
        ProgressBar progressBar;

        @Override
        protected Void doInBackground(Void... voids) {
            // Iterate through the list of images
            int count = 0;
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i).getVisibility() == View.VISIBLE) {
                    // Hide the image if it is selected
                    String name = new File(images.get(i).getPath()).getName();
                    // Target names avoid collisions. For photo.jpg, if photo.jpg.lock and
                    // 1photo.jpg.lock already exist, the loop moves on to 2photo.jpg.lock and
                    // breaks because that file is absent. The loop stops once l reaches 500, so
                    // the last candidate tried is 499photo.jpg.lock.
                    String destinationPath = AdManager.folderPath + "/" + name + ".lock";
                    int l = 1;
                    while (l < 500) {
                        File f = new File(destinationPath);
                        if (f.exists()) {
                            destinationPath = AdManager.folderPath +
                                    "/" + l + name + ".lock";
                            l++;
                        } else {
                            break;
                        }
                    }
                    final File sourceFile = new File(images.get(i).getPath());
                    final File destinationFile = new File(destinationPath);
                    try {
                        // FileUtils.moveFile is tried first. Only an IOException from it
                        // triggers the copy-then-delete fallback.
                        org.apache.commons.io.FileUtils.moveFile(sourceFile,destinationFile);
                    }catch (IOException e) {
                        if (!moveFileQuietly(sourceFile, destinationFile)) continue;
                    }

                    // The original path, not the destination, is queued for rescanning.
                    filesToScan.add(images.get(i).getPath());
                    count++;
                    // The count travels as a string and is parsed back to an int in
                    // onProgressUpdate.
                    publishProgress(count + "");

                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss progress dialog, finish the activity, and rescan media files
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
    selectedCount=0;

            Intent resultIntent = new Intent();
            resultIntent.putExtra("modify", modified);
            // modified is already true here, because the menu handler sets it before starting this
            // task.
            setResult(1111, resultIntent);
            ImageAlbumsActivity.this.finish();
            // Runs after finish() has been requested. It needs the filesToScan contents gathered
            // in doInBackground.
            rescanMediaFiles();
        }
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Update progress bar, text, and percentage
            try {

                progressBar.setProgress(Integer.parseInt(values[0]));
                counterText.setText(values[0] + "/" + selectedCount);
                // Integer percentage: 2 of 3 gives 200 / 3 = 66%. selectedCount is nonzero because
                // the hide item only starts the task when it is.
                int prog = Integer.parseInt(values[0]) * 100 / selectedCount;
                percentage.setText(prog + "%");


            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the main thread before doInBackground starts appending to it.
            filesToScan = new ArrayList<>();
            // Initialize progress dialog
            progressDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(ImageAlbumsActivity.this);
            progressDialogBuilder.setMessage("Please wait..");
            dialogView = getLayoutInflater().inflate(R.layout.progressview, null);
            progressDialogBuilder.setView(dialogView);
            progressBar = dialogView.findViewById(R.id.pb);
            counterText = (TextView) dialogView.findViewById(R.id.tvProgressViewCounter);
            percentage = (TextView) dialogView.findViewById(R.id.tvProgressViewPercentageCounter);
            counterText.setText("0/" + selectedCount);
            percentage.setText("0%");
            progressBar.setMax(selectedCount);
            progressDialog = progressDialogBuilder.create();
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }



    /**
     * Shows a loading dialog, builds albums in the background, then either attaches the album list
     * or shows "No Photos".
     */
    private class LoadAlbumsTask extends AsyncTask<Void, Void, Void> {
        androidx.appcompat.app.AlertDialog dialog;
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder;
        View dialogView;
        @Override
        protected Void doInBackground(Void... voids) {
            queryAlbums();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {

            }
            // With no albums, emptyText stays visible because onPreExecute made it VISIBLE.
            if (albums.size() > 0) {
                albumRecyclerView.setLayoutManager(new LinearLayoutManager(ImageAlbumsActivity.this));
                LinearLayoutManager llm = new LinearLayoutManager(ImageAlbumsActivity.this);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(ImageAlbumsActivity.this, llm.getOrientation());
                albumRecyclerView.addItemDecoration(dividerItemDecoration);
                albumAdapter = new AlbumListAdapter(ImageAlbumsActivity.this, albums);
                albumRecyclerView.setAdapter(albumAdapter);
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setText("No Photos");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(ImageAlbumsActivity.this, R.style.TransDialog);
            dialogView = getLayoutInflater().inflate(R.layout.loading_progress, null);
            dialogBuilder.setView(dialogView);
            dialog = dialogBuilder.create();
            dialog.setCancelable(false);
            dialog.show();
            // queryAlbums replaces this list again in the background. Setting it here means albums
            // is non-null before the query ends.
            albums = new ArrayList<>();
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("");
        }
    }

    /**
     * The newest-first sort makes the first row seen for each bucket its most recently modified
     * image, and that row becomes the cover. Rows with an empty or null bucket name are skipped,
     * and bucketIds stops a bucket being added twice. Example: rows (A, id 9), (B, id 7), (A, id 5)
     * yield A with cover 9 and B with cover 7.
     */
    private void queryAlbums() {
        albums = new ArrayList<>();
        ArrayList<String> bucketIds = new ArrayList<>();
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL) : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID};

        try (Cursor cursor = getApplicationContext().getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {

            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                String albumName = cursor.getString(nameColumn);
                String bucketId = cursor.getString(bucketIdColumn);

                if (albumName != null && albumName.length() > 0) {
                    if (!bucketIds.contains(bucketId)) {
                        // The cover URI is always built on EXTERNAL_CONTENT_URI, whatever the SDK
                        // version. The count comes from a separate query per new bucket and is
                        // stored as a string.
                        albums.add(new VideoAlbum(albumName, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), bucketId, countImagesInBucket(bucketId) + ""));
                        bucketIds.add(bucketId);
                    }
                }
            }
        }
    }

    /**
     * Copies the queued paths into an array and empties the list, so a later hide starts from
     * nothing. The completion callback does nothing.
     */
    private void rescanMediaFiles() {
        // Rescan the modified files
        String[] paths = filesToScan.toArray(new String[filesToScan.size()]);
        filesToScan.clear();
        MediaScannerConnection.scanFile(getApplicationContext(), paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                // Scanning completed
            }
        });
    }

    /**
     * The reverse of clearSelection: it marks every item VISIBLE and sets selectedCount to the
     * full size, so the title reads "10/10" for a ten-image album.
     */
    private void selectAll() {
        // Select all images in the album
        for (int i = 0; i < images.size(); i++) {
            images.get(i).setVisibility(View.VISIBLE);
        }
        imageAdapter.notifyDataSetChanged();
        selectedCount = images.size();
        updateTitle();
        allSelected=true;

    }

    /**
     * Copies in 1 KB chunks until read returns 0 or -1, then deletes the source before closing the
     * streams. If reading or writing throws, the delete is skipped and the source stays; the
     * delete's own result is ignored.
     */
    public void copyFile(String sourceFile, String destinationFile) throws IOException {
        InputStream inputStream = new FileInputStream(sourceFile);
        try {
            OutputStream outputStream = new FileOutputStream(destinationFile);
            try {
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                new File(sourceFile).delete();
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

    /**
     * The same images list object is cleared and refilled rather than replaced, so an existing
     * adapter built on it sees the new contents when notifyDataSetChanged() is called. Each image is read from the
     * DATA column, newest first, and starts unselected (GONE).
     */
    public void openAlbum(String bucketId, String name) {
        // Get all images in the album from the MediaStore
        this.albumName = name;
        if (images == null) {
            images = new ArrayList<>();
        } else {
            images.clear();
        }
        albumListLayout.setVisibility(View.GONE);
        albumGridLayout.setVisibility(View.VISIBLE);
        toolbar.setTitle(this.albumName);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL) : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Images.Media.BUCKET_ID + " = ?";
        String[] selectionArgs = new String[]{bucketId};
        String[] projection = new String[]{MediaStore.Images.Media.DATA};

        try (Cursor cursor = getApplicationContext().getContentResolver().query(uri, projection, selection, selectionArgs, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            while (cursor.moveToNext()) {
                String filePath = cursor.getString(dataColumn);
                images.add(new ImageItem(filePath, View.GONE));

            }
        }

        // Update the image adapter with the new images
        if (imageAdapter == null) {
            imageRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            imageAdapter = new AlbumGridAdapter(this, images);
            imageRecyclerView.setAdapter(imageAdapter);
        } else {
            imageAdapter.notifyDataSetChanged();
        }
        imageRecyclerView.scrollToPosition(0);
        // Setting inGridMode and invalidating the menu makes onCreateOptionsMenu show the
        // select-all and hide items.
        inGridMode=true;
        invalidateOptionsMenu();
    }

    /**
     * Shows the album name when nothing is selected, otherwise "selected/total", for example
     * "3/10".
     */
    public void updateTitle() {
        if (selectedCount == 0) {
            toolbar.setTitle(albumName);
        } else {
            toolbar.setTitle(selectedCount + "/" + images.size());

        }
    }

    /**
     * Back steps through three levels. With images selected it clears the selection; in the grid
     * with none selected it returns to the album list; from the list it finishes with result 1111.
     */
    @Override
    public void onBackPressed() {
        try {
            if (albumGridLayout.getVisibility() == View.VISIBLE) {
                if (selectedCount == 0) {
                    // Go back to the list of albums
                    albumGridLayout.setVisibility(View.GONE);
                    albumListLayout.setVisibility(View.VISIBLE);

                    inGridMode=false;
                    invalidateOptionsMenu();
                    toolbar.setTitle("Photo albums");
                } else {
                    // Deselect all selected images
                    clearSelection();
                }
            } else {
                // Finish the activity

                Intent result = new Intent();
                result.putExtra("modify", modified);
                setResult(1111, result);
                ImageAlbumsActivity.this.finish();

            }
        } catch (Exception e) {

            // Any exception above still ends the activity with the same result as a normal exit.
            Intent result = new Intent();
            result.putExtra("modify", modified);
            setResult(1111, result);
            ImageAlbumsActivity.this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_list_activity);
        initViews();
        loadAlbums();
        setupListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_album_grid_activity, menu);
// This relies on the first two items in menu_album_grid_activity being the ones shown only in grid
// mode.
if(inGridMode){
    menu.getItem(0).setVisible(true);
    menu.getItem(1).setVisible(true);
}else{
    menu.getItem(0).setVisible(false);
    menu.getItem(1).setVisible(false);
}
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle menu item clicks
        if (item.getItemId() == R.id.menuAlbumGridActivitySelectAll) {
            // Select all images
            if (!allSelected) {
                selectAll();
            } else {
                // Deselect all images
                clearSelection();
            }
        } else if (item.getItemId() == R.id.menuAlbumGridActivityHide) {
            // Hide selected images
            if (selectedCount == 0) {
                AdManager.showShortToast(ImageAlbumsActivity.this, "Select image first");
            } else {
                // Set before the task starts, so onPostExecute sends "modify" = true.
                modified=true;
                new HideImagesTask().execute();
            }
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    }
