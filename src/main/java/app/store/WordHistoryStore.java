/*
 * Stores saved words from videos in private preferences as a JSON list, and indexes them by video
 * id for lookup. indexWord is the path into both structures, used on load and by addWord, so words
 * and wordsByVid stay in step. Only words is saved.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sydarix.dingultube.data.WordHistory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordHistoryStore {
  public final Context context;
  public final SharedPreferences prefs;
  public final List<WordHistory> words = new ArrayList<>();
  public final Map<String, List<WordHistory>> wordsByVid = new HashMap<>();

  public static WordHistoryStore instance;
  public static WordHistoryStore getInstance(Context context) {
    if (instance == null) {
      instance = new WordHistoryStore(context.getApplicationContext());
    }
    return instance;
  }

  public List<WordHistory> getWords(String vid) {
    // Returns the indexed list itself, or null for a video with no words.
    return wordsByVid.get(vid);
  }

  /**
   * Picks starred or screenshot words whose position lies in the closed range. For example, the
   * range 10 to 20 keeps a starred word at 20.0 but drops one at 20.1. Null comes back both for an
   * unknown video and for no match.
   */
  public List<WordHistory> getWordsInRange(String vid, float loopStartSec, float loopEndSec) {
    List<WordHistory> vidWords = wordsByVid.get(vid);
    if (vidWords == null) {
      return null;
    }

    List<WordHistory> res = new ArrayList<>();
    for (WordHistory history : vidWords) {
      if (!history.isStarred && history.screenshotImageUri == null) {
        continue;
      }
      if (history.watchedPositionSec >= loopStartSec && history.watchedPositionSec <= loopEndSec) {
        res.add(history);
      }
    }

    return res.isEmpty() ? null : res;
  }

  public void save() {
    Gson gson = new Gson();
    String json = gson.toJson(words);
    // The whole list is rewritten from words as it stands now.
    prefs.edit().putString("word_list", json).apply();
  }

  public final void indexWord(WordHistory word) {
    words.add(word);
    List<WordHistory> wordsInVideo = getWords(word.vid);
    if (wordsInVideo == null) {
      wordsInVideo = new ArrayList<>();
      wordsByVid.put(word.vid, wordsInVideo);
    }
    wordsInVideo.add(word);
  }

  public WordHistoryStore(Context context) {
    this.context = context;
    prefs = this.context.getSharedPreferences("word_history", Context.MODE_PRIVATE);
    if (prefs.contains("word_list")) {
      Gson gson = new Gson();
      String json = prefs.getString("word_list", "");
      Type type = new TypeToken<List<WordHistory>>() {}.getType();
      try {
        List<WordHistory> stored = gson.fromJson(json, type);
        for (int i = 0; i < stored.size(); i++) {
          WordHistory word = stored.get(i);
          // A word is kept only if it has a video id and at least a word text, a screenshot or a
          // star.
          if ((TextUtils.isEmpty(word.word) && TextUtils.isEmpty(word.screenshotImageUri) && !word.isStarred) || TextUtils.isEmpty(word.vid)) {
            continue;
          }
          indexWord(word);
        }
      } catch (Exception e) {
      }
    }
  }

  public void addWord(WordHistory word) {
    // Because && binds tighter than ||, this mirrors the load filter: a word is rejected when its
    // vid is empty, or when it has no word text, no screenshot and no star.
    if (TextUtils.isEmpty(word.vid) || TextUtils.isEmpty(word.word) && TextUtils.isEmpty(word.screenshotImageUri) && !word.isStarred) {
      return;
    }
    indexWord(word);
    Gson gson = new Gson();
    String json = gson.toJson(words);
    prefs.edit().putString("word_list", json).apply();
  }
}
