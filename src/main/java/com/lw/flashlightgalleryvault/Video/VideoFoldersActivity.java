/*
 * Lists the subfolders of a video directory as a two-column grid and lets the user create a
 * folder, delete one, or move a folder's files out to an external root. Each onResume runs a
 * background load that scans the directory chosen by VaultFolders. Each entry becomes a
 * VideoFolder holding its file count, its name and the newest file as a thumbnail, and the list is
 * sorted by path and handed to the adapter. deleteFolder and moveFolderOutOfVault put the target
 * folder, its files, their count and the list position in shared fields, which the matching
 * AsyncTask then reads. After a move, the destination paths go to the media scanner, the emptied
 * folder is deleted and its list entry is dropped.
 */
package com.lw.flashlightgalleryvault.Video;

import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lw.flashlightgalleryvault.BaseActivity;
import com.lw.flashlightgalleryvault.R;
import com.lw.flashlightgalleryvault.Utility.AdManager;
import com.lw.flashlightgalleryvault.Utility.StoragePath;
import com.lw.flashlightgalleryvault.Utility.VaultFolders;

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

public class VideoFoldersActivity extends BaseActivity {

    RecyclerView recyclerView;
    Toolbar toolbar;
    TextView emptyText;

    /**
     * Shared model for the grid. InitialLoadTask creates it, RefreshTask refills the same object,
     * and the create, delete and move paths edit it. The loads write it from doInBackground, and
     * the other paths write it from the UI thread.
     */
    ArrayList<VideoFolder> folderList;
    VideoFoldersAdapter folderAdapter;
    /**
     * Set by loadFolders to the directory being listed. The create dialog builds new folder paths
     * under it, so it is null until the first load has run.
     */
    String currentDir;

    /**
     * Destination root for moved files, read from StoragePath.getExternalRoot in onCreate;
     * MoveFilesTask creates it if it is missing.
     */
    public String unhidePath;
    /**
     * fileCount and the three fields below are filled by deleteFolder or moveFolderOutOfVault just
     * before a task starts. fileCount is the progress maximum and the divisor for the percentage.
     */
    int fileCount;

    File[] selectedFiles;
    int selectedPosition;
    File selectedFolder;

    /**
     * Recreated for each MoveFilesTask, filled with destination paths, and emptied by
     * rescanMovedFiles.
     */
    List<String> movedPaths;
    StoragePath folderHelper;

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super; the toolbar home item also routes here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_video_folders_activity);
        // Views must be bound before onResume starts a load task, because its onPostExecute uses
        // recyclerView and emptyText. The folder list itself is loaded from onResume, not here.
        initViews();
        initVaultPath();
        doNothing();
    }

    private void doNothing() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_folders, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add item opens the create dialog and home closes the screen; super is still called,
        // so the return value is the base class's.
        if (item.getItemId() == R.id.menuFoldersAdd) {
            showCreateFolderDialog();
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showCreateFolderDialog() {


        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Create Folder");
        View view = getLayoutInflater().inflate(R.layout.edittext_dialog, null);
        builder.setView(view);
        final EditText nameInput = view.findViewById(R.id.edtEdittextDialog);
        // Proposes the first free name: "New Folder", then "New Folder(1)", and so on. If "New
        // Folder" and "New Folder(1)" exist, the result is "New Folder(2)". The search stops after
        // "(50)" even if that name is taken, and the Create handler then reports that it exists.
        String folderName = "New Folder";
        int count = 1;
        while (count <= 50 && new File(currentDir + "/" + folderName).exists()) {
            folderName = "New Folder" + "(" + count + ")";
            count++;
        }
        nameInput.setText(folderName);
        // Puts the cursor at the end of the proposed name.
        nameInput.setSelection(nameInput.getText().toString().length());
        builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Blank or whitespace-only input closes the dialog without creating anything or
                // showing a message.
                if (!nameInput.getText().toString().trim().equals("") && !nameInput.getText().toString().trim().equals(null)) {
                    // A slash would address a nested path, so such names are refused.
                    if (nameInput.getText().toString().contains("/")) {
                        AdManager.showShortToast(VideoFoldersActivity.this, "failed to create folder");
                    } else {
                        // Only the blank check trims the input; the raw text is used for the path
                        // and the display name, so surrounding spaces become part of the folder
                        // name.
                        File newFolder = new File(currentDir + "/" + nameInput.getText().toString());
                        if (newFolder.exists()) {
                            AdManager.showShortToast(VideoFoldersActivity.this, "folder already exists");
                        } else if (newFolder.mkdir()) {
                            // The new folder is added locally with count "0" and no thumbnail,
                            // then sorted into place, so no rescan of the directory is needed.
                            VideoFolder f = new VideoFolder();
                            f.setPath(currentDir + "/" + nameInput.getText().toString());
                            f.setName(nameInput.getText().toString());
                            f.setThumbnail(null);
                            f.setCount("0");
                            folderList.add(f);
                            Collections.sort(folderList, new FolderComparator());
                            recyclerView.removeAllViews();
                            folderAdapter.setFolders(folderList);
                            emptyText.setVisibility(View.GONE);
                        } else {
                            AdManager.showShortToast(VideoFoldersActivity.this, "Can't create folder");
                        }
                    }
                }
            }
        });
        builder.setNegativeButton("cancel", null);
        final AlertDialog dialog = builder.create();
        // Requests the soft keyboard once the dialog is visible, so the user can type the name at
        // once.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                mgr.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The first resume builds the adapter through InitialLoadTask. Every later resume
        // refreshes the same list in place, so changes made on disk meanwhile appear.
        if (folderAdapter == null) {
            new InitialLoadTask().execute();
        } else {
            new RefreshTask().execute();
        }
    }

    private void initViews() {
        recyclerView = findViewById(R.id.rvPhotoVideoMainActivity);
        toolbar = findViewById(R.id.toolbar);
        emptyText = findViewById(R.id.tvPhotoVideoFoldersEmptyText);
        setSupportActionBar(toolbar);
        setTitle("Videos");
    }


    /**
     * Orders folders by full path, ignoring case. Since all entries share currentDir as parent,
     * this sorts by name, so "beach" comes before "Zoo".
     */
    public class FolderComparator implements Comparator<VideoFolder> {
        @Override
        public int compare(VideoFolder o1, VideoFolder o2) {
            return o1.getPath().compareToIgnoreCase(o2.getPath());
        }
    }


    /**
     * Starts from a fresh folderList and shows a loading dialog that cannot be cancelled. It
     * creates the adapter and the two-column grid only after loading, so folderAdapter is non-null
     * from then on and later resumes take the refresh path.
     */
    private class InitialLoadTask extends AsyncTask<Void, Void, Void> {
        AlertDialog.Builder loadingBuilder;
        AlertDialog loadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            folderList = new ArrayList<>();
            loadingBuilder = new AlertDialog.Builder(VideoFoldersActivity.this, R.style.TransDialog);
            View view = getLayoutInflater().inflate(R.layout.loading_progress, null);
            loadingBuilder.setView(view);
            loadingDialog = loadingBuilder.create();
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            loadFolders();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismiss failures are ignored so that the grid is still populated.
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
            }
            try {
                // Sorting is skipped when there is at most one entry.
                if (folderList.size() > 1) {
                    Collections.sort(folderList, new FolderComparator());
                }
            } catch (Exception e) {
            }

            folderAdapter = new VideoFoldersAdapter(VideoFoldersActivity.this);
            folderAdapter.setFolders(folderList);
            recyclerView.setLayoutManager(new GridLayoutManager(VideoFoldersActivity.this, 2));
            recyclerView.setAdapter(folderAdapter);
            if (folderList.size() > 0) {
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tap on (+) icon to create folders");
            }
        }
    }

    /**
     * Clears and reloads the existing folderList object in the background, then reuses the adapter
     * built by InitialLoadTask rather than creating a new one.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {
        AlertDialog.Builder loadingBuilder;
        AlertDialog loadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingBuilder = new AlertDialog.Builder(VideoFoldersActivity.this, R.style.TransDialog);
            View view = getLayoutInflater().inflate(R.layout.loading_progress, null);
            loadingBuilder.setView(view);
            loadingDialog = loadingBuilder.create();
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            folderList.clear();
            loadFolders();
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
            try {
                if (folderList.size() > 1) {
                    Collections.sort(folderList, new FolderComparator());
                }
            } catch (Exception e) {
            }
            if (folderList.size() > 0) {
                if (folderAdapter != null) {
                    // Old item views are cleared before the adapter receives the reloaded list.
                    recyclerView.removeAllViews();
                    folderAdapter.setFolders(folderList);
                }
                emptyText.setVisibility(View.GONE);
            } else {
                folderAdapter.setFolders(folderList);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tap on (+) icon to create folders");
            }
        }
    }


    /**
     * Wraps moveFile and discards any exception, returning false when the copy failed so the
     * caller can skip that file.
     */
    private boolean moveFileQuietly(File in, File out) {
        try {
            moveFile(in.getAbsolutePath(), out.getAbsolutePath());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns [count, name] or [count, name, newestPath]. A folder "Trip" holding three entries
     * gives ["3", "Trip", path of its most recently modified entry]. An empty or unreadable folder
     * gives ["0", "Trip"], and loadFolders checks for a size above 2 to decide on a thumbnail. The
     * count includes every entry, subdirectories too.
     */
    private ArrayList<String> buildFolderInfo(String path) {
        ArrayList<String> info = new ArrayList<>();
        File folder = new File(path);
        String name = folder.getName();
        File[] files = folder.listFiles();
        if (files != null) {
            info.add("" + files.length);
        } else {
            info.add("0");
        }
        info.add(name);
        if (files == null || files.length <= 0) {
            return info;
        } else {
            info.add(findLatestFile(path).getAbsolutePath());
        }
        return info;
    }

    /**
     * Keeps the entry with the greatest lastModified. The comparison is strict, so on a tie the
     * earlier entry in listing order wins. buildFolderInfo calls it only after seeing a non-empty
     * listing.
     */
    private File findLatestFile(String path) {
        File folder = new File(path);
        File[] files = folder.listFiles();
        File selected = files[0];

        if (files == null) {
            return null;
        }

        if (files.length == 0) {
            return null;
        } else if (files.length > 0) {
            for (int i = 1; i < files.length; i++) {

                if (selected.lastModified() < files[i].lastModified()) {
                    selected = files[i];
                }
            }
        }
        return selected;
    }

    private void initVaultPath() {
        folderHelper = new StoragePath();
        unhidePath = folderHelper.getExternalRoot();
    }

    /**
     * Runs on the background thread of both load tasks. AdManager.fakeMode selects the fake or
     * the real videos directory, and that choice also becomes currentDir for later folder
     * creation. Every entry in that directory becomes a VideoFolder, files included. Results are
     * appended without clearing, so callers must pass an empty list.
     */
    private void loadFolders() {
        File folder;
        VaultFolders folders = new VaultFolders(VideoFoldersActivity.this);
        if (AdManager.fakeMode) {
            currentDir = folders.getFakeVideosDir();
            folder = new File(currentDir);
        } else {
            currentDir = folders.getVideosDir();
            folder = new File(currentDir);
        }
        File[] files = folder.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                ArrayList<String> info = buildFolderInfo(f.getAbsolutePath());
                VideoFolder folderObj = new VideoFolder();
                folderObj.setPath(f.getAbsolutePath());
                folderObj.setCount(info.get(0));
                folderObj.setName(info.get(1));
                if (info.size() > 2) {
                    folderObj.setThumbnail(info.get(2));
                } else {
                    folderObj.setThumbnail(null);
                }
                folderList.add(folderObj);
            }
        }
    }

    private void rescanMovedFiles() {
        // Copies the paths out and then empties the list, so the next move starts clean; the
        // scan-completion callback does nothing.
        String[] paths = movedPaths.toArray(new String[movedPaths.size()]);
        movedPaths.clear();
        MediaScannerConnection.scanFile(getApplicationContext(), paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }


    /**
     * Copies in 1 KB chunks until read returns -1, then deletes the source once the output is
     * closed. An exception during the copy or the close skips the delete and leaves the source in
     * place. The nested finally blocks close the output before the input on every path.
     */
    public void moveFile(String inputPath, String outputPath) throws IOException {
        InputStream in = new FileInputStream(inputPath);
        try {
            OutputStream out = new FileOutputStream(outputPath);
            try {
                byte[] buffer = new byte[1024];
                int read;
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
     * Records the folder, its files and its list position, then starts the delete task. The
     * position must be the folder's index in folderList, because onPostExecute removes that index.
     */
    public void deleteFolder(String folder, int position) {
        selectedFolder = new File(folder);
        selectedFiles = selectedFolder.listFiles();
        fileCount = selectedFiles.length;
        selectedPosition = position;
        new DeleteFilesTask().execute();
    }

    private class DeleteFilesTask extends AsyncTask<Void, String, Void> {

        AlertDialog.Builder progressBuilder;
        AlertDialog progressDialog;
        ProgressBar progressBar;
        TextView counterText;
        TextView percentText;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBuilder = new AlertDialog.Builder(VideoFoldersActivity.this);
            progressBuilder.setMessage("Please wait..");
            View dialogView = getLayoutInflater().inflate(R.layout.progressview, null);
            progressBuilder.setView(dialogView);
            progressBar = dialogView.findViewById(R.id.pb);
            counterText = dialogView.findViewById(R.id.tvProgressViewCounter);
            percentText = dialogView.findViewById(R.id.tvProgressViewPercentageCounter);
            counterText.setText("0/" + fileCount);
            percentText.setText("0%");
            progressBar.setMax(fileCount);
            progressDialog = progressBuilder.create();
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each delete result is ignored. Progress carries the one-based count, so with 4
            // files the updates are 1 to 4 and the last one shows "4/4" and 100%.
            for (int i = 0; i < selectedFiles.length; i++) {
                selectedFiles[i].delete();
                publishProgress("" + (i + 1));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // The folder is deleted only after its files, because File.delete does not remove a
            // non-empty directory; its entry is dropped only once it is gone.
            if (selectedFolder.delete()) folderList.remove(selectedPosition);
            recyclerView.removeAllViews();
            folderAdapter.setFolders(folderList);
            if (folderList.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tap on (+) icon to create folders");
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            try {
                progressBar.setProgress(Integer.parseInt(values[0]));
                counterText.setText(values[0] + "/" + fileCount);
                // Integer division: 2 of 8 files gives 200 / 8 = 25%.
                int percentage = (Integer.parseInt(values[0]) * 100) / fileCount;
                percentText.setText(percentage + "%");
            } catch (Exception e) {
            }
        }
    }

    public void moveFolderOutOfVault(String folder, int position) {
        selectedFolder = new File(folder);
        selectedFiles = selectedFolder.listFiles();
        fileCount = selectedFiles.length;
        selectedPosition = position;

        // An empty folder only triggers a toast; nothing is deleted and the list entry stays.
        if (fileCount == 0) {
            AdManager.showShortToast(this, "Folder is empty");
        } else {
            new MoveFilesTask().execute();
        }

    }

    private class MoveFilesTask extends AsyncTask<Void, String, Void> {

        AlertDialog.Builder progressBuilder;
        AlertDialog progressDialog;
        ProgressBar progressBar;
        TextView counterText;
        TextView percentText;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            movedPaths = new ArrayList<>();
            progressBuilder = new AlertDialog.Builder(VideoFoldersActivity.this);
            progressBuilder.setMessage("Please wait..");
            View dialogView = getLayoutInflater().inflate(R.layout.progressview, null);
            progressBuilder.setView(dialogView);
            progressBar = dialogView.findViewById(R.id.pb);
            counterText = dialogView.findViewById(R.id.tvProgressViewCounter);
            percentText = dialogView.findViewById(R.id.tvProgressViewPercentageCounter);
            counterText.setText("0/" + fileCount);
            percentText.setText("0%");
            progressBar.setMax(fileCount);
            progressDialog = progressBuilder.create();
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (int i = 0; i < selectedFiles.length; i++) {
                // The destination is checked on every pass and created with mkdir, which makes
                // only one directory level.
                File out = new File(unhidePath);
                if (!out.exists()) {
                    out.mkdir();
                }
                String inputFilePath = selectedFiles[i].getAbsolutePath();
                String outputFilePath;
                File input = new File(inputFilePath);
                String fileName = input.getName();
                // strip the ".lock" suffix of hidden files
                if (fileName.length() > 5) {
                    if (fileName.substring(fileName.length() - 5).equalsIgnoreCase(".lock")) {
                        fileName = fileName.substring(0, fileName.length() - 5);
                    }
                }
                outputFilePath = out + "/" + fileName;
                // On a name clash, numbers are prefixed: if "clip.mp4" exists, "1clip.mp4" is
                // tried, then "2clip.mp4", and so on up to 499. Past that, the last candidate is
                // used even if it exists.
                int count = 1;
                while (count < 500 && new File(outputFilePath).exists()) {
                    outputFilePath = out + "/" + count + fileName;
                    count++;
                }
                File source = new File(selectedFiles[i].getAbsolutePath());
                File target = new File(outputFilePath);
                // FileUtils.moveFile is tried first. On an IOException, the stream copy in
                // moveFileQuietly is used instead. Once either succeeds, the destination path is
                // recorded and progress is published; a file that failed both is skipped.
                try {
                    org.apache.commons.io.FileUtils.moveFile(source, target);
                } catch (IOException e) {
                    if (!moveFileQuietly(source, target)) continue;
                }
                movedPaths.add(outputFilePath);
                publishProgress("" + (i + 1));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // Moved files are scanned before the source folder is deleted. That delete succeeds
            // only if the folder is empty by then, and only then is its entry dropped.
            rescanMovedFiles();
            if (selectedFolder.delete()) folderList.remove(selectedPosition);
            // Unlike the delete path, the item views are not cleared before the shortened list is
            // set.
            folderAdapter.setFolders(folderList);
            if (folderList.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tap on (+) icon to create folders");
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            try {
                progressBar.setProgress(Integer.parseInt(values[0]));
                counterText.setText(values[0] + "/" + fileCount);
                int percentage = (Integer.parseInt(values[0]) * 100) / fileCount;
                percentText.setText(percentage + "%");
            } catch (Exception e) {
            }
        }
    }

}
