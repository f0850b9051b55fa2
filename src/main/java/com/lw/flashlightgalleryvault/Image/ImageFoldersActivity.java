/*
 * The vault's image folders, the image twin of Video.VideoFoldersActivity: a two-column grid of the
 * folders under the images directory (the fake one in fake mode), each with its file count and its
 * newest file. The add item creates a folder; ImageFolderAdapter renames one itself and calls
 * moveFolderOutOfVault (unhide) and deleteFolder. The grid is read again from disk on every resume and
 * after each change.
 */
package com.lw.flashlightgalleryvault.Image;

import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class ImageFoldersActivity extends BaseActivity {

    RecyclerView recyclerView;
    TextView emptyText;
    ImageFolderAdapter folderAdapter;
    /**
     * The directory being listed; new folders are made in it.
     */
    String currentDir;
    /**
     * Destination of an unhide. ImageFolderAdapter sets it to the external root plus the folder's
     * name, or to the folder picked in DirChooser, and to the path in the dialog's field on unhide.
     */
    public String unhidePath;
    StoragePath folderHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_video_folders_activity);
        recyclerView = findViewById(R.id.rvPhotoVideoMainActivity);
        emptyText = findViewById(R.id.tvPhotoVideoFoldersEmptyText);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Images");
        setSupportActionBar(toolbar);
        folderHelper = new StoragePath();
        unhidePath = folderHelper.getExternalRoot();
        folderAdapter = new ImageFolderAdapter(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(folderAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFolders();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_folders, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuFoldersAdd) {
            showCreateFolderDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every entry of the directory becomes a folder, sorted by name ignoring case. The count is the
     * number of its entries and the thumbnail its most recently modified one (none when empty).
     */
    private void loadFolders() {
        VaultFolders folders = new VaultFolders(this);
        currentDir = AdManager.fakeMode ? folders.getFakeImagesDir() : folders.getImagesDir();
        ArrayList<FolderInfo> folderList = new ArrayList<>();
        File[] dirs = new File(currentDir).listFiles();
        for (File dir : dirs == null ? new File[0] : dirs) {
            File[] files = dir.listFiles();
            File newest = null;
            for (File f : files == null ? new File[0] : files) {
                if (newest == null || f.lastModified() > newest.lastModified()) {
                    newest = f;
                }
            }
            FolderInfo folder = new FolderInfo();
            folder.setName(dir.getName());
            folder.setPath(dir.getAbsolutePath());
            folder.setCount("" + (files == null ? 0 : files.length));
            folder.setThumbnail(newest == null ? null : newest.getAbsolutePath());
            folderList.add(folder);
        }
        Collections.sort(folderList, (a, b) -> a.getPath().compareToIgnoreCase(b.getPath()));
        folderAdapter.setFolders(folderList);
        emptyText.setVisibility(folderList.size() > 0 ? View.GONE : View.VISIBLE);
        emptyText.setText("Tap on (+) icon to create folders");
    }

    /**
     * Proposes the first free name ("New Folder", "New Folder(1)", ... up to "(50)"). A blank name
     * does nothing; a name with "/" or an existing one is refused.
     */
    private void showCreateFolderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Create Folder");
        View view = getLayoutInflater().inflate(R.layout.edittext_dialog, null);
        builder.setView(view);
        final EditText nameInput = view.findViewById(R.id.edtEdittextDialog);
        String folderName = "New Folder";
        for (int count = 1; count <= 50 && new File(currentDir + "/" + folderName).exists(); count++) {
            folderName = "New Folder" + "(" + count + ")";
        }
        nameInput.setText(folderName);
        nameInput.setSelection(folderName.length());
        builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = nameInput.getText().toString();
                if (name.trim().equals("")) {
                    return;
                }
                File newFolder = new File(currentDir + "/" + name);
                if (name.contains("/")) {
                    AdManager.showShortToast(ImageFoldersActivity.this, "failed to create folder");
                } else if (newFolder.exists()) {
                    AdManager.showShortToast(ImageFoldersActivity.this, "folder already exists");
                } else if (newFolder.mkdir()) {
                    loadFolders();
                } else {
                    AdManager.showShortToast(ImageFoldersActivity.this, "Can't create folder");
                }
            }
        });
        builder.setNegativeButton("cancel", null);
        builder.show();
    }

    /**
     * Moves every file of the folder to unhidePath without its ".lock" suffix (a clash gets a number
     * in front: "a.jpg", then "1a.jpg", "2a.jpg", ...), has the media scanner read them, then drops
     * the emptied folder. An empty folder is left as it is.
     */
    public void moveFolderOutOfVault(String folder, int position) {
        File[] files = new File(folder).listFiles();
        if (files == null || files.length == 0) {
            AdManager.showShortToast(this, "Folder is empty");
            return;
        }
        File out = new File(unhidePath);
        out.mkdirs();
        String[] movedPaths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            if (fileName.length() > 5 && fileName.substring(fileName.length() - 5).equalsIgnoreCase(".lock")) {
                fileName = fileName.substring(0, fileName.length() - 5);
            }
            File target = new File(out, fileName);
            for (int count = 1; count < 500 && target.exists(); count++) {
                target = new File(out, count + fileName);
            }
            try {
                FileUtils.moveFile(files[i], target);
            } catch (IOException e) {
            }
            movedPaths[i] = target.getAbsolutePath();
        }
        MediaScannerConnection.scanFile(getApplicationContext(), movedPaths, null, null);
        new File(folder).delete();
        loadFolders();
    }

    /**
     * Deletes the folder's files, then the folder.
     */
    public void deleteFolder(String folder, int position) {
        File[] files = new File(folder).listFiles();
        for (File f : files == null ? new File[0] : files) {
            f.delete();
        }
        new File(folder).delete();
        loadFolders();
    }
}
