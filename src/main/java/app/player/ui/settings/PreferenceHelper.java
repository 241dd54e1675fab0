/*
 * Wraps the default SharedPreferences of the application context. Each getInstance call builds a
 * new wrapper instead of reusing one.
 */
package app.player.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app-wide settings (auto_recording, merge_short_sentence).
 */
public class PreferenceHelper {
    public final SharedPreferences prefs;

    private PreferenceHelper(Context context) {
        // Going through the application context keeps the wrapper from holding on to the caller's
        // Activity.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static PreferenceHelper getInstance(Context context) {
        return new PreferenceHelper(context);
    }
}
