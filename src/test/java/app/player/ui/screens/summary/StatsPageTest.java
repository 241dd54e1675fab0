/*
 * Drives the stats page of the history tab on a 1000 by 1400 dp screen. seed writes watch and word
 * history before each test, and openStats opens page 3 and reads the list only once the adapter
 * has stopped loading. tapNewestBar touches near the chart's right edge to select the latest
 * bucket; the list then shows a total row, the chart row, and the selected bucket's videos and
 * words. Other tests switch the period to month and week, replay, look up and expand bucket rows,
 * share the look-up popup with the word page, and check that leaving the page cancels the load so
 * its late result is dropped.
 */
package app.player.ui.screens.summary;

import static app.player.ui.VideoScreen.waitFor;
import static app.search.ui.HistoryPages.*;
import static app.search.ui.MainScreens.idle;
import static app.search.ui.MainScreens.item;
import static app.search.ui.MainScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import app.search.SearchPagerAdapter;
import app.search.ui.HistoryPages;

import com.sydarix.dingultube.R;
import com.sydarix.dingultube.data.WatchHistory;
import com.sydarix.dingultube.ui.ExpandableLinearLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1400dp")
public class StatsPageTest {
    HistoryPages p;
    StatsFragment stats;
    RecyclerView list;

    @Before
    public void seed() {
        long now = System.currentTimeMillis();
        // Today holds one and a half hours of v1 over two sessions, and v2 adds half an hour
        // twenty days back. That makes the total two hours and stretches the day chart over 21
        // days.
        save(new WatchHistory[]{watch("v1", now, HOUR), watch("v1", now, HOUR / 2),
                        watch("v2", now - 20 * DAY, HOUR / 2)},
                word("v1", "apple", "An apple", 12, now, false, null),
                word("v1", "apple", "Apple twice", 14, now, false, null),
                word("v1", "star", "Starred", 15, now, true, null));
    }

    void openStats() throws InterruptedException {
        p = open(3);
        stats = (StatsFragment) p.page(3);
        // Rows are read only after the adapter's loading flag clears, since the buckets are filled
        // by the load.
        waitFor(() -> !stats.adapter.loading);
        list = stats.getView().findViewById(R.id.history_list);
    }

    String text(int position, int id) {
        return ((TextView) item(list, position).findViewById(id)).getText().toString();
    }

    /** Taps the newest (rightmost) bar of the chart. */
    void tapNewestBar() {
        View chart = item(list, 1).findViewById(R.id.graph);
        // The y of 5 comes from touch. Seventy pixels in from the right edge lands on the last
        // bar, which is the newest bucket.
        touch(chart, chart.getWidth() - 70);
    }

    @Test
    public void showsTotalTimeAndTheNewestDayWithItsVideosAndWords() throws Exception {
        openStats();
        assertEquals("2H 0M", text(0, R.id.duration));
        assertEquals(21, stats.dayBars.size());
        tapNewestBar();
        assertEquals("Study hours: 1H 30M", text(1, R.id.duration));
        // Four rows: the total, the chart, one row titled Video v1 and one word row whose word is
        // apple.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Video v1", text(2, R.id.title));
        assertEquals("apple", text(3, R.id.word));
    }

    @Test
    public void switchingThePeriodRebuildsTheChart() throws Exception {
        openStats();
        tapNewestBar();
        // After switching to month no bucket is selected, so only the total and chart rows remain
        // and the date text stays empty until a bar is tapped.
        item(list, 1).findViewById(R.id.month).performClick();
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("", text(1, R.id.date));
        tapNewestBar();
        // A month bucket's date reads as a three-letter month, a comma and the year; a week bucket
        // shows a range joined by " - ".
        assertTrue(text(1, R.id.date).matches("[A-Z][a-z]{2}, \\d{4}"));
        item(list, 1).findViewById(R.id.week).performClick();
        idle();
        tapNewestBar();
        assertTrue(text(1, R.id.date).contains(" - "));
    }

    @Test
    public void bucketRowsReplayLookUpAndExpand() throws Exception {
        openStats();
        tapNewestBar();
        tap(item(list, 2));
        Intent video = shadowOf(p.activity).getNextStartedActivity();
        assertEquals("v1", video.getStringExtra("video_id"));
        // A video row opens the player without start_time_sec. The play button of a word row
        // starts at 14, the position of the "Apple twice" entry, not the 12 of the first apple.
        assertTrue(!video.hasExtra("start_time_sec"));
        tap(item(list, 3).findViewById(R.id.play));
        assertEquals(14f, shadowOf(p.activity).getNextStartedActivity().getFloatExtra("start_time_sec", 0), 0);

        View popup = p.activity.findViewById(R.id.popup_pager_container);
        tap(item(list, 3).findViewById(R.id.search));
        assertEquals(View.VISIBLE, popup.getVisibility());
        p.activity.onBackPressed();
        idle();
        assertEquals(View.GONE, popup.getVisibility());

        ExpandableLinearLayout details = item(list, 3).findViewById(R.id.expandableView);
        tap(item(list, 3));
        // The expand animation needs the main looper advanced by a second before the layout
        // reports expanded and fully opaque.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(details.isExpanded());
        assertEquals(1f, details.getAlpha(), 0);
    }

    @Test
    public void theWordPageAndThisPageLookUpInOneHostPopup() throws Exception {
        p = open(1);
        View popup = p.activity.findViewById(R.id.popup_pager_container);
        RecyclerView words = p.page(1).getView().findViewById(R.id.word_history_list);
        // The popup belongs to the host activity and both pages use it. After a look-up from the
        // word page, one from the stats page and another from the word page, its query is the word
        // page's first entry, star.
        tap(item(words, 0).findViewById(R.id.search));
        tap(popup);
        ViewPager2 pages = p.activity.findViewById(R.id.viewPager);
        pages.setCurrentItem(3, false);
        idle();
        stats = (StatsFragment) p.page(3);
        waitFor(() -> !stats.adapter.loading);
        list = stats.getView().findViewById(R.id.history_list);
        tapNewestBar();
        tap(item(list, 3).findViewById(R.id.search));
        tap(popup);
        pages.setCurrentItem(1, false);
        idle();
        tap(item(words, 0).findViewById(R.id.search));
        ViewPager pager = p.activity.findViewById(R.id.popup_pager);
        assertEquals("star", ((SearchPagerAdapter) pager.getAdapter()).query);
    }

    @Test
    public void leavingThePageStopsItsLoad() throws Exception {
        List<Runnable> background = new ArrayList<>();
        // Background work is queued instead of run, so the load is still pending when the home tab
        // is tapped.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        p = open(3);
        stats = (StatsFragment) p.page(3);
        tap(p.activity.findViewById(R.id.home_button_container));
        assertTrue(stats.loadTask.isCancelled());
        // Running the queued work after cancellation must leave dayBars empty, so a cancelled load
        // delivers no buckets.
        for (Runnable r : background) r.run();
        idle();
        assertTrue(stats.dayBars.isEmpty());
    }
}
