/*
 * Shows the files of one vault folder as a three-column grid and lets the user select them to
 * share, delete or move back out to public storage. LoadTask lists the folder named by
 * AdManager.folderPath into videoList, sorts it newest first and hands it to VideosHiddenAdapter,
 * whose albums list every later action reads. Delete and unhide copy adapter.albums into
 * videoList, walk adapter.albums on a background thread, drop each processed entry from videoList
 * and give the shrunk list back to the adapter. Selection changes call updateTitle and mode
 * changes call invalidateOptionsMenu, so the toolbar and menu follow the state. Sharing strips the
 * .lock suffix from files and records them in AdManager.itemList, and onDestroy appends the suffix
 * again.
 */
package com.lw.flashlightgalleryvault.Video;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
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

public class VideosHiddenActivity extends BaseActivity
{
    /**
     * Scratch list: LoadTask fills it, and delete and unhide copy adapter.albums into it so
     * processed entries can be removed without disturbing the index loop over adapter.albums. It
     * is cleared after each hand-off to setAlbums.
     */
    ArrayList<HiddenAlbum> videoList;
    /**
     * Destination paths of files moved out by UnhideTask; the list is created fresh in its
     * onPreExecute and emptied by scanMediaFiles.
     */
    List<String> scannedPaths;
    /**
     * Number of items marked selected. Both tasks use it as the progress maximum and percent
     * divisor, and it also sets the share limit check and the title.
     */
    public int selectedCount = 0;
    boolean selectionMode;
    /**
     * Target folder for unhide: it starts as the external root plus the folder name and is
     * overwritten by the dialog text or the directory picker.
     */
    private String unhideFolderPath;
    /**
     * Last segment of the vault folder path, used as the normal toolbar title and as the default
     * unhide subfolder name.
     */
    String folderName;
    private EditText folderPathInput;
    RecyclerView recyclerView;
    VideosHiddenAdapter adapter;
    Toolbar toolbar;
    TextView emptyTextView;
    StoragePath storageHelper;

    private void bindViews()
    {
        recyclerView=findViewById(R.id.rvPhotosVideosActivity);
        toolbar=findViewById(R.id.toolbar);
        emptyTextView= findViewById(R.id.tvPhotosVideosActivityEmptyText);
        // The toolbar becomes the action bar here, which has to happen before initFolderTitle
        // calls setTitle.
        setSupportActionBar(toolbar);
    }

    /**
     * Fallback used when FileUtils.moveFile throws. copyFile copies the file and then deletes the
     * source, and any exception becomes false, so UnhideTask skips the entry instead of aborting
     * its loop.
     */
    private boolean moveFileSafely(File fSrc, File fDst)
    {
        try
        {
            copyFile(fSrc.getAbsolutePath(),fDst.getAbsolutePath());
            return true;
        }
        catch (Exception e)
        {

            return false;
        }
    }

    /**
     * Orders videoList newest first by modification time. Example: if video1 was modified at 1000
     * ms and video2 at 2000 ms, timeDiff is 1000, compare returns 1 and video2 sorts ahead. A file
     * that no longer exists reports lastModified 0, so it sorts last.
     */
    private void sortVideosByDate()
    {
        Collections.sort(videoList, new Comparator<HiddenAlbum>()
        {
            public int compare(HiddenAlbum video1, HiddenAlbum video2)
            {
                if(video1==null || video2==null)
                {
                    return -1;
                }
                    File file1=new File(video1.getPath());
                    File file2=new File(video2.getPath());
                    long time1=file1.lastModified();
                    long time2=file2.lastModified();
                    long timeDiff=time2-time1;
                    if(timeDiff>0)
                    {
                        return 1;
                    }
                    else if(timeDiff==0)
                    {
                        return 0;
                    }
                    else
                        return -1;

            }
        });
    }

    /**
     * Asks for confirmation only when something is selected. Confirming snapshots adapter.albums
     * into videoList, which DeleteTask then shrinks.
     */
    private void showDeleteDialog()
    {
        if(selectedCount>0)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("sure want to delete?");
            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    if(videoList==null)
                    {
                        videoList=new ArrayList<>();
                    }
                    else
                    {
                        videoList.clear();
                    }
                    videoList.addAll(adapter.albums);
                    new DeleteTask().execute();
                }
            });
            builder.setNegativeButton("cancel", null);
            builder.show();
        }
        else
        {
            AdManager.showShortToast(this,"Select video first");
        }

    }

    /**
     * Marks every album unselected, zeroes the count, then redraws the title and every cell.
     */
    private void deselectAll()
    {
        for (HiddenAlbum album : adapter.albums)
        {
            album.setVisibility(View.GONE);
            selectedCount = 0;
        }
        updateTitle();
        adapter.notifyDataSetChanged();
    }

    /**
     * When present, the folderPath extra replaces the static AdManager.folderPath; without extras
     * the previously stored path is reused. The title is the last path segment:
     * "/storage/Vault/Trips" gives "Trips", and a trailing slash makes no difference because split
     * drops trailing empty strings.
     */
    private void initFolderTitle()
    {
        if(getIntent().getExtras()!=null)
        {
            AdManager.folderPath = getIntent().getExtras().getString("folderPath");
        }
        String[] parts=AdManager.folderPath.split("/");
        folderName=parts[parts.length-1].toString();
        setTitle(folderName);
    }

    private void initPlaceholder()
    {

    }

    /**
     * Runs on the LoadTask worker thread. Every entry of the folder, subfolders included, is added
     * unselected as View.GONE, and an empty or unreadable folder (listFiles returning null) adds
     * nothing.
     */
    private void loadFolderVideos()
    {
        File file=new File(AdManager.folderPath);
        File []filesList=file.listFiles();
        if(filesList!=null &&filesList.length>0)
        {
            for(File f:filesList)
            {
                videoList.add(new HiddenAlbum(f.getAbsolutePath(),View.GONE));
            }
        }
    }

    /**
     * Copies scannedPaths into an array and clears the list before scanning, so the next unhide
     * starts with an empty list. Null MIME types let the scanner infer types from the file
     * extensions, and the completion callback does nothing.
     */
    private void scanMediaFiles()
    {
        String[] paths = new String[scannedPaths.size()];
        paths = scannedPaths.toArray(paths);
        scannedPaths.clear();
        MediaScannerConnection.scanFile(this.getApplicationContext(), paths, null, new MediaScannerConnection.OnScanCompletedListener()
                {
                    public void onScanCompleted(String path, Uri uri)
                    {

                    }
                });
    }

    /**
     * Reload in three phases: onPreExecute empties videoList and shows a loading dialog,
     * doInBackground fills videoList from the folder, and onPostExecute sorts the list and
     * publishes it on the UI thread.
     */
    private class LoadTask extends AsyncTask<Void,Void,Void>
    {
        AlertDialog loadingDialog;
        AlertDialog.Builder dialogBuilder;

        @Override
        protected Void doInBackground(Void... voids)
        {
            loadFolderVideos();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            try
            {
                // Any failure while dismissing the dialog is swallowed, so the list is still
                // shown.
                if (loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
            }
            catch (Exception ex)
            {
            }
            try
            {
                // Sorting is skipped for zero or one item, and a comparator failure is swallowed,
                // leaving the order returned by listFiles.
                if(videoList.size()>1)
                {
                    sortVideosByDate();
                }
            }
            catch (Exception ex)
            {

            }
            // The first load creates the adapter and the three-column grid. Later loads, such as
            // the one after returning from the add screen, only replace the albums.
            if(adapter==null)
            {
                adapter=new VideosHiddenAdapter(VideosHiddenActivity.this);
                adapter.setAlbums(videoList);
                recyclerView.setLayoutManager(new GridLayoutManager(VideosHiddenActivity.this,3));
                recyclerView.setAdapter(adapter);
            }
            else
            {
                adapter.setAlbums(videoList);
            }
            videoList.clear();
            // Emptiness is judged from adapter.albums because videoList was just cleared.
            if(adapter.albums.size()>0)
            {
                emptyTextView.setVisibility(View.GONE);
            }
            else
            {
                emptyTextView.setVisibility(View.VISIBLE);
                emptyTextView.setText("Tap on (+) icon to hide videos");
            }
            // Rebuilds the menu so that the item at index 4 appears only once there are albums.
            invalidateOptionsMenu();
        }

        /**
         * Runs on the UI thread before doInBackground, so videoList is empty before files are
         * appended. The dialog cannot be cancelled and stays up until onPostExecute.
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if(videoList==null)
            {
                videoList=new ArrayList<>();
            }
            else
            {
                videoList.clear();
            }
            dialogBuilder = new AlertDialog.Builder(VideosHiddenActivity.this,R.style.TransDialog);
            View customView = getLayoutInflater().inflate(R.layout.loading_progress, null);
            dialogBuilder.setView(customView);
            loadingDialog = dialogBuilder.create();
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }

    /**
     * Marks every album selected and sets selectedCount to the album count, so the title reads,
     * for example, "7/7".
     */
    private void selectAll()
    {
        for (HiddenAlbum album : adapter.albums)
        {
            album.setVisibility(View.VISIBLE);
            selectedCount = adapter.albums.size();
        }
        updateTitle();
        adapter.notifyDataSetChanged();
    }


    /**
     * Shares 1 to 10 selected files. Each selected file is first renamed without its .lock suffix
     * ("clip.mp4.lock" becomes "clip.mp4"). Its new path is stored once in AdManager.itemList so
     * onDestroy can relock it, and a Uri from FileUris is added to the stream list.
     */
    private void shareSelectedVideos()
    {

        if(AdManager.itemList==null)
        {
            AdManager.itemList=new ArrayList<>();
        }
        ArrayList <Uri> uris=new ArrayList<>();
        if(selectedCount>0)
        {
            // A selectedCount of 11 or more is refused with a toast.
            if(selectedCount<11)
            {
                for(int i=0; i<adapter.albums.size(); i++)
                {
                    if(adapter.albums.get(i).getVisibility()==View.VISIBLE)
                    {
                        File lockedFile = new File(adapter.albums.get(i).getPath());

                        String parent=lockedFile.getParent();
                        String child=lockedFile.getName();
                        // The suffix is stripped only from names longer than its 5 characters, and
                        // the comparison ignores case, so ".LOCK" matches too.
                        if(child.length()>5 && child.substring(child.length()-5).equalsIgnoreCase(".lock"))
                        {
                            child=child.substring(0,child.length()-5);
                        }

                        File newFile =      new File(parent, child);

                        lockedFile.renameTo(newFile);

                        if(!AdManager.itemList.contains(newFile.getAbsolutePath()))
                        {
                            AdManager.itemList.add(newFile.getAbsolutePath());
                        }

                        uris.add(new FileUris().getUriForFile(this,newFile));
                    }
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("video/*");
                // These grants let the receiving app read and write through the content Uris.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
            else
            {
                AdManager.showShortToast(this,"You can share maximum 10 files");
                onResume();
            }

        }
        else
        {
            AdManager.showShortToast(this,"Select video first");
        }
    }

    /**
     * Offers a destination prefilled with the external root, "/" and folderName, with the cursor
     * placed at the end. The text field is read again when Unhide is pressed, so typed edits and
     * picker choices both take effect.
     */
    private void showUnhideDialog()
    {
        if(selectedCount>0)
        {
            storageHelper=new StoragePath();
            unhideFolderPath=storageHelper.getExternalRoot()+"/"+folderName;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Select the folder where you want to unhide?");
            View view=getLayoutInflater().inflate(R.layout.dialog_unhide,null);
            folderPathInput=view.findViewById(R.id.edtEdittextDialogFolderPath);
            ImageView selectFolderButton=view.findViewById(R.id.ivSelectFolder);
            folderPathInput.setText(unhideFolderPath);
            folderPathInput.setSelection(folderPathInput.getText().toString().length());
            builder.setView(view);
            builder.setPositiveButton("Unhide", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    if(videoList==null)
                    {
                        videoList=new ArrayList<>();
                    }
                    else
                    {
                        videoList.clear();
                    }
                    // Snapshot of all albums; UnhideTask removes each moved entry from it.
                    videoList.addAll(adapter.albums);
                    unhideFolderPath=folderPathInput.getText().toString();
                    new UnhideTask().execute();
                }
            });
            builder.setNegativeButton("cancel", null);
            builder.show();

            // Attaching the listener after show() still works because it is set on the same
            // inflated view the dialog displays.
            selectFolderButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    DirChooser dirChooser = new DirChooser();
                    dirChooser.setListener(new DirChooser.OnDirSelectedListener()
                    {
                        @Override
                        public String onSelected(String dirName)
                        {
                            // An empty result from the picker leaves the current path unchanged.
                            if(!dirName.equalsIgnoreCase(""))
                            {
                                folderPathInput.setText(dirName);
                                folderPathInput.setSelection(folderPathInput.getText().toString().length());
                                unhideFolderPath=dirName;
                            }
                            return null;
                        }
                    });
                    dirChooser.showDirChooser(VideosHiddenActivity.this);
                }
            });
        }
        else
        {
            AdManager.showShortToast(this,"Select video first");
        }

    }

    /**
     * Copies inputPath to outputPath in 1024-byte chunks and then deletes the source, so the
     * method acts as a move. The delete runs only if the copy loop and out.close() finish without
     * throwing, and its result is ignored. The outer finally closes the input stream whether or
     * not anything failed.
     */
    public void copyFile(String inputPath, String outputPath) throws IOException
    {
        InputStream in = new FileInputStream(inputPath);
        try
        {
            OutputStream out = new FileOutputStream(outputPath);
            try
            {
                // read bytes from the input stream and
                // store them in buffer
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) > 0)
                {
                    // write bytes from the buffer into output stream
                    out.write(buffer, 0, length);
                }
            }
            finally
            {
                out.close();
            }
            new File(inputPath).delete();
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Moves each selected file to unhideFolderPath on a worker thread and reports a running count,
     * which onProgressUpdate shows as count/selectedCount and as a percentage.
     */
    public class UnhideTask extends AsyncTask <Void,String,Void>
    {
        AlertDialog.Builder dialogBuilder;
        AlertDialog progressDialog;
        ProgressBar progressBar;
        TextView counterText;
        TextView percentText;

        @Override
        protected Void doInBackground(Void... voids)
        {


            int count = 0;

            for (int i = 0; i < adapter.albums.size(); i++)
            {
                if (adapter.albums.get(i).getVisibility() == View.VISIBLE)
                {
                    String filePath = adapter.albums.get(i).getPath();
                    File file=new File(filePath);
                    String fileName=file.getName();

                    // The restored file drops a trailing .lock, so "clip.mp4.lock" is saved as
                    // "clip.mp4".
                    if(fileName.length()>5 && fileName.substring(fileName.length()-5).equalsIgnoreCase(".lock"))
                    {
                        fileName=fileName.substring(0,fileName.length()-5);
                    }
                    File newFolder=new File(unhideFolderPath);
                    // mkdir creates only the last directory, so the parent of unhideFolderPath has
                    // to exist already.
                    if(!newFolder.exists())
                    {
                        newFolder.mkdir();
                    }
                    String destinationPath=newFolder+"/"+fileName;
                    // pick a free name by prefixing a number
                    for(int j=1; j<500; j++)
                    {
                        // Each clash puts j in front of the original name, not in front of the
                        // previous attempt. If "clip.mp4" exists it becomes "1clip.mp4"; if that
                        // also exists, j=2 gives "2clip.mp4". Once a free name is found, later
                        // passes leave it unchanged.
                        if(new File(destinationPath).exists())
                        {
                            destinationPath=newFolder+"/"+j+fileName;
                        }
                    }
                    File sourceFile = new File(adapter.albums.get(i).getPath());

                    // A file renamed by sharing no longer carries .lock, so the source falls back
                    // to the same name without the suffix.
                    if(!sourceFile.exists())
                    {
                        String name=sourceFile.getName();
                        if(name.length()>5 && name.substring(name.length()-5).equalsIgnoreCase(".lock"))
                        {
                            name=name.substring(0,name.length()-5);
                        }
                        String parentPath=sourceFile.getParent();

                        sourceFile =      new File(parentPath, name);
                    }
                    File destinationFile=new File(destinationPath);
                    try
                    {
                        // If moveFile throws an IOException, the copy-and-delete fallback is
                        // tried. If the fallback also fails, the entry is skipped: it stays in
                        // videoList and is neither counted nor scanned.
                        org.apache.commons.io.FileUtils.moveFile(sourceFile,destinationFile);
                        // Removing from videoList instead of adapter.albums keeps index i valid
                        // for the rest of the loop.
                        videoList.remove(adapter.albums.get(i));
                    }catch (IOException ex)
                    {

                        if(!moveFileSafely(sourceFile,destinationFile)) continue;
                        videoList.remove(adapter.albums.get(i));
                    }
                    scannedPaths.add(destinationPath);
                    count++;
                    publishProgress("" + count);

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            try
            {
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
            catch (Exception ex)
            {
            }
            // The moved files are scanned first; the adapter then receives the albums that were
            // not moved.
            scanMediaFiles();
            adapter.setAlbums(videoList);
            videoList.clear();
            // Only the empty case changes emptyTextView, since LoadTask already hid it when there
            // were items.
            if(adapter.albums.size()==0)
            {
                emptyTextView.setVisibility(View.VISIBLE);
                emptyTextView.setText("Tap on (+) icon to hide videos");
            }
            // Leaving selection mode zeroes selectedCount, which happens only after the progress
            // views have stopped using it.
            exitSelectionMode();
            invalidateOptionsMenu();
        }

        @Override
        protected void onProgressUpdate(String... values)
        {
            super.onProgressUpdate(values);
            try
            {
                // Example: 3 of 4 done shows "3/4" and 300/4 = 75%. Integer division rounds down,
                // so 1 of 3 shows 33%. Any failure while updating the views is swallowed.
                progressBar.setProgress(Integer.parseInt(values[0]));
                counterText.setText(values[0] + "/" + selectedCount);
                int percent = (Integer.parseInt(values[0]) * 100) / selectedCount;
                percentText.setText(percent + "%");
            }
            catch (Exception ex)
            {
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Each run gets a new scannedPaths list. The progress maximum equals selectedCount, so
            // the bar fills once every selected item has been counted.
            scannedPaths=new ArrayList<>();
            dialogBuilder = new AlertDialog.Builder(VideosHiddenActivity.this);
            dialogBuilder.setMessage("Please wait..");
            View customView = getLayoutInflater().inflate(R.layout.progressview, null);
            dialogBuilder.setView(customView);
            progressBar = customView.findViewById(R.id.pb);
            counterText = customView.findViewById(R.id.tvProgressViewCounter);
            percentText = customView.findViewById(R.id.tvProgressViewPercentageCounter);
            counterText.setText("0/" + selectedCount);
            percentText.setText("0%");
            progressBar.setMax(selectedCount);
            progressDialog = dialogBuilder.create();
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Deletes each selected file on a worker thread. When the recorded .lock path is gone, it
     * deletes the unsuffixed name left by sharing instead. Every selected entry is removed from
     * videoList and counted; the result of delete is not checked.
     */
    private class DeleteTask extends AsyncTask <Void,String,Void>
    {
        AlertDialog.Builder dialogBuilder;
        AlertDialog progressDialog;
        ProgressBar progressBar;
        TextView counterText;
        TextView percentText;

        @Override
        protected Void doInBackground(Void... voids)
        {
            int count=0;
            for (int i = 0; i < adapter.albums.size(); i++)
            {
                if (adapter.albums.get(i).getVisibility() == View.VISIBLE)
                {
                    File file=new File(adapter.albums.get(i).getPath());
                    String fileName=file.getName();
                    if(file.exists())
                    {
                        file.delete();
                    }
                    else
                    {
                        if(fileName.length()>5 && fileName.substring(fileName.length()-5).equalsIgnoreCase(".lock"))
                        {
                            fileName=fileName.substring(0,fileName.length()-5);
                        }
                        File unlockedFile=new File(file.getParent(),fileName);
                        unlockedFile.delete();
                    }

                    videoList.remove(adapter.albums.get(i));
                    count++;
                    publishProgress("" + count);

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            try
            {
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
            catch (Exception ex)
            {
            }
            // The adapter receives only the unselected albums left in videoList.
            adapter.setAlbums(videoList);
            videoList.clear();
            if(adapter.albums.size()==0)
            {
                emptyTextView.setVisibility(View.VISIBLE);
                emptyTextView.setText("Tap on (+) icon to hide videos");
            }
            exitSelectionMode();
            invalidateOptionsMenu();
        }

        @Override
        protected void onProgressUpdate(String... values)
        {
            super.onProgressUpdate(values);
            try
            {
                progressBar.setProgress(Integer.parseInt(values[0]));
                counterText.setText(values[0] + "/" + selectedCount);
                int percent = (Integer.parseInt(values[0]) * 100) / selectedCount;
                percentText.setText(percent + "%");
            }
            catch (Exception ex)
            {
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            dialogBuilder = new AlertDialog.Builder(VideosHiddenActivity.this);
            dialogBuilder.setMessage("Please wait..");
            View customView = getLayoutInflater().inflate(R.layout.progressview, null);
            dialogBuilder.setView(customView);
            progressBar = customView.findViewById(R.id.pb);
            counterText = customView.findViewById(R.id.tvProgressViewCounter);
            percentText = customView.findViewById(R.id.tvProgressViewPercentageCounter);
            counterText.setText("0/" + selectedCount);
            percentText.setText("0%");
            progressBar.setMax(selectedCount);
            progressDialog = dialogBuilder.create();
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 555 is the request code used when the add menu item opens VideoAlbumsActivity. The
        // folder reloads on any result code, including cancel.
        if(requestCode==555)
        {
            new LoadTask().execute();
        }
    }

    /**
     * Zeroes the count, turns off selection in the adapter, restores the folder name as the title
     * and rebuilds the menu for normal mode.
     */
    public void exitSelectionMode()
    {
        selectedCount = 0;
        adapter.disableSelectionMode();
        toolbar.setTitle(folderName);
        selectionMode = false;
        invalidateOptionsMenu();
    }

    /**
     * The title switches to selected/total, for example "0/7" on entry.
     */
    public void enterSelectionMode()
    {
        adapter.enableSelectionMode();
        updateTitle();
        selectionMode = true;
        invalidateOptionsMenu();
    }

    /**
     * Example: 2 selected out of 7 albums gives "2/7".
     */
    public void updateTitle()
    {
        toolbar.setTitle(selectedCount + "/" + adapter.albums.size());
    }


    /**
     * In selection mode, Back clears every mark and leaves the mode instead of closing the screen.
     * Any exception on that path closes the screen.
     */
    @Override
    public void onBackPressed()
    {
        try
        {
            if (selectionMode)
            {
                deselectAll();
                exitSelectionMode();
            }
            else
            {
                finish();
            }
        }
        catch (Exception e)
        {
            finish();
        }
    }

    /**
     * Order matters: the toolbar is bound before initFolderTitle sets the title, and the folder
     * path is set before LoadTask reads it. The VM policy is replaced with one built from an empty
     * builder, which enables no checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photos_videos_activity);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        bindViews();
        initFolderTitle();
        initPlaceholder();
        new LoadTask().execute();
    }

    /**
     * Visibility is chosen by position, so it depends on the item order in
     * menu_images_videos_activity. Selection mode shows items 0 to 3 and hides 4 and 5. Normal
     * mode hides 0 to 3, shows 4 only when the adapter exists and has albums, and always shows 5.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_images_videos_activity, menu);
        if (selectionMode == true)
        {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(true);
            menu.getItem(2).setVisible(true);
            menu.getItem(3).setVisible(true);
            menu.getItem(4).setVisible(false);
            menu.getItem(5).setVisible(false);
        }
        else
        {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(3).setVisible(false);
            if(adapter!=null)
            {
                if(adapter.albums.size()>0)
                {
                    menu.getItem(4).setVisible(true);
                }
                else
                {
                    menu.getItem(4).setVisible(false);
                }
            }
            else
            {
                menu.getItem(4).setVisible(false);
            }
            menu.getItem(5).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Appends .lock back to every path shared while this screen was open, then clears and nulls
     * the static list so the next share starts a new one.
     */
    @Override
    protected void onDestroy()
    {
        if(AdManager.itemList!=null && AdManager.itemList.size()>0)
        {
            for(String itemPath:AdManager.itemList)
            {
                File file = new File(itemPath);
                String parent=file.getParent();
                String child=file.getName();
                File newFile =  new File(parent, child+".lock");
                file.renameTo(newFile);
            }
            AdManager.itemList.clear();
            AdManager.itemList=null;
        }
        super.onDestroy();
    }

    /**
     * Home behaves like Back, and the add item opens VideoAlbumsActivity with request code 555,
     * whose result triggers a reload.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menuImagesVideosActivityAdd:
                Intent addIntent=new Intent(this,VideoAlbumsActivity.class);
                startActivityForResult(addIntent,555);
                break;

            case R.id.menuImagesVideosActivityEdit:
                enterSelectionMode();
                break;

            case R.id.menuImagesVideosActivityShare:
                shareSelectedVideos();
                break;

            case R.id.menuImagesVideosActivitySelectAll:
                // Works as a toggle: when every album is already selected, it deselects them all
                // instead.
                if(selectedCount==adapter.albums.size())
                {
                    deselectAll();
                }
                else
                {
                    selectAll();
                }
                break;

            case R.id.menuImagesVideosActivityDelete:
                showDeleteDialog();
                break;

            case R.id.menuImagesVideosActivityUnlock:
                showUnhideDialog();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
