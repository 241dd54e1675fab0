/*
 * Closes the SRT chooser dialog on its cancel button without storing a file.
 */
package app.player.ui.dialog;

import android.content.DialogInterface;

public class SrtChooseCancelListener implements DialogInterface.OnClickListener {
    public SrtChooseCancelListener(SrtChooserDialog chooser) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
