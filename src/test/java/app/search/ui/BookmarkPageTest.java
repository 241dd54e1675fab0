/*
 * Checks the bookmarks page, page 2 of the history tab, on four word entries. Starred entries and
 * the one with only a screenshot are listed under their video, while an entry with a word but
 * neither star nor screenshot is left out. Rows open the player at the entry's position and expand
 * or collapse on tap. A look-up panel opened from the word page stays shown after switching here,
 * until a touch on this list or back closes it.
 */
package app.search.ui;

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
import androidx.viewpager2.widget.ViewPager2;

import com.sydarix.dingultube.R;
import com.sydarix.dingultube.data.WatchHistory;
import com.sydarix.dingultube.ui.ExpandableLinearLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookmarkPageTest {
    HistoryPages p;
    RecyclerView list;

    @Before
    public void openBookmarks() {
        long now = System.currentTimeMillis();
        // The marks are: v1 at 40 s starred, v1 at 10 s with only a screenshot, v1 "plain" with
        // neither, and v2 at 7.9 s starred.
        save(new WatchHistory[]{watch("v1", now, HOUR)},
                word("v1", null, "Second line", 40, now - 5000, true, null),
                word("v1", null, null, 10, now - 4000, false, "file:///nowhere/temp1.jpg"),
                word("v1", "plain", "Looked up only", 5, now, false, null),
                word("v2", null, "Newer video", 7.9f, now - 1000, true, null));
        p = open(2);
        list = p.page(2).getView().findViewById(R.id.word_history_list);
    }

    String text(int position, int id) {
        return ((TextView) item(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void groupsMarkedEntriesUnderTheirVideoNewestVideoFirst() {
        // Five rows in this order: v2's title, its entry, v1's title, the screenshot entry, then
        // the starred v1 entry. v2 comes first because its mark at now-1000 is newer than v1's
        // newest listed mark at now-4000, and within v1 the newer mark comes first.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Video v2", text(0, R.id.title));
        assertEquals("Newer video", text(1, R.id.word));
        // 7.9 seconds shows as 0:07, so the time is cut down to whole seconds rather than rounded.
        assertEquals("0:07", text(1, R.id.time));
        assertEquals("Video v1", text(2, R.id.title));
        // An entry with neither word nor sentence shows the bookmarked_no_text string, and its
        // screenshot view is visible.
        assertEquals(p.activity.getString(R.string.bookmarked_no_text), text(3, R.id.word));
        assertEquals(View.VISIBLE, item(list, 3).findViewById(R.id.screenshot).getVisibility());
        assertEquals("Second line", text(4, R.id.word));
    }

    @Test
    public void playOpensThePlayerAtTheBookmark() {
        tap(item(list, 4).findViewById(R.id.play));
        Intent intent = shadowOf(p.activity).getNextStartedActivity();
        assertEquals("v1", intent.getStringExtra("video_id"));
        assertEquals(40f, intent.getFloatExtra("start_time_sec", 0), 0);
    }

    @Test
    public void tappingARowExpandsAndCollapsesIt() {
        View row = item(list, 1);
        ExpandableLinearLayout details = row.findViewById(R.id.expandableView);
        tap(row);
        // Each toggle is animated, so the looper is advanced a second before the state and alpha
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(details.isExpanded());
        assertEquals(1f, details.getAlpha(), 0);
        tap(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(false, details.isExpanded());
        assertEquals(0f, details.getAlpha(), 0);
    }

    @Test
    public void touchOrBackClosesTheWordPanelOpenedOnTheWordPage() {
        View panel = p.activity.findViewById(R.id.popup_pager_container);
        ViewPager2 pages = p.activity.findViewById(R.id.viewPager);
        // Pass 0 closes the panel by touching this list and pass 1 by back. Each pass first
        // reopens the panel from the word page and then returns here.
        for (int close = 0; close < 2; close++) {
            pages.setCurrentItem(1, false);
            idle();
            RecyclerView words = p.page(1).getView().findViewById(R.id.word_history_list);
            tap(item(words, 0).findViewById(R.id.search));
            pages.setCurrentItem(2, false);
            idle();
            assertEquals(View.VISIBLE, panel.getVisibility());
            if (close == 0) {
                touch(list, 10);
            } else {
                p.activity.onBackPressed();
                idle();
            }
            assertEquals(View.GONE, panel.getVisibility());
        }
    }
}
