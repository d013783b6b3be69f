/*
 * Sends debug messages to the Android log while the static enabled flag is true.
 */
package app.recorder.core;

import android.util.Log;

public class DebugLog {

    private static boolean enabled = true;

    public static void log(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
