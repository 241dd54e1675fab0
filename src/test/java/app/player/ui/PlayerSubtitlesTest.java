/*
 * Checks the previous, current and next caption lines as playback moves. It also checks the
 * caption button's cycle, starting with captions off: hidden, then shown with words masked, then
 * fully shown, then hidden again.
 */
package app.player.ui;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;

import com.sydarix.dingultube.R;
import com.sydarix.dingultube.ui.TimedTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerSubtitlesTest {

    @Test
    public void threeLinesFollowPlayback() {
        VideoScreen s = VideoScreen.online(null, true).playing().at(6.5f);
        assertEquals("and welcome back", s.ui.prevSubtitle.getText().toString());
        assertEquals("How are you today", s.ui.nowSubtitle.getText().toString());
        assertEquals("I am fine thanks", s.ui.nextSubtitle.getText().toString());
        // At 12.5 s the current line is the last cue, which runs from 12 s to 14 s.
        s.at(12.5f);
        assertEquals("See you later", s.ui.nowSubtitle.getText().toString());
    }

    @Test
    public void captionButtonCyclesOffBlankedFull() {
        VideoScreen s = VideoScreen.online(null, true).playing().at(6.5f);
        View lines = s.activity.findViewById(R.id.subtitle_container);
        assertEquals(View.GONE, lines.getVisibility());
        s.click(R.id.cc_on_off_container);
        assertEquals(View.VISIBLE, lines.getVisibility());
        // In the masked state, four background spans cover the four words of "How are you today";
        // the next tap removes them and shows the on label.
        assertEquals(4, hidden(s.ui.nowSubtitle));
        s.click(R.id.cc_on_off_container);
        assertEquals(0, hidden(s.ui.nowSubtitle));
        assertEquals(s.activity.getString(R.string.player_btn_status_on), s.text(R.id.cc_on_off_status_text));
        s.click(R.id.cc_on_off_container);
        assertEquals(View.GONE, lines.getVisibility());
    }

    /**
     * Counts the BackgroundColorSpans over the view's text, the spans the masked state uses on the
     * words.
     */
    static int hidden(TimedTextView view) {
        return ((Spanned) view.getText()).getSpans(0, view.length(), BackgroundColorSpan.class).length;
    }
}
