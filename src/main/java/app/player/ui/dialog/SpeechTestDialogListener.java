package app.player.ui.dialog;

import android.content.DialogInterface;

/**
 * Stops the listening when the speech test dialog closes.
 */
public class SpeechTestDialogListener implements DialogInterface.OnDismissListener {
    public final SpeechTestDialog speechTest;

    public SpeechTestDialogListener(SpeechTestDialog speechTest) {
        this.speechTest = speechTest;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        speechTest.stop();
    }
}
