package jobs;

import com.evernote.android.job.JobRequest;

public class JobHelper {

    /**
     * Schedules the job that AppJobCreator makes for this tag, to run now.
     */
    public static void scheduleJob(String tag) {
        new JobRequest.Builder(tag).startNow().build().schedule();
    }
}
