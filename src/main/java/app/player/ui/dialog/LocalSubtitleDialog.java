/*
 * Holds the pick state of the local-subtitle dialog between the document picker and the OK
 * listener: onPickSubtitle and onPickSubtitle2 start the picker, onActivityResult loads each
 * returned file to test it and records its URI, and onDismiss clears both picks. subtitleText,
 * subtitle2Text and subtitle2Button must be set before a result arrives, since onActivityResult
 * writes to them.
 */
package app.player.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import app.player.SubtitleTrack;

import com.sydarix.dingultube.R;

import subtitle.parser.SubtitleFileLoader;

import java.util.List;

/**
 * Picks one or two subtitle files (SRT or SAMI) for a local video: the first as result 104, the
 * second, enabled once the first is chosen, as result 105. A pick is kept only if it loads.
 */
public class LocalSubtitleDialog {
    public final AppCompatActivity activity;
    public final Context context;
    public final SharedPreferences prefs;
    public final String treeUri;
    public Uri selectedUri;
    public Uri selectedUri2;
    public TextView subtitleText;
    public Button subtitle2Button;
    public TextView subtitle2Text;
    public Dialog dialog;

    public interface Callback {
        void onChosen();

        void onCleared();
    }

    public LocalSubtitleDialog(AppCompatActivity activity, String videoId, SharedPreferences prefs, String treeUri) {
        this.activity = activity;
        this.context = activity;
        this.prefs = prefs;
        this.treeUri = treeUri;
    }

    public void onPickSubtitle(View view) {
        activity.startActivityForResult(pickerIntent(), 104);
    }

    public void onPickSubtitle2(View view) {
        activity.startActivityForResult(pickerIntent(), 105);
    }

    /** The picker opens in the folder of the media. */
    public final Intent pickerIntent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        if (treeUri != null) {
            Uri tree = Uri.parse(treeUri);
            // The initial URI is the tree's own root document, built from its tree id; with no
            // tree URI the picker keeps its default start.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                    DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree)));
        }
        return intent;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // Any request code other than 104 is handled as the second pick.
        boolean first = requestCode == 104;
        TextView text = first ? subtitleText : subtitle2Text;
        if (first) {
            // The slot is cleared before loading, so a file that fails to parse leaves that slot
            // empty rather than keeping an earlier pick.
            selectedUri = null;
        } else {
            selectedUri2 = null;
        }
        List<SubtitleTrack> tracks = SubtitleFileLoader.load(context, uri);
        if (tracks == null || tracks.isEmpty()) {
            text.setText(R.string.load_srt_failed_msg);
            return;
        }
        if (first) {
            selectedUri = uri;
            subtitle2Button.setEnabled(true);
            subtitle2Text.setEnabled(true);
        } else {
            selectedUri2 = uri;
        }
        String name = DocumentFile.fromSingleUri(context, uri).getName();
        // Shows the document's display name, or the last path segment of the URI when the provider
        // gives no name.
        text.setText(name != null ? name : uri.getLastPathSegment());
    }

    public void onDismiss(DialogInterface dialogInterface) {
        // Both picks are dropped on close, so a reopened dialog starts with nothing picked.
        selectedUri = null;
        selectedUri2 = null;
    }
}
