/*
 * Shows every entry of one vault folder full screen in a ViewPager, ordered by modification time,
 * with paging, a timed slideshow, in-memory rotation, delete, unhide into a chosen folder, and
 * share. onCreate finds the views, reads the folder and start position from the intent, wires the
 * click handlers and starts LoadImagesTask. That task lists the folder off the main thread, then
 * hands the sorted items to an ImagePagerAdapter. Every action works on pagerAdapter.images, with
 * currentIndex kept in step by the page listener, and names ending in .lock are shown without that
 * suffix. Sharing renames a file to its unlocked name and records it in AdManager.itemList so
 * onDestroy can lock it again, and the modified flag goes back to the caller when the screen
 * finishes.
 */
package com.lw.flashlightgalleryvault.Image;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.lw.flashlightgalleryvault.BaseActivity;
import com.lw.flashlightgalleryvault.R;
import com.lw.flashlightgalleryvault.Utility.AppPrefs;
import com.lw.flashlightgalleryvault.Utility.DirChooser;
import com.lw.flashlightgalleryvault.Utility.FileUris;
import com.lw.flashlightgalleryvault.Utility.AdManager;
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

public class FullScreenImageActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout bottomBar;
    private EditText folderInput;
    String folderName;
    String folderPath;
    /**
     * Filled by LoadImagesTask and handed to the adapter; after that, the actions read
     * pagerAdapter.images.
     */
    ArrayList<ImageItem> imageItems;
    /**
     * Index of the page being shown, first taken from the intent's position extra and then set by
     * onPageSelected; delete, unhide and share read it.
     */
    private int currentIndex;
    TextView unhideMenuItem;
    LinearLayout menuLayout;
    private ViewPager viewPager;
    /**
     * Destination folder for unhide; it gets a default when the dialog opens and is overwritten by
     * a chosen or typed path.
     */
    private String unhideFolder;
    /**
     * Set once an image is deleted or unhidden, and returned as the modify extra when the activity
     * finishes.
     */
    boolean modified = false;
    private Toolbar toolbar;

    private ImagePagerAdapter pagerAdapter;
    AppPrefs preferences;
    /**
     * Milliseconds between slideshow steps, converted from the preference in readIntentExtras.
     */
    int slideshowDelay;
    TextView shareMenuItem, deleteMenuItem, rotateMenuItem;
    /**
     * slideshowStopped tells a queued slideshow step not to reschedule itself; slideshowRunning
     * makes back press end the slideshow instead of leaving the screen.
     */
    boolean slideshowStopped = false;
    boolean slideshowRunning = false;
    ImageView leftButton, rightButton, playButton, menuButton;

    /**
     * Keeps currentIndex on the shown page and titles the toolbar with its file name; it is also
     * called directly after a delete or unhide to refresh both.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentIndex = position;

            String fName = new File(pagerAdapter.images.get(position).getPath()).getName();
            // Drops a trailing .lock in any letter case, so IMG_1.jpg.lock is titled IMG_1.jpg; a
            // name of five characters or fewer is kept whole.
            if (fName.length() > 5) {
                if (fName.substring(fName.length() - 5).equalsIgnoreCase(".lock")) {
                    fName = fName.substring(0, fName.length() - 5);
                }
            }

            toolbar.setTitle(fName);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /**
     * Every button and menu entry goes to this activity's onClick, which switches on the view id.
     */
    private void setClickListeners() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        rotateMenuItem.setOnClickListener(this);
        unhideMenuItem.setOnClickListener(this);
        deleteMenuItem.setOnClickListener(this);
        shareMenuItem.setOnClickListener(this);
    }

    /**
     * Must run before readIntentExtras and setClickListeners, since both use the views found here.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        viewPager = findViewById(R.id.viewpagerImageSlide);
        RelativeLayout rlImageSlideRoot = findViewById(R.id.rlActivityImagePreview);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bottomBar = findViewById(R.id.rlActivityImagePreviewBottomBar);
        rightButton = findViewById(R.id.ivActivityImagePreviewRight);
        leftButton = findViewById(R.id.ivActivityImagePreviewLeft);
        playButton = findViewById(R.id.ivActivityImagePreviewPlay);

        menuButton = findViewById(R.id.ivActivityImagePreviewMenu);
        menuLayout = findViewById(R.id.llFullImageMenus);
        rotateMenuItem = findViewById(R.id.tvFullImageMenuRotate);
        unhideMenuItem = findViewById(R.id.tvFullImageMenuUnhide);
        deleteMenuItem = findViewById(R.id.tvFullImageMenuDelete);
        shareMenuItem = findViewById(R.id.tvFullImageMenuShare);

    }


    /**
     * Moves by copying and then deleting the source through copyFile; any exception is reported as
     * false rather than thrown.
     */
    private boolean moveFileQuietly(File sourceFile, File destFile) {
        try {
            copyFile(sourceFile.getAbsolutePath(), destFile.getAbsolutePath());
            return true;
        } catch (Exception e) {
            return false;
        }


    }


    private void sortImagesByDate() {
        // newest first
        Collections.sort(imageItems, new Comparator<ImageItem>() {
            public int compare(ImageItem f1, ImageItem f2) {
                // Only the sign of the long difference is returned, so a large time gap is never
                // narrowed to int.
                long diff = new File(f2.getPath()).lastModified() - new File(f1.getPath()).lastModified();
                if (diff > 0) {
                    return 1;
                } else if (diff == 0) {
                    return 0;
                } else {
                    return -1;
                }
            }

        });
    }

    private void deleteCurrentImage() {
        modified = true;
        File fileToDelete = new File(pagerAdapter.images.get(currentIndex).getPath());
        // If the listed path can't be deleted, the same name without .lock is tried, which covers
        // a file renamed by shareCurrentImage.
        if (!fileToDelete.delete()) new File(fileToDelete.getParent(), fileToDelete.getName().replaceAll("(?i)\\.lock$", "")).delete();
        pagerAdapter.images.remove(currentIndex);
        // Scans the removed path so the media store drops any entry it holds for it.
        MediaScannerConnection.scanFile(this, new String[]{fileToDelete.getAbsolutePath()},
                new String[]{"image/jpeg"}, null);
        // With no images left it hands off to onBackPressed; otherwise it calls the listener by
        // hand so currentIndex and the title follow the page now shown.
        if (pagerAdapter.images.size() == 0) {
            onBackPressed();
        } else {
            pagerAdapter.notifyDataSetChanged();
            pageChangeListener.onPageSelected(viewPager.getCurrentItem());
        }
    }

    /**
     * The delete runs only from the dialog's Delete button; Cancel just dismisses the dialog.
     */
    private void showDeleteConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FullScreenImageActivity.this);
        builder.setMessage("sure want to delete?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteCurrentImage();
            }
        });

        builder.setNegativeButton("Cancel", null);
        builder.show();
    }


    /**
     * onPreExecute and onPostExecute run on the main thread around the folder listing in
     * doInBackground, so all view work stays out of the background step.
     */
    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        AlertDialog loadingDialog;
        AlertDialog.Builder loadingDialogBuilder;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Starts from an empty list whether or not one already exists, so a rerun never shows
            // duplicates.
            if (imageItems == null) {
                imageItems = new ArrayList<ImageItem>();
            } else
                imageItems.clear();

            loadingDialogBuilder = new AlertDialog.Builder(FullScreenImageActivity.this, R.style.TransDialog);
            View dialogLayout = getLayoutInflater().inflate(R.layout.loading_progress, null);
            loadingDialogBuilder.setView(dialogLayout);
            loadingDialog = loadingDialogBuilder.create();
            // The user can't dismiss the spinner; it closes only in onPostExecute.
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            loadImageFiles();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Errors while dismissing are swallowed so the pager is still set up.
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
            } catch (Exception e) {

            }

            try {
                // Sorting is skipped for zero or one item.
                if (imageItems.size() > 1) {
                    sortImagesByDate();
                }
            } catch (Exception e) {

            }
            // pagerAdapter stays null until this point.
            pagerAdapter = new ImagePagerAdapter(FullScreenImageActivity.this);
            pagerAdapter.setImages(imageItems);
            imageItems.clear();
            setupPager();

        }
    }

    /**
     * Reads the slideshow interval preference plus the intent's folder path and start position;
     * bottomBar must already have been found by initViews.
     */
    private void readIntentExtras() {

        preferences = AppPrefs.getInstance(this);
        // The preference holds whole seconds as text and defaults to 2.
        slideshowDelay = Integer.parseInt(preferences.getString(AppPrefs.slideShowIntervalKey, "2"));

        // Maps 2, 4, 6, 8 and 10 to milliseconds; any other number is kept as it is and then
        // counts as milliseconds.
        if (slideshowDelay == 2) {
            slideshowDelay = 2000;
        } else
        if (slideshowDelay == 4) {
            slideshowDelay = 4000;
        } else
        if (slideshowDelay == 6) {
            slideshowDelay = 6000;
        } else
        if (slideshowDelay == 8) {
            slideshowDelay = 8000;
        } else
        if (slideshowDelay == 10) {
            slideshowDelay = 10000;
        }


        // consume touches on the bottom bar so they don't reach the views below
        bottomBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Without a path extra, the folder comes from AdManager.folderPath.
        if (getIntent().getExtras().getString("path") != null) {
            folderPath = getIntent().getExtras().getString("path");
        } else {
            folderPath = AdManager.folderPath;
        }

        // The folder's last path segment, later used to build the default unhide destination.
        folderName = new File(folderPath).getName();
        Intent intent = getIntent();

        if (intent != null) {
            // Defaults to the first image when no position extra is given.
            currentIndex = intent.getIntExtra("position", 0);
        } else {
            currentIndex = 0;
        }
    }

    /**
     * Runs on the background thread and only appends to imageItems, which onPreExecute emptied.
     */
    private void loadImageFiles() {
        File folder = new File(this.folderPath);
        // listFiles returns null for a missing or unreadable folder, which leaves the list empty.
        File[] files = folder.listFiles();

        if (files != null && files.length > 0) {
            for (File f : files) {
                // Every entry is added without a type filter, and each starts with its visibility
                // value set to GONE.
                ImageItem imageItem = new ImageItem(f.getAbsolutePath(), View.GONE);
                imageItems.add(imageItem);
            }
        }
    }


    /**
     * ViewPager clamps the index, so on the last or first page these calls leave the page as it
     * is.
     */
    private void showNextImage() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    private void showPreviousImage() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }


    /**
     * Cycles the shown item's rotation through 0, 90, 180, 270 and back to 0, leaving any other
     * value as it is; only the in-memory item changes, not the file.
     */
    private void rotateCurrentImage() {
        int rotation = pagerAdapter.images.get(viewPager.getCurrentItem()).getRotation();
        if (rotation == 0) {
            pagerAdapter.images.get(viewPager.getCurrentItem()).setRotation(90);
        } else if (rotation == 90) {
            pagerAdapter.images.get(viewPager.getCurrentItem()).setRotation(180);
        } else if (rotation == 180) {
            pagerAdapter.images.get(viewPager.getCurrentItem()).setRotation(270);
        } else if (rotation == 270) {
            pagerAdapter.images.get(viewPager.getCurrentItem()).setRotation(0);
        }

        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * The adapter must be set before jumping to currentIndex, and the jump is not animated.
     */
    private void setupPager() {
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(currentIndex, false);


        // The starting page is titled here directly rather than through the listener.
        String fName = new File(pagerAdapter.images.get(currentIndex).getPath()).getName();


        if (fName.length() > 5) {
            if (fName.substring(fName.length() - 5).equalsIgnoreCase(".lock")) {
                fName = fName.substring(0, fName.length() - 5);
            }
        }
        toolbar.setTitle(fName);


    }


    /**
     * Shares the shown image through the system chooser after giving it back its unlocked name.
     */
    private void shareCurrentImage() {
       // The pending-lock list is static and shared, so it is created on first use and dropped in
       // onDestroy.
       if(AdManager.itemList==null)
       {
           AdManager.itemList=new ArrayList<>();
       }
       final String path=pagerAdapter.images.get(currentIndex).getPath();
       final File lockedFile=new File(path);
       final String  parent=lockedFile.getParent();
        String fName=   lockedFile.getName();

        if (fName.length() > 5) {
            if (fName.substring(fName.length() - 5).equalsIgnoreCase(".lock")) {
                fName = fName.substring(0, fName.length() - 5);
            }
        }

        // the file is locked again in onDestroy
        File file=new File(parent,fName);
        // For a name without .lock the target equals the source; the path is recorded either way.
        lockedFile.renameTo(file);
        AdManager.itemList.add(file.getAbsolutePath());

        // The Uri comes from FileUris for the unlocked file, and the intent grants the receiving
        // app read and write access to it.
        Uri uri = new FileUris().getUriForFile(FullScreenImageActivity.this,file );
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, "Share with"));

    }


    /**
     * Steps through the pages every slideshowDelay ms until the last page, hiding the toolbar and
     * bottom bar meanwhile. Starting on page index 2 of six with a 2000 ms delay, it moves to
     * pages 3, 4 and 5 at 2, 4 and 6 seconds, and stops at 8 seconds.
     */
    private void startSlideshow() {

        final android.os.Handler handler = new android.os.Handler();
        slideshowStopped = false;
        // Only starts while the bottom bar is showing, and that bar stays hidden while a slideshow
        // runs.
        if (bottomBar.getVisibility() == View.VISIBLE) {
            if (viewPager.getCurrentItem() == (pagerAdapter.images.size() - 1)) {
                AdManager.showShortToast(this, "last image");
            } else {
                slideshowRunning = true;
                toolbar.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);


                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // On the last page the step ends the slideshow instead of rescheduling.
                        if (viewPager.getCurrentItem() == pagerAdapter.images.size() - 1) {
                            slideshowRunning = false;
                            handler.removeCallbacks(this);
                            stopSlideshow();
                        } else if (!slideshowStopped) {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                            handler.postDelayed(this, slideshowDelay);
                        }
                    }
                }, slideshowDelay);
            }
        }
    }

    /**
     * Moves the shown image into unhideFolder under its unlocked name and removes it from the
     * pager.
     */
    private void unhideCurrentImage() {
        modified = true;
        String fileToUnhide = pagerAdapter.images.get(currentIndex).getPath();

        String fileName = new File(fileToUnhide).getName();
        if (fileName.length() > 5) {
            if (fileName.substring(fileName.length() - 5).equalsIgnoreCase(".lock")) {
                fileName = fileName.substring(0, fileName.length() - 5);
            }
        }

        // mkdir creates only the last folder level.
        File dir = new File(unhideFolder);
        if (!dir.exists()) {
            dir.mkdir();
        }


        // pick a free name by prefixing a counter
        String destinationFile = dir + "/" + fileName;
        // If photo.jpg is already present, the next tries are 1photo.jpg, 2photo.jpg and so on;
        // once counter reaches 500 the loop ends with 499photo.jpg, which is not tested.
        int counter = 1;
        while (true) {
            if (counter < 500) {
                if (new File(destinationFile).exists()) {
                    destinationFile = dir + "/" + counter + "" + fileName;
                    counter++;
                } else break;
            } else
                break;
        }


        try {

            // If the listed path is gone, for example after sharing renamed it, the unlocked name
            // in the same folder is used.
            File sourceFile = new File(pagerAdapter.images.get(currentIndex).getPath());
            if (!sourceFile.exists()) {
                String fName = sourceFile.getName();
                if (fName.length() > 5) {
                    if (fName.substring(fName.length() - 5).equalsIgnoreCase(".lock")) {
                        fName = fName.substring(0, fName.length() - 5);
                    }
                }
                sourceFile = new File(sourceFile.getParent(), fName);
            }
            File dest=new File(destinationFile);
            try {
                // FileUtils.moveFile is tried first; if it throws, moveFileQuietly copies and
                // deletes instead, and if that also fails the method returns with the list
                // unchanged.
                org.apache.commons.io.FileUtils.moveFile(sourceFile, dest);
                pagerAdapter.images.remove(currentIndex);

                // Scanning the destination lets the media store list the unhidden image.
                MediaScannerConnection.scanFile(FullScreenImageActivity.this, new String[]{destinationFile}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });



            }catch (Exception e)
            {
                if (!moveFileQuietly(sourceFile,dest)) return;
                pagerAdapter.images.remove(currentIndex);
                MediaScannerConnection.scanFile(FullScreenImageActivity.this, new String[]{destinationFile}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
            }

            // Same follow-up as after a delete: hand off to onBackPressed when the list is empty,
            // otherwise refresh the pager and title.
            if (pagerAdapter.images.size() == 0) {
                onBackPressed();
            } else {
                pagerAdapter.notifyDataSetChanged();
                pageChangeListener.onPageSelected(viewPager.getCurrentItem());
            }

        } catch (Exception e) {

        }


    }


    /**
     * Opens a dialog for the unhide destination, defaulting to the folder's name under the
     * external storage root.
     */
    private void showUnhideDialog() {

        unhideFolder = new StoragePath().getExternalRoot() + "/" + folderName;

        AlertDialog.Builder builder = new AlertDialog.Builder(FullScreenImageActivity.this);
        builder.setMessage("Select the folder where you want to unhide?");

        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_unhide, null);
        folderInput = dialogLayout.findViewById(R.id.edtEdittextDialogFolderPath);
        ImageView folderSelectButton = dialogLayout.findViewById(R.id.ivSelectFolder);

        folderInput.setText(unhideFolder);
        // Places the cursor after the prefilled path.
        folderInput.setSelection(folderInput.getText().toString().length());

        builder.setView(dialogLayout);

        builder.setPositiveButton("Unhide", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The text field is read when Unhide is pressed, so a typed edit wins over both
                // the default and a chosen folder.
                unhideFolder = folderInput.getText().toString();
                unhideCurrentImage();
            }
        });

        builder.setNegativeButton("Cancel", null);
        builder.show();


        // The chooser fills both the field and unhideFolder; an empty result leaves both as they
        // were.
        folderSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DirChooser directoryChooser = new DirChooser();
                directoryChooser.setListener(new DirChooser.OnDirSelectedListener() {
                    @Override
                    public String onSelected(String path) {

                        if (!path.equalsIgnoreCase("")) {
                            folderInput.setText(path);
                            folderInput.setSelection(folderInput.getText().toString().length());
                            unhideFolder = path;
                        }

                        return null;
                    }


                });
                directoryChooser.showDirChooser(FullScreenImageActivity.this);


            }
        });




    }


    /**
     * Copies in 1024-byte chunks and then deletes the source, so it acts as a move; the output is
     * closed before the input, each in its own finally block.
     */
    public void copyFile(String srFile, String dtFile) throws IOException {
        InputStream in = new FileInputStream(srFile);
        try {
            OutputStream out = new FileOutputStream(dtFile);
            try {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                File fdelete = new File(srFile);
                String fName =fdelete.getName();
                if (fdelete.exists()) {
                    fdelete.delete();
                }else
                {
                    if (fName.length() > 5) {
                        if (fName.substring(fName.length() - 5).equalsIgnoreCase(".lock")) {
                            fName = fName.substring(0, fName.length() - 5);
                        }
                    }
                    new File(fdelete.getParent(),fName).delete();
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }


    /**
     * Each call does one step: an open menu is closed first; otherwise the toolbar and bottom bar
     * are hidden together or shown together.
     */
    public void toggleControls() {
        if (menuLayout.getVisibility() == View.VISIBLE) {
            menuLayout.setVisibility(View.GONE);
        } else if (toolbar.getVisibility() == View.VISIBLE) {
            toolbar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);

        } else {
            toolbar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back unwinds one layer at a time: a running slideshow, then hidden bars, then an open menu.
     * Only after those does it finish with result code 1111 and the modify flag.
     */
    @Override
    public void onBackPressed() {
        try {
            if (slideshowRunning) {
                stopSlideshow();
            } else if (toolbar.getVisibility() == View.GONE) {
                toggleControls();
            } else if (menuLayout.getVisibility() == View.VISIBLE) {
                menuLayout.setVisibility(View.GONE);
            } else {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("modify", modified);
                setResult(1111, returnIntent);
                finish();
            }
        } catch (Exception e) {
            // Any failure above still finishes the activity with the same result.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("modify", modified);
            setResult(1111, returnIntent);
            finish();
        }


    }

    /**
     * Dispatches the bar buttons and menu entries by view id; each menu entry closes the menu
     * before acting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivActivityImagePreviewLeft:
                showPreviousImage();
                break;

            case R.id.ivActivityImagePreviewRight:
                showNextImage();
                break;

            case R.id.ivActivityImagePreviewPlay:

                // Checked here and again inside startSlideshow, so the toast shows when Play is
                // tapped on the last page.
                if (viewPager.getCurrentItem() == (pagerAdapter.images.size() - 1)) {
                    AdManager.showShortToast(this, "last image");
                } else {
                    menuLayout.setVisibility(View.GONE);
                    startSlideshow();
                }

                break;


            case R.id.ivActivityImagePreviewMenu:
                if (menuLayout.getVisibility() == View.GONE) {
                    menuLayout.setVisibility(View.VISIBLE);
                } else {
                    menuLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.tvFullImageMenuShare:
                menuLayout.setVisibility(View.GONE);
                shareCurrentImage();
                break;
            case R.id.tvFullImageMenuUnhide:
                menuLayout.setVisibility(View.GONE);
                showUnhideDialog();
                break;

            case R.id.tvFullImageMenuDelete:
                menuLayout.setVisibility(View.GONE);
                showDeleteConfirmation();
                break;

            case R.id.tvFullImageMenuRotate:
                menuLayout.setVisibility(View.GONE);
                rotateCurrentImage();
                break;

        }
    }


    /**
     * The setup steps run in a fixed order: views, intent extras, listeners, then loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs a VM policy built with no detections, replacing any policy set before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Runs full screen and keeps the display on while images are viewed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_image_preview);


        initViews();
        // read intent extras and set onclick listeners
        readIntentExtras();
        setClickListeners();

        // load the folder's images in the background
        new LoadImagesTask().execute();

    }

    @Override
    protected void onDestroy() {
        // lock the files that were unlocked for sharing again
        if(AdManager.itemList!=null)
        {
            if(AdManager.itemList.size()>0)
            {
                // Appends .lock to every path recorded by shareCurrentImage, then clears and drops
                // the static list so the next share starts a new one.
                for(String s:AdManager.itemList)
                {
                    File file=new File(s);
                    String parent=file.getParent();
                    String fName=file.getName();
                    file.renameTo(new File(parent,fName+".lock"));
                }
                AdManager.itemList.clear();
                AdManager.itemList=null;
            }
        }


        super.onDestroy();
    }

    // Home button pressed
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled, yet true is returned for every item.
        if (item.getItemId() == android.R.id.home) {
           onBackPressed();
        }

        return true;
    }

    /**
     * Called from the last slideshow step and from back press. slideshowStopped halts any step
     * still queued, the page transformer is replaced with one that does nothing, and the bars come
     * back.
     */
    public void stopSlideshow() {
        slideshowRunning = false;
        slideshowStopped = true;
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
            }
        });
        toolbar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
    }

}
