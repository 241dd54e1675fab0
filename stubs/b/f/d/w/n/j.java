// Stands in for Firebase Remote Config's fetch handler (obfuscated b.f.d.w.n.j). A fetch reads the parameters
// from the app's settings file <files folder>/remote_config.properties, one key=value line per parameter (e.g.
// supported_app_min_version=81). The app ships none, and a missing file fetches no parameters.
package b.f.d.w.n;

import android.content.Context;

import b.f.a.a.n.e0;
import b.f.a.a.n.h_2;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public final class j {

    /** The default minimum time between two fetches, in seconds (12 hours). */
    public static final long j = 12 * 60 * 60;

    private static final String LAST_FETCH_KEY = "last_fetch_time_in_millis";

    /** Holds the fetch settings and the last fetch time. */
    public final ConfigMetadata h;
    /** The values of the last fetch. */
    public final ConfigCache f = new ConfigCache(null);
    /** The executor fetches run on (the main thread: the file is small). */
    public final Executor c = b.f.a.a.n.j.a;

    private final File settingsFile;

    public j(Context context, String namespace) {
        h = new ConfigMetadata(context.getSharedPreferences("frc_" + namespace + "_settings", Context.MODE_PRIVATE));
        settingsFile = new File(context.getFilesDir(), "remote_config.properties");
    }

    /** Gives the cached fetch while it is younger than expirationSeconds, else fetches anew. */
    public static h_2<Map<String, String>> a(j handler, long expirationSeconds, h_2<Map<String, String>> cached) {
        long now = System.currentTimeMillis();
        if (handler.f.values != null && now - handler.h.a.getLong(LAST_FETCH_KEY, 0) < expirationSeconds * 1000) {
            return cached;
        }
        e0<Map<String, String>> fetched = new e0<>();
        try {
            Map<String, String> values = handler.settingsFile.exists()
                    ? ConfigCache.read(handler.settingsFile) : new HashMap<>();
            handler.f.put(values);
            handler.h.a.edit().putLong(LAST_FETCH_KEY, now).apply();
            fetched.setResult(values);
        } catch (IOException e) {
            fetched.setException(e);
        }
        return fetched;
    }
}
