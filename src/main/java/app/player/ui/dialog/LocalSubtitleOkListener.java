package app.player.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Stores the picked files as custom_subtitle and custom_subtitle2, keeping read access to them
 * across restarts, and reloads the subtitles. With nothing picked it does nothing.
 */
public class LocalSubtitleOkListener implements DialogInterface.OnClickListener {
    public final LocalSubtitleDialog chooser;
    public final LocalSubtitleDialog.Callback callback;

    public LocalSubtitleOkListener(LocalSubtitleDialog chooser, LocalSubtitleDialog.Callback callback) {
        this.chooser = chooser;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (chooser.selectedUri == null) {
            return;
        }
        SharedPreferences.Editor editor = chooser.prefs.edit();
        editor.putString("custom_subtitle", keep(chooser.selectedUri));
        if (chooser.selectedUri2 != null) {
            editor.putString("custom_subtitle2", keep(chooser.selectedUri2));
        } else {
            editor.remove("custom_subtitle2");
        }
        editor.apply();
        callback.onChosen();
    }

    public final String keep(Uri uri) {
        try {
            chooser.context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException e) {
            // A document without a persistable grant can still be read during this visit.
        }
        return uri.toString();
    }
}
