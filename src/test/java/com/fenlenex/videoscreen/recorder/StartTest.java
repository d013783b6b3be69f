package com.fenlenex.videoscreen.recorder;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

/**
 * The start: the app from its manifest, then the launcher activity, or the one named by
 * -Dactivity, with what its screen shows printed.
 */
public class StartTest extends AppTestCase {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        String name = System.getProperty("activity", "com.ralnelor.recorder.view.activity.MainActivity");
        if (!name.contains(".")) name = "com.fenlenex.videoscreen.recorder.view.activity." + name;
        Activity activity = Host.start((Class<Activity>) Class.forName(name)).get();
        String screen = Host.screen(activity);
        System.out.println(screen);
        assertTrue(screen, screen.contains(name));
    }
}
