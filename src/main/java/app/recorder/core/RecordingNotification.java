/*
 * Posts and updates a recording-control notification (id 111000) and a separate press-show
 * notification (id 222000). Static fields hold one manager and builder for each, so later calls
 * change the same builder. showRecordingNotification adds start and stop actions that broadcast to
 * RecordingBroadcastReceiver. updateRecordingNotification changes the title and adds a sound when
 * recording begins, and cancelNotification removes the notification and its builder.
 * refreshNotification cancels, optionally posts the press-show notice, and re-posts the controls
 * only when key_noti_show is set.
 */
package app.recorder.core;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.fenlenex.videoscreen.recorder.broadcastreceiver.RecordingBroadcastReceiver;
import com.fenlenex.videoscreen.recorder.videocall.R;
import com.fenlenex.videoscreen.recorder.view.App;
import app.ads.PrefsManager;
import com.ralnelor.recorder.view.activity.MainActivity;

public class RecordingNotification {

    public static String actionStart="ACTION_IS_START";
    public static String actionStop="ACTION_IS_STOP";
    static String channelId = "channel_id_record";
    /**
     * addAction appends to this builder's action list; updateRecordingNotification later edits
     * index 0, which is the first start action added.
     */
    private static NotificationCompat.Builder builder;
    private static NotificationManager manager;
    private static  NotificationCompat.Builder secondaryBuilder;
    private static NotificationManager secondaryManager;

    /**
     * Cancelling also drops the manager and builder, so the next show starts from a new builder
     * with no leftover actions.
     */
    public static void cancelNotification() {
        if (manager != null) {
            manager.cancel(111000);
            manager = null;
            builder = null;
        }
    }

    public static void showRecordingNotification(boolean isStarted, final Context context) {

        // If either field is missing, both are rebuilt, so the manager and builder always belong
        // together.
        if (null == manager || builder == null) {
            manager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            builder = new NotificationCompat.Builder(context, channelId);

        }

        createChannel(manager, channelId);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // All three PendingIntents use request code 111000. The two broadcast ones stay distinct
        // because their intents have different actions, and PendingIntent matching compares
        // actions.
        PendingIntent intent = PendingIntent.getActivity(context, 111000, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(intent);
        Intent startIntent = new Intent(context,RecordingBroadcastReceiver.class);
        startIntent.setAction(actionStart);
        Intent stopIntent = new Intent(context,RecordingBroadcastReceiver.class);
        stopIntent.setAction(actionStop);
        if(!PrefsManager.getInstance(context).getBoolean("key_noti_show")){
            builder.setAutoCancel(false);
        }
        builder.setContentTitle(context.getString(R.string.start_record_txt));
        PendingIntent startIntentPi=PendingIntent.getBroadcast(context,111000, startIntent,PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent stopIntentPi=PendingIntent.getBroadcast(context,111000, stopIntent,PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // While recording, the start action gets a null intent, so tapping it does nothing and
        // only stop stays active. When idle, both actions send broadcasts.
        if (isStarted) {
                 builder.addAction(R.drawable.play_rec_noti, context.getString(R.string.start),null);
                 builder.addAction(R.drawable.stop_rec_noti, context.getString(R.string.stop),stopIntentPi);
        } else {
            builder.addAction(R.drawable.play_rec_noti, context.getString(R.string.start),startIntentPi);
            builder.addAction(R.drawable.stop_rec_noti, context.getString(R.string.stop),stopIntentPi);
        }
      Bitmap bitmap= BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        builder.setLargeIcon(bitmap)
               .setSmallIcon(android.R.drawable.star_on)
               .setOngoing(false)
               .setAutoCancel(true);

        // With key_noti_show set the notification is ongoing and can't be swiped away; otherwise
        // it is removed when tapped.
        if(PrefsManager.getInstance(App.getAppContext()).getBoolean("key_noti_show")){
            builder.setOngoing(true);
        }

        manager.notify(111000, builder.build());
    }

    /**
     * Posts a notice on its own channel that opens MainActivity and clears itself when tapped.
     * cancelNotification never removes it, since that method only cancels id 111000.
     */
    public  static void showPressShowNotification(Context mContext){
        if (null == secondaryManager || secondaryBuilder == null) {
            secondaryManager = (NotificationManager)
                    mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            secondaryBuilder = new NotificationCompat.Builder(mContext, "channel_id_record_2");

        }

        createChannel(secondaryManager, "channel_id_record_2");
        Intent notificationIntent = new Intent(mContext, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PendingIntent intent = PendingIntent.getActivity(mContext, 222000, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        secondaryBuilder.setContentIntent(intent);
        secondaryBuilder.setContentTitle(mContext.getString(R.string.press_show));
        Bitmap bitmap= BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo);
        secondaryBuilder.setLargeIcon(bitmap)
                .setSmallIcon(android.R.drawable.star_on)
                .setOngoing(false)
                .setAutoCancel(true);


            secondaryBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;

        secondaryManager.notify(222000, secondaryBuilder.build());
    }


    /**
     * Registers a high-importance channel with lights and vibration under the given id; before O
     * channels don't exist and nothing happens. The pattern starts at once, vibrates 1000 ms,
     * pauses 500 ms, then vibrates 1000 ms again.
     */
    private static void createChannel(NotificationManager notificationManager, String CHANNEL_ID) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, App.getAppContext().getString(R.string.my_notification), importance);

            // Configure the notification channel.
            notificationChannel.setDescription(App.getAppContext().getString(R.string.channel_des));
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Switches the notification to its recording state. It sets a sound from the raw resource
     * start_recording and the recording title, and clears the first action's intent so the start
     * button stops responding. If no builder exists yet, it first posts the notification in
     * started state, which already gives start a null intent, then sets the sound, a fixed title
     * and ongoing. SuppressLint covers the direct write to mActions.
     */
    @SuppressLint("RestrictedApi")
    public static void updateRecordingNotification(final Context context) {
        if (null != manager && builder != null) {
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/start_recording");
            builder.setSound(soundUri);
            builder.setContentTitle(context.getString(R.string.start_record));
            builder.mActions.get(0).actionIntent = null;
            manager.notify(111000, builder.build());
        } else {
            showRecordingNotification(true, context);
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/start_recording");
            builder.setSound(soundUri);
            builder.setContentTitle("Start recording.......");
            builder.setOngoing(true);
            manager.notify(111000, builder.build());
        }
    }




    /**
     * Removes the controls notification and its builder, optionally posts the press-show notice,
     * and re-posts the controls in idle state only when key_noti_show is set.
     */
    public static void refreshNotification(Context context,boolean showPressShow){
        cancelNotification();
        if(showPressShow){
            showPressShowNotification(context);
        }
        if(PrefsManager.getInstance(App.getAppContext()).getBoolean("key_noti_show")) {
            showRecordingNotification(false, context);
        }
    }

}
