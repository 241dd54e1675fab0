/*
 * Supplies the shared threads: background runs work on a cached thread pool and returns listenable
 * futures, and mainThread posts callbacks to the main looper, where they run in the order posted.
 */
package app.player.ui;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Shared executors: one background pool for downloads and the main thread for results.
 */
public final class AppExecutors {

    // The value type of the futures that only report completion.
    public enum Marker {
        DONE
    }

    public static final Marker DONE = Marker.DONE;

    /**
     * listeningDecorator lets callers attach callbacks with Futures.addCallback; the cached pool
     * starts threads on demand and reuses idle ones.
     */
    public static final ListeningExecutorService background =
            MoreExecutors.listeningDecorator(Executors.newCachedThreadPool());

    public static final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    private AppExecutors() {
    }

    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N the overload with a mode flag is used, and legacy mode keeps the
            // older way of parsing.
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
