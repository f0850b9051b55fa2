/*
 * Lists the vault's video folders in a RecyclerView and runs each per-folder action through
 * dialogs. A tap opens VideosHiddenActivity for that folder. A long press opens an options dialog
 * whose pick is stored in selectedOption and dispatched on OK. Rename is carried out on disk here
 * and updates the row in place. Unhide and delete only gather a destination or a confirmation,
 * then defer to VideoFoldersActivity; unhide writes unhidePath into the activity before calling
 * moveFolderOutOfVault. The whole list is replaced through setFolders.
 */
package com.lw.flashlightgalleryvault.Video;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lw.flashlightgalleryvault.R;
import com.lw.flashlightgalleryvault.Utility.AdManager;
import com.lw.flashlightgalleryvault.Utility.DirChooser;
import com.lw.flashlightgalleryvault.Utility.VaultFolders;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class VideoFoldersAdapter extends RecyclerView.Adapter<VideoFoldersAdapter.FolderViewHolder> {

    /**
     * Path field of the most recently built unhide dialog; both the unhide button and the folder
     * chooser callback read or write it.
     */
    private EditText editText;
    /**
     * Vault video root resolved at rename time: the fake root when AdManager.fakeMode is set,
     * otherwise the real one.
     */
    String basePath;
    VideoFoldersActivity            activity;
    /**
     * The adapter's own list; setFolders refills it in place, so this reference never changes.
     */
    ArrayList<VideoFolder>          folders = new ArrayList<>();
    /**
     * Index of the option last picked. It survives between dialogs, so the next options dialog
     * preselects it.
     */
    int             selectedOption  = 0;

    public VideoFoldersAdapter(VideoFoldersActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, final int position) {

        // Holders are marked non-recyclable, so a row bound with a thumbnail and a visible video
        // icon is never reused for a folder without one; the branch below never resets either
        // view.
        holder.setIsRecyclable(false);

        // Name and count are joined with a bullet, e.g. "Trips • 4".
        holder.nameView.setText(folders.get(position).getName() + " \u2022 " + folders.get(position).getCount());

        // Folders without a thumbnail keep the layout's default image and icon state.
        if(folders.get(position).getThumbnail()!=null)
        {
            holder.videoIcon.setVisibility(View.VISIBLE);

            // Loaded from the thumbnail path string, cropped to fill the view, with the loading
            // drawable shown until it arrives.
            com.bumptech.glide.DrawableTypeRequest<String> request = com.bumptech.glide.Glide
                    .with(activity)
                    .load(folders.get(position).getThumbnail());
            request.centerCrop();
            request.placeholder(R.drawable.loading);
            request.into(holder.thumbView);
        }

        // Returning true consumes the long press, so the click listener does not also fire.
        holder.thumbView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showFolderOptions(position);
                return true;
            }
        });

        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the folder's contents, passing its path as the "folderPath" extra.
                activity.startActivity(new Intent(activity, VideosHiddenActivity.class)
                        .putExtra("folderPath", folders.get(position).getPath()));
            }
        });

    }

    /**
     * Shows a dialog with the folder's direct entry count and its recursive total size.
     */
    private void showFolderInfo(String folderPath) {
        
        File folder = new File(folderPath);
        
        // Counts direct entries only, with each subfolder counting as one. listFiles gives null
        // when the path is not a directory, so an existing folder is assumed.
        int filesCount = folder.listFiles().length;
        String name = getFolderName(folderPath);
        
        // The long byte total from getFolderSize is narrowed to float, which is enough for a
        // two-decimal display.
        float size = getFolderSize(folder);
        // Uses default-locale grouping and at most two decimals, e.g. 1536 bytes prints as 1.5 KB.
        DecimalFormat f  = new DecimalFormat();
        f.setMaximumFractionDigits(2);


        String data;
        // The thresholds are 1 MiB and 1 GiB in bytes. For example, 5,242,880 bytes fails the
        // first test, passes the second, and prints as 5 MB.
        if (size < 1048576)
        {
            data = f.format(size/1024) + " KB";
        }
        else if (size < 1073741824)
        {
            data = f.format(size/1024/1024) + " MB";
        }
        else
        {
            data = f.format(size/1024/1024/1024) + " GB";
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Files:  "+filesCount+"\n\nSize:   "+data);
        builder.setPositiveButton("ok", null);
        builder.show();
    }

    /**
     * Radio clicks only update selectedOption, and the action runs on OK. Cancel does nothing but
     * still leaves the last pick stored for next time.
     */
    private void showFolderOptions(final int position) {
        
        // The order matters: indexes 0 to 3 are matched in the OK handler below.
        final String options[] = {
                "Rename",
                "Unhide",
                "Delete",
                "Detail"
        };
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setSingleChoiceItems(options, selectedOption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedOption = which;
            }
        });
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dispatches on the stored index and looks up the folder by the position captured
                // at long press.
                if(selectedOption==0)
                {
                    renameFolder(folders.get(position).getPath(), position);
                }
                else if(selectedOption==1)
                {
                    unhideFolder(folders.get(position).getPath(), position);
                }
                else if(selectedOption==2)
                {
                    deleteFolder(folders.get(position).getPath(), position);
                }
                else if(selectedOption==3)
                {
                    showFolderInfo(folders.get(position).getPath());
                }
            }
        });
        builder.setNegativeButton("cancel", null);
        builder.show();
    }


    /**
     * Returns the text after the last slash, e.g. "/vault/Trips" gives "Trips". Because split
     * drops trailing empty parts, "/a/b/" still gives "b".
     */
    private String getFolderName(String folderPath) {
        
        String split[] = folderPath.split("/");
        return split[split.length-1];
    }

    /**
     * Sums file lengths depth-first and recurses into every entry that is not a file. For example,
     * a.mp4 of 100 bytes plus sub/b.mp4 of 50 bytes gives 150. It is static, so no adapter
     * instance is needed.
     */
    public static long getFolderSize(File folder) {
        long length = 0;
        File[] files = folder.listFiles();

        for (File file : files) {
            if (file.isFile()) {
                length += file.length();
            }
            else {
                length += getFolderSize(file);
            }
        }
        return length;
    }

    /**
     * Prompts with the current name filled in, then renames the folder under the vault video root
     * and updates its row in place.
     */
    private void renameFolder(String folderPath, final int position) {
        
        final String folderName = getFolderName(folderPath);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View            view        = activity.getLayoutInflater().inflate(R.layout.edittext_dialog, null);
        builder.setView(view);

        final EditText nameInput = (EditText) view.findViewById(R.id.edtEdittextDialog);
        nameInput.setText(folderName);
        // The cursor goes after the last character so the name can be edited or extended right
        // away.
        nameInput.setSelection(folderName.length());

        
        builder.setPositiveButton("rename", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {

                // Only rename to a non-empty name that differs from the current one
                if(!nameInput.getText().toString().trim().equals("") && !nameInput.getText().toString().trim().equals(null)
                        && !folderName.equals(nameInput.getText().toString()))
                {
                    // The root is resolved when OK is pressed, so the fake or real vault follows
                    // AdManager.fakeMode at that moment.
                    VaultFolders vaultFolders = new VaultFolders(activity);
                    if(AdManager.fakeMode){
                        basePath = vaultFolders.getFakeVideosDir();
                    }else {
                        basePath = vaultFolders.getVideosDir();
                    }

                    // Both paths are built from the root plus bare names rather than from
                    // folderPath, so the folder is taken to sit directly under the root. The new
                    // name uses the input exactly as typed, without trimming.
                    File oldFolder = new File(basePath+"/"+folderName);
                    File newFolder = new File(basePath+"/"+nameInput.getText());

                    // An existing target is reported and left untouched. If renameTo returns
                    // false, nothing is shown.
                    if(newFolder.exists())
                    {
                        AdManager.showShortToast(activity, "folder already exists");
                    }
                    else if(oldFolder.renameTo(newFolder))
                    {
                        // The same VideoFolder object is updated, so list order is kept and only
                        // its name and absolute path change.
                        VideoFolder folder = folders.get(position);
                        folder.setName(newFolder.getName());
                        folder.setPath(newFolder.getAbsolutePath());
                        notifyDataSetChanged();
                        // notifyDataSetChanged redraws all rows, so the list is scrolled back to
                        // keep the renamed row in view.
                        activity.recyclerView.scrollToPosition(position);
                    }
                }
            }
        });
        builder.setNegativeButton("cancel", null);
        
        // The dialog is created rather than shown directly so an OnShowListener can be attached
        // before show().
        Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The keyboard is requested in onShow, once the input field is on screen.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
    }
    
    /**
     * Suggests a destination of external root plus folder name and lets the user edit it or pick
     * one with DirChooser. On confirm, it stores the final path in activity.unhidePath and then
     * calls moveFolderOutOfVault.
     */
    private void unhideFolder(final String folderPath, final int position) {
        
        File folder = new File(folderPath);
        final String path = folder.getAbsolutePath();

        File sourceFolder = new File(path);
        
        // Default target example: folder /vault/Trips with external root /storage/emulated/0 gives
        // /storage/emulated/0/Trips.
        activity.unhidePath   = activity.folderHelper.getExternalRoot();
        activity.unhidePath   = activity.unhidePath + "/" + sourceFolder.getName();
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Select the folder where you want to unhide?");
        View            view        = activity.getLayoutInflater().inflate(R.layout.dialog_unhide, null);
        editText = (EditText) view.findViewById(R.id.edtEdittextDialogFolderPath);
        ImageView selectFolder = (ImageView)view.findViewById(R.id.ivSelectFolder);
        editText.setText(activity.unhidePath);
        editText.setSelection(editText.getText().toString().length());
        builder.setView(view);
        
        builder.setPositiveButton("unhide", new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
                // The field's text at confirm time wins, including manual edits made after picking
                // a folder.
                activity.unhidePath = editText.getText().toString();
                activity.moveFolderOutOfVault(folderPath, position);
            }
        });
        builder.setNegativeButton("cancel", null);
        builder.show();


        // The listener is attached after show(); this works because the dialog displays this same
        // inflated view.
        selectFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DirChooser dirChooser = new DirChooser();
                dirChooser.setListener(new DirChooser.OnDirSelectedListener() {
                    @Override
                    public String onSelected(String folder) {
                        // An empty selection is ignored, so the field keeps its previous path.
                        if(!folder.equalsIgnoreCase(""))
                        {
                            editText.setText(folder);
                            editText.setSelection(editText.getText().toString().length());
                            activity.unhidePath = folder;
                        }
                        return null;
                    }
                });
                dirChooser.showDirChooser(activity);
            }
        });
    }
    
    /**
     * Only asks for confirmation; the removal is delegated to the activity's deleteFolder with the
     * folder path and row position.
     */
    private void deleteFolder(final String folderPath, final int position) {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("sure want to delete?");
        builder.setPositiveButton("delete", new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
                activity.deleteFolder(folderPath, position);
            }
        });
        builder.setNegativeButton("cancel", null);
        builder.show();
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = activity.getLayoutInflater().inflate(R.layout.raw_photo_video_folders, parent, false);
        return new FolderViewHolder(view);
    }

    /**
     * Copies the given items into the existing list and redraws every row. The caller's list is
     * not kept, so later changes to it have no effect here.
     */
    public void setFolders(ArrayList<VideoFolder> folders) {
        this.folders.clear();
        this.folders.addAll(folders);
        notifyDataSetChanged();
    }
    
    public class FolderViewHolder extends RecyclerView.ViewHolder {
        
        ImageView   thumbView;
        ImageView   videoIcon;
        TextView    nameView;

        public FolderViewHolder(View view) {
            super(view);
            thumbView = (ImageView) view.findViewById(R.id.ivPhotoVideoFoldersRawThumb);
            nameView = (TextView) view.findViewById(R.id.tvPhotoVideoFoldersRawFoldeName);
            videoIcon = (ImageView) view.findViewById(R.id.ivPhotoVideoFoldersRawVideo);
        }
    }
}
