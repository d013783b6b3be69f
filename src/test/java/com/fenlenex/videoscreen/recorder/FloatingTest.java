/*
 * Follows the floating record button through its whole life, driving the same components Android
 * would. With the floating preference on and overlays allowed, Settings in front stops
 * FloatingViewService, and pausing Settings leaves a job tagged floating_job scheduled. The test
 * runs that job, builds the service from the intent the job started, and clicks the overlay button
 * twice. The first click finds no recording and opens WindowPermissionActivity; the second finds a
 * running ScreenRecorderService and stops it. Resuming Settings stops the floating service again,
 * and destroying the service takes its button off the window.
 */
package com.fenlenex.videoscreen.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.fenlenex.videoscreen.recorder.service.FloatingViewService;
import com.fenlenex.videoscreen.recorder.service.ScreenRecorderService;
import com.fenlenex.videoscreen.recorder.view.activity.SettingsActivity;
import com.fenlenex.videoscreen.recorder.view.activity.WindowPermissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import app.ads.PrefsManager;

public class FloatingTest extends AppTestCase {

    @Test
    public void leavingSettingsRunsTheFloatingJobWhoseButtonRecordsAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefsManager.getInstance(app).putBoolean("key_floating_show", true);
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<SettingsActivity> settings = Host.start(SettingsActivity.class);
        // In front, Settings stops the floating control.
        assertEquals(FloatingViewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The job request is read right after the pause, so the pause is what must leave the
        // floating_job request scheduled; iterator().next() throws if there is none.
        settings.pause();

        // The system runs the scheduled job through android-job's executor, as its services do.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag("floating_job").iterator().next();
        // JobProxy.Common runs the request the way android-job's own services run it. The job only
        // asks for FloatingViewService to start, and Robolectric records that start without
        // creating the service, so the test builds the service itself from the recorded intent.
        new JobProxy.Common(app, new JobCat("test"), request.getJobId()).executeJobRequest(request, null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatingViewService.class.getName(), started.getComponent().getClassName());

        ServiceController<FloatingViewService> floating = Robolectric.buildService(FloatingViewService.class, started).create();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        // The button is taken to be the last view added to the window manager, which it is after
        // the service's create.
        View button = views.get(views.size() - 1);
        assertTrue(button instanceof android.widget.ImageView);
        button.performClick();
        assertEquals(WindowPermissionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Lists ScreenRecorderService as running in the app's own process, so the second click
        // finds a recording and stops it instead of starting WindowPermissionActivity again.
        ActivityManager.RunningServiceInfo recording = new ActivityManager.RunningServiceInfo();
        recording.service = new ComponentName(app, ScreenRecorderService.class);
        recording.process = app.getPackageName();
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(recording));
        button.performClick();
        // The stop is expected only after the main thread has run what the click posted.
        Host.idle();
        assertEquals(ScreenRecorderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        settings.resume();
        assertEquals(FloatingViewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        floating.destroy();
        // After onDestroy the button must be gone from the window manager, so no overlay outlives
        // the service.
        assertFalse(windows.getViews().contains(button));
    }
}
