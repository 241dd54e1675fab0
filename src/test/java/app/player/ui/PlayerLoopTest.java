/*
 * Tests the A–B loop on the player screen through the `VideoScreen` harness, asserting the loop
 * controller's `startSec` and `endSec` after moves of the fake clock and button clicks. The tests
 * cover the sentence loop set while playing, pausing or replaying at its end depending on the
 * repeat mode, and adding the sentences before and after it. They also cover jumping to A, showing
 * the A–B panel, the five-second loop and marking and nudging A and B.
 */
package app.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.sydarix.dingultube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerLoopTest {

    static void assertLoop(VideoScreen s, float start, float end) {
        // Both ends are compared with a tolerance of 0.001.
        assertEquals(start, s.ui.loopController.startSec, 0.001);
        assertEquals(end, s.ui.loopController.endSec, 0.001);
    }

    @Test
    public void autoRepeatPausesAtTheSentenceEndOrReplaysAfterTwoSeconds() {
        VideoScreen s = VideoScreen.online(null, false).playing().at(1.5f);
        assertLoop(s, 0.7f, 3.2f); // the first cue ends 0.2 s before the second starts
        assertEquals(View.VISIBLE, s.ui.rangeSeekBar.getVisibility());
        // Passing the loop's end at 3.4 s seeks back to A at 0.7 and pauses. In the default mode
        // it stays paused, even after 3 s.
        s.at(3.4f);
        assertEquals(0.7f, s.yt.seek, 0.001);
        assertFalse(s.yt.playing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(s.yt.playing);

        s.click(R.id.repeat_container);
        // One tap of the repeat button switches to `AUTO_REPEAT`.
        assertEquals(PlayerUiController.RepeatMode.AUTO_REPEAT, s.ui.repeatMode);
        s.click(R.id.play);
        s.at(2f).at(3.4f);
        assertFalse(s.yt.playing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // In auto repeat the pause at the loop's end lasts 2 s, after which playback resumes.
        assertTrue(s.yt.playing);
    }

    @Test
    public void previousAndNextSentencesJoinTheLoop() {
        VideoScreen s = VideoScreen.online(null, false).playing().at(6.5f);
        assertLoop(s, 5.7f, 8.3f);
        s.click(R.id.subtitle_next_add);
        // Adding the next sentence moves B from 8.3 to 11.3.
        assertLoop(s, 5.7f, 11.3f);
        s.click(R.id.subtitle_prev_add);
        // Adding the previous sentence moves A from 5.7 to 2.8.
        assertLoop(s, 2.8f, 11.3f);
        s.click(R.id.subtitle_next_add);
        // A second tap of next-add takes the added sentence off again, so B goes back to 8.3 while
        // the earlier sentence stays.
        assertLoop(s, 2.8f, 8.3f);
    }

    @Test
    public void jumpToARestartsTheLoop() {
        // Going to 7.5 s keeps playback inside the 5.7–8.3 loop.
        VideoScreen s = VideoScreen.online(null, false).playing().at(6.5f).at(7.5f);
        s.click(R.id.pause);
        s.click(R.id.jump_to_a);
        // Jumping to A from a paused state seeks to 5.7 and plays.
        assertEquals(5.7f, s.yt.seek, 0.001);
        assertTrue(s.yt.playing);
    }

    @Test
    public void abPanelShowsAndHides() {
        VideoScreen s = VideoScreen.online(null, false).playing();
        View panel = s.activity.findViewById(R.id.loop_container);
        assertEquals(View.GONE, panel.getVisibility());
        s.click(R.id.show_a_b_container);
        assertEquals(View.VISIBLE, panel.getVisibility());
        s.click(R.id.show_a_b_container);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void loopTheLastFiveSecondsThenClearIt() {
        VideoScreen s = VideoScreen.online(null, true).playing().at(20f);
        // At 20 s the button loops the last five seconds, 15–20, and seeks to 15.
        s.click(R.id.set_loop_5sec);
        assertLoop(s, 15f, 20f);
        assertEquals(15f, s.yt.seek, 0);
        s.click(R.id.set_loop_5sec);
        // A second tap clears the range.
        assertFalse(s.ui.loopController.isRangeSet());
    }

    @Test
    public void markAThenBAndNudgeBothEnds() {
        VideoScreen s = VideoScreen.online(null, true).playing().at(20f);
        s.click(R.id.loop_a_text);
        // A is marked at 20 s and B at 24 s; setting B seeks back to A.
        s.at(24f).click(R.id.loop_b_text);
        assertLoop(s, 20f, 24f);
        assertEquals(20f, s.yt.seek, 0);
        s.click(R.id.loop_a_plus);
        s.click(R.id.loop_b_minus);
        // The plus and minus buttons move each end by 1 s: A becomes 21 and B becomes 23.
        assertLoop(s, 21f, 23f);
        s.click(R.id.loop_a_minus);
        s.click(R.id.loop_b_plus);
        assertLoop(s, 20f, 24f);
    }
}
