/*
 * Records how far a video was watched and builds its thumbnail address, using the decoded vid as
 * the image uri for local media.
 */
package com.sydarix.dingultube.data;

import android.net.Uri;

public class WatchHistory {
  public boolean isLocalMedia;
  public String vid;
  public String videoName;
  public float videoDurationSec;
  public long watchedDurationMs;
  public float watchedPositionSec;
  public long watchedTimeMs;
  public boolean ccOff;

  public String playlist;

  public String treeUri;

  public WatchHistory() {}

  /**
   * Copies every field of the given history one by one.
   */
  public WatchHistory(WatchHistory watchHistory) {
    vid = watchHistory.vid;
    videoName = watchHistory.videoName;
    videoDurationSec = watchHistory.videoDurationSec;
    watchedDurationMs = watchHistory.watchedDurationMs;
    watchedPositionSec = watchHistory.watchedPositionSec;
    watchedTimeMs = watchHistory.watchedTimeMs;
    playlist = watchHistory.playlist;
    ccOff = watchHistory.ccOff;
    isLocalMedia = watchHistory.isLocalMedia;
    treeUri = watchHistory.treeUri;
  }

  /**
   * Local media uses the decoded vid itself as the thumbnail uri; otherwise vid is embedded in a
   * remote thumbnail image URL.
   */
  public String getThumbnailUri() {
    if (isLocalMedia) {
      return Uri.decode(vid);
    } else {
      return "https://img.youtube.com/vi/" + vid + "/mqdefault.jpg";
    }
  }
}
