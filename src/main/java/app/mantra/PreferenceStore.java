/*
 * Lazily creates one shared store around a private SharedPreferences file from the application
 * context. Typed reads return the given default when a key is missing. Each write commits at once
 * and returns the store so calls can be chained. A single Editor is created once and reused for
 * every write.
 */
package app.mantra;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnelor.mahamrityunjaya.MyApplication;

public class PreferenceStore {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private static PreferenceStore instance;

    private PreferenceStore() {

        preferences = MyApplication.getAppContext().getSharedPreferences("Mahamrityunjay Mantra", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static PreferenceStore getInstance() {

        if (instance == null) {
            instance = new PreferenceStore();
        }

        return instance;
    }

    public boolean readBoolean(String key, boolean defaultValue) {

        return preferences.getBoolean(key, defaultValue);
    }

    public int readInt(String key, int defaultValue) {

        return preferences.getInt(key, defaultValue);
    }

    public PreferenceStore writeBoolean(String key, boolean value) {

        editor.putBoolean(key, value);
        // commit writes to disk synchronously on the calling thread before returning.
        editor.commit();

        return this;
    }

    public PreferenceStore writeInt(String key, int value) {

        editor.putInt(key, value);
        editor.commit();

        return this;
    }
}
