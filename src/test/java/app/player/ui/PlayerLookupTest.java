/*
 * Tests word lookup on the player screen through the `VideoScreen` harness. Selecting "Hello" in
 * the shown subtitle and waiting a second opens the dictionary popup. Whether back then saves the
 * word depends on `popupShownMillis`, which the tests move back by four seconds to stand for a
 * long read. The notes list shows saved words with their sentences: a word opens the popup again,
 * and a sentence seeks to its start and plays. Back closes the popup, then the notes, and only
 * then finishes the activity.
 */
package app.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.store.WordHistoryStore;

import com.sydarix.dingultube.R;
import com.sydarix.dingultube.data.WordHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerLookupTest {

    /** Selects the first word of the shown line and holds it for a second. */
    static void selectHello(VideoScreen s) {
        Selection.setSelection((Spannable) s.ui.nowSubtitle.getText(), 0, 5);
        // The lookup starts only after the selection has been held, which is why the test waits a
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aSelectedWordIsLookedUpAndSavedWhenThePopupStayedOpen() {
        VideoScreen s = VideoScreen.online(null, false).playing().at(1.5f);
        selectHello(s);
        assertEquals(View.VISIBLE, s.ui.popupPager.getVisibility());
        assertEquals("Hello", s.ui.popupAdapter.query);
        assertSame(s.ui.popupAdapter, s.ui.popupPager.getAdapter());
        // Moving the shown time back makes the popup count as open for four seconds. Back then
        // saves the word with its sentence and logs a search_word event.
        s.ui.popupShownMillis -= 4000; // the popup was read for four seconds
        s.activity.onBackPressed();
        assertEquals(View.GONE, s.ui.popupPager.getVisibility());
        WordHistory word = WordHistoryStore.getInstance(s.app).getWords(VideoScreen.VID).get(0);
        assertEquals("Hello", word.word);
        assertEquals("Hello there my friend", word.sentence);
        assertTrue(VideoScreen.logged("search_word", "search_term=Hello", "item_id=vid1", "item_name=Site title"));
    }

    @Test
    public void backClosesThePopupThenTheNotesThenLeaves() {
        VideoScreen s = VideoScreen.online(null, false).playing().at(1.5f);
        selectHello(s);
        s.activity.onBackPressed();
        assertEquals(View.GONE, s.ui.popupPager.getVisibility());
        // Here the popup closed after only about a second, so nothing was saved and the list of
        // words is null.
        assertNull(WordHistoryStore.getInstance(s.app).getWords(VideoScreen.VID));
        s.click(R.id.notelist_button_container);
        s.activity.onBackPressed();
        assertEquals(View.GONE, s.ui.noteView.getVisibility());
        assertFalse(s.activity.isFinishing());
        s.activity.onBackPressed();
        assertTrue(s.activity.isFinishing());
    }

    @Test
    public void notesOfTheVideoSeekToASentenceOrLookUpAWord() {
        VideoScreen s = VideoScreen.online(null, false).playing().at(1.5f);
        selectHello(s);
        s.ui.popupShownMillis -= 4000;
        s.activity.onBackPressed();
        s.click(R.id.notelist_button_container);
        assertEquals(View.VISIBLE, s.ui.noteView.getVisibility());
        // Opening the notes pauses the video.
        assertFalse(s.yt.playing);
        // `layout` makes the `RecyclerView` create its rows so that `getChildAt(0)` exists.
        View note = layout(s.ui.noteView.findViewById(R.id.note_list)).getChildAt(0);
        View word = layout(note.findViewById(R.id.word_list)).getChildAt(0);
        word.performClick();
        VideoScreen.idle();
        assertEquals("Hello", s.ui.popupAdapter.query);
        // Tapping the sentence closes the notes, seeks to the sentence's start at 1 s and resumes
        // playback.
        note.findViewById(R.id.sentence).performClick();
        assertEquals(View.GONE, s.ui.noteView.getVisibility());
        assertEquals(1f, s.yt.seek, 0);
        assertTrue(s.yt.playing);
    }

    static ViewGroup layout(RecyclerView list) {
        // A 1000×1000 exact size gives the list room to lay out its first rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list;
    }
}
