/*
 * Plays the files of one folder as a full-screen playlist, newest first, with previous/next,
 * rotation and show/hide controls. On creation a background task builds the list while a loading
 * dialog blocks the screen. The task then sorts the list and starts playback at the index given by
 * the launching intent's "position" extra, or closes the screen if the folder yields nothing. A
 * clip that finishes moves on to the next one until the last. The toolbar and the media controller
 * show and hide together through the shared controlsVisible flag, which the controller's hide
 * override checks so that only hideControls really dismisses them.
 */
package com.lw.flashlightgalleryvault.Video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.lw.flashlightgalleryvault.BaseActivity;
import com.lw.flashlightgalleryvault.R;
import com.lw.flashlightgalleryvault.Utility.AdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VideoViewActivity extends BaseActivity implements View.OnClickListener {

    VideoView videoView;
    /**
     * Stays null until LoadVideosTask.onPreExecute replaces it with a fresh list, which the
     * background task then fills.
     */
    ArrayList<HiddenAlbum> videoList;
    int currentIndex;
    /**
     * Tracks the orientation this screen last requested, not the device's real orientation; only
     * the rotate button and back handling change it.
     */
    boolean landscape;
    ImageView rotateButton, backButton;
    VideoMediaController controller;
    RelativeLayout transparentOverlay, toolbarLayout;
    /**
     * Read and written both by the activity and by VideoMediaController, whose hide() consults it
     * before really hiding.
     */
    boolean controlsVisible = true;


    private void setClickListeners() {
        rotateButton.setOnClickListener(this);
        transparentOverlay.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void findViews() {
        videoView = findViewById(R.id.videoView);
        rotateButton = findViewById(R.id.ivVideoRotate);
        transparentOverlay = findViewById(R.id.rlTrans);
        backButton = findViewById(R.id.ivVideoBack);
        toolbarLayout = findViewById(R.id.ivVideoToolbar);
    }

    // Newest files first
    private void sortByModifiedTime() {
        // The comparator returns the sign of f2 minus f1, so the later-modified file sorts first:
        // with f1 at 100 and f2 at 200 the difference is 100, it returns 1, and v1 goes after v2.
        Collections.sort(videoList, new Comparator<HiddenAlbum>() {
            public int compare(HiddenAlbum v1, HiddenAlbum v2) {
                File f1 = new File(v1.getPath());
                File f2 = new File(v2.getPath());
                long time = f2.lastModified() - f1.lastModified();
                if (time > 0) {
                    return 1;
                } else if (time == 0) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

    private void configureWindow() {
        // On API 23 and up the window keeps its system bars and gets a black navigation bar; older
        // versions go fullscreen and keep the screen on instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));

        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void hideControls() {
        // The flag must be cleared before controller.hide(), because the overridden hide() shows
        // the controller again while controlsVisible is true.
        toolbarLayout.setVisibility(View.GONE);
        controlsVisible = false;
        controller.hide();
    }

    private void loadVideoFiles() {
        // Every entry the folder lists is added unfiltered, each wrapped with View.GONE; a null
        // result from listFiles, as for a missing folder, leaves the list empty.
        File[] files = new File(AdManager.folderPath).listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                videoList.add(new HiddenAlbum(f.getAbsolutePath(), View.GONE));
            }
        }
    }

    private class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        AlertDialog.Builder dialogBuilder;
        AlertDialog loadingDialog;


        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread and only fills videoList; all view work waits for
            // onPostExecute.
            loadVideoFiles();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // The dialog is dismissed before playback starts, and any failure while dismissing
                // is swallowed so that playback still begins.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {

            }
            try {
                // Sorting only pays off with two or more entries, and a sort failure still lets
                // playback start in folder order.
                if (videoList.size() > 1) {
                    sortByModifiedTime();
                }
            } catch (Exception e) {

            }
            startPlayback();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            videoList = new ArrayList<>();
            dialogBuilder = new AlertDialog.Builder(VideoViewActivity.this, R.style.TransDialog);

            View v = getLayoutInflater().inflate(R.layout.loading_progress, null);
            dialogBuilder.setView(v);
            loadingDialog = dialogBuilder.create();
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }

    private void startPlayback() {
        // Both a null list and an empty list close the screen, so the code below can count on at
        // least one entry.
        if (videoList == null) {
            finish();
        } else {
            if (videoList.size() > 0) {
                // Constructing the controller already calls show(), so controlsVisible is true and
                // the toolbar is visible before any clip plays.
                controller = new VideoMediaController(VideoViewActivity.this);
                getIntent();
                Intent intent = getIntent();
                if (intent != null) {
                    // The extra is used directly as an index into the sorted list, so it refers to
                    // newest-first order.
                    currentIndex = intent.getIntExtra("position", 0);
                } else {
                    currentIndex = 0;
                }
                videoView.setVideoPath(videoList.get(currentIndex).getPath());
                videoView.requestFocus();
                videoView.start();
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Auto-advance stops at the last entry: with three clips, finishing index
                        // 2 leaves playback stopped there.
                        if (currentIndex < videoList.size() - 1) {
                            videoView.stopPlayback();
                            videoView.setVideoPath(videoList.get(currentIndex + 1).getPath());
                            currentIndex++;
                            videoView.start();
                            try {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideControls();
                                    }
                                }, 3000);

                            } catch (Exception e) {

                            }
                        }
                    }
                });
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The controller is attached only once the player is prepared, and it is
                        // shown half a second later.
                        videoView.setMediaController(controller);
                        try {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showControls();
                                }
                            }, 500);
                        } catch (Exception e) {

                        }
                    }
                });
                // The first argument is MediaController's "next" listener and the second its
                // "previous" listener.
                controller.setPrevNextListeners(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playNext();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playPrevious();
                    }
                });
                try {
                    // Hides the controls three seconds after the first clip is started, which is
                    // the only timed hide besides the one after an auto-advance.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideControls();
                        }
                    }, 3000);

                } catch (Exception e) {

                }
            } else {
                finish();
            }
        }


    }

    private void playNext() {
        // Does nothing at the end of the list, so pressing next on the last clip keeps it playing.
        if (currentIndex < videoList.size() - 1) {
            videoView.stopPlayback();
            videoView.setVideoPath(videoList.get(currentIndex + 1).getPath());
            currentIndex++;
            videoView.start();
        }
    }

    private void playPrevious() {
        // Does nothing at index 0, so there is no wrap-around to the last clip.
        if (currentIndex > 0) {
            videoView.stopPlayback();
            videoView.setVideoPath(videoList.get(currentIndex - 1).getPath());
            currentIndex--;
            videoView.start();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        findViews();
        configureWindow();
        setClickListeners();
        // Loading, sorting and playback all run in the task's callbacks, so videoList and
        // controller are not ready when onCreate returns.
        new LoadVideosTask().execute();
    }

    private void showControls() {
        controller.show();
    }

    @Override
    public void onBackPressed() {
        // In landscape the first back press only returns to portrait and brings the controls back;
        // a second press leaves the screen.
        if (landscape) {
            landscape = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            showControls();
        } else {
            try {
                // Controls are hidden and playback stopped before the default back handling
                // finishes the activity, and any error here is ignored so leaving still works.
                hideControls();
                videoView.stopPlayback();

            } catch (Exception e) {

            }
            super.onBackPressed();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivVideoBack:
                onBackPressed();
                break;
            case R.id.rlTrans:
                // The toolbar's visibility stands in for the controls' state, since both are
                // switched together.
                if (toolbarLayout.getVisibility() == View.VISIBLE) {
                    hideControls();
                } else {
                    showControls();
                }
                break;
            case R.id.ivVideoRotate:
                // Each tap flips between a forced portrait and a forced landscape orientation.
                if (landscape) {
                    landscape = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    landscape = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
        }
    }


    /**
     * Keeps the toolbar in step with the playback controls and, through its hide override, stays
     * on screen until hideControls clears the shared flag.
     */
    private class VideoMediaController extends MediaController {

        VideoViewActivity activity;

        public VideoMediaController(VideoViewActivity activity) {
            super(activity);
            this.activity = activity;
            show();
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // A back key that reaches the controller first clears the controls and then passes the
            // event on for normal back handling.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                activity.hideControls();
            }
            return super.dispatchKeyEvent(event);
        }

        // Stays visible until hideControls() has cleared controlsVisible
        @Override
        public void hide() {
            // MediaController's own timed hide ends up here, and calling show() again restarts
            // that timer, so the controls stay up while the flag is set.
            if (controlsVisible) {
                show();
            } else {
                super.hide();
                toolbarLayout.setVisibility(View.GONE);
                controlsVisible = false;
            }
        }

        @Override
        public void show() {
            // The toolbar and flag are set before super.show(), so toggling on the overlay sees a
            // visible toolbar at once.
            toolbarLayout.setVisibility(View.VISIBLE);
            controlsVisible = true;
            super.show();
        }
    }
}
