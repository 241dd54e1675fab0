/*
 * Closes the subtitle dialog when its cancel button is pressed, leaving any stored choice as it
 * was.
 */
package app.player.ui.dialog;

import android.content.DialogInterface;

public class LocalSubtitleCancelListener implements DialogInterface.OnClickListener {
    public LocalSubtitleCancelListener(LocalSubtitleDialog chooser) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
