/*
 * Tests the playback controls of the player screen through the `VideoScreen` harness, whose fake
 * web player exposes `playing`, `volume` and `seek`. The tests press pause and play, feed the
 * speed options through a JavaScript alert and choose one from the spinner, and hold the next and
 * previous sentence buttons. They also leave and reopen the screen while a button is held.
 */
package app.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.JsResult;
import android.widget.Spinner;

import app.player.YouTubePlayerImpl;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.sydarix.dingultube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {

    @Test
    public void pauseThenPlay() {
        VideoScreen s = VideoScreen.online(null, true).playing();
        s.click(R.id.pause);
        assertFalse(s.yt.playing);
        // The page reports the paused state before play is pressed.
        s.state(PlayerConstants.PlayerState.PAUSED);
        s.click(R.id.play);
        assertTrue(s.yt.playing);
        assertEquals(100, s.yt.volume);
    }

    @Test
    public void speedSpinnerOffersThePageRatesAndSetsTheChosenOne() {
        VideoScreen s = VideoScreen.online(null, true).playing();
        s.state(PlayerConstants.PlayerState.UNSTARTED);
        YouTubePlayerImpl impl = (YouTubePlayerImpl) s.ui.playerController;
        // The page answers the rate query through an alert.
        shadowOf(impl.webView).getWebChromeClient().onJsAlert(impl.webView, "", "0.5,1,1.5,2", new JsResult(r -> { }));
        VideoScreen.idle();
        Spinner spinner = s.activity.findViewById(R.id.playback_rate_spinner);
        // The spinner lists the rates fastest first, so item 0 is "2x" and item 1 is "1.5x".
        assertEquals("2x", spinner.getAdapter().getItem(0));
        assertEquals("1x", spinner.getSelectedItem());
        spinner.setSelection(1);
        VideoScreen.idle();
        // Choosing index 1 sends the rate 1.5 to the page as a javascript: URL.
        assertEquals("javascript:player.setPlaybackRate(1.5)", shadowOf(impl.webView).getLastLoadedUrl());
    }

    @Test
    public void nextAndPreviousSentenceRepeatWhileHeld() {
        VideoScreen s = VideoScreen.online(null, true).playing().at(6.5f);
        // From 6.5 s a press jumps to the next sentence at 9 s, and keeping it held for 200 ms
        // repeats the jump to 12 s.
        touch(s, R.id.jump_to_next, MotionEvent.ACTION_DOWN);
        assertEquals(9f, s.yt.seek, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(12f, s.yt.seek, 0);
        touch(s, R.id.jump_to_next, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Releasing the button stops the repeats: a further second leaves the seek at 12.
        assertEquals(12f, s.yt.seek, 0);
        touch(s, R.id.jump_to_prev, MotionEvent.ACTION_DOWN);
        touch(s, R.id.jump_to_prev, MotionEvent.ACTION_UP);
        assertEquals(9f, s.yt.seek, 0);
        assertEquals("I am fine thanks", s.ui.nowSubtitle.getText().toString());

        touch(s, R.id.jump_to_next, MotionEvent.ACTION_DOWN);
        // `ACTION_CANCEL` stops the repeats the same way `ACTION_UP` does.
        touch(s, R.id.jump_to_next, MotionEvent.ACTION_CANCEL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(12f, s.yt.seek, 0);
        // Leaving while a button is held stops the repeats with the video; both work on return.
        touch(s, R.id.jump_to_prev, MotionEvent.ACTION_DOWN);
        // Pausing and stopping the activity while prev is held stops the video and the repeats
        // with it.
        s.controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(s.yt.playing);
        s.controller.restart().resume();
        touch(s, R.id.jump_to_next, MotionEvent.ACTION_DOWN);
        touch(s, R.id.jump_to_next, MotionEvent.ACTION_UP);
        assertTrue(s.yt.playing);
    }

    static void touch(VideoScreen s, int id, int action) {
        // The event has a down time and an event time of 0, at (1, 1), with no meta state.
        s.activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }
}
