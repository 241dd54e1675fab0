// Stands in for Firebase Remote Config's component (obfuscated b.f.d.w.l): one remote config per namespace.
package b.f.d.w;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class l {

    private final Context context;
    private final Map<String, e_2> configs = new HashMap<>();

    public l(Context context) {
        this.context = context;
    }

    public synchronized e_2 a(String namespace) {
        e_2 config = configs.get(namespace);
        if (config == null) {
            config = new e_2(context, namespace);
            configs.put(namespace, config);
        }
        return config;
    }
}
