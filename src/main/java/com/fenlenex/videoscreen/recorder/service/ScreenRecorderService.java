/*
 * The service records the screen in three stages. onStartCommand builds the projection from the
 * RESULT_CODE and DATA extras, then prepares a MediaRecorder and a virtual display that feeds it.
 * It then posts startRecording after the configured delay. The started flag tells a recording that
 * really began apart from one ended during that delay. onDestroy tears everything down and, only
 * when started is set, stores a VideoQuery row and may open the preview.
 */
package com.fenlenex.videoscreen.recorder.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.WindowManager;

import androidx.core.util.Pair;

import com.fenlenex.videoscreen.recorder.view.App;
import com.fenlenex.videoscreen.recorder.view.activity.VideoViewActivity;

import java.io.File;
import java.io.IOException;

import app.ads.PrefsManager;
import app.recorder.core.DebugLog;
import app.recorder.core.ForegroundNotification;
import app.recorder.core.MediaRecorderHelper;
import app.recorder.core.RecordingNotification;
import app.recorder.core.ShakeDetector;
import app.recorder.core.VideoRecorderUtils;
import data.VideoItem;
import data.VideoQuery;

/**
 * Records the screen from the capture consent it is started with. Listeners hear 4 when the
 * recording starts and 5 when it stops; it stops when the service is stopped or, while
 * key_shake_phone is on, when the phone is shaken.
 */
public class ScreenRecorderService extends Service implements ShakeDetector.ShakeListener {
    /**
     * Main-looper handler that runs the delayed start and receives the projection callback;
     * onDestroy removes the pending start from it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ShakeDetector shakeDetector = new ShakeDetector();
    private MediaProjection projection;
    private MediaRecorder recorder;
    private VirtualDisplay display;
    private SensorManager sensorManager;
    private String path;
    /**
     * Set only by startRecording; it decides whether onDestroy calls stop, inserts the database
     * row and opens the preview.
     */
    private boolean started;

    /**
     * The virtual display is already feeding the recorder when this runs, so start begins
     * capturing at once.
     */
    private final Runnable startRecording = new Runnable() {
        @Override
        public void run() {
            recorder.start();
            started = true;
            RecordingNotification.updateRecordingNotification(ScreenRecorderService.this);
            VideoRecorderUtils.notifyRecordingStarted();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Pair<Integer, Notification> notification = ForegroundNotification.showServiceNotification(this);
        startForeground(notification.first, notification.second);
        // A non-null recorder means a recording is already set up; a repeated start command only
        // refreshes the foreground notification.
        if (recorder != null) return START_NOT_STICKY;
        PrefsManager prefs = PrefsManager.getInstance(App.getAppContext());
        // A missing RESULT_CODE reads as 0.
        projection = ((MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .getMediaProjection(intent.getIntExtra("RESULT_CODE", 0), (Intent) intent.getParcelableExtra("DATA"));
        // The same two values go, in the same order, to configureRecorder and to
        // createVirtualDisplay, so the display matches the recorder's frame.
        int[] size = VideoRecorderUtils.getResolutionDimensions(this);
        // The base name is video_ followed by the current milliseconds, for example video_12345.
        path = VideoRecorderUtils.getVideoFilePath("video_" + System.currentTimeMillis());
        recorder = MediaRecorderHelper.configureRecorder(new MediaRecorder(), (WindowManager) getSystemService(WINDOW_SERVICE),
                size[0], size[1], prefs.getBoolean("key_mic_call"), null, path, intent.getIntExtra("extra_call_type", 0));
        // If prepare fails, onDestroy sees a recorder with started false. It skips stop and the
        // insert, but still releases the recorder and stops the projection.
        try {
            recorder.prepare();
        } catch (IOException e) {
            DebugLog.log("ScreenRecorderService", "prepare failed: " + e);
            stopSelf();
            return START_NOT_STICKY;
        }
        // The projection must have a callback before it captures; it stops the recording when the
        // projection ends.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopSelf();
            }
        }, handler);
        display = MediaRecorderHelper.createVirtualDisplay(projection, recorder, this, size[0], size[1],
                getResources().getDisplayMetrics().densityDpi);
        // The delay is in seconds times 1000L, done in long arithmetic: 3 gives 3000 ms.
        handler.postDelayed(startRecording, VideoRecorderUtils.getStartTimeSeconds(prefs.getInt("key_start_time")) * 1000L);
        // Stopping by shake is on unless the user has turned it off.
        if (prefs.getBooleanDefaultTrue("key_shake_phone")) {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            // The listener is set before registration, so the first shake event already has a
            // target.
            shakeDetector.setListener(this);
            sensorManager.registerListener(shakeDetector, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onShake(int count) {
        // The count is ignored; any reported shake ends the recording.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending start first keeps a stop during the delay from starting a recorder
        // that is about to be released.
        handler.removeCallbacks(startRecording);
        if (sensorManager != null) sensorManager.unregisterListener(shakeDetector);
        // A null recorder means onStartCommand never built one, so there is nothing to release.
        if (recorder == null) return;
        try {
            // stop runs only after start. A RuntimeException from it is logged so that the release
            // steps below still run.
            if (started) recorder.stop();
        } catch (RuntimeException e) {
            DebugLog.log("ScreenRecorderService", "stop failed: " + e);
        }
        // Teardown order: recorder, then virtual display, then projection.
        recorder.release();
        if (display != null) display.release();
        if (projection != null) projection.stop();
        // Only a recording that really began gets a row; its id is the current time in
        // milliseconds.
        if (started) {
            VideoItem video = new VideoItem();
            video.setId(System.currentTimeMillis());
            // The row name is the file name with ".mp4" removed: /dir/video_12345.mp4 gives
            // video_12345.
            video.setName(new File(path).getName().replace(".mp4", ""));
            video.setPath(path);
            new VideoQuery(this).insert(video);
        }
        RecordingNotification.refreshNotification(this, started);
        VideoRecorderUtils.notifyRecordingStopped();
        // The preview needs both a started recording and key_preview.
        if (started && PrefsManager.getInstance(App.getAppContext()).getBoolean("key_preview")) {
            startActivity(new Intent(this, VideoViewActivity.class).putExtra("video_path", path)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
