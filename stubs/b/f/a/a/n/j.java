// Stands in for the Play services Tasks API's TaskExecutors (obfuscated name b.f.a.a.n.j).
package b.f.a.a.n;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class j {

    /** Runs each command on the main thread, posted after the current message. */
    public static final Executor a = command -> new Handler(Looper.getMainLooper()).post(command);

    private j() {
    }
}
