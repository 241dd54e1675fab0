/*
 * Runs when the chooser's OK button is pressed, reading selectedUri through the content resolver
 * and writing it byte for byte to subtitles/<videoId>.srt under the files directory.
 */
package app.player.ui.dialog;

import android.content.DialogInterface;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the picked file into the app's own files, stores the copy's path as custom_subtitle and
 * loads it. With nothing picked it does nothing.
 */
public class SrtChooseOkListener implements DialogInterface.OnClickListener {
    public final SrtChooserDialog chooser;
    public final SrtChooserDialog.Callback callback;

    public SrtChooseOkListener(SrtChooserDialog chooser, SrtChooserDialog.Callback callback) {
        this.chooser = chooser;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (chooser.selectedUri == null) {
            return;
        }
        File dir = new File(chooser.context.getFilesDir(), "subtitles");
        dir.mkdirs();
        // There is one copy per video id, so a new pick for the same video overwrites the earlier
        // copy.
        File copy = new File(dir, chooser.videoId + ".srt");
        try (InputStream in = chooser.context.getContentResolver().openInputStream(chooser.selectedUri);
             OutputStream out = new FileOutputStream(copy)) {
            ByteStreams.copy(in, out);
        } catch (IOException | RuntimeException e) {
            // A failed open or copy returns before the preference is written, so the previously
            // stored subtitle stays stored and the callback is not called.
            return;
        }
        chooser.prefs.edit().putString("custom_subtitle", copy.getAbsolutePath()).apply();
        callback.onChosen();
    }
}
