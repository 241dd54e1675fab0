// Stands in for Firebase's app object (FirebaseApp, obfuscated b.f.d.d_2): the default app of the running
// application, holding its Remote Config component. The real library learns the application from a manifest
// ContentProvider; Robolectric installs none, so this one asks the framework for the running application.
package b.f.d;

import android.content.Context;

import b.f.d.w.l;

import java.util.HashMap;
import java.util.Map;

public final class d_2 {

    private static d_2 defaultApp;

    private final Context context;

    /** The app's components, looked up by their class. */
    public final Components d_4 = new Components();

    private d_2(Context context) {
        this.context = context;
        d_4.components.put(l.class, new l(context));
    }

    /** The default app of the running application. */
    public static synchronized d_2 e() {
        Context application = currentApplication();
        if (defaultApp == null || defaultApp.context != application) {
            defaultApp = new d_2(application);
        }
        return defaultApp;
    }

    /** Checks that the app was not deleted. An app of this stand-in is never deleted. */
    public void a() {
    }

    private static Context currentApplication() {
        try {
            Object application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (application != null) {
                return (Context) application;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running application", e);
        }
        throw new IllegalStateException("No running application");
    }

    public static final class Components {
        private final Map<Class<?>, Object> components = new HashMap<>();

        public <T> T a(Class<T> type) {
            return type.cast(components.get(type));
        }
    }
}
