// Stands in for Firebase Remote Config's activation step (obfuscated b.f.d.w.b_2): makes the fetched values the
// active ones. Its task answers whether they changed.
package b.f.d.w;

import b.f.a.a.n.SuccessContinuation;
import b.f.a.a.n.e0;
import b.f.a.a.n.h_2;

import java.io.IOException;
import java.util.Map;

public final class b_2 implements SuccessContinuation<Void, Boolean> {

    private final e_2 config;

    public b_2(e_2 config) {
        this.config = config;
    }

    @Override
    public h_2<Boolean> a(Void ignored) throws IOException {
        Map<String, String> fetched = config.f.f.values;
        boolean changed = fetched != null && !fetched.equals(config.g.a.values);
        if (changed) {
            config.g.a.put(fetched);
        }
        e0<Boolean> activated = new e0<>();
        activated.setResult(changed);
        return activated;
    }
}
