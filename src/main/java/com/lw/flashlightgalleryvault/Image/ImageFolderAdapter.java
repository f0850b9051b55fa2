/*
 * Shows hidden image folders as a grid of FolderInfo rows and runs the per-folder actions.
 * setFolders fills the adapter's own list, and each bind writes the name and count into the title,
 * loads the thumbnail and wires the touch handlers. A tap opens ImageHiddenActivity for the
 * folder's path. A long press opens a single-choice menu whose pick is kept in menuChoice, and its
 * ok button dispatches to the rename, unhide, delete or detail dialog. Rename moves the folder on
 * disk and updates the FolderInfo here. Unhide and delete pass the work to the activity's
 * moveFolderOutOfVault and deleteFolder, and unhide passes its target through activity.unhidePath.
 */
package com.lw.flashlightgalleryvault.Image;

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

public class ImageFolderAdapter extends RecyclerView.Adapter<ImageFolderAdapter.FolderViewHolder> {
    /**
     * The adapter's own list; setFolders replaces its contents, and rename edits its entries in
     * place.
     */
    ArrayList<FolderInfo> folders = new ArrayList<>();
    /**
     * Kept across menus and never reset, so each new menu opens with the last chosen option
     * preselected, and pressing ok without tapping repeats that option.
     */
    int menuChoice = 0;
    ImageFoldersActivity activity;

    /**
     * Held as a field so the folder chooser's callback can write the picked path into the open
     * unhide dialog.
     */
    private EditText pathInput;
    /**
     * Set on each rename from AdManager.fakeMode, so it always reflects the mode at the moment of
     * the last rename.
     */
    String rootPath;

    public ImageFolderAdapter(ImageFoldersActivity activity) {
        this.activity = activity;

    }

    @Override
    public ImageFolderAdapter.FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = activity.getLayoutInflater().inflate(R.layout.raw_photo_video_folders, parent, false);
        return new ImageFolderAdapter.FolderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final FolderViewHolder viewHolder, final int position) {
        // Together with getItemViewType returning the position, this stops a holder from being
        // reused for a different folder.
        viewHolder.setIsRecyclable(false);
        // The title shows the folder name, a bullet, then the count field. The image below is
        // loaded from the thumbnail field and is skipped when thumbnail is null.
        viewHolder.title.setText(folders.get(position).getName() + " " + "\u2022 " + folders.get(position).getCount());
        if (folders.get(position).getThumbnail() != null) {
            com.bumptech.glide.DrawableTypeRequest<String> request = com.bumptech.glide.Glide.with(activity).load(folders.get(position).getThumbnail());
            request.centerCrop();
            request.placeholder(R.drawable.loading);
            request.into(viewHolder.thumbnail);
        }

        // Returning true consumes the long press, so the tap listener below does not also open the
        // folder for the same gesture.
        viewHolder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showFolderMenu(position);
                return true;
            }
        });
        viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ImageHiddenActivity receives the folder's path under the "folderPath" extra.
                activity.startActivity(new Intent(activity, ImageHiddenActivity.class).
                        putExtra("folderPath", folders.get(position).getPath()));



            }
        });


    }

    /**
     * The file count covers only the folder's direct entries, subfolders included, while the size
     * comes from the recursive computeSize.
     */
    private void showFolderInfo(String path) {
        File root = new File(path);
        int totalFiles = root.listFiles().length;
        String[] parts = path.split("/");
        String name = parts[parts.length - 1];
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        // The byte total is held as a float so the divisions below keep their fractions.
        float length = computeSize(root);
        String strSize;
        // Units switch at 1024-based limits, and at most two decimals are shown: 2,000,000 bytes
        // is at least 1,048,576, so it shows as "1.91 MB".
        if (length < (1024 * 1024)) {
            strSize = df.format(length / 1024) + " " + "KB";
        } else if (length < (1024 * 1024 * 1024)) {
            strSize = df.format(length / 1024 / 1024) + " " + "MB";
        } else {
            strSize = df.format(length / 1024 / 1024 / 1024) + " " + "GB";
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage("Files:  " + totalFiles + "\n" + "\n" + "Size:   " + strSize);
        dialog.setPositiveButton("ok", null);
        dialog.show();

    }

    /**
     * Picking an option only records it; nothing runs until ok is pressed, and cancel drops the
     * pick without acting.
     */
    private void showFolderMenu(final int position) {
        final String[] options = {"Rename", "Unhide", "Delete", "Detail"};
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setSingleChoiceItems(options, menuChoice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                menuChoice = which;
            }
        });
        dialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The indices follow the order of the options array: 0 rename, 1 unhide, 2 delete,
                // 3 detail.
                if (menuChoice == 0) {
                    showRenameDialog(folders.get(position).getPath(), position);
                } else if (menuChoice == 1) {
                    showUnhideDialog(folders.get(position).getPath(), position);

                } else if (menuChoice == 2) {
                    showDeleteDialog(folders.get(position).getPath(), position);
                } else if (menuChoice == 3) {
                    showFolderInfo(folders.get(position).getPath());
                }
            }
        });
        dialog.setNegativeButton("cancel", null);
        dialog.show();
    }

    /**
     * Sums file lengths recursively, so a directory adds only the size of its contents: a folder
     * holding a 300-byte file and a subfolder with a 700-byte file gives 1000.
     */
    public static long computeSize(File dir) {
        long size = 0;
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                size += file.length();
            } else
                size += computeSize(file);
        }
        return size;
    }

    private void showRenameDialog(final String path, final int position) {
        String[] parts = path.split("/");
        // The shown name is the last path segment, so ".../Images/Trip" gives "Trip".
        final String oldName = parts[parts.length - 1];
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        View layout = activity.getLayoutInflater().inflate(R.layout.edittext_dialog, null);
        dialog.setView(layout);
        final EditText input = (EditText) layout.findViewById(R.id.edtEdittextDialog);
        input.setText(oldName);
        // Puts the cursor after the old name so the user can edit it from the end.
        input.setSelection(oldName.length());
        dialog.setPositiveButton("rename", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A blank or whitespace-only name closes the dialog with nothing changed.
                if (input.getText().toString().trim().equals("") || input.getText().toString().trim().equals(null)) {
                    return;
                }
                // This check is on the untrimmed text, so only an exact match with the old name is
                // treated as no change.
                if (oldName.equals(input.getText().toString())) {
                    return;
                }
                // The root depends on AdManager.fakeMode. The old folder is rebuilt from that
                // root and the last segment of path, not from path itself.
                VaultFolders dataDirs = new VaultFolders(activity);
                if (AdManager.fakeMode) {
                    rootPath = dataDirs.getFakeImagesDir();
                } else {
                    rootPath = dataDirs.getImagesDir();
                }
                File oldFolder = new File(rootPath + "/" + oldName);
                // The new name is used exactly as typed, including any surrounding spaces, because
                // only the blank check above trims.
                File newFolder = new File(rootPath + "/" + input.getText());
                // An existing target is never overwritten; the user gets a toast and the folder
                // stays as it was.
                if (newFolder.exists()) {
                    AdManager.showShortToast(activity, "folder already exists");
                } else {
                    // If renameTo returns false, the list and the screen are left unchanged and no
                    // message is shown.
                    if (oldFolder.renameTo(newFolder)) {
                        FolderInfo folder = folders.get(position);
                        folder.setName(newFolder.getName());
                        folder.setPath(newFolder.getAbsolutePath());
                        // The whole grid is redrawn, then scrolled back to the renamed row so it
                        // stays in view.
                        notifyDataSetChanged();
                        activity.recyclerView.scrollToPosition(position);
                    }
                }

            }
        });
        dialog.setNegativeButton("cancel", null);
        Dialog renameDialog = dialog.create();
        // The keyboard is requested only once the dialog is showing, when the input field is
        // attached and can take focus.
        renameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        renameDialog.show();
    }

    /**
     * Fills the dialog with the default target and lets the folder chooser replace it; pressing
     * unhide passes the final target on through activity.unhidePath.
     */
    private void showUnhideDialog(final String path, final int position) {
        File file = new File(path);
        // Only this folder's last path segment is used, to build the default target below.
        File folder = new File(file.getAbsolutePath());

        // The default target is activity.folderHelper.getExternalRoot() plus the folder's name. The chosen target is kept
        // in activity.unhidePath: the folder chooser sets it, and unhide takes what the field holds.
        activity.unhidePath = activity.folderHelper.getExternalRoot();
        activity.unhidePath = activity.unhidePath + "/" + folder.getName();
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage("Select the folder where you want to unhide?");
        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_unhide, null);
        pathInput = (EditText) layout.findViewById(R.id.edtEdittextDialogFolderPath);
        ImageView folderSelect = (ImageView) layout.findViewById(R.id.ivSelectFolder);
        pathInput.setText(activity.unhidePath);
        pathInput.setSelection(pathInput.getText().toString().length());
        dialog.setView(layout);
        dialog.setPositiveButton("unhide", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The field is read again here, so a path typed by hand overrides both the default
                // and any chooser pick.
                activity.unhidePath = pathInput.getText().toString();
                activity.moveFolderOutOfVault(path, position);
            }
        });
        dialog.setNegativeButton("cancel", null);
        dialog.show();

        // The listener is attached after show() on the inflated layout, which is already the
        // dialog's content view.
        folderSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DirChooser dirChooser = new DirChooser();
                dirChooser.setListener(new DirChooser.OnDirSelectedListener() {
                    @Override
                    public String onSelected(String path) {
                        // An empty selection leaves both the field and activity.unhidePath unchanged.
                        if (!path.equalsIgnoreCase("")) {
                            pathInput.setText(path);
                            pathInput.setSelection(pathInput.getText().toString().length());
                            activity.unhidePath = path;
                        }
                        return null;
                    }
                });
                dirChooser.showDirChooser(activity);
            }
        });
    }

    /**
     * Only asks for confirmation; the delete itself and any list update happen in
     * activity.deleteFolder.
     */
    private void showDeleteDialog(final String path, final int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage("sure want to delete?");
        dialog.setPositiveButton("delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.deleteFolder(path, position);
            }
        });
        dialog.setNegativeButton("cancel", null);
        dialog.show();
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * alter the rows, though the FolderInfo objects themselves are shared.
     */
    public void setFolders(ArrayList<FolderInfo> folders) {
        this.folders.clear();
        this.folders.addAll(folders);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public int getItemViewType(int i) {
        // Giving each position its own view type means RecyclerView can only hand back a holder
        // created for that same position.
        return i;
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title;

        public FolderViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.ivPhotoVideoFoldersRawThumb);
            title = (TextView) itemView.findViewById(R.id.tvPhotoVideoFoldersRawFoldeName);


        }
    }

}
