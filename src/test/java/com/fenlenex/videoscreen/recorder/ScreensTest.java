/*
 * Checks screens and notifications that surround recording. VideoViewActivity is started on a
 * video that VideoListTest adds and is checked for thumbnail, play, rotate and close. The idle
 * notification's Start and Stop actions, the saved-recording notification and the service
 * notification are checked through NotificationManager's shadow. WindowPermissionActivity must
 * pass the consent result and call type on to ScreenRecorderService. The ads tests check that no
 * banner or interstitial shows by default, and, with an interstitial load shadowed to always fill,
 * that backing out of the player waits for the ad to be dismissed. A last test checks that
 * MaterialRadioButton takes its tint from the theme once attached.
 */
package com.fenlenex.videoscreen.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.widget.CompoundButtonCompat;

import com.fenlenex.videoscreen.recorder.service.ScreenRecorderService;
import com.fenlenex.videoscreen.recorder.videocall.R;
import com.fenlenex.videoscreen.recorder.view.App;
import com.fenlenex.videoscreen.recorder.view.activity.VideoViewActivity;
import com.fenlenex.videoscreen.recorder.view.activity.WindowPermissionActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ralnelor.recorder.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.ads.InterstitialManager;
import app.ads.PrefsManager;
import app.recorder.core.ForegroundNotification;
import app.recorder.core.RecordingNotification;
import materialradio.MaterialRadioButton;

public class ScreensTest extends AppTestCase {

    private static VideoViewActivity player(boolean autoStart) throws Exception {
        // The player is built from its own intent, so the providers are set up here instead of
        // through Host.start.
        Host.startProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class)
                .putExtra("video_path", VideoListTest.addVideo("clip")).putExtra("is_auto_start", autoStart);
        return Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
    }

    @Test
    public void playerShowsThumbnailOrPlaysRotatesAndCloses() throws Exception {
        VideoViewActivity waiting = player(false);
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.play_btn).getVisibility());
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.image_view_thumb).getVisibility());
        // Tapping play without auto start hides the thumbnail.
        waiting.findViewById(R.id.play_btn).performClick();
        assertEquals(View.GONE, waiting.findViewById(R.id.image_view_thumb).getVisibility());

        VideoViewActivity playing = player(true);
        assertEquals(View.GONE, playing.findViewById(R.id.play_btn).getVisibility());
        playing.findViewById(R.id.imb_rotate).performClick();
        // Rotating is expected to ask for sensor landscape rather than a fixed landscape side.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, playing.getRequestedOrientation());
        playing.findViewById(R.id.close_btn).performClick();
        assertTrue(playing.isFinishing());
    }

    @Test
    public void notificationsCarryStartAndStopToTheReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The preference is written after Robolectric has already created the application, so
        // onCreate is run again below to post the idle notification with it on.
        PrefsManager.getInstance(app).putBoolean("key_noti_show", true);
        ((App) app).onCreate();
        Notification idle = shadowOf(manager).getNotification(111000);
        assertEquals("Tap Start to record the screen", shadowOf(idle).getContentTitle());
        assertEquals("Start", idle.actions[0].title.toString());
        idle.actions[0].actionIntent.send();
        Host.idle();
        // Sending Start leads, after idle, to WindowPermissionActivity rather than straight to
        // recording.
        assertEquals(WindowPermissionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        idle.actions[1].actionIntent.send();
        Host.idle();
        assertEquals(ScreenRecorderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Passing true posts the saved-recording notification and leaves the idle one in place.
        RecordingNotification.refreshNotification(app, true);
        assertEquals("Recording saved: tap to show it", shadowOf(shadowOf(manager).getNotification(222000)).getContentTitle());
        assertNotNull(shadowOf(manager).getNotification(111000));
        PrefsManager.getInstance(app).putBoolean("key_noti_show", false);
        // With key_noti_show off, passing false removes the idle notification.
        RecordingNotification.refreshNotification(app, false);
        assertNull(shadowOf(manager).getNotification(111000));
        // showServiceNotification returns a pair whose first member is the id it posted under,
        // 1337 here.
        assertEquals(1337, (int) ForegroundNotification.showServiceNotification(app).first);
        assertNotNull(shadowOf(manager).getNotification(1337));
    }

    @Test
    public void captureConsentHandsTheResultToTheReceiver() throws Exception {
        Host.startProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WindowPermissionActivity.class).putExtra("extra_call_type", 2);
        WindowPermissionActivity activity = Robolectric.buildActivity(WindowPermissionActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The consent screen is requested with request code 1001, the code the activity must see
        // again when the result comes back.
        assertEquals(1001, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Screen Cast Permission Denied", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // A second activity is built from the same intent because the first one finished after the
        // cancel.
        activity = Robolectric.buildActivity(WindowPermissionActivity.class, intent).setup().get();
        request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, RecordingTest.consent());
        assertTrue(activity.isFinishing());
        Host.idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ScreenRecorderService.class.getName(), service.getComponent().getClassName());
        // The call type given to the activity, 2, and the consent's result code must both reach
        // the service's start intent.
        assertEquals(2, service.getIntExtra("extra_call_type", 0));
        assertEquals(Activity.RESULT_OK, service.getIntExtra("RESULT_CODE", 0));
    }

    @Test
    public void adsThroughTheStandInShowNothingAndCallBack() throws Exception {
        MainActivity activity = Host.start(MainActivity.class).get();
        assertEquals(View.GONE, activity.findViewById(R.id.bannar_ad).getVisibility());
        assertFalse(InterstitialManager.getInstance().canShow());
        // Right after Host.start's 500 ms idle the main looper still has queued work, so the
        // second idle checks that no interstitial becomes ready later either.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        Host.idle();
        assertFalse(InterstitialManager.getInstance().canShow());
        // A one-slot array lets the lambda record the call; the check just after showAppOpenAd
        // expects the callback to have run before that call returned.
        boolean[] finished = {false};
        ((App) RuntimeEnvironment.getApplication()).showAppOpenAd(activity, () -> finished[0] = true);
        assertTrue(finished[0]);
    }

    /** An ad network that fills every interstitial request, answering later on the main thread as the SDK does. */
    @Implements(InterstitialAd.class)
    public static class FilledInterstitial {
        /**
         * Static, so it survives from one test to the next; the test that uses it resets it first.
         */
        static FullScreenContentCallback shown;

        @Implementation
        protected static void load(Context context, String id, AdRequest request, InterstitialAdLoadCallback callback) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new InterstitialAd() {
                private FullScreenContentCallback contentCallback;

                @Override
                public void setFullScreenContentCallback(FullScreenContentCallback contentCallback) {
                    this.contentCallback = contentCallback;
                }

                @Override
                public void show(Activity activity) {
                    // Showing only hands the kept callback to the test, which then plays the ad's
                    // dismissal itself.
                    shown = contentCallback;
                }
            }));
        }
    }

    @Test
    @Config(shadows = FilledInterstitial.class, instrumentedPackages = "com.google.android.gms.ads")
    public void aLoadedInterstitialClosesThePlayerOnDismissalAndWaitsOutTheCooldown() throws Exception {
        FilledInterstitial.shown = null;
        VideoViewActivity activity = player(false);
        // Runs the posted onAdLoaded, so an interstitial is loaded before the back press.
        Host.idle();
        // With an ad loaded, back shows the ad instead of finishing the player.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // The player must finish only once the ad reports being dismissed; after that the manager
        // must not offer another interstitial, even after an idle.
        FilledInterstitial.shown.onAdDismissedFullScreenContent();
        assertTrue(activity.isFinishing());
        Host.idle();
        assertFalse(InterstitialManager.getInstance().canShow());
    }

    @Test
    public void radioButtonTintsFromTheThemeOnceAttached() throws Exception {
        MainActivity activity = Host.start(MainActivity.class).get();
        MaterialRadioButton radio = new MaterialRadioButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(com.google.android.material.R.attr.useMaterialThemeColors, "true").build());
        // Before the button is attached the test expects no button tint.
        assertNull(CompoundButtonCompat.getButtonTintList(radio));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(radio, new FrameLayout.LayoutParams(100, 100));
        ColorStateList tint = CompoundButtonCompat.getButtonTintList(radio);
        // Reads the colour for the enabled and checked state, with 0 as fallback, and expects it
        // to match the theme's accent colour.
        int checked = tint.getColorForState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, 0);
        assertEquals(activity.getColor(R.color.accent), checked);
    }
}
