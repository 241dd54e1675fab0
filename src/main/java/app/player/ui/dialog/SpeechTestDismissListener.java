package app.player.ui.dialog;

import android.content.DialogInterface;

/**
 * Stops the listening and drops the views of the closed speech test dialog.
 */
public class SpeechTestDismissListener implements DialogInterface.OnDismissListener {
    public final SpeechTestDialog speechTest;

    public SpeechTestDismissListener(SpeechTestDialog speechTest) {
        this.speechTest = speechTest;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        speechTest.stop();
        speechTest.givenTextView = null;
        speechTest.spokenTextView = null;
        speechTest.speakButton = null;
    }
}
