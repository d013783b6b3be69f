/*
 * Drives a whole recording from MainActivity's record button through to the saved video. record()
 * taps the button, answers the capture-consent screen with a fake projection token from consent(),
 * and builds the ScreenRecorderService that was started, because Robolectric only records service
 * starts. The tests then read the service's private MediaRecorder through its shadow to check the
 * size, audio source, state and output path taken from stored preferences. They also cover
 * stopping from the notification, from the list's top row and by shaking, plus a denied microphone
 * permission and a denied consent. Preferences are written before the activity starts so the
 * service sees them.
 */
package com.fenlenex.videoscreen.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenlenex.videoscreen.recorder.service.ScreenRecorderService;
import com.fenlenex.videoscreen.recorder.videocall.R;
import com.fenlenex.videoscreen.recorder.view.activity.VideoViewActivity;
import com.ralnelor.recorder.view.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;

import app.ads.PrefsManager;

public class RecordingTest extends AppTestCase {
    /**
     * Set afresh before each test, since AppTestCase drops the singletons that held the previous
     * Application.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow SensorManager has no sensors until one is added; without this,
        // getDefaultSensor for the accelerometer returns null in the shake test.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** What the system's capture consent hands back: a projection token. */
    static Intent consent() {
        // IMediaProjection.Stub.asInterface first asks the binder's queryLocalInterface, so
        // returning a dynamic proxy here means the platform builds its MediaProjection on this
        // object and never makes a remote call.
        Binder token = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return (IInterface) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                        new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                            Class<?> type = method.getReturnType();
                            // Every call on the proxy answers true for a boolean return, 0 for an
                            // int return and null for anything else, void included, which is
                            // enough for the projection to set up and stop without failing.
                            return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                        });
            }
        };
        Bundle extras = new Bundle();
        // Putting the binder in the result's extras under this key makes the returned intent look
        // like the one the consent screen hands back.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    /** Taps record on the list and grants the consent; the service that the receiver starts. */
    private ServiceController<ScreenRecorderService> record(MainActivity activity) {
        activity.findViewById(R.id.recorded_btn).performClick();
        // The tap must have asked for the consent screen for a result; if it asked for nothing,
        // request is null and the next line throws.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, consent());
        // Idling lets the result's handling, including the broadcast to the receiver, run on the
        // main thread before the started service is read.
        Host.idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ScreenRecorderService.class.getName(), service.getComponent().getClassName());
        // Robolectric records the start without creating the service, so the test creates it and
        // delivers onStartCommand itself, with flags 0 and start id 1; the second idle runs
        // whatever the start posted.
        ServiceController<ScreenRecorderService> controller = Robolectric.buildService(ScreenRecorderService.class, service).create().startCommand(0, 1);
        Host.idle();
        return controller;
    }

    private static ShadowMediaRecorder recorder(ScreenRecorderService service) throws Exception {
        // Reads the private field named recorder by reflection, so renaming that field in
        // ScreenRecorderService breaks every test that inspects the recorder.
        java.lang.reflect.Field field = ScreenRecorderService.class.getDeclaredField("recorder");
        field.setAccessible(true);
        return shadowOf((MediaRecorder) field.get(service));
    }

    private static int image(View button) {
        // Gives the drawable resource the button's image was created from, so a test can tell
        // start_rec from stop_rec.
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void audioDeniedOffersTheAppSettings() throws Exception {
        MainActivity activity = Host.start(MainActivity.class).get();
        activity.findViewById(R.id.recorded_btn).performClick();
        // With RECORD_AUDIO not granted, the tap must ask for it before any consent screen.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The answer is delivered by hand with request code 10 and -1, which is
        // PackageManager.PERMISSION_DENIED.
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        Host.idle();
        TextView action = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("Enable", action.getText().toString());
        action.performClick();
        // Host.next skips the other started activities until it finds the app-details settings
        // screen that the snackbar's Enable opens.
        Intent started = Host.next(activity, intent -> Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(intent.getAction()));
        assertEquals("package:" + activity.getPackageName(), started.getDataString());
    }

    @Test
    public void recordsWithTheStoredSettingsAndStopsFromTheNotification() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // These preferences are written before the activity starts, so the service reads 1280x720,
        // the microphone and the preview choice when it sets up the recorder.
        PrefsManager.getInstance(app).putString("key_video_res", "1280x720");
        PrefsManager.getInstance(app).putBoolean("key_mic_call", true);
        PrefsManager.getInstance(app).putBoolean("key_preview", true);
        MainActivity activity = Host.start(MainActivity.class).get();
        ServiceController<ScreenRecorderService> controller = record(activity);

        ShadowMediaRecorder recorder = recorder(controller.get());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(1280, recorder.getVideoWidth());
        assertEquals(720, recorder.getVideoHeight());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        String path = recorder.getOutputPath();
        // The output must sit under the app's external files directory in Video_Recorder_videos;
        // the path is passed as the failure message so a wrong location shows in the report.
        assertTrue(path, path.startsWith(app.getExternalFilesDir(null).getAbsolutePath() + "/Video_Recorder_videos/"));
        assertEquals(R.drawable.stop_rec, image(activity.findViewById(R.id.recorded_btn)));

        // What the recorder wrote, then the notification's Stop.
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The test writes 4096 bytes itself at the recorder's output path; the checks after
            // the stop expect a saved notification and one row for that path.
            out.write(new byte[4096]);
        }
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(111000);
        // actions[1] is the notification's Stop action; sending its PendingIntent must stop the
        // service once the main thread has run.
        assertEquals("Stop", notification.actions[1].title.toString());
        notification.actions[1].actionIntent.send();
        Host.idle();
        assertEquals(ScreenRecorderService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // Destroying the service runs onDestroy, which the test expects to release the recorder,
        // post the 222000 notification and, because key_preview is on, start VideoViewActivity
        // with the same path.
        controller.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(222000));
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(path, preview.getStringExtra("video_path"));
        assertEquals(1, VideoListTest.rowCount(app, false));
        RecyclerView list = ((ViewPager) activity.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.recycle_view_video);
        // The list fills on the app's own threads, so Host.await polls up to 200 times with 20 ms
        // sleeps, about 4 seconds, until the first page's adapter shows the one saved video.
        Host.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals(R.drawable.start_rec, image(activity.findViewById(R.id.recorded_btn)));
    }

    @Test
    public void micOffRecordsNoAudioAndTheListsTopRowStopsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // One video already exists, so the row counts below include it.
        VideoListTest.addVideo("clip");
        PrefsManager.getInstance(app).putInt("key_start_time", 1);
        MainActivity activity = Host.start(MainActivity.class).get();
        // Stopped during the delay: nothing was recorded, so nothing is said to be saved.
        record(activity).destroy();
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(222000));
        assertEquals(1, VideoListTest.rowCount(app, false));
        ServiceController<ScreenRecorderService> controller = record(activity);
        ShadowMediaRecorder recorder = recorder(controller.get());
        // Without key_video_res or key_mic_call the recorder gets width 640 and no audio source.
        assertEquals(640, recorder.getVideoWidth());
        assertEquals(0, recorder.getAudioSource()); // none set
        assertEquals(ShadowMediaRecorder.STATE_PREPARED, recorder.getState());
        // With key_start_time set, the recorder stays prepared until 3 seconds of main-looper time
        // have passed, and only then records.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());

        RecyclerView list = ((ViewPager) activity.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.recycle_view_video);
        // Two items: the existing clip plus the row that stands for the recording under way.
        Host.await(() -> list.getAdapter().getItemCount() == 2);
        // Host.rows binds a fresh holder for each item, so the first one is the top row as the
        // adapter builds it, without the list laying it out.
        View stopRow = Host.rows(list).get(0);
        assertEquals("Recording: tap here to stop", ((TextView) stopRow).getText());
        stopRow.performClick();
        Host.idle();
        assertEquals(ScreenRecorderService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void shakeStopsOnlyWhileTheSettingIsOn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        ServiceController<ScreenRecorderService> on = record(Host.start(MainActivity.class).get());
        Sensor accelerometer = ((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A resting reading of 9.8 on z alone must not stop the recording.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.8f}).build());
        assertFalse(shadowOf(on.get()).isStoppedBySelf());
        android.hardware.SensorEvent shake = SensorEventBuilder.newBuilder(accelerometer, new float[]{30f, 0f, 9.8f}).build();
        // Adding 30 on x to the same 9.8 on z is expected to count as a shake and make the service
        // stop itself while key_shake_phone is left at its default.
        sensors.sendSensorEventToListeners(shake);
        assertTrue(shadowOf(on.get()).isStoppedBySelf());
        on.destroy();

        // With the preference off, the same shake event must leave the second recording running.
        PrefsManager.getInstance(app).putBoolean("key_shake_phone", false);
        ServiceController<ScreenRecorderService> off = record(Host.start(MainActivity.class).get());
        sensors.sendSensorEventToListeners(shake);
        assertFalse(shadowOf(off.get()).isStoppedBySelf());
        off.destroy();
    }

    @Test
    public void deniedConsentToasts() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = Host.start(MainActivity.class).get();
        activity.findViewById(R.id.recorded_btn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(request);
        // A cancelled consent with no data intent must only toast; no service start is checked
        // here.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Screen Cast Permission Denied", ShadowToast.getTextOfLatestToast());
    }
}
