// Stands in for Firebase Remote Config's metadata client: the fetch settings and the last fetch time.
package b.f.d.w.n;

import android.content.SharedPreferences;

public final class ConfigMetadata {

    public final SharedPreferences a;

    public ConfigMetadata(SharedPreferences preferences) {
        a = preferences;
    }
}
