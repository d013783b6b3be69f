/*
 * Drives SettingsActivity through the Host helpers and checks that each control writes the
 * preferences returned by prefs() and that the screen reads them back. One test flips the
 * checkboxes and spinners, finishes the activity and starts a new one to see the choices restored.
 * The others cover the share and rate intents, the idle notification, the overlay-permission round
 * trip behind the floating switch, the PIN dialog in its set and verify forms, and the once-a-day
 * rating prompt driven by RatingScheduler. Every test starts its own SettingsActivity.
 */
package com.fenlenex.videoscreen.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlenex.videoscreen.recorder.service.FloatingViewService;
import com.fenlenex.videoscreen.recorder.videocall.R;
import com.fenlenex.videoscreen.recorder.view.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.ads.PrefsManager;
import app.recorder.core.RatingScheduler;

public class SettingsTest extends AppTestCase {

    /**
     * Goes through the application context, so it needs no activity and still works after the
     * activity under test has finished.
     */
    private static PrefsManager prefs() {
        return PrefsManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The action is the receiver of equals, so intents with a null action are skipped instead of
     * throwing.
     */
    private static Intent nextStarted(Activity activity, String action) {
        return Host.next(activity, intent -> action.equals(intent.getAction()));
    }

    @Test
    public void switchesAndSpinnersStoreTheirChoiceAndShowItAgain() throws Exception {
        ActivityController<SettingsActivity> controller = Host.start(SettingsActivity.class);
        SettingsActivity activity = controller.get();
        // Before any setting is touched the points label reads zero.
        assertEquals("Points: 0", ((TextView) activity.findViewById(R.id.total_point)).getText());
        // The three arrays are parallel: index i pairs a switch, its preference key and its
        // starting state, so index 0 is the shake switch, key_shake_phone, starting checked.
        int[] switches = {R.id.switch_view_shake_stop, R.id.switch_view_show_preview, R.id.switch_view_mic};
        String[] keys = {"key_shake_phone", "key_preview", "key_mic_call"};
        boolean[] before = {true, false, false};
        for (int i = 0; i < switches.length; i++) {
            CheckBox box = activity.findViewById(switches[i]);
            assertEquals(before[i], box.isChecked());
            Host.tap(box);
            // The stored value is the opposite of the starting state, so shake goes from true to
            // false while preview and mic go from false to true.
            assertEquals(!before[i], PrefsManager.getInstance(activity).getBooleanDefaultTrue(keys[i]));
        }
        ((Spinner) activity.findViewById(R.id.spinner_start_time)).setSelection(3);
        ((Spinner) activity.findViewById(R.id.spinner_video_res)).setSelection(1);
        // Spinner selection listeners fire after setSelection returns, so the looper is drained
        // before the stored values are read.
        Host.idle();
        // The start-time spinner stores its position, 3, not the item text.
        assertEquals(3, prefs().getInt("key_start_time"));
        // The resolution spinner stores the text of the item instead, so the expected value comes
        // from the adapter rather than a literal.
        String screen = (String) ((Spinner) activity.findViewById(R.id.spinner_video_res)).getItemAtPosition(1);
        assertEquals(screen, prefs().getString("key_video_res"));

        // Back must finish the activity; a second instance then proves the choices come from
        // storage and not from the first instance's views.
        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
        SettingsActivity again = Host.start(SettingsActivity.class).get();
        assertEquals(3, ((Spinner) again.findViewById(R.id.spinner_start_time)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinner_video_res)).getSelectedItemPosition());
        // Every switch comes back in its flipped state.
        for (int i = 0; i < switches.length; i++) {
            assertEquals(!before[i], ((CheckBox) again.findViewById(switches[i])).isChecked());
        }
    }

    @Test
    public void shareAndRateOpenTheirIntents() throws Exception {
        SettingsActivity activity = Host.start(SettingsActivity.class).get();
        activity.findViewById(R.id.share_app_btn).performClick();
        // The chooser wraps the real share intent in EXTRA_INTENT, which is unwrapped so its text
        // can be checked against the store page for this package.
        Intent share = nextStarted(activity, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(R.id.rate_app_btn).performClick();
        // Rate opens a VIEW intent whose data is the store page built from the package name.
        assertEquals("http://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                nextStarted(activity, Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void notificationSwitchPostsAndCancelsTheIdleNotification() throws Exception {
        SettingsActivity activity = Host.start(SettingsActivity.class).get();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        View box = activity.findViewById(R.id.switch_view_notification);
        // The first tap turns the setting on and must post a notification with the idle title.
        Host.tap(box);
        assertTrue(prefs().getBoolean("key_noti_show"));
        assertEquals("Tap Start to record the screen",
                shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentTitle());
        // The second tap turns it off and must cancel the notification.
        Host.tap(box);
        assertFalse(prefs().getBoolean("key_noti_show"));
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void floatingSwitchFollowsTheOverlayGrantNotTheResultCode() throws Exception {
        SettingsActivity activity = Host.start(SettingsActivity.class).get();
        CheckBox box = activity.findViewById(R.id.switch_view_floating);
        // The overlay screen answers RESULT_CANCELED whether or not the user granted.
        for (boolean granted : new boolean[]{false, true}) {
            // The loop runs the denied case first and then the granted one; each tap must ask for
            // the overlay permission screen with a result.
            Host.tap(box);
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
            // The grant is set on the shadow before the result is delivered, so the activity sees
            // the new answer when it handles the result.
            ShadowSettings.setCanDrawOverlays(granted);
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
            // Both the stored flag and the checkbox must match the grant: false after the first
            // pass, true after the second.
            assertEquals(granted, prefs().getBoolean("key_floating_show"));
            assertEquals(granted, box.isChecked());
        }
        // Checked after the loop, once both passes have run: the latest toast must carry the
        // denial text, and the next service started on the application must be
        // FloatingViewService.
        assertEquals("Draw over other app permission not available. Closing the application", ShadowToast.getTextOfLatestToast());
        assertEquals(FloatingViewService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pinIsSetWhenBothFieldsMatchAndTurnedOffOnlyWithIt() throws Exception {
        SettingsActivity activity = Host.start(SettingsActivity.class).get();
        CheckBox pin = activity.findViewById(R.id.switch_view_pin);
        Host.tap(pin);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText enter = dialog.findViewById(R.id.enter_pin_edit);
        EditText retype = dialog.findViewById(R.id.retype_pin_edit);
        // With both fields empty, the error goes on the first field.
        dialog.findViewById(R.id.set_pin_btn).performClick();
        assertEquals("Enter PIN", enter.getError().toString());
        enter.setText("1234");
        // The retype field has two digits swapped, so the mismatch error lands on the retype
        // field.
        retype.setText("1243");
        dialog.findViewById(R.id.set_pin_btn).performClick();
        assertEquals("PIN does not match", retype.getError().toString());
        retype.setText("1234");
        // Matching fields show a toast, store the PIN text and leave the switch checked.
        dialog.findViewById(R.id.set_pin_btn).performClick();
        assertEquals("PIN set", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", prefs().getString("key_pin"));
        assertTrue(pin.isChecked());

        Host.tap(pin);
        Dialog verify = ShadowDialog.getLatestDialog();
        // Tapping the checked switch opens the verify form, which hides the retype field.
        assertEquals(View.GONE, verify.findViewById(R.id.retype_pin_edit).getVisibility());
        ((EditText) verify.findViewById(R.id.enter_pin_edit)).setText("9999");
        verify.findViewById(R.id.set_pin_btn).performClick();
        // A wrong PIN here gives a toast rather than a field error, and the switch stays on.
        assertEquals("PIN does not match", ShadowToast.getTextOfLatestToast());
        assertTrue(pin.isChecked());
        ((EditText) verify.findViewById(R.id.enter_pin_edit)).setText("1234");
        verify.findViewById(R.id.set_pin_btn).performClick();
        // Only the stored PIN turns it off; the flag key_set_pin is separate from key_pin, which
        // holds the PIN itself.
        assertFalse(prefs().getBoolean("key_set_pin"));
        assertFalse(pin.isChecked());
    }

    @Test
    public void rateDialogComesOncePerDayUntilOk() throws Exception {
        // No prompt is due yet, and a second call on the same day still returns false.
        assertFalse(RatingScheduler.shouldShowRating());
        long first = prefs().getLong("key_last_use");
        // A positive last-use time must already be stored, because the test then moves it back.
        assertTrue(first > 0);
        assertFalse(RatingScheduler.shouldShowRating());
        // Moving the last use back by one day, 86,400,000 ms, makes the rating dialog show when
        // the settings screen starts.
        prefs().putLong("key_last_use", first - 24 * 60 * 60 * 1000);

        SettingsActivity activity = Host.start(SettingsActivity.class).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Enjoying the app? Rate it on the store.", ((TextView) dialog.findViewById(R.id.title)).getText());
        // The right button accepts: it sets is_rating_time and opens the store page.
        dialog.findViewById(R.id.right_btn).performClick();
        assertTrue(prefs().getBoolean("is_rating_time"));
        assertEquals("http://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                nextStarted(activity, Intent.ACTION_VIEW).getDataString());
        // A last use 1 ms after the epoch is far more than a day ago, yet no prompt is due once
        // the user has accepted.
        prefs().putLong("key_last_use", 1);
        assertFalse(RatingScheduler.shouldShowRating());
    }
}
