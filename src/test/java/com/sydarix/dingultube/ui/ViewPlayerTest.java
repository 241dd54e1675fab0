/*
 * Robolectric tests that drive the player screen's custom views with synthetic touches on a
 * VideoScreen set up to play. touch sends one MotionEvent, tap sends a down and up and then
 * settles the screen, and wait advances the main looper's clock. The tests cover the progress bar,
 * the loop range bar, subtitle word blanking and lookup, the notebook, and the A and B loop marks.
 */
package com.sydarix.dingultube.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.player.ui.VideoScreen;
import app.store.WordHistoryStore;

import com.sydarix.dingultube.R;
import com.sydarix.dingultube.data.WordHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** The custom views of the player screen, driven by touches. */
@RunWith(RobolectricTestRunner.class)
public class ViewPlayerTest {

    /**
     * Down time and event time are both now, and meta state is 0. The event is recycled because
     * obtain takes it from a shared pool.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        VideoScreen.idle();
    }

    /**
     * Moves the paused looper's clock forward, running delayed tasks that fall due, such as hide
     * or show timers.
     */
    static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void seekBarComesBackOnATapSeeksOnADragAndHidesAgain() {
        VideoScreen s = VideoScreen.online(null, false).playing().at(6.5f);
        MediaProgressBar bar = s.activity.findViewById(R.id.media_progress_bar_container);
        // The time label starts hidden while playing.
        assertEquals(View.INVISIBLE, bar.timeView.getVisibility());
        // After a jump, ticks inside the sentence just left only move the bar.
        tap(s.activity.findViewById(R.id.jump_to_next), 1, 1);
        s.at(7f);
        assertEquals("0:07", bar.timeView.getText().toString());
        // A tap plus 300 ms brings the bar back to full opacity, 255, with its time showing.
        tap(bar, 10, 10);
        wait(300);
        assertEquals(255, bar.alpha);
        assertEquals(View.VISIBLE, bar.timeView.getVisibility());

        SeekBar seek = bar.progressBar;
        // The seek track in the bar's own coordinates: the left edge past the padding, the width
        // without either padding, and the vertical middle.
        float left = seek.getLeft() + seek.getPaddingLeft();
        float width = seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight();
        float y = seek.getTop() + seek.getHeight() / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, left + width / 4, y);
        touch(bar, MotionEvent.ACTION_MOVE, left + width / 2, y);
        // While dragging, the label follows the finger. Half the track reads 0:30, so the bar
        // spans 60 s.
        assertEquals("0:30", bar.timeView.getText().toString());
        touch(bar, MotionEvent.ACTION_UP, left + width / 2, y);
        // The seek is checked after release, at half of 60 s.
        assertEquals(30f, s.yt.seek, 0.1f);

        // About 1.5 s without touches hides the controls again.
        wait(1500);
        assertTrue(bar.controlsHidden);
        assertEquals(View.INVISIBLE, bar.timeView.getVisibility());
    }

    @Test
    public void draggingTheEndBracketShowsItsOffsetMovesTheLoopEndAndLeavingTheLoopClearsIt() {
        VideoScreen s = VideoScreen.online(null, false).playing().at(6.5f);
        RangeProgressBar range = s.ui.rangeSeekBar;
        // The loop is 5.7..8.3 s, so the bar shows 4.7..9.3 s.
        float pxPerSec = range.getWidth() / 4.6f;
        ImageView right = range.rightBracket;
        float x = right.getX() + right.getWidth() / 2f;
        float y = right.getY() + right.getHeight() / 2f;
        // The end bracket sits at 8.3 s, which is 8.3 - 4.7 = 3.6 s from the bar's left edge.
        assertEquals(3.6f * pxPerSec, x, 1f);
        touch(range, MotionEvent.ACTION_DOWN, x, y);
        touch(range, MotionEvent.ACTION_MOVE, x + 0.45f * pxPerSec, y);
        assertEquals(View.VISIBLE, range.timeText.getVisibility());
        String label = range.timeText.getText().toString();
        // While dragging, the label shows the loop's length with three decimals: (8.3 + 0.45) -
        // 5.7 = 3.05.
        assertTrue(label, label.matches("3\\.\\d{3}"));
        assertEquals(3.05f, Float.parseFloat(label), 0.003f);
        touch(range, MotionEvent.ACTION_UP, x + 0.45f * pxPerSec, y);
        VideoScreen.idle();
        assertEquals(View.GONE, range.timeText.getVisibility());
        // Only the end moves, by the dragged 0.45 s, to 8.75. The start stays at 5.7.
        assertEquals(8.75f, s.ui.loopController.endSec, 0.01f);
        assertEquals(5.7f, s.ui.loopController.startSec, 0.01f);
        // A moved end replays the loop's last second.
        assertEquals(7.75f, s.yt.seek, 0.01f);

        // Playing at 20 s is outside the loop, so the range turns off and the bracket is hidden.
        s.at(20f);
        assertFalse(range.rangeActive);
        assertEquals(View.GONE, right.getVisibility());
    }

    @Test
    public void subtitleLineBlanksItsWordsRevealsATappedOneAndHandsASelectionToTheLookup() {
        VideoScreen s = VideoScreen.online(null, false).playing().at(1.5f);
        TimedTextView now = s.ui.nowSubtitle;
        assertEquals("Hello there my friend", now.getText().toString());
        // The first character carries the focused subtitle color.
        ForegroundColorSpan colour = ((Spanned) now.getText()).getSpans(0, 1, ForegroundColorSpan.class)[0];
        assertEquals(s.activity.getColor(R.color.subtitle_text_focused), colour.getForegroundColor());
        // All four words start blanked: no word flag is set, and there is one background span per
        // word.
        assertEquals(Arrays.asList(false, false, false, false), now.getTimedText().wordFlags);
        assertEquals(4, ((Spanned) now.getText()).getSpans(0, now.length(), BackgroundColorSpan.class).length);

        // A tap right of the line's end lands on its last word.
        tap(now, now.getWidth() - 1, now.getHeight() / 2f);
        // The revealed word's flag is set, and it loses its background span, leaving three.
        assertEquals(Arrays.asList(false, false, false, true), now.getTimedText().wordFlags);
        assertEquals(3, ((Spanned) now.getText()).getSpans(0, now.length(), BackgroundColorSpan.class).length);

        // Characters 6 to 11 of "Hello there my friend" are "there".
        Selection.setSelection((Spannable) now.getText(), 6, 11);
        assertEquals("there", s.ui.noteText);
        assertEquals("there", s.ui.lookedUpWord.word);
        // The dictionary popup opens only after a delay, so the test waits a second before
        // checking it.
        wait(1000);
        assertEquals(View.VISIBLE, s.ui.popupPager.getVisibility());
        assertEquals("there", s.ui.popupAdapter.query);
    }

    @Test
    public void notebookSaysItIsEmptyThenListsASavedWord() {
        VideoScreen s = VideoScreen.online(null, false).playing().at(6.5f);
        NoteView notes = s.ui.noteView;
        // With no saved words, the notebook shows its empty message instead of the list.
        s.click(R.id.notelist_button_container);
        RecyclerView list = notes.findViewById(R.id.note_list);
        assertEquals(View.VISIBLE, notes.findViewById(R.id.no_note).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        View back = notes.findViewById(R.id.back);
        tap(back, 1, 1);
        assertEquals(View.GONE, notes.getVisibility());

        WordHistory word = new WordHistory();
        word.vid = VideoScreen.VID;
        word.word = "today";
        word.sentence = "How are you today";
        word.watchedPositionSec = 6f;
        word.isStarred = true;
        // Added straight to the store, as a starred word of this video at 6 s, which the note row
        // shows as 0:06.
        WordHistoryStore.getInstance(s.app).addWord(word);
        s.click(R.id.notelist_button_container);
        assertEquals(View.GONE, notes.findViewById(R.id.no_note).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        // The list must be measured and laid out before it creates child views, or getChildAt(0)
        // would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        View note = list.getChildAt(0);
        assertEquals("How are you today", ((TextView) note.findViewById(R.id.sentence)).getText().toString());
        assertEquals("0:06", ((TextView) note.findViewById(R.id.time)).getText().toString());
        assertEquals(View.VISIBLE, note.findViewById(R.id.star).getVisibility());
        // The note's nested word list shows the saved word.
        assertEquals("today", ((TextView) ((RecyclerView) note.findViewById(R.id.word_list)).getChildAt(0)).getText().toString());
    }

    @Test
    public void theAMarkLightsUpOnATapAndTheBMarkThenSetsTheLoop() {
        VideoScreen s = VideoScreen.online(null, true).playing().at(20f);
        CircularTextView a = s.ui.loopAText;
        CircularTextView b = s.ui.loopBText;
        int white = s.activity.getColor(R.color.white);
        int selected = s.activity.getColor(R.color.button_text_selected);
        // Before A is set, its mark is white and B is disabled.
        assertEquals(white, a.solidColor);
        assertFalse(b.isEnabled());
        tap(a, a.getWidth() / 2f, a.getHeight() / 2f);
        assertEquals(selected, a.solidColor);
        assertEquals(selected, a.strokeColor);
        // The radius is 15 dp, turned into pixels through the display density.
        assertEquals(15 * s.activity.getResources().getDisplayMetrics().density, a.radius, 0.01f);
        // Once squared, drawing the mark again asks for no new layout.
        Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        a.draw(canvas);
        a.layout(a.getLeft(), a.getTop(), a.getRight(), a.getBottom());
        a.draw(canvas);
        assertFalse(a.isLayoutRequested());
        assertEquals(white, b.solidColor);
        assertTrue(b.isEnabled());

        // B set at 24 s closes the loop as 20..24, and the A mark's fill becomes transparent.
        s.at(24f);
        tap(b, b.getWidth() / 2f, b.getHeight() / 2f);
        assertEquals(20f, s.ui.loopController.startSec, 0.01f);
        assertEquals(24f, s.ui.loopController.endSec, 0.01f);
        assertEquals(s.activity.getColor(android.R.color.transparent), a.solidColor);
    }
}
