/*
 * Lists the subfolders of an audio vault directory as a two-column grid, and lets the user create
 * a folder, move all files out of one, or delete one. onResume loads the list on a background task
 * the first time and reloads it on every later resume, so edits made elsewhere show up on return.
 * startMoving and startDeleting store the chosen folder, its files, its count and its list
 * position in shared fields. They then start a task that works through those files behind a
 * non-cancelable progress dialog. When a task finishes it removes that entry from folders (after a
 * move, only once the folder is gone) and rebinds the adapter.
 */
package com.lw.flashlightgalleryvault.Audio;

import android.content.Context;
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

public class AudioFoldersActivity extends BaseActivity {

    /**
     * Backing list for the adapter; it is created in LoadAdapterTask.onPreExecute, so nothing may
     * touch it before the first onResume.
     */
    ArrayList<FolderItem> folders;
    AudioFoldersAdapter adapter;
    RecyclerView recyclerView;
    TextView emptyText;
    /**
     * currentPath is the vault directory that loadFolders last listed and where new folders are
     * made; unhidePath is the external root from StoragePath, which receives moved files.
     */
    String currentPath, unhidePath;
    /**
     * The next three fields are a hand-off from startMoving/startDeleting to the copy and delete
     * tasks and must be set before the task executes; folderPosition indexes the current folders
     * list, so it must not be reordered in between.
     */
    File[] selectedFiles;
    File selectedFolder;
    int folderPosition, fileCount;
    /**
     * Destination paths collected during one copy run, then handed to the media scanner and
     * cleared.
     */
    List<String> movedPaths;
    Toolbar toolbar;
    StoragePath pathHelper;

    private void showCreateFolderDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(AudioFoldersActivity.this);
        builder.setTitle("Create Folder");
        View view = getLayoutInflater().inflate(R.layout.edittext_dialog, null);
        builder.setView(view);
        EditText editText = view.findViewById(R.id.edtEdittextDialog);
        // Suggest the first free "New Folder" name
        String name = "New Folder";
        // Each round checks the current candidate and, if it is taken, moves on to the next
        // suffix: with "New Folder" and "New Folder(1)" present, the loop ends on "New Folder(2)".
        for (int i = 1; i <= 50; i++) {
            File f = new File(currentPath+"/"+name);
            if (f.exists()){
                name = "New Folder"+"("+i+")";
            } else {
                break;
            }
        }
        editText.setText(name);
        editText.setSelection(name.length());
        builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                // Only blank input is rejected here; the untrimmed text becomes the folder name
                // below.
                if (!editText.getText().toString().trim().equals("") && !editText.getText().toString().trim().equals(null)) {
                    // A slash would make the name a nested path, so such names are refused.
                    if (editText.getText().toString().contains("/")) {
                        AdManager.showShortToast(AudioFoldersActivity.this, "failed to create folder");
                    }
                    else {
                        File file = new File(currentPath+"/"+editText.getText().toString());
                        if (file.exists()) {
                            AdManager.showShortToast(AudioFoldersActivity.this, "folder already exists");
                        }
                        else {
                            // On success the new entry is added with a count of "0" and no
                            // thumbnail flag, then the list is re-sorted and rebound so it takes
                            // its sorted place in the grid.
                            if (file.mkdir()) {
                                FolderItem item = new FolderItem();
                                item.setPath(currentPath+"/"+editText.getText().toString());
                                item.setName(editText.getText().toString());
                                item.setInfo("0");
                                item.setThumbnailFlag(null);
                                folders.add(item);
                                Collections.sort(folders,new FolderNameComparator());
                                recyclerView.removeAllViews();
                                adapter.setFolders(folders);
                                emptyText.setVisibility(View.GONE);
                            }
                            else {
                                AdManager.showShortToast(AudioFoldersActivity.this, "Can't create folder");
                            }
                        }
                    }
                }
            }
        });
        builder.setNegativeButton("cancel", null);
        AlertDialog dlg = builder.create();
        // Raises the keyboard once the dialog is visible, so the suggested name can be edited at
        // once.
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

            }
        });
        dlg.show();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rvPhotoVideoMainActivity);
        emptyText = (TextView) findViewById(R.id.tvPhotoVideoFoldersEmptyText);
        toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar first, so that android.R.id.home later arrives
        // through onOptionsItemSelected.
        setSupportActionBar(toolbar);
        setTitle("Audios");
    }

    private void emptySetup() {
    }

    /**
     * Returns false when moveFile fails; the source then stays where it was, and the caller
     * neither records nor counts it.
     */
    private boolean moveFileQuietly(File source, File des){
        try {
            moveFile(source.getAbsolutePath(), des.getAbsolutePath());
            return true;
        }
        catch (Exception e){
            return false;
        }
    }

    // Returns [file count, folder name, "1" if the folder has files else "2"]
    private ArrayList<String> buildFolderInfo(String path) {
        ArrayList<String> info = new ArrayList<>();
        File folder = new File(path);
        String name = folder.getName();
        // listFiles returns null when the path is not a readable directory, and that case is
        // counted like an empty folder. Example: a folder holding 3 files gives ["3", name, "1"],
        // and an empty one gives ["0", name, "2"].
        File[] files = folder.listFiles();
        if (files != null) info.add(""+files.length);
        else info.add("0");
        info.add(name);
        if (files != null) {
            if (files.length > 0) info.add("1");
            else info.add("2");
        }
        else info.add("2");
        return info;
    }

    private void initUnhidePath(){
        pathHelper = new StoragePath();
        unhidePath = pathHelper.getExternalRoot();
    }

    private void loadFolders(){
        VaultFolders vaultFolders = new VaultFolders(this);
        File file;
        // While AdManager.fakeMode is true the listing comes from getFakeAudiosDir instead of
        // getAudiosDir, and currentPath follows that choice, so new folders go to the same place.
        if (AdManager.fakeMode){
            currentPath = vaultFolders.getFakeAudiosDir();
            file = new File(currentPath);
        }
        else {
            currentPath = vaultFolders.getAudiosDir();
            file = new File(currentPath);
        }
        File[] files = file.listFiles();
        if (files != null) {
            if (files.length > 0){
                // Every entry, plain files included, becomes a FolderItem; the third info value is
                // always present, so the null branch below is never taken.
                for (File f : files) {
                    ArrayList<String> info = buildFolderInfo(f.getAbsolutePath());
                    FolderItem item = new FolderItem();
                    item.setPath(f.getAbsolutePath());
                    item.setInfo(info.get(0));
                    item.setName(info.get(1));
                    if (info.size() > 2) item.setThumbnailFlag(info.get(2));
                    else item.setThumbnailFlag(null);
                    folders.add(item);
                }
            }
        }
    }

    private void scanMediaFiles(){
        // The paths are copied into an array before clearing, so the same list can be refilled by
        // the next copy run.
        String[] paths = movedPaths.toArray(new String[movedPaths.size()]);
        movedPaths.clear();
        MediaScannerConnection.scanFile(getApplicationContext(),paths,null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Copies in 1024-byte chunks and deletes the source only after the whole copy loop ends. An
     * exception during open, read or write leaves the source in place, and both streams are closed
     * by the nested finally blocks.
     */
    public void moveFile(String inputPath, String outputPath) throws IOException {
        InputStream inputStream = new FileInputStream(inputPath);
        try {
            OutputStream outputStream = new FileOutputStream(outputPath);
            try {
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop.
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                new File(inputPath).delete();
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

    /**
     * Unlike startMoving, an empty folder still runs the task: with no files, no progress is
     * published, and the folder entry is removed at the end.
     */
    public void startDeleting(String path, int position){
        selectedFolder = new File(path);
        selectedFiles = selectedFolder.listFiles();
        // A plain file in the vault directory lists no files and is treated like an empty folder.
        if (selectedFiles == null) selectedFiles = new File[0];
        fileCount = selectedFiles.length;
        folderPosition = position;
        new DeleteFilesTask().execute();
    }

    public void startMoving(String path, int position) {
        selectedFolder = new File(path);
        selectedFiles = selectedFolder.listFiles();
        // A plain file in the vault directory lists no files and is treated like an empty folder.
        if (selectedFiles == null) selectedFiles = new File[0];
        fileCount = selectedFiles.length;
        folderPosition = position;
        // Returning early here also keeps fileCount from being zero when the progress code divides
        // by it.
        if (fileCount == 0) AdManager.showShortToast(AudioFoldersActivity.this, "Folder is empty");
        else {
            new CopyFilesTask().execute();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_video_folders_activity);
        initViews();
        initUnhidePath();
        emptySetup();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_folders, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuFoldersAdd){
            showCreateFolderDialog();
        }
        else if (item.getItemId() == android.R.id.home){
            // Home is routed through onBackPressed, which simply finishes the activity.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume builds the list and the adapter; later resumes reuse the adapter and
        // only reload its contents.
        if (adapter == null) new LoadAdapterTask().execute();
        else new RefreshFoldersTask().execute();
    }

    public class FolderNameComparator implements Comparator<FolderItem> {
        @Override
        public int compare(FolderItem o1, FolderItem o2) {
            // Compares whole paths, case-insensitively; because every entry sits under the same
            // currentPath, this orders them by folder name.
            return o1.getPath().compareToIgnoreCase(o2.getPath());
        }
    }

    private class CopyFilesTask extends AsyncTask<Void, String, Void> {

        AlertDialog.Builder builder;
        AlertDialog progressDialog;
        ProgressBar progressBar;
        TextView percentText, counterText;

        @Override
        protected Void doInBackground(Void... voids) {
            for (int i = 0; i < selectedFiles.length; i++) {
                File destinationFolder = new File(unhidePath);
                // The destination root is created on demand, in case it does not exist yet.
                if (!destinationFolder.exists()) destinationFolder.mkdir();
                String filePath = selectedFiles[i].getAbsolutePath();
                String fileName = new File(filePath).getName();
                // A trailing ".lock" suffix is removed from the destination name: "song.mp3.lock"
                // becomes "song.mp3", while a name that is exactly ".lock" is kept as is.
                if (fileName.length() > 5
                        && fileName.substring(fileName.length()-5).equalsIgnoreCase(".lock")) {
                    fileName = fileName.substring(0,fileName.length()-5);
                }
                String des = destinationFolder + "/" + fileName;
                // On a clash a counter is put in front of the original name: "song.mp3", then
                // "1song.mp3", then "2song.mp3", up to 499.
                for (int j=1; j < 500; j++) {
                    File candidate = new File(des);
                    if (candidate.exists()) des = destinationFolder + "/" + j + fileName;
                    else break;
                }
                File source = new File(selectedFiles[i].getAbsolutePath());
                File target = new File(des);
                try{
                    // If this call throws IOException, the file is moved with moveFileQuietly
                    // instead; if that fails too, the file is skipped and neither recorded nor
                    // counted.
                    org.apache.commons.io.FileUtils.moveFile(source, target);
                }
                catch (IOException e){
                    if (!moveFileQuietly(source, target)) continue;
                }
                movedPaths.add(des);
                publishProgress(""+(i+1));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
            catch (Exception e){
            }
            // Scans the recorded destinations, then deletes the source folder (File.delete removes
            // a directory only when it is empty) and drops its entry only if it is gone.
            scanMediaFiles();
            if (selectedFolder.delete()) folders.remove(folderPosition);
            recyclerView.removeAllViews();
            adapter.setFolders(folders);
            if (folders.size() == 0){
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tap on (+) icon to create folders");
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            try {
                progressBar.setProgress(Integer.parseInt(values[0]));
                counterText.setText(values[0]+"/"+fileCount);
                // Integer division rounds down: 2 of 3 files gives 200/3 = 66%. Any parse or
                // arithmetic error is ignored by the catch, so the dialog just keeps its last
                // text.
                int percentage = (Integer.parseInt(values[0])*100)/fileCount;
                percentText.setText(percentage+"%");
            }
            catch (Exception e){

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh list per run; scanMediaFiles in onPostExecute relies on it having been
            // created here.
            movedPaths = new ArrayList<>();
            builder = new AlertDialog.Builder(AudioFoldersActivity.this);
            builder.setMessage("Please wait..");
            View view = getLayoutInflater().inflate(R.layout.progressview, null);
            builder.setView(view);
            progressBar = view.findViewById(R.id.pb);
            counterText = view.findViewById(R.id.tvProgressViewCounter);
            percentText = view.findViewById(R.id.tvProgressViewPercentageCounter);
            // The dialog starts at 0 of fileCount, with that count as the bar's maximum.
            counterText.setText("0/"+fileCount);
            percentText.setText("0%");
            progressBar.setMax(fileCount);
            progressDialog = builder.create();
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private class DeleteFilesTask extends AsyncTask<Void, String, Void> {

        AlertDialog.Builder builder;
        AlertDialog progressDialog;
        ProgressBar progressBar;
        TextView percentText, counterText;

        @Override
        protected Void doInBackground(Void... voids) {
            for (int i = 0; i < selectedFiles.length; i++) {
                // The boolean result of delete is ignored, so a file that could not be removed is
                // still counted as progress.
                selectedFiles[i].delete();
                publishProgress(""+(i+1));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
            catch (Exception e){
            }
            // Runs after all the files are gone, so the now-empty directory can be removed and its
            // entry dropped at folderPosition.
            selectedFolder.delete();
            folders.remove(folderPosition);
            recyclerView.removeAllViews();
            adapter.setFolders(folders);
            if (folders.size() == 0){
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tap on (+) icon to create folders");
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            try {
                progressBar.setProgress(Integer.parseInt(values[0]));
                counterText.setText(values[0]+"/"+fileCount);
                int percentage = (Integer.parseInt(values[0])*100)/fileCount;
                percentText.setText(percentage+"%");
            }
            catch (Exception e){

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            builder = new AlertDialog.Builder(AudioFoldersActivity.this);
            builder.setMessage("Please wait..");
            View view = getLayoutInflater().inflate(R.layout.progressview, null);
            builder.setView(view);
            progressBar = view.findViewById(R.id.pb);
            counterText = view.findViewById(R.id.tvProgressViewCounter);
            percentText = view.findViewById(R.id.tvProgressViewPercentageCounter);
            counterText.setText("0/"+fileCount);
            percentText.setText("0%");
            progressBar.setMax(fileCount);
            progressDialog = builder.create();
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private class RefreshFoldersTask extends AsyncTask<Void, Void, Void> {

        AlertDialog.Builder builder;
        AlertDialog dialog;

        @Override
        protected Void doInBackground(Void... voids) {
            // The shared list is emptied and refilled in place, so the adapter is re-given the
            // same list object in onPostExecute.
            folders.clear();
            loadFolders();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
            }
            catch (Exception e){

            }
            try {
                // Sorting is skipped for zero or one entries, and any exception from sorting is
                // ignored.
                if (folders.size() > 1) Collections.sort(folders,new FolderNameComparator());
            }
            catch (Exception e){

            }
            if (folders.size() > 0) {
                // If the adapter does not exist yet there is nothing to rebind; only the
                // empty-state text is updated.
                if (adapter != null){
                    recyclerView.removeAllViews();
                    adapter.setFolders(folders);
                }
                emptyText.setVisibility(View.GONE);
            }
            else {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tap on (+) icon to create folders");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            builder = new AlertDialog.Builder(AudioFoldersActivity.this, R.style.TransDialog);
            View view = getLayoutInflater().inflate(R.layout.loading_progress, null);
            builder.setView(view);
            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private class LoadAdapterTask extends AsyncTask<Void, Void, Void> {

        AlertDialog.Builder builder;
        AlertDialog dialog;

        @Override
        protected Void doInBackground(Void... voids) {
            loadFolders();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
            }
            catch (Exception e){

            }
            try {
                if (folders.size() > 1) Collections.sort(folders,new FolderNameComparator());
            }
            catch (Exception e){

            }
            adapter = new AudioFoldersAdapter(AudioFoldersActivity.this);
            adapter.setFolders(folders);
            // A two-column grid; the adapter is attached only after the list is loaded and sorted.
            recyclerView.setLayoutManager(new GridLayoutManager(AudioFoldersActivity.this,2));
            recyclerView.setAdapter(adapter);
            if (folders.size() > 0) {
                emptyText.setVisibility(View.GONE);
            }
            else {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tap on (+) icon to create folders");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Allocated here on the UI thread, before doInBackground calls loadFolders, which adds
            // to this list.
            folders = new ArrayList<>();
            // A non-cancelable loading overlay blocks input until onPostExecute dismisses it.
            builder = new AlertDialog.Builder(AudioFoldersActivity.this, R.style.TransDialog);
            View view = getLayoutInflater().inflate(R.layout.loading_progress, null);
            builder.setView(view);
            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
