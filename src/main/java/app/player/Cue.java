/*
 * Holds one subtitle line as SubtitleManager.fetchCues builds it: its text, its start and duration
 * in seconds, and the half-open character ranges of its words. START_ORDER compares start times
 * only, which is the order that SubtitleTrack.cueAt searches by.
 */
package app.player;

import android.util.Pair;

import java.util.Comparator;
import java.util.List;

// A timed subtitle cue
public class Cue {
    public String text;
    public float startSec;
    public float durationSec;

    public List<Boolean> wordFlags;
    public List<Pair<Integer, Integer>> wordSpans;

    public String label;

    public Cue() {
    }

    /**
     * Copies the fields but shares the word lists with the source cue, so the shifted copies made
     * by SubtitleTrack.applyOffset use the same lists.
     */
    public Cue(Cue cue) {
        this.startSec = cue.startSec;
        this.durationSec = cue.durationSec;
        this.text = cue.text;
        this.wordSpans = cue.wordSpans;
        this.wordFlags = cue.wordFlags;
        this.label = cue.label;
    }

    public float getEndSec() {
        return startSec + durationSec;
    }

    public static final Comparator<Cue> START_ORDER = new Comparator<Cue>() {
        @Override
        public int compare(Cue first, Cue second) {
            return Float.compare(first.startSec, second.startSec);
        }
    };

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TimedText{");
        sb.append("startSec=").append(startSec);
        sb.append(", endSec=").append(startSec + durationSec);
        sb.append(", durationSec=").append(durationSec);
        sb.append(", text='").append(text).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
