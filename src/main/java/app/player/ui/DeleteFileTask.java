/*
 * Background task that deletes the file at the given path if it exists; exceptions and failed
 * deletes are ignored, and the controller argument is not stored.
 */
package app.player.ui;

import android.os.AsyncTask;

import java.io.File;

public class DeleteFileTask extends AsyncTask<Void, Void, Void> {

    public final String path;

    public DeleteFileTask(PlayerUiController controller, String path) {
        this.path = path;
    }

    @Override
    public Void doInBackground(Void... voids) {
        try {
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
        }
        return null;
    }
}
