/*
 * Full-screen player for the video path passed in the "video_path" extra. With "is_auto_start" it
 * plays at once; otherwise it shows a thumbnail and a play button, and playVideo hides both,
 * attaches a media controller and starts playback once the VideoView is prepared. The prepared
 * MediaPlayer is kept so onPause and onResume can pause and restart it. Close and back may show an
 * interstitial first, and the rotate button flips between sensor portrait and sensor landscape.
 */
package com.fenlenex.videoscreen.recorder.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.fenlenex.videoscreen.recorder.videocall.R;

import app.ads.AdCallback;
import app.ads.BaseAdActivity;
import app.ads.InterstitialManager;
import app.ads.PrefsManager;
import app.recorder.core.MediaUtils;
import app.recorder.core.VideoRecorderUtils;

public class VideoViewActivity extends BaseAdActivity implements View.OnClickListener {
    private VideoView videoView;
    private ImageView thumbView;
    private ImageView playButton;
    private RelativeLayout mainLayout;
    private String videoPath;
    private MediaPlayer mediaPlayer;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full-screen flags and the no-title feature are applied before onCreateWithLayout, since
        // a window feature has to be requested before content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        onCreateWithLayout(R.layout.video_view_activity, savedInstanceState);
        mainLayout = findViewById(R.id.main_bg);
        Intent extraIntent = getIntent();
        videoPath = extraIntent.getStringExtra("video_path");
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        MediaUtils.getDurationSeconds(videoPath, r);
        // Defaults to false, so without the extra the user has to press play.
        boolean isAutoStart = extraIntent.getBooleanExtra("is_auto_start", false);
        videoView = findViewById(R.id.video_view);
        thumbView = findViewById(R.id.image_view_thumb);
        ImageView closeBtn = findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(this);
        ImageView rotateBtn = findViewById(R.id.imb_rotate);
        rotateBtn.setOnClickListener(this);
        playButton = findViewById(R.id.play_btn);
        playButton.setOnClickListener(this);
        if (isAutoStart) {
            playButton.setVisibility(View.GONE);
            playVideo();
        } else {
            thumbView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
        }
        // The thumbnail is loaded in both branches; in the auto-start case playVideo has already
        // hidden the view it is drawn into.
        VideoRecorderUtils.displayVideoThumbnail(videoPath, thumbView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mediaPlayer is set only after the video is prepared, so nothing is paused if playback
        // never started; any exception from pausing is ignored.
        if (mediaPlayer != null) {
            try {
                videoView.pause();
                mediaPlayer.pause();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer != null) {
            try {
                // Restarts playback on return even if the user had paused through the controller;
                // an IllegalStateException from the player is swallowed.
                mediaPlayer.start();
            } catch (IllegalStateException e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (InterstitialManager.getInstance().canShow()) {
            InterstitialManager.getInstance().show(new AdCallback() {
                @Override
                public void onComplete() {
                    VideoViewActivity.this.finish();
                }
            }, this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imb_rotate:
                try {
                    // Example: in landscape the request switches to sensor portrait; portrait or
                    // any other value switches to sensor landscape.
                    int orientation = getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                } catch (Exception e) {
                    // Any exception from the orientation request only produces a toast; the
                    // current orientation stays.
                    Toast.makeText(this, "Device not support this", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.close_btn:
                // Close goes through onBackPressed so the interstitial check applies to it too.
                this.onBackPressed();
                break;

            case R.id.play_btn:
                // A tap while the video is already playing does nothing; before preparation or
                // after a stop it starts playback again.
                if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                    playVideo();
                }
                break;
        }
    }

    private void playVideo() {
        thumbView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        // The background is made transparent so the video surface is not hidden behind the
        // layout's own background.
        mainLayout.setBackgroundResource(R.color.transparent);

        videoView.setMediaController(new MediaController(this, false));
        Log.d("VIDEO_PATH", "playVideo>>videoPath:" + videoPath);
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.requestFocus();
        // Playback starts only in onPrepared, because the VideoView cannot start before the media
        // is prepared.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Kept so the lifecycle methods can pause and resume this player.
                mediaPlayer = mp;

                try {
                    videoView.start();
                } catch (Exception unsupportedException) {
                    Toast.makeText(VideoViewActivity.this, "Changing video resolution. Try again !!!", Toast.LENGTH_LONG).show();

                    // If starting fails, the saved recording resolution is lowered to 640x480 for
                    // future recordings and the user is asked to try again.
                    PrefsManager.getInstance(VideoViewActivity.this).putString("key_video_res", "640x480");
                }
            }
        });
    }
}
