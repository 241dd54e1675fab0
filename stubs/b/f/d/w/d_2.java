// Stands in for Firebase Remote Config's step after a fetch (obfuscated b.f.d.w.d_2): the fetched values lead
// on to activation.
package b.f.d.w;

import b.f.a.a.n.SuccessContinuation;
import b.f.a.a.n.e0;

import java.util.Map;

public final class d_2 {

    public static final SuccessContinuation<Map<String, String>, Void> a = values -> {
        e0<Void> task = new e0<>();
        task.setResult(null);
        return task;
    };

    private d_2() {
    }
}
