/*
 * Drives `MediaPlayerController` against Robolectric's `ShadowMediaPlayer`, recording every
 * listener callback as a string in `events` so the tests can assert on the order of callbacks.
 * `openLocalVideo` registers media info for a content URI, builds the controller over a
 * `SurfaceView`, asks for a pause, opens the encoded URI, fires the surface callbacks by hand and
 * idles the main looper. Only after that idle has the prepare finished. The tests then move the
 * fake clock with `idleFor` and check positions, states, reopening on the same surface, a failed
 * open and loop restarts together with `PlaybackController`.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.player.ui.AudioRecorder;
import app.player.ui.PlaybackController;
import app.player.ui.RecordingStore;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CoreMediaPlayerTest {
    Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared by the helper's listener and every assertion. One test clears it so that only the
     * loop's callbacks are counted.
     */
    List<String> events = new ArrayList<>();

    /** Opens a 60 s local video the way the player screen does, and lets the surface appear. */
    MediaPlayerController openLocalVideo() {
        Uri video = Uri.parse("content://media/external/video/media/7");
        // `MediaInfo(60000, 0)` gives the shadow a 60000 ms duration, which `getDurationSec`
        // reports as 60, and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, video), new ShadowMediaPlayer.MediaInfo(60000, 0));
        SurfaceView surface = new SurfaceView(context);
        MediaPlayerController player = new MediaPlayerController(context, surface);
        player.addListener(new VideoPlayer.PlayerListener() {
            @Override public void onStateChanged(VideoPlayer.PlayerState state) { events.add("state " + state); }
            @Override public void onLoopRestarted() { events.add("restarted"); }
            @Override public void onLoopStopped() { events.add("stopped"); }
            @Override public void onSpeedOptions(List<String> speeds) { events.add("speeds " + speeds.size()); }
            @Override public void onSeekCompleted() { events.add("seeked"); }
        });
        // The pause is asked for before the open, which is why the prepared video ends in `PAUSED`
        // rather than playing.
        player.pause();
        player.open(Uri.encode(video.toString()));
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        // The callbacks are copied into a new list before the loop, so a callback that adds or
        // removes holder callbacks during `surfaceCreated` cannot disturb the iteration.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // Runs the posted prepare and state work, so by the time the helper returns the duration
        // and the speed options are already reported.
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void localVideoLoadsPlaysSeeksAndPauses() {
        MediaPlayerController player = openLocalVideo();
        assertEquals(60f, player.getDurationSec(), 0f);
        // "speeds 8" means the listener was handed eight speed options.
        assertEquals("[state PREPARING, state PAUSED, speeds 8]", events.toString());
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player.mediaPlayer).getState());
        player.play();
        // Moving the looper clock 1500 ms while playing advances the position to about 1.5 s. The
        // tolerance of 0.15 allows for timer granularity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1.5f, player.getCurrentTimeSec(), 0.15f);
        player.seekTo(30f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Seeking to 30 and then playing for 500 ms gives 30.5.
        assertEquals(30.5f, player.getCurrentTimeSec(), 0.15f);
        player.pause();
        // Changing the speed while paused must not start playback, so both the shadow and the
        // controller still report paused.
        player.setSpeed("2");
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player.mediaPlayer).getState());
        assertEquals(VideoPlayer.PlayerState.PAUSED, player.getState());
    }

    @Test
    public void laterVideosOpenOnTheSameSurface() {
        MediaPlayerController player = openLocalVideo();
        // A muted play and a seek asked for while the next video prepares are kept until it is ready.
        Uri next = Uri.parse("content://media/external/video/media/8");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, next), new ShadowMediaPlayer.MediaInfo(90000, 0));
        player.open(Uri.encode(next.toString()));
        player.playMuted();
        player.seekTo(20f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90f, player.getDurationSec(), 0f);
        // The pending seek is applied once prepare ends: 20 s becomes 20000 ms in the media
        // player.
        assertEquals(20000, player.mediaPlayer.getCurrentPosition());
        // A left volume of 0 shows the pending muted play was kept too.
        assertEquals(0f, shadowOf(player.mediaPlayer).getLeftVolume(), 0f);
        // Reopening must not register another holder callback, so the surface still has exactly
        // one.
        assertEquals(1, ((ShadowSurfaceView) shadowOf(player.surfaceView)).getFakeSurfaceHolder().getCallbacks().size());
        // A video that can't be read fails the open.
        Uri gone = Uri.parse("content://media/external/video/media/9");
        // `addException` makes opening this source throw `IOException`. The controller then
        // reports `ERROR` and leaves `mediaPlayer` null.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, gone), new IOException("gone"));
        player.open(Uri.encode(gone.toString()));
        assertEquals(VideoPlayer.PlayerState.ERROR, player.getState());
        assertEquals(null, player.mediaPlayer);
    }

    @Test
    public void loopRestartPausesThenAutoRepeatResumes() {
        MediaPlayerController player = openLocalVideo();
        // The `PlaybackController` listens on the same player; its recordings live in the
        // "video_1" preferences.
        PlaybackController loop = new PlaybackController(context, player, new AudioRecorder(context),
                new RecordingStore(context.getSharedPreferences("video_1", 0)), null);
        loop.autoRecordEnabled = true;
        loop.startSec = 10f;
        loop.endSec = 12f;
        player.play();
        events.clear();
        player.setLoop(10f, 12f);
        // From the start of the loop at 10 s, 4.3 s of play runs through the 10–12 s range more
        // than once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4300));
        // Each restart reports the seek, then pauses (listeners in any order); auto repeat resumes.
        assertEquals(7, events.size());
        assertEquals("seeked", events.get(0));
        assertEquals("state PLAYING", events.get(3));
        assertEquals("seeked", events.get(4));
        // Seeking to 40, outside the 10–12 s loop, ends the loop, so the last event is "stopped".
        player.seekTo(40f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("stopped", events.get(events.size() - 1));
    }
}
