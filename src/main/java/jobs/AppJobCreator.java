/*
 * The creator maps job tags to jobs. Only "floating_job" is known, and it returns null for any
 * other tag, so no job runs for it.
 */
package jobs;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.fenlenex.videoscreen.recorder.service.FloatingViewService;

/**
 * Makes the jobs that JobHelper schedules: "floating_job" starts the floating control.
 */
public class AppJobCreator implements JobCreator {

    @Override
    public Job create(@NonNull String tag) {
        if ("floating_job".equals(tag)) {
            return new FloatingJob();
        }
        return null;
    }

    /**
     * The job starts FloatingViewService as a foreground service and reports SUCCESS at once,
     * without waiting for the service.
     */
    static class FloatingJob extends Job {
        @NonNull
        @Override
        protected Result onRunJob(@NonNull Params params) {
            Context context = getContext();
            ContextCompat.startForegroundService(context, new Intent(context, FloatingViewService.class));
            return Result.SUCCESS;
        }
    }
}
