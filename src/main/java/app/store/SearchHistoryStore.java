/*
 * Records search texts in private preferences as a JSON list, oldest first, with one entry per
 * text ignoring case. Adding a text moves its entry to the end and raises its count and time.
 * Removing only marks the entry deleted, so its count survives a later add. getSearchTexts reads
 * the list backwards, giving newest first without deleted entries, and each change rewrites the
 * whole list.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sydarix.dingultube.data.SearchHistory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchHistoryStore {
  public static SearchHistoryStore instance;
  /**
   * Builds the store once from the application context and returns that same instance afterwards.
   */
  public static SearchHistoryStore getInstance(Context context) {
    if (instance == null) {
     instance = new SearchHistoryStore(context.getApplicationContext());
    }
    return instance;
  }

  public final Context context;
  public final SharedPreferences prefs;
  public final List<SearchHistory> searches = new ArrayList<>();

  public SearchHistoryStore(Context context) {
    this.context = context;
    prefs = this.context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
    if (prefs.contains("search_list")) {
      Gson gson = new Gson();
      String json = prefs.getString("search_list", "");
      Type type = new TypeToken<List<SearchHistory>>() {}.getType();
      try {
        List<SearchHistory> objs = gson.fromJson(json, type);
        for (int i = 0; i < objs.size(); i++) {
          SearchHistory obj = objs.get(i);
          // Entries with an empty search text are skipped when loading.
          if (TextUtils.isEmpty(obj.searchText)) {
            continue;
          }
          searches.add(obj);
        }
      } catch (Exception e) {
      }
    }
  }

  public List<String> getSearchTexts() {
    List<String> searchTexts = new ArrayList<>();
    for (int i = searches.size() - 1; i >= 0; i--) {
      if (searches.get(i).deleted) {
        continue;
      }
      searchTexts.add(searches.get(i).searchText);
    }

    return searchTexts;
  }

  public void addSearch(String searchText) {
    if (TextUtils.isEmpty(searchText)) {
      return;
    }
    SearchHistory obj = new SearchHistory();
    obj.searchText = searchText;
    // Every earlier entry that matches ignoring case is removed, and the last one found becomes
    // obj, so its count and original text carry over. For example, adding "Cat" after "cat" was
    // searched twice leaves one entry with text "cat" and count 3.
    for (int i = 0; i < searches.size(); i++) {
      if (searchText.equalsIgnoreCase(searches.get(i).searchText)) {
        obj = searches.get(i);
        searches.remove(i);
        // Stepping back keeps the next element from being skipped after the removal shifts the
        // list.
        i--;
      }
    }
    obj.deleted = false;
    obj.searchCount++;
    obj.lastSearchTimeMs = System.currentTimeMillis();
    searches.add(obj);
    Gson gson = new Gson();
    String json = gson.toJson(searches);
    prefs.edit().putString("search_list", json).apply();
  }

  public void removeSearch(String searchText) {
    if (TextUtils.isEmpty(searchText)) {
      return;
    }
    for (int i = 0; i < searches.size(); i++) {
      if (searchText.equalsIgnoreCase(searches.get(i).searchText)) {
        // Each case-insensitive match is flagged, and the entries stay in both the list and
        // storage.
        searches.get(i).deleted = true;
      }
    }
    Gson gson = new Gson();
    String json = gson.toJson(searches);
    prefs.edit().putString("search_list", json).apply();
  }
}
