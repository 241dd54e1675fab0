// Stands in for Firebase Remote Config (FirebaseRemoteConfig, obfuscated b.f.d.w.e_2). A fetch reads the
// parameters from the app's settings file (see b.f.d.w.n.j); activated values are kept in
// <files folder>/frc_<namespace>_activate.properties and answered first, then the defaults (none are set).
package b.f.d.w;

import android.content.Context;

import b.f.d.w.n.ConfigCache;
import b.f.d.w.n.j;
import b.f.d.w.n.k;

import java.io.File;
import java.util.concurrent.Executor;

public final class e_2 {

    /** The fetch handler. */
    public final j f;
    /** The executor activation runs on. */
    public final Executor b;
    /** The parameter getter over the active and the default values. */
    public final k g;

    public e_2(Context context, String namespace) {
        f = new j(context, namespace);
        b = f.c;
        g = new k(new ConfigCache(new File(context.getFilesDir(), "frc_" + namespace + "_activate.properties")),
                new ConfigCache(null));
    }
}
