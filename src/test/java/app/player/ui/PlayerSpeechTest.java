/*
 * Checks the speech test over the current line. The button opens a dialog with that line and
 * pauses the video, and recognised speech is then shown with colours per word against the line.
 * Results are injected through Robolectric's shadow of the latest SpeechRecognizer, and pausing
 * through the activity controller closes the dialog.
 */
package app.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.sydarix.dingultube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayerSpeechTest {

    @Test
    public void speechTestListensAndMarksWhatWasHeardAgainstTheLoopedLine() {
        VideoScreen s = VideoScreen.online(null, false).playing().at(1.5f);
        assertEquals(View.VISIBLE, s.activity.findViewById(R.id.speak_test).getVisibility());
        s.click(R.id.speak_test);
        Dialog dialog = VideoScreen.dialog();
        // At 1.5 s the line is the first English cue, and opening the test pauses the video.
        assertEquals("Hello there my friend", ((TextView) dialog.findViewById(R.id.given_text)).getText().toString());
        assertFalse(s.yt.playing);

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hello there my fiend")));
        ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // One hypothesis is returned, differing from the line only in its fourth word.
        recognizer.triggerOnResults(results);
        VideoScreen.idle();
        TextView spoken = dialog.findViewById(R.id.spoken_text);
        assertEquals("hello there my fiend", spoken.getText().toString());
        ForegroundColorSpan[] colors = ((Spanned) spoken.getText()).getSpans(0, spoken.length(), ForegroundColorSpan.class);
        // The first word, which matches, and the fourth, heard as "fiend" for "friend", are
        // expected to get different colours.
        assertEquals(0xFF00A000, colors[0].getForegroundColor());
        assertEquals(0xFFFF0000, colors[3].getForegroundColor());

        // Pausing the activity dismisses the dialog and clears the controller's reference to it.
        s.controller.pause();
        assertFalse(dialog.isShowing());
        assertNull(s.ui.speechTestDialog);
    }
}
