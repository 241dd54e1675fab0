/*
 * Saves and applies a subtitle offset when the user releases the seek bar; changes made while
 * dragging are not acted on.
 */
package app.player.ui;

import android.widget.SeekBar;

public class SubtitleSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final PlayerUiController owner;

    public SubtitleSeekListener(PlayerUiController owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress maps to seconds around a centre of 50 in steps of 1/25 s: 0 gives -2.0, 50
        // gives 0, and 75 gives 1.0.
        owner.prefs.edit().putFloat("subtitle_offset", (seekBar.getProgress() - 50) / 25f).apply();
        PlayerUiController.applySubtitleOffset(owner);
    }
}
