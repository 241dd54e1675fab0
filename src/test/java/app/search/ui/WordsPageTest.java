/*
 * Robolectric tests of the word-history page, page 1 of the history screen opened through
 * HistoryPages. Before each test, one watch record and four word entries are saved and the page is
 * opened. Each test then reads or taps rows of its word_history_list, covering grouping and
 * ordering, playing, dictionary lookup and row expansion.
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
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.search.SearchPagerAdapter;

import com.sydarix.dingultube.PlayerActivity;
import com.sydarix.dingultube.R;
import com.sydarix.dingultube.data.WatchHistory;
import com.sydarix.dingultube.ui.ExpandableLinearLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WordsPageTest {
    HistoryPages p;
    RecyclerView list;

    @Before
    public void openWordPage() {
        // Times are relative to now. The v2 apple entry is the newest word (now - 1000). The entry
        // at now has no word, only a star.
        long now = System.currentTimeMillis();
        save(new WatchHistory[]{watch("v1", now, HOUR)},
                word("v1", "apple", "An apple a day", 12, now - 3000, false, null),
                word("v1", "pear", "A pear", 20, now - 2000, false, null),
                word("v2", "apple", "Apple again", 30.5f, now - 1000, false, null),
                word("v1", null, "Only a star", 40, now, true, null));
        p = open(1);
        list = p.page(1).getView().findViewById(R.id.word_history_list);
    }

    /**
     * Scrolls the row into view before reading one of its TextViews.
     */
    String text(int position, int id) {
        return ((TextView) item(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsEachLookedUpWordOnceNewestFirst() {
        // Four entries become two rows: the two apples merge into one row, and the word-less
        // starred entry is not listed.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("apple", text(0, R.id.word));
        // The merged apple row shows the sentence of its newest entry, the v2 one.
        assertEquals("Apple again", text(0, R.id.sentence));
        assertEquals("pear", text(1, R.id.word));
        assertEquals(View.GONE, p.page(1).getView().findViewById(R.id.no_text).getVisibility());
    }

    @Test
    public void playOpensThePlayerAtTheWord() {
        // Row 0 is the merged apple, whose newest entry is in v2 at 30.5 s, so the player intent
        // carries those values.
        tap(item(list, 0).findViewById(R.id.play));
        Intent intent = shadowOf(p.activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("v2", intent.getStringExtra("video_id"));
        assertEquals(30.5f, intent.getFloatExtra("start_time_sec", 0), 0);
    }

    @Test
    public void searchShowsDictionaryPagesAndTapOrBackClosesThem() {
        View popup = p.activity.findViewById(R.id.popup_pager_container);
        ViewPager pager = p.activity.findViewById(R.id.popup_pager);
        // Row 1 is pear. The popup gets one pager page per entry of SITES, and the page shown
        // loads a URL that contains the word.
        tap(item(list, 1).findViewById(R.id.search));
        assertEquals(View.VISIBLE, popup.getVisibility());
        SearchPagerAdapter pages = (SearchPagerAdapter) pager.getAdapter();
        assertEquals(SearchPagerAdapter.SITES.length, pages.getCount());
        PopupFragment shown = (PopupFragment) pages.instantiateItem(pager, pager.getCurrentItem());
        assertTrue(shadowOf(shown.webView).getLastLoadedUrl().contains("pear"));

        // A tap on the popup's container closes it and resets the adapter query to the empty
        // string.
        tap(popup);
        assertEquals(View.GONE, popup.getVisibility());
        assertEquals("", pages.query);

        tap(item(list, 0).findViewById(R.id.search));
        assertEquals("apple", pages.query);
        // Back also closes an open popup, without needing a tap.
        p.activity.onBackPressed();
        idle();
        assertEquals(View.GONE, popup.getVisibility());
    }

    @Test
    public void tappingARowExpandsAndCollapsesIt() {
        View row = item(list, 0);
        ExpandableLinearLayout details = row.findViewById(R.id.expandableView);
        tap(row);
        // idleFor moves the clock a full second, so delayed steps of the expand run too, which a
        // plain idle would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(details.isExpanded());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, details.getLayoutParams().height);
        assertEquals(1f, details.getAlpha(), 0);
        // Once expanded, the details are fully opaque and the row's own sentence is faded to zero.
        assertEquals(0f, row.findViewById(R.id.sentence).getAlpha(), 0);
        tap(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(false, details.isExpanded());
        // Collapsed, the details keep a height of 1, not 0.
        assertEquals(1, details.getLayoutParams().height);
    }
}
