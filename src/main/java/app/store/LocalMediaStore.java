/*
 * Keeps a list of media folders, and the media files found in each, in private preferences as Gson
 * JSON. The constructor loads the saved folder list into trees at once. Media lists are read and
 * written on demand, each under its own key per folder.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.sydarix.dingultube.data.LocalMedia;
import com.sydarix.dingultube.data.LocalTree;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LocalMediaStore {
  public static LocalMediaStore instance;

  public final Context context;
  public final SharedPreferences prefs;
  public final List<LocalTree> trees = new ArrayList<>();

  public LocalMediaStore(Context context) {
    this.context = context;
    prefs = this.context.getSharedPreferences("local_media_tree", Context.MODE_PRIVATE);
    if (prefs.contains("tree_list")) {
      Gson gson = new Gson();
      String json = prefs.getString("tree_list", "");
      Type type = new TypeToken<List<LocalTree>>() {}.getType();
      try {
        List<LocalTree> objs = gson.fromJson(json, type);
        for (LocalTree obj : objs) {
          // Entries without a uri or display name are dropped on load. If the JSON is unreadable,
          // the exception is swallowed and trees keeps whatever was added before it.
          if (TextUtils.isEmpty(obj.uri) || TextUtils.isEmpty(obj.displayName)) {
            continue;
          }
          trees.add(obj);
        }
      } catch (Exception e) {
      }
    }
  }

  public List<LocalMedia> loadMedia(String treeUri) {
    // Uri.encode percent-escapes the folder URI, including its colons and slashes, so each folder
    // gets one flat key after the media_list_ prefix.
    String key = "media_list_" + Uri.encode(treeUri);
    if (prefs.contains(key)) {
      List<LocalMedia> res = new ArrayList<>();
      Gson gson = new Gson();
      String json = prefs.getString(key, "");
      Type type = new TypeToken<List<LocalMedia>>() {}.getType();
      try {
        List<LocalMedia> objs = gson.fromJson(json, type);
        for (LocalMedia obj : objs) {
          if (TextUtils.isEmpty(obj.uri) || TextUtils.isEmpty(obj.displayName)) {
            continue;
          }
          res.add(obj);
        }
      } catch (Exception e) {
      }
      return res;
    }

    // Null means nothing was ever saved for this folder. This differs from the empty list returned
    // when the saved JSON held no valid entries or could not be parsed.
    return null;
  }

  public void saveMedia(String treeUri, List<LocalMedia> files) {
    String key = "media_list_" + Uri.encode(treeUri);
    Gson gson = new Gson();
    String json = gson.toJson(files);
    // Entries are stored as given, and invalid ones are only filtered out by loadMedia.
    prefs.edit().putString(key, json).apply();
  }
}
