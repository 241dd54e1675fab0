/*
 * Checks voice recording over the current line and the language switch between two caption tracks.
 * The recording tests read the recording store, the loop controller's current file path and the
 * audio recorder's recorder and player fields. They use FakeYouTube's volume and playing fields to
 * see what the app did to the video. Headset cases route output to a wired headset through the
 * shadowed AudioManager. The switch tests store subtitles in the per-video preferences before the
 * screen opens.
 */
package app.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;

import app.player.CoreTestHelper;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.sydarix.dingultube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlayerVoiceTest {

    @Test
    public void recordMyVoiceOverTheLoopThenHearIt() {
        // At 1.5 s the loop is the first cue, 1 s to 3 s.
        VideoScreen s = VideoScreen.online(null, false).playing().at(1.5f);
        VideoScreen.waitFor(() -> s.ui.recordingStore.loaded);
        // Play-with-mute sets the video volume to 0, starts a recorder on the loop's path and adds
        // that path to recording_list.
        s.click(R.id.play_with_mute);
        String path = s.ui.loopController.currentPath;
        assertEquals(0, s.yt.volume);
        assertNotNull(s.ui.audioRecorder.recorder);
        assertTrue(s.ui.prefs.getString("recording_list", "").contains(path));

        // After moving past the cue's end at 3 s and reporting PAUSED, play_voice is enabled.
        s.at(3.4f);
        s.state(PlayerConstants.PlayerState.PAUSED);
        assertTrue(s.activity.findViewById(R.id.play_voice).isEnabled());
        // A 1000 ms duration is registered for the recording so the shadow MediaPlayer can prepare
        // it; the video stays muted while it plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        s.click(R.id.play_voice);
        assertTrue(s.ui.audioRecorder.playing);
        assertTrue(s.ui.audioRecorder.mediaPlayer.isPlaying());
        assertEquals(0, s.yt.volume);
    }

    @Test
    public void playRecordsAutomaticallyWithAHeadset() {
        VideoScreen s = VideoScreen.online(null, false);
        AudioManager audio = (AudioManager) s.app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setOutputDevices(Collections.singletonList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()));
        // With the headset set, pausing and playing again starts recording on its own. This shows
        // a notice toast and a recorder whose index 0 path is the loop's path, while the video
        // keeps playing.
        s.playing().at(1.5f);
        s.click(R.id.pause);
        s.click(R.id.play);
        assertEquals(s.activity.getString(R.string.auto_record_notice), ShadowToast.getTextOfLatestToast());
        assertNotNull(s.ui.audioRecorder.recorder);
        assertEquals(s.ui.audioRecorder.getRecordingPath(0), s.ui.loopController.currentPath);
        assertTrue(s.yt.playing);
    }

    @Test
    public void languageSwitchShowsTheSecondTrackAndBack() {
        // Korean is stored as the secondary track so the switch appears once it loads.
        VideoScreen.app().getSharedPreferences("video_" + VideoScreen.VID, 0).edit()
                .putString("selected_secondary_subtitle", "Korean").commit();
        VideoScreen s = VideoScreen.online(null, true).playing();
        VideoScreen.waitFor(() -> s.ui.secondaryTrack != null);
        s.at(1.5f);
        assertEquals(View.VISIBLE, s.activity.findViewById(R.id.lang_switch).getVisibility());
        // The first tap shows the Korean cue for 1.5 s and makes the caption lines visible
        // although captions were off; the second tap restores the original track object.
        s.click(R.id.lang_switch);
        assertEquals("Annyeong chingu", s.ui.nowSubtitle.getText().toString());
        assertEquals(View.VISIBLE, s.activity.findViewById(R.id.subtitle_container).getVisibility());
        s.click(R.id.lang_switch);
        assertSame(s.ui.originalTrack, s.ui.currentTrack);
        assertEquals("Hello there my friend", s.ui.nowSubtitle.getText().toString());
    }

    @Test
    public void languageSwitchWithEveryLineShiftedAwayStaysOpen() throws Exception {
        Intent intent = VideoScreen.launch(Uri.encode("content://media/6"), true, null, false);
        File dir = VideoScreen.app().getFilesDir();
        String cue = "1\n00:00:01,000 --> 00:00:02,000\n";
        // Preferences of a local video are named "video_" plus the hash code of its id extra,
        // whereas the online video uses its plain id.
        VideoScreen.app().getSharedPreferences("video_" + intent.getStringExtra("video_id").hashCode(), 0).edit()
                .putString("custom_subtitle", CoreTestHelper.write(dir, "a.srt", cue + "Hello\n").getPath())
                .putString("custom_subtitle2", CoreTestHelper.write(dir, "b.srt", cue + "Annyeong\n").getPath())
                .putFloat("subtitle_offset", -10f).commit(); // more than the lines' times
        VideoScreen s = new VideoScreen(intent, true);
        // Each cue starts at 1 s + (-10 s) = -9 s, so no line is current; toggling twice must
        // still return to the original track.
        VideoScreen.waitFor(() -> s.activity.findViewById(R.id.lang_switch).isShown());
        s.click(R.id.lang_switch);
        s.click(R.id.lang_switch);
        assertSame(s.ui.originalTrack, s.ui.currentTrack);
    }
}
