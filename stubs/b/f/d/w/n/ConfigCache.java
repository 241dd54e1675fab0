// Stands in for Firebase Remote Config's config cache: one set of parameter values, also kept in a properties
// file when it is given one.
package b.f.d.w.n;

import android.util.Log;

import b.f.a.a.n.e0;
import b.f.a.a.n.h_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class ConfigCache {

    private final File file;

    /** The values, or null while there are none. */
    public Map<String, String> values;

    public ConfigCache(File file) {
        this.file = file;
        if (file != null && file.exists()) {
            try {
                values = read(file);
            } catch (IOException e) {
                Log.w("FirebaseRemoteConfig", "Cannot read " + file, e);
            }
        }
    }

    /** A completed task with the current values. */
    public h_2<Map<String, String>> b() {
        e0<Map<String, String>> task = new e0<>();
        task.setResult(values);
        return task;
    }

    public void put(Map<String, String> values) throws IOException {
        if (file != null) {
            Properties properties = new Properties();
            properties.putAll(values);
            try (OutputStream out = new FileOutputStream(file)) {
                properties.store(out, null);
            }
        }
        this.values = values;
    }

    static Map<String, String> read(File file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        Map<String, String> values = new HashMap<>();
        for (String key : properties.stringPropertyNames()) {
            values.put(key, properties.getProperty(key));
        }
        return values;
    }
}
