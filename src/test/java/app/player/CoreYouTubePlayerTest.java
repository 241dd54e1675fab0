/*
 * Tests `YouTubePlayerImpl` without a web page by calling its listener's callbacks directly with a
 * `FakeYouTube` from the screen harness, which records the seek and the volume it is given. The
 * `recorder` appends every `PlayerListener` callback to `events`, so the tests can assert on their
 * order. One test checks how loop restarts and the loop stop follow time ticks; the other checks
 * that a muted play asked for before the player is ready still holds once it is ready.
 */
package app.player;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.player.ui.VideoScreen;

import com.pierfrancescosoffritti.androidyoutubeplayer.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreYouTubePlayerTest {
    Context context = RuntimeEnvironment.getApplication();
    List<String> events = new ArrayList<>();

    VideoPlayer.PlayerListener recorder = new VideoPlayer.PlayerListener() {
        @Override public void onTimeChanged(float sec) { events.add("time " + sec); }
        @Override public void onStateChanged(VideoPlayer.PlayerState state) { events.add("state " + state); }
        @Override public void onLoopRestarted() { events.add("restarted"); }
        @Override public void onLoopStopped() { events.add("stopped"); }
        @Override public void onSpeedOptions(List<String> speeds) { events.add("speeds " + speeds); }
        @Override public void onSeekCompleted() { events.add("seeked"); }
    };

    // As the player screen's layout declares it.
    YouTubePlayerView view() {
        // With automatic initialization set to false, the view does not set up its own web player.
        return new YouTubePlayerView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.enableAutomaticInitialization, "false").build());
    }

    @Test
    public void loopRestartsAndStopsOnTimeTicks() {
        YouTubePlayerImpl player = new YouTubePlayerImpl(view());
        player.open("abc");
        VideoScreen.FakeYouTube web = new VideoScreen.FakeYouTube();
        player.listener.onReady(web);
        player.listener.onVideoDuration(web, 60f);
        // The recorder is added after the ready and duration callbacks, so neither of them shows
        // up in `events`.
        player.addListener(recorder);
        // Setting the loop seeks to its start and reports a restart straight away, which gives the
        // first two events.
        player.setLoop(10f, 20f);
        player.listener.onCurrentSecond(web, 15f);
        // 20.5 s is just past the loop's end of 20 s, so the loop seeks back to 10 and restarts.
        player.listener.onCurrentSecond(web, 20.5f);
        // A tick at 30 s, far past the end, stops the loop instead of restarting it, and the last
        // seek stays at 10.
        player.listener.onCurrentSecond(web, 30f);
        assertEquals("[seeked, restarted, time 15.0, time 20.5, seeked, restarted, time 30.0, stopped]", events.toString());
        assertEquals(10f, web.seek, 0);
    }

    @Test
    public void mutedPlayBeforeReadyStaysMuted() {
        YouTubePlayerImpl player = new YouTubePlayerImpl(view());
        player.open("abc");
        player.playMuted();
        VideoScreen.FakeYouTube web = new VideoScreen.FakeYouTube();
        player.listener.onReady(web);
        // The mute asked for before `onReady` is applied once the player is ready.
        assertEquals(0, web.volume);
        player.listener.onStateChange(web, PlayerConstants.PlayerState.UNSTARTED);
        // The `UNSTARTED` state change must not undo the mute.
        assertEquals(0, web.volume);
        player.play();
        // An ordinary play restores full volume.
        assertEquals(100, web.volume);
    }
}
