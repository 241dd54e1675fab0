/*
 * Robolectric tests for DocExporter. Each test signs in through an activity result, then checks
 * dialogs, toasts and the files a LocalDrive lists. The Drive and Docs clients get their HTTP
 * transport from LocalGoogleApis, and token lookup returns a fixed string. The @Before method
 * builds one track of two cues and one recording spanning 1 to 2 s. Each test drives signIn, then
 * idles the main looper before inspecting the results.
 */
package app.docs.export;

import static app.player.ui.VideoScreen.waitFor;
import static app.search.ui.MainScreens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaFormat;

import app.player.Cue;
import app.player.SubtitleTrack;
import app.player.ui.RecordingStore;

import com.sydarix.dingultube.data.TimedTextRecording;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.services.drive.model.File;

import googleapis.LocalDrive;
import googleapis.LocalGoogleApis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * instrumentedPackages lets Robolectric apply the two shadows to these library classes, which it
 * would not instrument otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ExportDocTest.LocalServers.class, ExportDocTest.SignedInToken.class},
        instrumentedPackages = {"com.google.api.client.extensions.android.http",
                "com.google.api.client.googleapis.extensions.android.gms.auth"})
public class ExportDocTest {
    /** The Drive and Docs clients reach the servers' stand-in. */
    @Implements(AndroidHttp.class)
    public static class LocalServers {
        @Implementation
        protected static HttpTransport newCompatibleTransport() {
            // Every transport the clients request is a LocalGoogleApis built on the test
            // application.
            return new LocalGoogleApis(RuntimeEnvironment.getApplication());
        }
    }

    /** Play services hands the signed-in account's token. */
    @Implements(GoogleAccountCredential.class)
    public static class SignedInToken {
        @Implementation
        protected String getToken() {
            // The shadow replaces getToken, so fetching a token never calls into Play services.
            return "token";
        }
    }

    // Has to match the toast text exactly, because the failure test compares the latest toast
    // against it.
    static final String FAILED = "Exporting to Google has been Failed";
    Activity activity;
    DocExporter exporter;

    @Before
    public void fillExporter() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        exporter = new DocExporter(activity);
        exporter.videoId = "vid1";
        exporter.exportName = "My video";
        exporter.track = new SubtitleTrack();
        // The second cue starts at 65.5 s. The test expects "01:05" in the document and t=65 in
        // its link, so the fractional second is dropped.
        exporter.track.cues = Arrays.asList(cue(0, 2, "Hello there"), cue(65.5f, 3, "Bye"));
        exporter.recordingSession = new RecordingStore(activity.getSharedPreferences("video_vid1", 0));
        TimedTextRecording recording = new TimedTextRecording();
        // The recording's 1 to 2 s lies inside the first cue (0 to 2 s). The expected text puts
        // the ▶ marker after "Hello there" and not after "Bye".
        recording.timedTextStartSec = 1;
        recording.timedTextEndSec = 2;
        recording.recordingPath = new java.io.File(activity.getFilesDir(), "rec1.m4a").getPath();
        // Registers a mono 44.1 kHz AAC track of 64 zero bytes for the recording path, so the
        // exporter can extract audio without a real file.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(recording.recordingPath),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[64]);
        exporter.recordingSession.recordings.add(recording);
    }

    static Cue cue(float start, float duration, String text) {
        Cue cue = new Cue();
        cue.startSec = start;
        cue.durationSec = duration;
        cue.text = text;
        return cue;
    }

    void signIn(int result, String account) {
        exporter.signIn();
        // signIn must start its activity with request code 0, and the result is fed back under
        // that same code.
        assertEquals(0, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // A null account puts a null extra; the failure test uses this together with
        // RESULT_CANCELED.
        exporter.onActivityResult(0, result, new Intent().putExtra("googleSignInAccount",
                account == null ? null : GoogleSignInAccount.fromAccount(new Account(account, "com.google"))));
        // Runs the main-looper work queued by the result, so the export it triggers proceeds.
        idle();
    }

    List<File> files(String name) {
        List<File> found = new ArrayList<>();
        try {
            // Keeps the files whose name matches exactly; an IOException fails the test instead of
            // being swallowed.
            for (File file : new LocalDrive(activity).list()) {
                if (file.getName().equals(name)) found.add(file);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return found;
    }

    @Test
    public void exportWritesTheLinkedSubtitlesAndRecordingsIntoTheFolderThatTheDialogOpens() throws Exception {
        signIn(Activity.RESULT_OK, "me@example.com");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Several files share the export name; the document is the first one carrying a "text"
        // property.
        File doc = files("My video").stream().filter(f -> f.get("text") != null).findFirst().get();
        assertEquals("My video\nMy recording\n\n00:00 Hello there  \u25b6\n\n01:05 Bye\n\n", doc.get("text"));
        List<?> links = (List<?>) doc.get("links");
        // Five links are expected. The last one, at index 4, belongs to the "Bye" line: its start
        // 45 is the offset of "01:05" in the expected text, counting 9 + 13 + 1 + 21 + 1
        // characters before it.
        assertEquals(5, links.size());
        Map<?, ?> second = (Map<?, ?>) links.get(4);
        assertEquals("https://www.youtube.com/watch?v=vid1&t=65", second.get("url"));
        assertEquals(45, ((Number) second.get("start")).intValue());
        File recordings = files("Recordings").get(0);
        // Two recording files are expected across the two names, and the one named with the 00m01s
        // start must sit in the Recordings folder.
        assertEquals(2, files("recording.m4a").size() + files("recording_00m01s.m4a").size());
        assertEquals(recordings.getId(), files("recording_00m01s.m4a").get(0).getParents().get(0));

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button of the finish dialog opens the Drive folder that holds the document.
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://drive.google.com/drive/folders/" + doc.getParents().get(0), open.getDataString());

        // A second export under the same name must add files beside the first: four files named
        // after the video in total, but still one export root folder, so that folder is reused.
        signIn(Activity.RESULT_OK, "me@example.com");
        // Waits until a new finish dialog has replaced the one from the first export.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != done);
        assertEquals(4, files("My video").size());
        assertEquals(1, files("ExportedFromDingulTube").size());
    }

    @Test
    public void cancellingTheProgressDialogStopsTheExport() throws Exception {
        List<Runnable> background = new ArrayList<>();
        // Background AsyncTask work is parked in a list instead of running, so the progress dialog
        // can be cancelled before any background step executes.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        signIn(Activity.RESULT_OK, "me@example.com");
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.cancel();
        idle();
        // Running the parked tasks after the cancel shows that they honour it: no file is written
        // and no finish dialog appears.
        for (Runnable r : background) r.run();
        idle();
        assertFalse(progress.isShowing());
        assertTrue(new LocalDrive(activity).list().isEmpty());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failuresShowTheFailureMessageAndNoSuccessDialog() throws Exception {
        // A cancelled sign-in fails at once with the toast and never opens a progress dialog.
        signIn(Activity.RESULT_CANCELED, null);
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        ShadowToast.reset();
        // With no track the export still starts and shows a progress dialog, but fails later; the
        // test waits for that dialog to close before checking the toast.
        exporter.track = null;
        signIn(Activity.RESULT_OK, "me@example.com");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
