/*
 * Tests of WordHistoryStore: which saved entries survive loading, and which marked entries
 * getWordsInRange returns for one video between two times, ends included. Entries are saved
 * through HistoryPages.save and read back through the singleton.
 */
package app.store;

import static app.search.ui.HistoryPages.word;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sydarix.dingultube.data.WatchHistory;
import com.sydarix.dingultube.data.WordHistory;

import app.search.ui.HistoryPages;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WordsStoreTest {
    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loadKeepsOnlyEntriesWithAVideoAndAWordScreenshotOrStar() {
        // Of five entries, three are kept: the one with no video is dropped, and so is the one
        // with no word, no star and an empty screenshot. Apple, the starred entry and the
        // screenshot entry with an empty word stay.
        HistoryPages.save(new WatchHistory[0],
                word(null, "orphan", null, 1, 0, true, null),
                word("v", null, "no mark", 2, 0, false, ""),
                word("v", "apple", null, 3, 0, false, null),
                word("v", null, null, 4, 0, true, null),
                word("v", "", null, 5, 0, false, "file:///shot.jpg"));
        WordHistoryStore store = WordHistoryStore.getInstance(context);
        assertEquals(3, store.words.size());
        assertEquals(3, store.getWords("v").size());
        // The first loaded entry is apple, at 3 s.
        assertEquals(3f, store.words.get(0).watchedPositionSec, 0);
    }

    @Test
    public void findReturnsTheMarkedEntriesInsideTheSpanBoundsIncluded() {
        // Saves no words, so the store starts empty.
        HistoryPages.save(new WatchHistory[0]);
        WordHistoryStore store = WordHistoryStore.getInstance(context);
        store.addWord(word("v", null, "a", 10, 0, true, null));
        store.addWord(word("v", "looked", "b", 12, 0, false, null));
        store.addWord(word("v", null, null, 15, 0, false, "file:///shot.jpg"));
        store.addWord(word("v", null, "c", 15.1f, 0, true, null));
        // Between 10 and 15 inclusive, the starred entry at 10 and the screenshot at 15 match.
        // Looked-up word 12 has neither mark, and 15.1 is past the end.
        List<WordHistory> marked = store.getWordsInRange("v", 10, 15);
        assertEquals(2, marked.size());
        assertEquals(15f, marked.get(1).watchedPositionSec, 0);
        // No match returns null rather than an empty list, both for a span holding only unmarked
        // entries and for an unknown video.
        assertNull(store.getWordsInRange("v", 12, 14));
        assertNull(store.getWordsInRange("w", 0, 100));
        // Clearing the singleton makes getInstance load again from storage, where all four added
        // entries were saved.
        WordHistoryStore.instance = null;
        assertEquals(4, WordHistoryStore.getInstance(context).getWords("v").size());
    }
}
