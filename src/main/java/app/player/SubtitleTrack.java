/*
 * Describes one subtitle track and holds its cues once SubtitleManager.fetchCues has loaded them.
 * cueAt picks the cue for a playback time by binary search over start times, and applyOffset
 * rebuilds the list shifted in time from the saved unshifted cues.
 */
package app.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// A representation of subtitle tracks
public class SubtitleTrack {
    public static Cue searchKey = new Cue();

    public String id;
    public String name;
    public String url;
    public String languageCode;
    public String kind;

    public float offset;
    public List<Cue> cues;
    public List<Cue> originalCues; // The cues before timeshift.

    public Cue cueAt(float sec, int adjacentIndex) {
        if (this.cues == null) {
            return null;
        }
        Cue key = searchKey;
        key.startSec = sec;

        // Needs cues sorted by startSec; with starts 1, 4, 8 and sec 5 the search returns -3, so
        // index becomes 1, and sec 0.5 returns -1, before the first cue.
        int index = Collections.binarySearch(this.cues, key, Cue.START_ORDER);
        if (index == -1) {
            return (adjacentIndex >= 0 && adjacentIndex < this.cues.size()) ? this.cues.get(adjacentIndex) : null;
        } else {
            if (index < 0) {
                // The last cue started before the query time
                index = -index - 2;
            }

            // Move past that cue if it has already ended.
            index += this.cues.get(index).startSec + this.cues.get(index).durationSec < sec ? 1 : 0;

            // Clamp to the last cue.
            int actualIndex = index >= this.cues.size() ? this.cues.size() - 1 : index;

            actualIndex += adjacentIndex;
            return actualIndex >= 0 && actualIndex < this.cues.size() ? this.cues.get(actualIndex) : null;
        }
    }

    public void applyOffset(float timeshift) {
        // Shifts always start from originalCues, so they replace rather than add up; offset starts
        // at 0, so applyOffset(0) on a fresh track does nothing.
        if (this.offset == timeshift)
            return;

        this.offset = timeshift;
        if (this.originalCues == null)
            this.originalCues = this.cues;
        this.cues = new ArrayList<>();
        for (Cue cue : this.originalCues) {
            Cue c = new Cue(cue);
            c.startSec += timeshift;
            if (c.startSec < 0) {
                continue;
            }
            this.cues.add(c);
        }
    }
}
