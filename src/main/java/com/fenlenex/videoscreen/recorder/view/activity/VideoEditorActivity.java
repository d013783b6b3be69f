/*
 * Trimming screen for one recorded video. launch checks the video's duration and passes the path,
 * name and duration in seconds as extras. onCreate configures the trimmer with that limit and an
 * output path. Trimmer callbacks show and dismiss a non-cancelable progress dialog. A successful
 * trim is stored as an edited VideoItem through VideoQuery, read from the shared
 * TrimState.outputPath, and the screen then leaves through onBackPressed, which may show an
 * interstitial first.
 */
package com.fenlenex.videoscreen.recorder.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenlenex.videoscreen.recorder.videocall.R;
import com.fenlenex.videoscreen.videoTrimmer.HgLVideoTrimmer;

import app.ads.AdCallback;
import app.ads.BaseAdActivity;
import app.ads.InterstitialManager;
import data.VideoItem;
import data.VideoQuery;
import editor.TrimState;
import trimmer.OnHgLVideoListener;
import trimmer.OnTrimVideoListener;
import app.recorder.core.MediaUtils;
import app.recorder.core.VideoRecorderUtils;

public class VideoEditorActivity extends BaseAdActivity implements OnTrimVideoListener, OnHgLVideoListener {
    private HgLVideoTrimmer trimmer;

    private VideoQuery videoRepository;
    private String videoName, editedVideoPath;
    private ProgressDialog progressDialog;

    /**
     * Example: a video that MediaUtils reports as 0 whole seconds gets a "too short" toast and no
     * activity is started.
     */
    public static void launch(Activity activity, String videoPath, String videoName) {
        Intent intent = new Intent(activity, VideoEditorActivity.class);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("video_name", videoName);
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        int videoDurSecs = MediaUtils.getDurationSeconds(videoPath, r);
        if (videoDurSecs == 0) {
            Toast.makeText(activity, "Video length is too short", Toast.LENGTH_SHORT).show();
            return;
        }
        // The duration goes along as whole seconds; onCreate turns it into milliseconds for the
        // trimmer.
        intent.putExtra("video_total_dur", videoDurSecs);
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("tg", "resultCode = " + resultCode + " data " + data);
    }

    @Override
    public void onBackPressed() {
        // When an interstitial may be shown, finishing waits for its completion callback;
        // otherwise the normal back handling closes the screen.
        if (InterstitialManager.getInstance().canShow()) {
            InterstitialManager.getInstance().show(new AdCallback() {
                @Override
                public void onComplete() {
                    cleanUp();
                    finish();
                }
            }, this);
        } else {
            cleanUp();
            super.onBackPressed();
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreateWithLayout(R.layout.activity_trimmer, savedInstanceState);
        Intent extraIntent = getIntent();
        String path = "";
        videoRepository = new VideoQuery(this);
        // Default limit of 10 seconds, used when there is no intent or the duration extra is
        // missing.
        int maxDuration = 10;
        if (extraIntent != null) {
            path = extraIntent.getStringExtra("video_path");
            videoName = extraIntent.getStringExtra("video_name");
            // Example: a name "clip" produces the base "clip_edited" for getEditedVideoPath; a
            // missing name makes the string concatenation yield "null_edited".
            editedVideoPath = VideoRecorderUtils.getEditedVideoPath(videoName + "_edited");
            maxDuration = extraIntent.getIntExtra("video_total_dur", 10);
        }

        progressDialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user, so it stays up from onTrimStarted until a
        // result, error or cancel callback closes it.
        progressDialog.setCancelable(false);
        trimmer = findViewById(R.id.timeLine);
        if (trimmer != null) {
            // Seconds become milliseconds, e.g. 10 becomes 10000.
            trimmer.setMaxDuration(maxDuration * 1000);
            trimmer.setOnTrimVideoListener(this);
            trimmer.setOnHgLVideoListener(this);
            trimmer.setDestinationPath(editedVideoPath);
            // A missing path extra leaves path as the empty string set above, which is then parsed
            // as the URI.
            trimmer.setVideoURI(Uri.parse(path));
            trimmer.setVideoInformationVisibility(true);
        }

        //hide mainVideoLayout
        LinearLayout mainVideoLayout = findViewById(R.id.container_view);
        mainVideoLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (trimmer != null)
            trimmer.destroy();
        // The shared output path is reset so a later trim cannot pick up this screen's result.
        TrimState.outputPath = "";
    }

    private void cleanUp() {
    }

    @Override
    public void onTrimCancelled() {
        // A cancelled trim closes the dialog, releases the trimmer and closes the screen without
        // saving anything.
        progressDialog.cancel();
        trimmer.destroy();
        finish();
    }

    @Override
    public void onTrimStarted() {
        progressDialog.show();
    }

    @Override
    public void onVideoPrepared() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The toast is posted through runOnUiThread so the callback can arrive on any
                // thread.
                Toast.makeText(VideoEditorActivity.this, "onVideoPrepared", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onTrimResult(Uri uri) {
        progressDialog.cancel();
        // A null URI means the trim failed; only a toast is shown and the screen stays open.
        if (uri == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(VideoEditorActivity.this, "Fail to edit video!!!!", Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        // Add the edited video to the video database listing
        VideoItem videoParam = new VideoItem();
        // The current time in milliseconds serves as both the id and the name suffix, e.g. 12345
        // gives the name "edited_12345".
        long videoId = System.currentTimeMillis();
        String videoName = "edited_" + videoId;
        videoParam.setName(videoName);
        videoParam.setId(videoId);
        // The stored path comes from TrimState.outputPath, not from the URI passed to this
        // callback.
        videoParam.setPath(TrimState.outputPath);
        videoParam.setEdited(true);
        videoRepository.insert(videoParam);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VideoEditorActivity.this, "Video edit successfully", Toast.LENGTH_LONG).show();
                // Leaving through onBackPressed routes the successful exit through the same
                // interstitial check as a manual back press.
                onBackPressed();
            }
        });
    }

    @Override
    public void onError(String message) {
        // Errors close the progress dialog and show the trimmer's message, but the screen stays
        // open for another attempt.
        progressDialog.cancel();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VideoEditorActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
