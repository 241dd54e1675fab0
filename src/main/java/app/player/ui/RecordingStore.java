/*
 * Holds the in-memory list of saved voice recordings and the preferences that persist it. The
 * constructor starts LoadRecordingsTask, which fills the list in the background and then sets
 * loaded, and findRecordingPath returns null until that happens. PlaybackController edits the list
 * and writes it back under recording_list.
 */
package app.player.ui;

import android.content.SharedPreferences;

import app.player.Cue;

import com.sydarix.dingultube.data.TimedTextRecording;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordingStore {
    public SharedPreferences prefs;
    public final List<TimedTextRecording> recordings = new ArrayList<>();
    public boolean loaded;

    public RecordingStore(SharedPreferences prefs) {
        this.prefs = prefs;
        new LoadRecordingsTask(this).execute();
    }

    /**
     * Returns the path of the recording that overlaps the cue span the most, ignoring overlaps
     * under 0.05 s. Only a strictly larger overlap replaces the best so far, so ties keep the
     * first: overlaps 0.03, 1.2, 1.2 return the second entry.
     */
    public String findRecordingPath(List<Cue> cues) {
        if (!loaded) {
            return null;
        }
        float largestOverlap = 0;
        float timedTextStartSec = cues.get(0).startSec;
        float timedTextEndSec = cues.get(cues.size() - 1).getEndSec();
        TimedTextRecording maxRecording = null;

        for (TimedTextRecording r : recordings) {
            float overlappedDurationSec = r.getOverlappedDurationSec(timedTextStartSec, timedTextEndSec);
            if (overlappedDurationSec < 0.05f) {
                continue;
            }
            if (overlappedDurationSec > largestOverlap) {
                largestOverlap = overlappedDurationSec;
                maxRecording = r;
            }
        }
        if (maxRecording != null) {

            return maxRecording.recordingPath;
        }
        return null;

    }

    public List<String> getSortedPaths() {
        // Sorting is done in place on the shared list, so the store's own order changes too.
        Collections.sort(recordings, TimedTextRecording.COMPARATOR);
        List<String> paths = new ArrayList<>();
        for (TimedTextRecording r : recordings) {
            paths.add(r.recordingPath);
        }
        return paths;
    }

    public static SharedPreferences getPrefs(RecordingStore store) {
        return store.prefs;
    }
}
