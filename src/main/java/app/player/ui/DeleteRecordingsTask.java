/*
 * Background task that deletes the audio file of each given recording that still exists on disk;
 * the store argument is not stored.
 */
package app.player.ui;

import android.os.AsyncTask;

import com.sydarix.dingultube.data.TimedTextRecording;

import java.io.File;
import java.util.List;

public class DeleteRecordingsTask extends AsyncTask<Void, Void, Void> {

    public final List<TimedTextRecording> recordings;

    public DeleteRecordingsTask(RecordingStore owner, List<TimedTextRecording> recordings) {
        this.recordings = recordings;
    }

    @Override
    public Void doInBackground(Void... voids) {
        for (TimedTextRecording r : recordings) {
            // Each file has its own try block, so a failure on one recording does not stop the
            // loop from deleting the rest.
            try {
                File f = new File(r.recordingPath);
                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception e) {
            }
        }
        return null;
    }
}
