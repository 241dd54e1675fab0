/*
 * Builds fixture data as WordHistory and WatchHistory objects and writes them as Gson JSON lists
 * into two shared preference files. It then drives MainActivity to the history tab and a chosen
 * ViewPager2 page. Tests call save before open, because open starts the activity that reads what
 * save wrote. page finds a created page fragment, and touch sends a down and up pair at a given x.
 */
package app.search.ui;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.sydarix.dingultube.MainActivity;
import com.sydarix.dingultube.R;
import com.sydarix.dingultube.data.WatchHistory;
import com.sydarix.dingultube.data.WordHistory;

import java.util.Arrays;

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
        // Titles are "Video " plus the id, which the page tests compare against.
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
        // Every watch gets the same video length of 100 and the same position of 25.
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
        MainScreens.reset();
    }

    /** Starts the app and opens page (0 videos, 1 words, 2 bookmarks, 3 stats) of the history tab. */
    public static HistoryPages open(int page) {
        HistoryPages p = new HistoryPages();
        p.activity = MainScreens.start();
        MainScreens.tap(p.activity, R.id.history_button_container);
        p.history = (HistoryFragment) MainScreens.shown(p.activity);
        ((ViewPager2) p.activity.findViewById(R.id.viewPager)).setCurrentItem(page, false);
        MainScreens.idle();
        return p;
    }

    public Fragment page(int page) {
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, which by
        // default is the position. A page that has not been created yet gives null.
        return history.getChildFragmentManager().findFragmentByTag("f" + page);
    }

    public static void touch(View view, float x) {
        long t = SystemClock.uptimeMillis();
        // Down and up share one timestamp and a y of 5, so the view sees a tap at x.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
        MainScreens.idle();
    }
}
