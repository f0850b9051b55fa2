/*
 * Backs the vault's audio folder list: each FolderItem becomes a row labelled "name • info", a tap
 * opens AudioHiddenActivity with that folder's path, and a long press opens an action menu. Rename
 * is done here with File.renameTo inside the vault's audio directory. Unhide and delete only
 * confirm and then call the activity's startMoving and startDeleting with the path and row
 * position. The adapter owns its folder list and replaces it through setFolders, while
 * selectedAction carries the last menu choice between menus.
 */
package com.lw.flashlightgalleryvault.Audio;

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

public class AudioFoldersAdapter extends RecyclerView.Adapter<AudioFoldersAdapter.FolderViewHolder> {

    AudioFoldersActivity activity;
    ArrayList<FolderItem> folders;
    /**
     * Index into the Rename/Unhide/Delete/Detail menu, updated as the user picks and read when OK
     * is pressed. It is never reset, so the next menu opens with the previous choice checked.
     */
    int selectedAction;
    private EditText pathEditText;
    /**
     * Vault directory used to resolve both rename source and target; it is set again on each
     * rename.
     */
    String rootPath;

    public AudioFoldersAdapter(AudioFoldersActivity audioFoldersActivity) {
        this.selectedAction = 0;
        this.folders = new ArrayList<>();
        this.activity = audioFoldersActivity;

    }

    /**
     * Files counts only the folder's direct entries, while Size is summed recursively; a plain file
     * shows no files and its own size. Bytes under 1 MiB show as KB, under 1 GiB as MB, otherwise
     * as GB, with at most two decimals: 1,572,864 bytes gives 1.5 MB.
     */
    private void showFolderDetails(String path) {
        File file = new File(path);
        int fileCount = file.isDirectory() ? file.listFiles().length : 0;
        String[] split = path.split("/");
        String name = split[split.length - 1];
        float size = (float) (file.isDirectory() ? calculateFolderSize(file) : file.length());
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        String sizeText;
        if (size < 1048576.0f) {
            sizeText = decimalFormat.format(size / 1024.0f) + " KB";
        } else if (size < 1.07374182E9f) {
            sizeText = decimalFormat.format((size / 1024.0f) / 1024.0f) + " MB";
        } else {
            sizeText = decimalFormat.format(((size / 1024.0f) / 1024.0f) / 1024.0f) + " GB";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        StringBuilder message = new StringBuilder();
        message.append("Files:  ");
        message.append(fileCount);
        message.append("\n\nSize:   ");
        message.append(sizeText);
        builder.setMessage(message.toString());

        builder.setPositiveButton("ok", null);
        builder.show();
    }


    /**
     * position is the row index captured when the menu opens. The chosen index maps to actions order,
     * so reordering the labels requires reordering the branches below.
     */
    private void showFolderMenu(final int position) {
        final String[] actions = {"Rename", "Unhide", "Delete", "Detail"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setSingleChoiceItems(actions, selectedAction, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                selectedAction = which;
            }
        });

        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (selectedAction == 0) {
                    renameFolder(folders.get(position).getPath(), position);
                } else if (selectedAction == 1) {
                    unhideFolder(folders.get(position).getPath(), position);
                } else if (selectedAction == 2) {
                    deleteFolder(folders.get(position).getPath(), position);
                } else if (selectedAction == 3) {

                    showFolderDetails(folders.get(position).getPath());
                }
            }
        });
        builder.setNegativeButton("cancel", null);
        builder.show();
    }

    /**
     * Recursive byte total: files add their length and anything else is descended into. A folder
     * with no files gives 0.
     */
    public static long calculateFolderSize(File file) {
        long size = 0;
        for (File child : file.listFiles()) {
            if (child.isFile()) {
                size += child.length();
            } else {
                size += calculateFolderSize(child);
            }
        }
        return size;
    }

    /**
     * The current name is the last path segment, e.g. .../Audios/Rock gives Rock. The rename
     * applies only to non-blank text that differs from it. Both old and new File are rebuilt under
     * rootPath rather than from the item's stored path.
     */
    private void renameFolder(String path, final int position) {
        final String[] split = path.split("/");
        final String oldName = split[split.length - 1];

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = this.activity.getLayoutInflater().inflate(R.layout.edittext_dialog, null);
        builder.setView(inflate);

        EditText editText = (EditText) inflate.findViewById(R.id.edtEdittextDialog);
        editText.setText(oldName);
        editText.setSelection(oldName.length());

        builder.setPositiveButton("rename", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (!editText.getText().toString().trim().equals("") && !editText.getText().toString().trim().equals(null)) {
                    if (!oldName.equals(editText.getText().toString())) {

                        VaultFolders vaultFolders = new VaultFolders(activity);
                        // fakeMode selects the fake or the real audio directory as the folder
                        // root.
                        if (AdManager.fakeMode)
                            rootPath = vaultFolders.getFakeAudiosDir();
                        else
                            rootPath = vaultFolders.getAudiosDir();


                        File oldFolder = new File(rootPath + "/" + oldName);
                        File newFolder = new File(rootPath + "/" + editText.getText());

                        // An existing target aborts with a toast. Only a successful renameTo
                        // updates the row's name and path and refreshes the list.
                        if (newFolder.exists()) {
                            AdManager.showShortToast(activity, "folder already exists");
                        } else if (oldFolder.renameTo(newFolder)) {
                            FolderItem folderItem = folders.get(position);
                            folderItem.setName(newFolder.getName());
                            folderItem.setPath(newFolder.getAbsolutePath());
                            notifyDataSetChanged();
                            activity.recyclerView.scrollToPosition(position);
                        }
                    }
                }
            }
        });


        builder.setNegativeButton("cancel", null);
        Dialog dialog = builder.create();
        // The keyboard is requested once the dialog is showing, with the current name filled in
        // and the cursor at its end.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
    }

    /**
     * The default destination is the base path plus this folder's name, kept in
     * activity.unhidePath and shown in the text box. Picking a directory with DirChooser
     * overwrites both, and an empty pick is ignored. Unhide takes the box's text, typed or picked,
     * as activity.unhidePath; startMoving itself receives only the source path and row position.
     */
    private void unhideFolder(final String path, final int position) {

        final File file = new File(path);

        final File newFile = new File(file.getAbsolutePath());


        activity.unhidePath = activity.pathHelper.getExternalRoot();
        activity.unhidePath = activity.unhidePath + "/" + newFile.getName();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Select the folder where you want to unhide?");
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_unhide, null);

        pathEditText = dialogView.findViewById(R.id.edtEdittextDialogFolderPath);
        ImageView selectPath = dialogView.findViewById(R.id.ivSelectFolder);

        pathEditText.setText(activity.unhidePath);
        pathEditText.setSelection(pathEditText.getText().toString().length());
        builder.setView(dialogView);
        builder.setPositiveButton("unhide", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                activity.unhidePath = pathEditText.getText().toString();
                activity.startMoving(path, position);

            }
        });
        builder.setNegativeButton("cancel", null);
        builder.show();

        // The chooser listener is attached after the dialog is shown; the icon belongs to the
        // dialog's view, so it works while the dialog is open.
        selectPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DirChooser dirChooser = new DirChooser();
                dirChooser.setListener(new DirChooser.OnDirSelectedListener() {
                    @Override
                    public String onSelected(String name) {
                        if (!name.equalsIgnoreCase("")) {

                            pathEditText.setText(name);
                            pathEditText.setSelection(pathEditText.getText().toString().length());
                            activity.unhidePath = name;

                        }
                        return null;
                    }
                });
                dirChooser.showDirChooser(activity);
            }
        });


    }

    /**
     * Asks for confirmation, then hands the path and row position to activity.startDeleting;
     * nothing is removed here.
     */
    private void deleteFolder(String path, final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("sure want to delete?");
        builder.setPositiveButton("delete", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                activity.startDeleting(path, position);
            }
        });
        builder.setNegativeButton("cancel", null);
        builder.show();
    }

    /**
     * Recycling is disabled per holder and listeners capture i at bind time. The thumbnail branch
     * runs only when the flag equals "1", ignoring case.
     */
    @Override
    public void onBindViewHolder(FolderViewHolder folderViewHolder, final int i) {
        folderViewHolder.setIsRecyclable(false);
        folderViewHolder.nameText.setText(folders.get(i).getName() + " \u2022 " + folders.get(i).getInfo());
        if (folders.get(i).getThumbnailFlag() != null && folders.get(i).getThumbnailFlag().equalsIgnoreCase("1")) {
            com.bumptech.glide.DrawableTypeRequest<Integer> request = com.bumptech.glide.Glide.with(activity).load(R.drawable.audio_folder_thumb);
            request.centerCrop();
            request.placeholder(R.drawable.loading);
            request.into(folderViewHolder.thumbView);
        }
        folderViewHolder.thumbView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showFolderMenu(i);
                return true;
            }
        });
        folderViewHolder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, AudioHiddenActivity.class).putExtra("folderPath", folders.get(i).getPath()));
            }
        });
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View inflate = activity.getLayoutInflater().inflate(R.layout.raw_photo_video_folders, viewGroup, false);
        return new FolderViewHolder(inflate);
    }

    /**
     * Replaces the contents in place and redraws the whole list.
     */
    public void setFolders(ArrayList<FolderItem> arrayList) {
        folders.clear();
        folders.addAll(arrayList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Returning the position makes every row its own view type, so holders are never shared
     * between positions.
     */
    @Override
    public int getItemViewType(int i) {
        return i;
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        TextView nameText;

        public FolderViewHolder(View view) {
            super(view);
            thumbView = (ImageView) view.findViewById(R.id.ivPhotoVideoFoldersRawThumb);
            nameText = (TextView) view.findViewById(R.id.tvPhotoVideoFoldersRawFoldeName);
        }
    }
}
