package app.store;

import android.os.AsyncTask;

import com.sydarix.dingultube.data.WordHistory;

import java.io.File;

public class DeleteScreenshotTask extends AsyncTask<Void, Void, Void> {
  public final WordHistory history;
  public DeleteScreenshotTask(WordHistoryStore store, WordHistory lastDeleted) {
    this.history = lastDeleted;
  }

  @Override
  public Void doInBackground(Void... voids) {
    try {
      // The screenshot URI is used as a plain file path. Any failure, including a null path, is
      // ignored.
      File file = new File(history.screenshotImageUri);
      if (file.exists()) {
        file.delete();
      }
    } catch (Exception e) {
    }
    return null;
  }
}
