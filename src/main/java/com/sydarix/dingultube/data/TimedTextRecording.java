/*
 * Links a recording path to a timed-text interval in seconds; COMPARATOR orders recordings by
 * start time, and getOverlappedDurationSec measures how much of a query interval the recording
 * covers.
 */
package com.sydarix.dingultube.data;

import java.util.Comparator;

public class TimedTextRecording {
  public float timedTextStartSec;
  public float timedTextEndSec;
  public String recordingPath;

  public static final Comparator<TimedTextRecording> COMPARATOR = new Comparator<TimedTextRecording>() {
    @Override
    public int compare(TimedTextRecording m1, TimedTextRecording m2) {
      return Float.compare(m1.timedTextStartSec, m2.timedTextStartSec);
    }
  };

  public TimedTextRecording() {}

  /**
   * Returns the length of the intersection, or 0 for an empty query or disjoint ranges; e.g. a
   * recording from 2 to 5 with a query from 4 to 10 gives 5 minus 4 = 1, and ranges that only
   * touch give 0.
   */
  public float getOverlappedDurationSec(float startSec, float endSec) {
    if (endSec <= startSec ||
        timedTextEndSec < startSec || timedTextStartSec > endSec) {
      return 0L;
    }
    float start = Math.max(timedTextStartSec, startSec);
    float end = Math.min(timedTextEndSec, endSec);
    return end - start;
  }

  @Override
  public String toString() {
    return "TimedTextRecording{" +
        "timedTextStartSec=" + timedTextStartSec +
        ", timedTextEndSec=" + timedTextEndSec +
        ", recordingPath='" + recordingPath + '\'' +
        '}';
  }
}
