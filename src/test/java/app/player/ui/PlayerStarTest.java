/*
 * Checks starring the current line and capturing screenshots against WordHistoryStore. Native
 * graphics mode lets the screen render into real image files. Both tests play the online video at
 * 6.5 s, where "How are you today" is the current cue.
 */
package app.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import app.store.WordHistoryStore;

import com.sydarix.dingultube.R;
import com.sydarix.dingultube.data.WordHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerStarTest {

    @Test
    public void starringKeepsTheSentenceWithAScreenshotAndUnstarringRemovesBoth() {
        VideoScreen s = VideoScreen.online(null, false).playing().at(6.5f);
        CheckBox star = s.activity.findViewById(R.id.star);
        star.performClick();
        List<WordHistory> words = WordHistoryStore.getInstance(s.app).getWords(VideoScreen.VID);
        WordHistory starred = words.get(0);
        assertTrue(starred.isStarred);
        assertEquals("How are you today", starred.sentence);
        // The larger sentence is the previous, current and next cue joined by newlines.
        assertEquals("and welcome back\nHow are you today\nI am fine thanks", starred.largerSentence);
        // The screenshot is written asynchronously, so its URI appears later on the same
        // WordHistory object.
        VideoScreen.waitFor(() -> starred.screenshotImageUri != null);
        File image = new File(Uri.parse(starred.screenshotImageUri).getPath());
        assertTrue(image.exists());

        // Unstarring removes the entry from the same list instance, stores an empty JSON list and
        // later deletes the image.
        star.performClick();
        assertTrue(words.isEmpty());
        assertEquals("[]", s.app.getSharedPreferences("word_history", 0).getString("word_list", ""));
        VideoScreen.waitFor(() -> !image.exists());
    }

    @Test
    public void screenshotIsShownAndKeptInWordHistory() {
        VideoScreen s = VideoScreen.online(null, true).playing().at(6.5f);
        // A capture without a star stores an entry with the screenshot and watched position but no
        // sentence, and shows the captured image.
        s.click(R.id.capture_button);
        VideoScreen.waitFor(() -> WordHistoryStore.getInstance(s.app).getWords(VideoScreen.VID) != null);
        WordHistory shot = WordHistoryStore.getInstance(s.app).getWords(VideoScreen.VID).get(0);
        assertTrue(new File(Uri.parse(shot.screenshotImageUri).getPath()).exists());
        assertNull(shot.sentence);
        assertEquals(6.5f, shot.watchedPositionSec, 0);
        assertEquals(View.VISIBLE, s.activity.findViewById(R.id.captured_image_view).getVisibility());
    }
}
