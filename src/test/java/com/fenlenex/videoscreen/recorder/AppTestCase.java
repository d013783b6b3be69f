package com.fenlenex.videoscreen.recorder;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric keeps the app's static singletons from one test to the next, each holding the last
 * test's Application; after each test they are cleared, so the next start makes them anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @After
    public void clearSingletons() throws Exception {
        set(app.ads.PrefsManager.class, "instance", null);
        set(app.ads.InterstitialManager.class, "instance", null);
        for (String field : new String[]{"manager", "builder", "secondaryManager", "secondaryBuilder"}) {
            set(app.recorder.core.RecordingNotification.class, field, null);
        }
        ((Map<?, ?>) get(app.recorder.core.BroadcastDispatcher.class, "listeners")).clear();
        set(com.evernote.android.job.JobManager.class, "instance", null);
        set(com.bumptech.glide.Glide.class, "glide", null);
        ((Map<?, ?>) get(androidx.core.content.FileProvider.class, "sCache")).clear();
        // The process owner is final: it goes back to the state of a new process.
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        field(ProcessLifecycleOwner.class, "mRegistry").set(owner, new LifecycleRegistry(owner));
        field(ProcessLifecycleOwner.class, "mStartedCounter").set(owner, 0);
        field(ProcessLifecycleOwner.class, "mResumedCounter").set(owner, 0);
        field(ProcessLifecycleOwner.class, "mPauseSent").set(owner, true);
        field(ProcessLifecycleOwner.class, "mStopSent").set(owner, true);
        editor.TrimState.outputPath = "";
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static Object get(Class<?> owner, String name) throws Exception {
        return field(owner, name).get(null);
    }

    static void set(Class<?> owner, String name, Object value) throws Exception {
        field(owner, name).set(null, value);
    }
}
