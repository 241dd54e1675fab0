package app.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.JsResult;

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
import org.robolectric.shadows.ShadowWebView;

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
        return new YouTubePlayerView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.enableAutomaticInitialization, "false").build());
    }

    @Test
    public void onlineVideoPlaysThroughTheListenerCalls() {
        YouTubePlayerImpl player = new YouTubePlayerImpl(view());
        player.addListener(recorder);
        player.open("abc");
        player.seekTo(12f);
        CoreTestHelper.FakeYouTubePlayer web = new CoreTestHelper.FakeYouTubePlayer();
        player.listener.onReady(web);
        assertEquals("[load abc 12.0, volume 100]", web.calls.toString());
        player.listener.onVideoDuration(web, 60f);
        assertEquals(60f, player.getDurationSec(), 0f);

        ShadowWebView page = shadowOf(player.webView);
        player.listener.onStateChange(web, PlayerConstants.PlayerState.UNSTARTED);
        assertEquals("javascript:alert(player.getAvailablePlaybackRates())", page.getLastLoadedUrl());
        page.getWebChromeClient().onJsAlert(player.webView, "", "0.5,1,2", new JsResult(r -> { }));
        player.setSpeed2("2");
        assertEquals("javascript:player.setPlaybackRate(2)", page.getLastLoadedUrl());
        player.listener.onStateChange(web, PlayerConstants.PlayerState.PLAYING);
        assertEquals("javascript:player.unloadModule(\"cc\")", page.getLastLoadedUrl());
        player.listener.onCurrentSecond(web, 14.5f);
        assertEquals("[state PREPARING, seeked, speeds [0.5, 1, 2], state PLAYING, time 14.5]", events.toString());
        player.pause();
        assertEquals("pause", web.calls.get(web.calls.size() - 1));
    }

    @Test
    public void loopRestartsAndStopsOnTimeTicks() {
        YouTubePlayerImpl player = new YouTubePlayerImpl(view());
        player.open("abc");
        CoreTestHelper.FakeYouTubePlayer web = new CoreTestHelper.FakeYouTubePlayer();
        player.listener.onReady(web);
        player.listener.onVideoDuration(web, 60f);
        player.addListener(recorder);
        player.setLoop(10f, 20f);
        player.listener.onCurrentSecond(web, 15f);
        player.listener.onCurrentSecond(web, 20.5f);
        player.listener.onCurrentSecond(web, 30f);
        assertEquals("[seeked, restarted, time 15.0, time 20.5, seeked, restarted, time 30.0, stopped]", events.toString());
        assertEquals("seek 10.0", web.calls.get(web.calls.size() - 1));
    }
}
