/*
 * Background task that fills the store's in-memory recording list from the JSON saved under
 * recording_list, then sets the store's loaded flag on the main thread. Only entries with a
 * non-empty path whose file still exists are added.
 */
package app.player.ui;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sydarix.dingultube.data.TimedTextRecording;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

public class LoadRecordingsTask extends AsyncTask<Void, Void, Void> {

    public final RecordingStore owner;

    public LoadRecordingsTask(RecordingStore owner) {
        this.owner = owner;
    }

    @Override
    public Void doInBackground(Void... voids) {
        // With no saved list, nothing is added, but onPostExecute still sets loaded, so the store
        // counts as ready with an empty list.
        if (!RecordingStore.getPrefs(owner).contains("recording_list")) {
            return null;
        }
        Gson gson = new Gson();
        String json = RecordingStore.getPrefs(owner).getString("recording_list", "");
        // TimedTextListType supplies the generic list type that Gson needs to build
        // TimedTextRecording elements from the JSON array.
        Type type = new TimedTextListType(this).getType();
        try {
            List<TimedTextRecording> recordings = gson.fromJson(json, type);
            for (int i = 0; i < recordings.size(); i++) {
                TimedTextRecording r = recordings.get(i);
                if (!TextUtils.isEmpty(r.recordingPath)) {
                    if (new File(r.recordingPath).exists()) {
                        // Entries are appended on the background thread, and readers such as
                        // findRecordingPath wait for loaded to be true before using the list.
                        owner.recordings.add(r);
                    }
                }
            }
        } catch (Exception e) {
            // An unreadable saved list keeps only the recordings added so far.
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        owner.loaded = true;
    }

}
