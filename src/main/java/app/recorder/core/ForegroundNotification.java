/*
 * Posts a low-priority ongoing notification and returns its id together with the Notification
 * object. showServiceNotification creates the channel first, because from Android O on a
 * notification posted to a missing channel is not shown. It then builds the notification and posts
 * it under the fixed id 1337.
 */
package app.recorder.core;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.util.Pair;

import com.fenlenex.videoscreen.recorder.videocall.R;

public class ForegroundNotification {
  private static Notification buildServiceNotification(Context pContext) {

    // This channel id must match the one created in createServiceChannel, or from O on the
    // notification is dropped.
    NotificationCompat.Builder builder =
        new NotificationCompat.Builder(pContext, "com.example.mediaprojectiondemo.app");

    builder.setSmallIcon(R.mipmap.app_icon);
    builder.setContentTitle(pContext.getString(R.string.app_name));
    builder.setContentText("screenshot record");
    builder.setOngoing(true);
    builder
            .setCategory("service")
            .setPriority(Notification.PRIORITY_LOW)
            .setShowWhen(true);
    return builder.build();
  }

  @TargetApi(Build.VERSION_CODES.O)
  private static void createServiceChannel(Context pContext) {
    // The runtime check is still needed: TargetApi only silences lint, and NotificationChannel
    // does not exist below O. Creating a channel whose id already exists leaves its importance as
    // it was, so calling this before every show does no harm.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      CharSequence name = "com.example.mediaprojectiondemo.app";
      int importance = NotificationManager.IMPORTANCE_LOW;
      NotificationChannel mChannel = new NotificationChannel(
              "com.example.mediaprojectiondemo.app", name, importance);
      mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
      ((NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
              mChannel);
    }
  }

  public static Pair<Integer, Notification> showServiceNotification(Context pContext) {
    createServiceChannel(pContext);
    Notification notification = buildServiceNotification(pContext);
    ((NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
            1337, notification);
    // The id returned is the one passed to notify, so a later update or cancel reaches this same
    // notification.
    return new Pair<>(1337, notification);
  }
}
