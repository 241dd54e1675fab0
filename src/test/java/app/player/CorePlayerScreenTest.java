/*
 * Exercises the player screen through the `VideoScreen` test harness, seeding its preferences and
 * files before the screen starts and then waiting on background work with `waitFor`. One test
 * seeds a JSON recording list whose entries overlap, cover each other or point at a missing file,
 * and checks which ones survive loading and which are deleted after a muted play. The other stores
 * a custom SRT path and an offset for a video and checks that the opened track is the merged one,
 * shifted by the offset.
 */
package app.player;

import static app.player.CoreTestHelper.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import app.player.ui.PlaybackController;
import app.player.ui.VideoScreen;
import app.player.ui.settings.PreferenceHelper;

import com.sydarix.dingultube.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The core classes as the player screen creates and calls them. */
@RunWith(RobolectricTestRunner.class)
public class CorePlayerScreenTest {

    @Test
    public void savedRecordingsAreLoadedReusedAndSupersededOnesDeleted() throws Exception {
        File dir = new File(VideoScreen.app().getFilesDir(), "recordings");
        // Recordings are kept as files under the app's "recordings" folder; the entries below
        // refer to them by path.
        File late = write(dir, "4.m4a", "x"), first = write(dir, "1.m4a", "x"), overlapping = write(dir, "2.m4a", "x");
        // Four entries: late at 12–14, first at 0.9–3, overlapping at 2.5–3.6, and one at 6–8
        // whose file was never written.
        VideoScreen.app().getSharedPreferences("video_" + VideoScreen.VID, 0).edit().putString("recording_list", "["
                + entry(12, 14, late) + "," + entry(0.9f, 3, first) + "," + entry(2.5f, 3.6f, overlapping) + ","
                + entry(6, 8, new File(dir, "gone.m4a")) + "]").commit();
        VideoScreen s = VideoScreen.online(null, false).playing().at(1.5f);
        VideoScreen.waitFor(() -> s.ui.recordingStore.loaded);
        // The entry without a file is dropped while loading, which leaves three.
        assertEquals(3, s.ui.recordingStore.recordings.size());

        s.click(R.id.play_with_mute);
        PlaybackController loop = s.ui.loopController;
        // At 1.5 s the loop is over the first sentence, and the recording covering 0.9–3 is picked
        // for it.
        assertEquals(first.getPath(), loop.currentPath);
        // The deletion happens off the test thread, so the test polls until the file is gone.
        VideoScreen.waitFor(() -> !overlapping.exists());
        String saved = s.ui.prefs.getString("recording_list", "");
        assertTrue(saved.contains(first.getPath()) && saved.contains(late.getPath()));
        assertFalse(saved.contains(overlapping.getPath()) || saved.contains("gone"));
        // The sorted paths are ordered by start: first at 0.9, then late at 12.
        assertEquals(Arrays.asList(first.getPath(), late.getPath()), s.ui.recordingStore.getSortedPaths());
    }

    /**
     * Builds one recording-list JSON object with the start, the end and the file path; the path is
     * inserted as it is.
     */
    static String entry(float start, float end, File file) {
        return "{\"timedTextStartSec\":" + start + ",\"timedTextEndSec\":" + end + ",\"recordingPath\":\"" + file.getPath() + "\"}";
    }

    @Test
    public void storedSubtitleFileOpensShiftedAndMerged() throws Exception {
        // Turns on the merging of short sentences before the screen reads its settings.
        PreferenceHelper.getInstance(VideoScreen.app()).prefs.edit().putBoolean("merge_short_sentence", true).commit();
        Intent intent = VideoScreen.launch(Uri.encode("content://media/9"), true, null, false);
        // Three cues at 1–2, 2.1–3 and 5–6 s; the first two are only 0.1 s apart.
        File srt = write(VideoScreen.app().getFilesDir(), "mine.srt", "1\n00:00:01,000 --> 00:00:02,000\nHello there\n\n"
                + "2\n00:00:02,100 --> 00:00:03,000\nand welcome\n\n3\n00:00:05,000 --> 00:00:06,000\nBye now\n");
        // The video's preference file is named from the hash code of the intent's `video_id`, and
        // it holds the subtitle path and a 1 s offset.
        VideoScreen.app().getSharedPreferences("video_" + intent.getStringExtra("video_id").hashCode(), 0).edit()
                .putString("custom_subtitle", srt.getPath()).putFloat("subtitle_offset", 1f).commit();
        VideoScreen s = new VideoScreen(intent, true);
        VideoScreen.waitFor(() -> s.ui.currentTrack != null);
        assertSame(s.ui.mergedTrack, s.ui.currentTrack);
        // The first two cues are merged with a space, and the offset moves the start from 1 s to 2
        // s.
        assertEquals("Hello there and welcome", s.ui.currentTrack.cues.get(0).text);
        assertEquals(2f, s.ui.currentTrack.cues.get(0).startSec, 0.001f);
        // `loadedTrack` keeps the cues unmerged but shifted: 2.1 + 1 = 3.1 for the second cue.
        assertEquals(3.1f, s.ui.loadedTrack.cues.get(1).startSec, 0.001f);
    }
}
