/*
 * Wraps the private SharedPreferences file "pref_settings" as a singleton with typed getters and
 * putters. The first Context passed to getInstance is kept for the life of the process, and later
 * calls ignore their argument. Each read or write fetches the preferences from that context again.
 * Missing keys yield false, true (for getBooleanDefaultTrue), 0, 0L or an empty string.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {

    private static PrefsManager instance;
    private Context context;

    private PrefsManager(Context context) {
        this.context = context;
    }

    public static PrefsManager getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsManager(context);
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("pref_settings", Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor() {
        return context.getSharedPreferences("pref_settings", Context.MODE_PRIVATE).edit();
    }

    public boolean getBoolean(String key) {
        return getInstance(context).getPreferences().getBoolean(key, false);
    }

    public boolean getBooleanDefaultTrue(String key) {
        return getInstance(context).getPreferences().getBoolean(key, true);
    }

    public int getInt(String key) {
        return getInstance(context).getPreferences().getInt(key, 0);
    }

    public long getLong(String key) {
        return getInstance(context).getPreferences().getLong(key, 0L);
    }

    public String getString(String key) {
        return getInstance(context).getPreferences().getString(key, "");
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after returns the new value.
     */
    public void putBoolean(String key, boolean value) {
        getInstance(context).getEditor().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        getInstance(context).getEditor().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        getInstance(context).getEditor().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        getInstance(context).getEditor().putString(key, value).apply();
    }
}
