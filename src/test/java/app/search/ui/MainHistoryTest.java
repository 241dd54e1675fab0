/*
 * Tests the history tab's videos page and its tab titles. play opens the player, moves its start
 * time back to fake elapsed seconds and pauses, so each call leaves one watch session. Sessions of
 * one video are merged into a single row with the summed time, and the newest row comes first. The
 * second test checks the four tab titles and a look-up popup opened from the words page. It also
 * checks that back first steps the popup's web page back, then closes the popup while the history
 * fragment stays shown.
 */
package app.search.ui;

import static app.search.ui.MainScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import app.player.VideoLauncher;
import app.player.ui.VideoScreen;
import app.store.WordHistoryStore;

import com.sydarix.dingultube.MainActivity;
import com.sydarix.dingultube.R;
import com.sydarix.dingultube.data.WordHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainHistoryTest {

    @Before
    public void freshStores() {
        reset();
    }

    /**
     * Returns the first child fragment of the requested type, or null if the pager has not created
     * one.
     */
    static <T extends Fragment> T page(HistoryFragment history, Class<T> type) {
        for (Fragment f : history.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** Opens the player on the intent and plays for the given seconds up to position at, then leaves. */
    static void play(Intent intent, int seconds, float at) {
        VideoScreen player = new VideoScreen(intent, false).playing().at(at);
        // Moving the start back by the given seconds makes the pause count that much played time
        // without any waiting.
        player.ui.playStartMillis -= seconds * 1000L;
        // The pause is what ends the session, at the position set by at.
        player.controller.pause();
    }

    @Test
    public void pausedPlayerSessionsAreListedMergedNewestFirstAndReopenThePlayer() {
        MainScreenTest.watched("older", 5);
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://youtu.be/" + VideoScreen.VID);
        Intent player = started(launch(share).get());
        // Three sessions of 30, 40 and 10 seconds add up to 80 seconds, shown as "1 min" on the
        // merged row.
        play(player, 30, 20);
        play(player, 40, 45);
        play(player, 10, 50);

        MainActivity a = start();
        tap(a, R.id.history_button_container);
        RecyclerView rows = page((HistoryFragment) shown(a), WatchHistoryFragment.class).getView().findViewById(R.id.word_history_list);
        // Two rows: the three shared-link sessions merged into one, and the older watch below it.
        assertEquals(2, rows.getAdapter().getItemCount());
        View row = item(rows, 0);
        assertEquals("Watched on " + VideoLauncher.formatDate(System.currentTimeMillis()) + " for 1 min",
                ((TextView) row.findViewById(R.id.marked_date)).getText().toString());
        assertEquals(7500, ((ProgressBar) row.findViewById(R.id.media_progress_bar)).getProgress());
        tap(row);
        Intent again = started(a);
        assertEquals(VideoScreen.VID, again.getStringExtra("video_id"));
        // Reopening keeps the SHARE playlist name the link was first opened with.
        assertEquals("SHARE", again.getStringExtra("playlist_name"));
        assertEquals("Video older", ((TextView) item(rows, 1).findViewById(R.id.title)).getText());
    }

    @Test
    public void historyTabShowsTitledPagesAndBackReachesThePageShown() {
        MainScreenTest.watched("v1", 25);
        WordHistory word = new WordHistory();
        word.vid = "v1";
        word.word = "apple";
        word.sentence = "an apple a day";
        word.markedTimeMs = System.currentTimeMillis();
        WordHistoryStore.getInstance(RuntimeEnvironment.getApplication()).addWord(word);
        MainActivity a = start();
        tap(a, R.id.history_button_container);
        HistoryFragment history = (HistoryFragment) shown(a);
        String[] titles = {"Videos", "Words", "Bookmarks", "Stats"};
        assertEquals(titles.length, history.tabLayout.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], history.tabLayout.getTabAt(i).getText());
        }
        assertNotNull(page(history, WatchHistoryFragment.class));

        tap(history.tabLayout.getTabAt(1).view);
        assertEquals(1, history.viewPager.getCurrentItem());
        RecyclerView words = page(history, WordHistoryFragment.class).getView().findViewById(R.id.word_history_list);
        tap(item(words, 0).findViewById(R.id.search));
        View popup = a.findViewById(R.id.popup_pager_container);
        assertEquals(View.VISIBLE, popup.getVisibility());
        ViewPager pager = a.findViewById(R.id.popup_pager);
        PopupFragment lookUp = (PopupFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        assertTrue(shadowOf(lookUp.webView).getLastLoadedUrl().contains("apple"));

        // The two pushed entries give the web view a page to go back to, so the first back steps
        // back in it and leaves the popup open.
        shadowOf(lookUp.webView).pushEntryToHistory("https://example.org/apple");
        shadowOf(lookUp.webView).pushEntryToHistory("https://example.org/next");
        back(a);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(1, shadowOf(lookUp.webView).getGoBackInvocations());
        back(a);
        assertEquals(View.GONE, popup.getVisibility());
        assertSame(history, shown(a));
    }
}
