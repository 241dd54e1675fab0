/*
 * Checks the microphone permission flow when a video opens without RECORD_AUDIO granted: a dialog
 * that cannot be cancelled, then a system request with code 100, then the answer. askAndAnswer
 * performs the shared steps and checks the analytics log, where the watch event must not appear
 * before the answer. Each test then checks what its answer led to.
 */
package app.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.sydarix.dingultube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerMicTest {

    /**
     * Opens the online video with mic false so the app must ask, confirms the dialog, and delivers
     * the given result for request 100 by calling onRequestPermissionsResult directly.
     */
    private VideoScreen askAndAnswer(int result) {
        VideoScreen s = new VideoScreen(VideoScreen.launch(VideoScreen.VID, false, null, false), false);
        Dialog ask = VideoScreen.dialog();
        assertTrue(ask.isShowing());
        assertFalse(shadowOf(ask).isCancelable());
        VideoScreen.button(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(s.activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        assertTrue(VideoScreen.logged("request_mic_permission"));
        assertFalse(VideoScreen.logged("watch_video"));
        s.activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[] {result});
        return s;
    }

    @Test
    public void grantEnablesTheSpeechTestAndSendsTheWatchEvent() {
        VideoScreen s = askAndAnswer(PackageManager.PERMISSION_GRANTED);
        assertTrue(s.ui.speechTestEnabled);
        assertTrue(VideoScreen.logged("accept_mic_permission"));
        // The watch event is logged only after the grant, carrying the video id and the playlist
        // name passed to the launcher.
        assertTrue(VideoScreen.logged("watch_video", "item_id=vid1", "item_name=playlist1"));
        assertFalse(s.activity.isFinishing());
    }

    @Test
    public void declineShowsTheReasonAndClosesThePlayer() {
        VideoScreen s = askAndAnswer(PackageManager.PERMISSION_DENIED);
        assertTrue(VideoScreen.logged("reject_mic_permission"));
        // A denial shows the reason as a toast and finishes the activity, with the speech test
        // left disabled.
        assertEquals(s.activity.getString(R.string.audio_permission_declined), ShadowToast.getTextOfLatestToast());
        assertTrue(s.activity.isFinishing());
        assertFalse(s.ui.speechTestEnabled);
    }
}
