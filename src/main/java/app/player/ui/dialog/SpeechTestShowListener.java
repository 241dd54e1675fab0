package app.player.ui.dialog;

import android.content.DialogInterface;

/**
 * Starts the first listen as soon as the speech test dialog shows.
 */
public class SpeechTestShowListener implements DialogInterface.OnShowListener {
    public final SpeechTestDialog speechTest;

    public SpeechTestShowListener(SpeechTestDialog speechTest) {
        this.speechTest = speechTest;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        speechTest.onSpeakClick(speechTest.speakButton);
    }
}
