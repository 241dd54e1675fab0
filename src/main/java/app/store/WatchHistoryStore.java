/*
 * Keeps a log of watch sessions in private preferences, plus a per-video summary built from it.
 * history holds the sessions in the order they were added, and it is what gets saved. historyByVid
 * merges sessions of the same video id. getRecent walks the log from its end to list the summaries
 * of the most recently watched distinct videos.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sydarix.dingultube.data.WatchHistory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WatchHistoryStore {
  public final Context context;
  public final SharedPreferences prefs;
  public final List<WatchHistory> history = new ArrayList<>();
  public final Map<String, WatchHistory> historyByVid = new HashMap<>();

  public static WatchHistoryStore instance;
  public static WatchHistoryStore getInstance(Context context) {
    if (instance == null) {
      instance = new WatchHistoryStore(context.getApplicationContext());
    }
    return instance;
  }

  /**
   * The first session of a video is stored as a new WatchHistory built from it, a separate object
   * from the logged one. Later sessions add their watched duration, keep the larger watchedTimeMs,
   * and overwrite position, captions, local flag and tree with the newest values. For example,
   * sessions of 30000 and 45000 ms give a summary of 75000 ms.
   */
  public final void mergeHistory(WatchHistory history) {
    WatchHistory merged = this.historyByVid.get(history.vid);
    if (merged == null) {
      merged = new WatchHistory(history);
    } else {
      merged.watchedDurationMs += history.watchedDurationMs;
      merged.watchedTimeMs = Math.max(merged.watchedTimeMs, history.watchedTimeMs);
      merged.watchedPositionSec = history.watchedPositionSec;
      merged.ccOff = history.ccOff;
      merged.isLocalMedia = history.isLocalMedia;
      merged.treeUri = history.treeUri;
    }
    this.historyByVid.put(merged.vid, merged);
  }

  public WatchHistoryStore(Context context) {
    this.context = context;
    prefs = this.context.getSharedPreferences("watch_history", Context.MODE_PRIVATE);
    if (prefs.contains("history_list")) {
      Gson gson = new Gson();
      String json = prefs.getString("history_list", "");
      Type type = new TypeToken<List<WatchHistory>>() {}.getType();
      try {
        List<WatchHistory> stored = gson.fromJson(json, type);
        for (WatchHistory hist : stored) {
          if (TextUtils.isEmpty(hist.vid)) {
            continue;
          }
          history.add(hist);
        }

        // The summaries are rebuilt by replaying the stored sessions in order, so the last session
        // of each video sets its position.
        for (WatchHistory hist : stored) {
          mergeHistory(hist);
        }
      } catch (Exception e) {
      }
    }
  }

  public List<WatchHistory> getRecent(int count) {
    List<WatchHistory> res = new ArrayList<>();
    Set<String> vids = new HashSet<>();
    // The loop ends once count videos are listed. vids skips older sessions of a video already
    // taken, so a log A, B, A with count 2 yields A then B.
    for (int i = history.size() - 1; i >= 0 && res.size() < count; i--) {
      if (vids.contains(history.get(i).vid)) {
        continue;
      }
      WatchHistory h = historyByVid.get(history.get(i).vid);
      if (h != null) {
        res.add(h);
        vids.add(h.vid);
      }
    }

    return res;
  }

  public void addWatch(String vid, String videoName, float videoDurationSec, float watchedPositionSec, long watchedDurationMs, long watchedTimeMs, String playlist, boolean ccOff, boolean isLocalMedia, String treeUri) {
    // Sessions with less than 20 seconds watched are neither logged nor merged.
    if (watchedDurationMs < 20000) {
      return;
    }

    WatchHistory h = new WatchHistory();
    h.vid = vid;
    h.videoName = videoName;
    h.videoDurationSec = videoDurationSec;
    h.watchedPositionSec = watchedPositionSec;
    h.watchedDurationMs = watchedDurationMs;
    h.watchedTimeMs = watchedTimeMs;
    h.playlist = playlist;
    h.ccOff = ccOff;
    h.isLocalMedia = isLocalMedia;
    h.treeUri = treeUri;
    history.add(h);
    mergeHistory(h);
    Gson gson = new Gson();
    // The whole log is rewritten each time and grows by one session per recorded watch.
    String json = gson.toJson(history);
    prefs.edit().putString("history_list", json).apply();
  }
}
