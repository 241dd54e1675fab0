// Stands in for MaterialSearchBar's suggestions adapter (obfuscated b.g.a.h.b_2), of which the app uses only the
// item listener.
package b.g.a.h;

import android.view.View;

public interface b_2 {

    /** Told about taps on a suggestion of com.mancj.materialsearchbar.MaterialSearchBar. */
    interface a {
        /** The suggestion's delete button was tapped. */
        void a(int position, View v);

        /** The suggestion was tapped. */
        void b(int position, View v);
    }
}
