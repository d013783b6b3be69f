package com.fenlenex.videoscreen.recorder.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.fenlenex.videoscreen.recorder.service.ScreenRecorderService;
import com.fenlenex.videoscreen.recorder.view.activity.WindowPermissionActivity;

import app.recorder.core.RecordingNotification;

/**
 * Start carrying the capture consent (RESULT_CODE and DATA) starts the recorder service with it;
 * Start without it, as from the notification, asks for the consent first. Stop stops the service.
 */
public class RecordingBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (RecordingNotification.actionStart.equals(intent.getAction())) {
            if (intent.hasExtra("DATA")) {
                ContextCompat.startForegroundService(context,
                        new Intent(context, ScreenRecorderService.class).putExtras(intent));
            } else {
                context.startActivity(new Intent(context, WindowPermissionActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } else if (RecordingNotification.actionStop.equals(intent.getAction())) {
            context.stopService(new Intent(context, ScreenRecorderService.class));
        }
    }
}
