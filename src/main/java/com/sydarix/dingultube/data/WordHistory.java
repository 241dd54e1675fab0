/*
 * Records a word marked while watching: its video, position, sentence and selection range, star
 * flag and screenshot, with a thumbnail address and a debug string.
 */
package com.sydarix.dingultube.data;

import android.net.Uri;

public class WordHistory {
  public boolean isLocalMedia;
  public String vid;
  public String videoName;
  public float videoDurationSec;
  public float watchedPositionSec;

  public long markedTimeMs;
  public String playlist;
  public String word;
  public String sentence;
  public int selStart;
  public int selEnd;
  public String largerSentence;
  public boolean isStarred;

  public String screenshotImageUri;
  public String treeUri;

  /**
   * Treats vid as an encoded uri and decodes it for local media; otherwise places vid into a
   * remote thumbnail image URL.
   */
  public String getThumnailUri() {
    if (isLocalMedia) {
      return Uri.decode(vid);
    } else {
      return "https://img.youtube.com/vi/" + vid + "/mqdefault.jpg";
    }
  }

  /**
   * Lists most fields for logging; isLocalMedia is wrapped in quotes like the string fields.
   */
  @Override
  public String toString() {
    return "WordHistory{" +
        "vid='" + vid + '\'' +
        ", videoName='" + videoName + '\'' +
        ", videoDurationSec=" + videoDurationSec +
        ", watchedPositionSec=" + watchedPositionSec +
        ", markedTimeMs=" + markedTimeMs +
        ", playlist='" + playlist + '\'' +
        ", word='" + word + '\'' +
        ", sentence='" + sentence + '\'' +
        ", selStart=" + selStart +
        ", selEnd=" + selEnd +
        ", largerSentence='" + largerSentence + '\'' +
        ", isLocalMedia='" + isLocalMedia + '\'' +
        ", treeUri='" + treeUri + '\'' +
        '}';
  }
}
