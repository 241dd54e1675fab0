/*
 * Tests of the four app stores against the Robolectric application context. Most checks are
 * repeated on a second store built on the same context, so they hold for what was written to
 * storage and read back, not just for the in-memory state.
 */
package app.store;

import static org.junit.Assert.*;

import android.content.Context;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.sydarix.dingultube.data.LocalMedia;
import com.sydarix.dingultube.data.WatchHistory;
import com.sydarix.dingultube.data.WordHistory;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The stores' rules, each checked again after a restart (a new store read from its file). */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void watchSessionsMergePerVideoNewestFirstAndSurviveRestart() {
        WatchHistoryStore store = new WatchHistoryStore(context);
        String vid = "a";
        // Video a is watched twice, at 1000 and at 3000, for 60000 ms and then 30000 ms.
        store.addWatch(vid, "A", 100, 10, 60000, 1000, "p", false, false, null);
        store.addWatch("b", "B", 100, 10, 60000, 2000, "p", false, false, null);
        // A session of 19999 ms for c is left out of the recent list, so only a and b remain.
        store.addWatch("c", "C", 100, 10, 19999, 2500, "p", false, false, null);
        store.addWatch(vid, "A", 100, 70, 30000, 3000, "p", true, false, null);
        // The same assertions run on the live store and on a fresh one read from its file.
        for (WatchHistoryStore s : Arrays.asList(store, new WatchHistoryStore(context))) {
            List<WatchHistory> recent = s.getRecent(10);
            assertEquals(2, recent.size());
            WatchHistory a = recent.get(0);
            assertEquals("a", a.vid);
            // Merged session for a: 60000 + 30000 = 90000 ms, with the time, position and caption
            // flag of the later session.
            assertEquals(90000, a.watchedDurationMs);
            assertEquals(3000, a.watchedTimeMs);
            assertEquals(70, a.watchedPositionSec, 0);
            assertTrue(a.ccOff);
            assertEquals("b", recent.get(1).vid);
            assertEquals(1, s.getRecent(1).size());
        }
    }

    @Test
    public void searchesAreNewestFirstCaseInsensitiveAndDeletedOnesStayHiddenAfterRestart() {
        SearchHistoryStore store = new SearchHistoryStore(context);
        // "cats" merges into the earlier "Cats", keeping its first spelling, raising its count to
        // 2 and moving it to the front. Removing "DOGS" matches "dogs" regardless of case.
        store.addSearch("Cats");
        store.addSearch("dogs");
        store.addSearch("cats");
        store.addSearch("birds");
        store.removeSearch("DOGS");
        assertEquals(Arrays.asList("birds", "Cats"), new SearchHistoryStore(context).getSearchTexts());
        // Re-adding a removed search brings it back with count 2, so the count of the removed
        // entry was kept while it was hidden.
        store.addSearch("dogs");
        SearchHistoryStore restarted = new SearchHistoryStore(context);
        assertEquals(Arrays.asList("dogs", "birds", "Cats"), restarted.getSearchTexts());
        assertEquals(2, restarted.searches.get(0).searchCount);
        assertEquals(2, restarted.searches.get(2).searchCount);
    }

    @Test
    public void localFoldersAndTheirVideoListsSurviveRestart() {
        LocalMediaStore store = new LocalMediaStore(context);
        // An unknown tree gives null, while a tree saved with no videos gives an empty list.
        assertNull(store.loadMedia("content://t/tree/1"));
        LocalMedia video = new LocalMedia();
        video.uri = "content://t/tree/1/document/v";
        video.displayName = "v.mp4";
        store.saveMedia("content://t/tree/1", Collections.singletonList(video));
        store.saveMedia("content://t/tree/2", Collections.<LocalMedia>emptyList());
        // Writes the tree list straight into the store's preferences. The entry with uri "x" and
        // no displayName is not loaded, so only one tree remains.
        store.prefs.edit().putString("tree_list", "[{\"uri\":\"content://t/tree/1\",\"displayName\":\"Movies\"},{\"uri\":\"x\"}]").apply();
        LocalMediaStore restarted = new LocalMediaStore(context);
        assertEquals(1, restarted.trees.size());
        assertEquals("Movies", restarted.trees.get(0).displayName);
        assertEquals("v.mp4", restarted.loadMedia("content://t/tree/1").get(0).displayName);
        assertEquals(0, restarted.loadMedia("content://t/tree/2").size());
    }

    @Test
    public void wordsSurviveRestartAndClearedScreenshotFileIsDeleted() throws Exception {
        File shot = new File(context.getDataDir(), "temp1.jpg");
        assertTrue(shot.createNewFile());
        WordHistory word = new WordHistory();
        word.vid = "a";
        word.word = "apple";
        word.watchedPositionSec = 12;
        // The word points at a real file in the data dir through its file URI.
        word.screenshotImageUri = Uri.fromFile(shot).toString();
        new WordHistoryStore(context).addWord(word);
        assertEquals("apple", new WordHistoryStore(context).getWords("a").get(0).word);

        // AsyncTask work now runs inline on the calling thread, so the deletion has finished
        // before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new DeleteScreenshotTask(null, word).execute();
        assertFalse(shot.exists());
    }
}
