package app.player.ui;

import android.content.DialogInterface;

import androidx.appcompat.widget.AppCompatEditText;

public class SubtitleOffsetListener implements DialogInterface.OnClickListener {
    public final PlayerUiController owner;
    public final AppCompatEditText input;
    public SubtitleOffsetListener(PlayerUiController owner, AppCompatEditText input) {
        this.owner = owner;
        this.input = input;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text must parse as a float. Empty or non-numeric text leaves the stored offset as it
        // was, with nothing saved or applied.
        try {
            owner.prefs.edit().putFloat("subtitle_offset", Float.parseFloat(input.getText().toString())).apply();
        } catch (NumberFormatException e) {
            return;
        }
        PlayerUiController.applySubtitleOffset(owner);
    }
}
