/*
 * Holds what the SRT chooser needs across the picker round trip: the activity to start it from,
 * the video id that names the copied file, the preferences the OK listener writes, and the picked
 * URI.
 */
package app.player.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Picks one SRT file for an online video. The pick comes back as result 102, which the controller
 * checks and keeps in selectedUri.
 */
public class SrtChooserDialog {
    public final AppCompatActivity activity;
    public final Context context;
    public final String videoId;
    public final SharedPreferences prefs;
    public Uri selectedUri;
    public TextView statusText;
    public Dialog dialog;

    public interface Callback {
        void onChosen();
    }

    public SrtChooserDialog(AppCompatActivity activity, String videoId, SharedPreferences prefs) {
        this.activity = activity;
        this.context = activity;
        this.videoId = videoId;
        this.prefs = prefs;
    }

    public void onPickFile(View view) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // Any file type may be picked; the result goes to the activity's onActivityResult under
        // code 102.
        activity.startActivityForResult(intent, 102);
    }

    public void onDismiss(DialogInterface dialogInterface) {
        // Closing drops the pick and the status view, so a later dialog starts empty.
        selectedUri = null;
        statusText = null;
    }
}
