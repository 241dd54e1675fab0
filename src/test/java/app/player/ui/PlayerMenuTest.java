/*
 * Drives the player's more-options menu through VideoScreen and checks what each item changes. The
 * items covered are the primary and secondary caption choice and their stored names, user-supplied
 * SRT files with their copy and time shift, short-caption merging, sharing loop and whole
 * recordings, export setup, translation into the device language and the automatic-recording
 * toggle. Each test builds a fresh screen and makes it play with online() and playing(),
 * optionally setting the position with at(). It then taps an item with menu() and answers any
 * dialog with choose() or button(). Finally it reads state from the activity's PlayerUiController,
 * its preferences or the shadowed activity, awaiting asynchronous loads with waitFor.
 */
package app.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.docs.export.DocExporter;
import app.player.ui.settings.PreferenceHelper;
import app.store.WordHistoryStore;

import com.sydarix.dingultube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlayerMenuTest {

    /**
     * Text of the first cue of the track now shown; it throws if currentTrack is null or has no
     * cues, so callers wait for the track first.
     */
    static String firstCue(VideoScreen s) {
        return s.ui.currentTrack.cues.get(0).text;
    }

    @Test
    public void choosePrimarySubtitle() {
        VideoScreen s = VideoScreen.online(null, false).playing();
        s.menu(R.id.item_select_subtitle);
        // The test expects index 2 of the subtitle list to be Korean, and waits because the chosen
        // track loads asynchronously before the stored name and first cue can be read.
        VideoScreen.choose(2);
        VideoScreen.waitFor(() -> "ko".equals(s.ui.currentTrack.languageCode));
        assertEquals("Korean", s.ui.prefs.getString("selected_subtitle", ""));
        assertEquals("Annyeong chingu", firstCue(s));
    }

    @Test
    public void chooseThenDropSecondarySubtitle() {
        VideoScreen s = VideoScreen.online(null, false).playing().at(1.5f);
        s.menu(R.id.item_select_secondary_subtitle);
        // In the secondary list, index 3 is expected to be Korean, while index 0 (used below)
        // removes the secondary track, its stored preference and the language switch.
        VideoScreen.choose(3);
        VideoScreen.waitFor(() -> s.ui.secondaryTrack != null);
        assertEquals("ko", s.ui.secondaryTrack.languageCode);
        assertEquals(View.VISIBLE, s.activity.findViewById(R.id.lang_switch).getVisibility());
        s.menu(R.id.item_select_secondary_subtitle);
        VideoScreen.choose(0);
        assertNull(s.ui.secondaryTrack);
        assertFalse(s.ui.prefs.contains("selected_secondary_subtitle"));
        assertEquals(View.GONE, s.activity.findViewById(R.id.lang_switch).getVisibility());
    }

    @Test
    public void loadMyOwnSrtAfterTheStoragePermissionThenClearIt() throws Exception {
        VideoScreen s = VideoScreen.online(null, false).playing();
        s.menu(R.id.item_load_custom_subtitle);
        ShadowActivity.PermissionsRequest request = shadowOf(s.activity).getLastRequestedPermission();
        // The custom-subtitle item asks for storage with request code 101. The answer is delivered
        // by calling onRequestPermissionsResult directly, after the permission is also granted in
        // the shadow application so later checks see it.
        assertEquals(101, request.requestCode);
        VideoScreen.grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        s.activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        VideoScreen.dialog().findViewById(R.id.button_file_picker).performClick();
        // Answers the file picker started with request code 102 with a two-cue SRT; pick fails if
        // the next started activity has a different code.
        s.pick(102, s.srt("mine.srt", "Own line one", "Own line two"));
        assertEquals(s.activity.getString(R.string.load_srt_success_msg),
                ((TextView) VideoScreen.dialog().findViewById(R.id.srt_loaded_status)).getText().toString());
        VideoScreen.button(DialogInterface.BUTTON_POSITIVE);
        VideoScreen.waitFor(() -> "Own line one".equals(firstCue(s)));
        // The loaded file is copied under the app's files directory and that path is stored as
        // custom_subtitle. Clearing must then remove the key, bring back the site's English first
        // cue and eventually delete the copy.
        File copy = new File(s.ui.prefs.getString("custom_subtitle", ""));
        assertTrue(copy.getPath().startsWith(s.app.getFilesDir().getPath()));

        s.menu(R.id.item_clear_custom_subtitle);
        assertFalse(s.ui.prefs.contains("custom_subtitle"));
        assertEquals("Hello there my friend", firstCue(s));
        VideoScreen.waitFor(() -> !copy.exists());
    }

    @Test
    public void pickTwoFilesForALocalVideoShiftThemThenClearThem() throws Exception {
        // Granted before the screen opens, since this test never answers a permission request.
        VideoScreen.grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A local video whose id is an encoded content URI; with no stored subtitle the screen
        // shows a dialog with two file pickers, answered with request codes 104 and 105.
        VideoScreen s = new VideoScreen(VideoScreen.launch(Uri.encode("content://media/7"), true, null, false), true);
        VideoScreen.dialog().findViewById(R.id.button_subtitle_file_picker).performClick();
        s.pick(104, s.srt("a.srt", "First one", "First two"));
        assertEquals("a.srt", ((TextView) VideoScreen.dialog().findViewById(R.id.choose_subtitle)).getText().toString());
        VideoScreen.dialog().findViewById(R.id.button_subtitle2_file_picker).performClick();
        s.pick(105, s.srt("b.srt", "Second one"));
        VideoScreen.button(DialogInterface.BUTTON_POSITIVE);
        VideoScreen.waitFor(() -> s.ui.currentTrack != null && s.ui.secondaryTrack != null);
        assertEquals("First one", firstCue(s));
        assertEquals("Second one", s.ui.secondaryTrack.cues.get(0).text);

        s.menu(R.id.item_set_subtitle_offset);
        VideoScreen.find(VideoScreen.dialog().getWindow().getDecorView(), EditText.class).setText("1.5");
        VideoScreen.button(DialogInterface.BUTTON_POSITIVE);
        // srt() puts the first cue at 1 s, so an offset of 1.5 moves it to 2.5 s on both tracks.
        assertEquals(2.5f, s.ui.currentTrack.cues.get(0).startSec, 0.001);
        assertEquals(2.5f, s.ui.secondaryTrack.cues.get(0).startSec, 0.001);
        s.menu(R.id.item_set_subtitle_offset);
        VideoScreen.find(VideoScreen.dialog().getWindow().getDecorView(), EditText.class).setText("");
        VideoScreen.button(DialogInterface.BUTTON_POSITIVE); // an empty entry keeps the shift
        // The offset stored stays at 1.5, the value entered the first time.
        assertEquals(1.5f, s.ui.prefs.getFloat("subtitle_offset", 0), 0);
        s.ui.prefs.edit().remove("custom_subtitle2").commit(); // reopened with the first file alone
        VideoScreen again = new VideoScreen(VideoScreen.launch(Uri.encode("content://media/7"), true, null, false), true);
        // The reopened screen loads the stored file with the stored offset: 1 s + 1.5 s gives 2.5
        // s.
        VideoScreen.waitFor(() -> again.ui.currentTrack != null);
        assertEquals(2.5f, again.ui.currentTrack.cues.get(0).startSec, 0.001); // the stored shift applies on reopening

        s.menu(R.id.item_load_custom_subtitle);
        // The neutral button of the custom-subtitle dialog drops both files and the offset,
        // leaving no captions, so subtitlesAvailable is false and the caption mode is UNAVAILABLE.
        VideoScreen.button(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(s.ui.prefs.contains("custom_subtitle") || s.ui.prefs.contains("custom_subtitle2") || s.ui.prefs.contains("subtitle_offset"));
        assertFalse(s.ui.subtitlesAvailable);
        assertEquals(PlayerUiController.CaptionMode.UNAVAILABLE, s.ui.captionMode);
        s.click(R.id.star); // no sentence is left to star
        // With no line to star, nothing is written and the store has no list for this video.
        assertNull(WordHistoryStore.getInstance(s.app).getWords(s.ui.videoId));
    }

    @Test
    public void mergeShortCaptionsOnAndOff() {
        VideoScreen s = VideoScreen.online(null, false).playing();
        // The checked state and the merge_short_sentence flag are read after each tap. After the
        // first tap the first cue is cues 1 and 2 joined; after the second it is cue 1 alone.
        assertFalse(s.menu(R.id.item_merge_captions).isChecked());
        assertEquals("Hello there my friend and welcome back", firstCue(s));
        assertTrue(PreferenceHelper.getInstance(s.app).prefs.getBoolean("merge_short_sentence", false));
        assertTrue(s.menu(R.id.item_merge_captions).isChecked());
        assertEquals("Hello there my friend", firstCue(s));
    }

    @Test
    public void shareTheLoopRecordingAndTheWholeRecording() {
        VideoScreen s = VideoScreen.online(null, false).playing().at(1.5f);
        // The recording store must finish loading before the loop can record.
        VideoScreen.waitFor(() -> s.ui.recordingStore.loaded);
        // Play-with-mute records over the current loop; its file path is kept to compare with the
        // shared URI.
        s.click(R.id.play_with_mute);
        String path = s.ui.loopController.currentPath;
        s.menu(R.id.item_share_one_recording);
        Uri one = sharedStream(s);
        // The shared stream is a content URI from the app's FileProvider whose path ends with the
        // recording's file name.
        assertTrue(one.toString().startsWith("content://com.sydarix.dingultube.fileprovider/"));
        assertTrue(one.getPath().endsWith(new File(path).getName()));

        // Registers one AAC track for the loop file so the shadow media extractor has data for it
        // when the whole recording is built into the cache directory, which must then be
        // non-empty.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), new byte[] {1, 2, 3, 4});
        s.menu(R.id.item_share_whole_recording);
        Uri whole = sharedStream(s);
        assertTrue(new File(s.app.getCacheDir(), whole.getLastPathSegment()).length() > 0);
    }

    /**
     * Takes the next started activity, expected to be a chooser, and returns the stream URI of the
     * ACTION_SEND intent it wraps.
     */
    static Uri sharedStream(VideoScreen s) {
        Intent chooser = shadowOf(s.activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void exportStartsTheSignInWithThisVideo() {
        VideoScreen s = VideoScreen.online(null, false).playing();
        s.menu(R.id.item_export_to_google_slide);
        // Export first starts an activity for result with request code 0. The exporter is already
        // filled with this video's id, the site's title and the very same track and recording
        // store objects.
        assertEquals(0, shadowOf(s.activity).getNextStartedActivityForResult().requestCode);
        DocExporter exporter = s.ui.docExporter;
        assertEquals(VideoScreen.VID, exporter.videoId);
        assertEquals("Site title", exporter.exportName);
        assertSame(s.ui.currentTrack, exporter.track);
        assertSame(s.ui.recordingStore, exporter.recordingSession);
    }

    @Test
    @Config(qualifiers = "ko")
    public void translateShowsTheTrackInTheDeviceLanguage() {
        // The device locale is Korean through the qualifier, and French is stored as the secondary
        // track before launch, so translation must replace it.
        VideoScreen.app().getSharedPreferences("video_" + VideoScreen.VID, 0).edit()
                .putString("selected_secondary_subtitle", "French").commit();
        VideoScreen s = VideoScreen.online(null, false).playing();
        VideoScreen.waitFor(() -> s.ui.secondaryTrack != null);
        s.at(1.5f).menu(R.id.item_translate);
        // Translate loads the device-language track as the current track and records Korean as the
        // secondary selection.
        VideoScreen.waitFor(() -> "ko".equals(s.ui.currentTrack.languageCode));
        assertEquals("Annyeong chingu", s.ui.nowSubtitle.getText().toString());
        assertEquals("Korean", s.ui.prefs.getString("selected_secondary_subtitle", ""));
    }

    @Test
    public void autoRecordingCanBeTurnedOffWithAHeadset() {
        VideoScreen s = VideoScreen.online(null, false);
        AudioManager audio = (AudioManager) s.app.getSystemService(Context.AUDIO_SERVICE);
        // A wired headset is set as the only output device before playing, the condition under
        // which PlayerVoiceTest sees recording start automatically.
        shadowOf(audio).setOutputDevices(Collections.singletonList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()));
        s.playing().at(1.5f);
        // Tapping the item turns auto recording off. The stored flag becomes false, and a later
        // pause and play creates no recorder while the video keeps playing.
        assertTrue(s.menu(R.id.item_auto_recording).isChecked());
        assertFalse(PreferenceHelper.getInstance(s.app).prefs.getBoolean("auto_recording", true));
        s.click(R.id.pause);
        s.click(R.id.play);
        assertNull(s.ui.audioRecorder.recorder);
        assertTrue(s.yt.playing);
    }
}
