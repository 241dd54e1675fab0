/*
 * Tests how a subtitle track finds cues by time and shifts them by an offset, on tracks built by a
 * helper from start and duration pairs. The lookup test first checks the binary search over cue
 * starts with the shared search key, then checks `cueAt` on times inside cues, in gaps, before the
 * first cue and after the last cue, with index steps of -1, 0 and +1. The offset test applies
 * several offsets in a row and checks that each one is measured from the unshifted cues.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreCueTest {

    /**
     * Reads the floats two at a time as start and duration, so an odd count throws
     * `ArrayIndexOutOfBoundsException` on the missing duration. Each cue's text is "c" plus its
     * start cut to an int, so track(1, 2, 3, 2, 6, 2) gives cues "c1" (1–3), "c3" (3–5) and "c6"
     * (6–8).
     */
    static SubtitleTrack track(float... startDurations) {
        SubtitleTrack track = new SubtitleTrack();
        track.cues = new ArrayList<>();
        for (int i = 0; i < startDurations.length; i += 2) {
            Cue cue = new Cue();
            cue.startSec = startDurations[i];
            cue.durationSec = startDurations[i + 1];
            cue.text = "c" + (int) cue.startSec;
            track.cues.add(cue);
        }
        return track;
    }

    @Test
    public void cueAtATime() {
        SubtitleTrack track = track(1, 2, 3, 2, 6, 2);
        // The screen's binary search first, then the lookup it falls back to.
        SubtitleTrack.searchKey.startSec = 3;
        // The starts are 1, 3 and 6, so searching for a start of 3 with `START_ORDER` finds index
        // 1.
        assertEquals(1, Collections.binarySearch(track.cues, SubtitleTrack.searchKey, Cue.START_ORDER));
        assertEquals("c3", track.cueAt(3.5f, 0).text);
        // At 5.5 s no cue is showing, since c3 ends at 5, and the lookup gives the next cue, c6.
        // At 20 s, past every cue, it gives the last one.
        assertEquals("c6", track.cueAt(5.5f, 0).text);
        assertEquals("c6", track.cueAt(20f, 0).text);
        // The step is counted from the cue at 4 s (c3): -1 gives c1 and +1 gives c6.
        assertEquals("c1", track.cueAt(4f, -1).text);
        assertEquals("c6", track.cueAt(4f, 1).text);
        // At 7 s the cue is c6, the last one, so a step of +1 has nothing to land on and returns
        // null.
        assertNull(track.cueAt(7f, 1));
        // Before the first cue the index counts from the start.
        assertEquals("c1", track.cueAt(0.5f, 0).text);
        assertEquals("c3", track.cueAt(0.5f, 1).text);
    }

    @Test
    public void offsetShiftsFromTheOriginalCues() {
        SubtitleTrack track = track(1, 2, 3, 2, 6, 2);
        // Start 1 plus 1.5 gives 2.5.
        track.applyOffset(1.5f);
        assertEquals(2.5f, track.cues.get(0).startSec, 0.001f);
        // The -2 is applied to the original starts 1, 3 and 6, not to the shifted ones. The cue
        // that would start at -1 is gone, and 3 - 2 = 1 is now the first start. A cumulative shift
        // would have given 0.5 instead.
        track.applyOffset(-2f);
        assertEquals(2, track.cues.size());
        assertEquals(1f, track.cues.get(0).startSec, 0.001f);
        // After the shift, c3 covers 1–3 s, so 2.5 s falls inside it.
        assertEquals("c3", track.cueAt(2.5f, 0).text);
        // A zero offset brings all three cues back, and `originalCues` still holds the unshifted
        // start of 1.
        track.applyOffset(0f);
        assertEquals(3, track.cues.size());
        assertEquals(1f, track.originalCues.get(0).startSec, 0.001f);
    }
}
