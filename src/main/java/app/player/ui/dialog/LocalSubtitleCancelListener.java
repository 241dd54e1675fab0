package app.player.ui.dialog;

import android.content.DialogInterface;

public class LocalSubtitleCancelListener implements DialogInterface.OnClickListener {
    public final LocalSubtitleDialog chooser;

    public LocalSubtitleCancelListener(LocalSubtitleDialog chooser) {
        this.chooser = chooser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
