package app.recorder.core;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.fenlenex.videoscreen.recorder.videocall.R;

public class ForegroundNotification {
  private static Notification buildServiceNotification(Context pContext) {

    // This id must match the channel id created in createServiceChannel.
    u.i_2.d_2 builder =
        new u.i_2.d_2(pContext, "com.example.mediaprojectiondemo.app");

    builder.s(R.mipmap.app_icon);
    builder.k(pContext.getString(R.string.app_name));
    builder.j("screenshot record");
    builder.p(true);
    builder
            .g("service")
            .q(Notification.PRIORITY_LOW)
            .r(true);
    return builder.b();
  }

  @TargetApi(26)
  private static void createServiceChannel(Context pContext) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      CharSequence name = "com.example.mediaprojectiondemo.app";
      int importance = NotificationManager.IMPORTANCE_LOW;
      // The same string serves as channel id and visible name. LOW importance posts without sound,
      // and PRIVATE hides the content on the lock screen.
      NotificationChannel mChannel = new NotificationChannel(
              "com.example.mediaprojectiondemo.app", name, importance);
      mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
      ((NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
              mChannel);
    }
  }

  /**
   * The channel is created before notify so the notification is not dropped on O and above. The
   * result carries the id 1337 and the notification posted under it, for callers that reuse that
   * id.
   */
  public static e0.e_2<Integer, Notification> showServiceNotification(Context pContext) {
    createServiceChannel(pContext);
    Notification notification = buildServiceNotification(pContext);
    ((NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
            1337, notification);
    return new e0.e_2<>(1337, notification);
  }
}
