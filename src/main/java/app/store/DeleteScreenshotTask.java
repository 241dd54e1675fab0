package app.store;

import android.net.Uri;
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
      // The screenshot is stored as a file:// URI string. Any failure, including a null URI, is
      // ignored.
      File file = new File(Uri.parse(history.screenshotImageUri).getPath());
      if (file.exists()) {
        file.delete();
      }
    } catch (Exception e) {
    }
    return null;
  }
}
