package app.search.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.store.WatchHistoryStore;
import app.store.WordHistoryStore;

import com.google.gson.Gson;
import com.sydarix.dingultube.MainActivity;
import com.sydarix.dingultube.R;
import com.sydarix.dingultube.data.WatchHistory;
import com.sydarix.dingultube.data.WordHistory;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Saves word and watch history the way the stores keep them, starts the app and opens a history page. */
public final class HistoryPages {
    public static final long HOUR = 3600_000L;
    public static final long DAY = 24 * HOUR;

    public MainActivity activity;
    public HistoryFragment history;

    public static WordHistory word(String vid, String word, String sentence, float sec, long markedMs,
                                   boolean starred, String screenshot) {
        WordHistory w = new WordHistory();
        w.vid = vid;
        w.videoName = "Video " + vid;
        w.word = word;
        w.sentence = sentence;
        w.watchedPositionSec = sec;
        w.markedTimeMs = markedMs;
        w.isStarred = starred;
        w.screenshotImageUri = screenshot;
        return w;
    }

    public static WatchHistory watch(String vid, long watchedMs, long durationMs) {
        WatchHistory w = new WatchHistory();
        w.vid = vid;
        w.videoName = "Video " + vid;
        w.watchedTimeMs = watchedMs;
        w.watchedDurationMs = durationMs;
        w.videoDurationSec = 100;
        w.watchedPositionSec = 25;
        return w;
    }

    public static void save(WatchHistory[] watches, WordHistory... words) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("watch_history", 0).edit()
                .putString("history_list", new Gson().toJson(Arrays.asList(watches))).commit();
        app.getSharedPreferences("word_history", 0).edit()
                .putString("word_list", new Gson().toJson(Arrays.asList(words))).commit();
        WatchHistoryStore.instance = null;
        WordHistoryStore.instance = null;
    }

    /** Starts the app and opens page (0 videos, 1 words, 2 bookmarks, 3 stats) of the history tab. */
    public static HistoryPages open(int page) {
        HistoryPages p = new HistoryPages();
        p.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        tap(p.activity.findViewById(R.id.history_button_container));
        p.history = (HistoryFragment) p.activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ((ViewPager2) p.activity.findViewById(R.id.viewPager)).setCurrentItem(page, false);
        idle();
        return p;
    }

    public Fragment page(int page) {
        return history.getChildFragmentManager().findFragmentByTag("f" + page);
    }

    public View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(View view) {
        view.performClick();
        idle();
    }

    public static void touch(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
        idle();
    }

    /** Waits for background work, running the main thread's posted messages meanwhile. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
