/*
 * The service puts itself in the foreground first. It then either stops at once or adds one
 * ImageView over other apps through WindowManager. A tap checks whether ScreenRecorderService is
 * running. If it is, the tap sends actionStop to RecordingBroadcastReceiver; if not, it opens
 * WindowPermissionActivity to get consent. onDestroy removes the view only when onCreate got far
 * enough to add it.
 */
package com.fenlenex.videoscreen.recorder.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.util.Pair;

import com.fenlenex.videoscreen.recorder.broadcastreceiver.RecordingBroadcastReceiver;
import com.fenlenex.videoscreen.recorder.videocall.R;
import com.fenlenex.videoscreen.recorder.view.activity.WindowPermissionActivity;

import app.ads.PrefsManager;
import app.recorder.core.ForegroundNotification;
import app.recorder.core.RecordingNotification;
import app.recorder.core.VideoRecorderUtils;

/**
 * A record button drawn over other apps while key_floating_show is on and the overlay permission
 * is granted: a tap stops a running recording or asks for the capture consent to start one.
 */
public class FloatingViewService extends Service {
    private WindowManager windowManager;
    private ImageView floatingView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Pair<Integer, Notification> notification = ForegroundNotification.showServiceNotification(this);
        // startForeground runs before the early exit, so a start through startForegroundService,
        // as AppJobCreator does, is promoted even when the service then stops straight away.
        startForeground(notification.first, notification.second);
        // Both the preference and the overlay permission must hold for the button to appear.
        if (!PrefsManager.getInstance(this).getBoolean("key_floating_show") || !Settings.canDrawOverlays(this)) {
            // floatingView stays null on this path, and onDestroy relies on that to skip
            // removeView.
            stopSelf();
            return;
        }
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        floatingView = new ImageView(this);
        floatingView.setImageResource(R.drawable.start_rec);
        floatingView.setContentDescription(getString(R.string.start));
        floatingView.setOnClickListener(v -> {
            if (VideoRecorderUtils.isServiceRunning(ScreenRecorderService.class)) {
                sendBroadcast(new Intent(this, RecordingBroadcastReceiver.class).setAction(RecordingNotification.actionStop));
            } else {
                // A service context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                startActivity(new Intent(this, WindowPermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        // From Android O on, overlays must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE lets key input go to the app underneath, while the button still takes
        // taps.
        windowManager.addView(floatingView, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // windowManager is set together with floatingView, so a non-null view means both exist.
        if (floatingView != null) windowManager.removeView(floatingView);
    }
}
