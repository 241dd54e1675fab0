/*
 * Saves the primary subtitle picked in a dialog under selected_subtitle and starts loading it.
 * With a custom option, the last entry stands for a custom subtitle.
 */
package app.player.ui;

import android.content.DialogInterface;

/**
 * When the user selects a subtitle language, show it
 */
public class SubtitleChoiceListener implements DialogInterface.OnClickListener {
    public final PlayerUiController owner;
    public final boolean hasCustomOption;
    public final String[] names;

    public SubtitleChoiceListener(PlayerUiController owner, boolean hasCustomOption, String[] names) {
        this.owner = owner;
        this.hasCustomOption = hasCustomOption;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String chosen;
        // Example: with four names and a custom option, which 3 saves custom_subtitle_name and
        // which 1 saves names[1].
        if (hasCustomOption && which == names.length - 1) {
            chosen = "custom_subtitle_name";
        } else {
            chosen = names[which];
        }
        // The choice is saved before loadPrimarySubtitle is called.
        owner.prefs.edit().putString("selected_subtitle", chosen).apply();
        PlayerUiController.loadPrimarySubtitle(owner);
    }
}
