/*
 * Passes a press of the dialog's clear button to the callback's onCleared; the callback decides
 * what is removed, and the dialog passed in is not kept.
 */
package app.player.ui.dialog;

import android.content.DialogInterface;

/**
 * Drops the stored subtitle files of the local video.
 */
public class LocalSubtitleClearListener implements DialogInterface.OnClickListener {
    public final LocalSubtitleDialog.Callback callback;

    public LocalSubtitleClearListener(LocalSubtitleDialog chooser, LocalSubtitleDialog.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onCleared();
    }
}
