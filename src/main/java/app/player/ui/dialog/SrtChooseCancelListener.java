package app.player.ui.dialog;

import android.content.DialogInterface;

public class SrtChooseCancelListener implements DialogInterface.OnClickListener {
    public final SrtChooserDialog chooser;

    public SrtChooseCancelListener(SrtChooserDialog chooser) {
        this.chooser = chooser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
