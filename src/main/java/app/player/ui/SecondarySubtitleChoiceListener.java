/*
 * Applies a choice from the secondary subtitle dialog. Entry 0 clears the saved choice and the
 * secondary track; any other entry saves a name, or the custom key for the last entry, and starts
 * loading it.
 */
package app.player.ui;

import android.content.DialogInterface;

/**
 * When the user selects a subtitle language, show it
 */
public class SecondarySubtitleChoiceListener implements DialogInterface.OnClickListener {

    public final PlayerUiController owner;
    public final boolean hasCustomOption;
    public final String[] names;

    public SecondarySubtitleChoiceListener(PlayerUiController owner, boolean hasCustomOption, String[] names) {
        this.owner = owner;
        this.hasCustomOption = hasCustomOption;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) { // this only can be "no subtitle"
            owner.prefs.edit().remove("selected_secondary_subtitle").apply();
            owner.secondaryTrack = null;
            owner.resetTrack();
            owner.refreshControls();
            return;
        }

        String chosen;
        // With a custom option, the last entry saves the fixed key custom_subtitle_name instead of
        // a name. Example: with four names, which 3 saves the key and which 2 saves names[2].
        if (hasCustomOption && which == names.length - 1) {
            chosen = "custom_subtitle_name";
        } else {
            chosen = names[which];
        }

        // The choice is saved before loadSecondarySubtitle runs, and SecondarySubtitleCallback
        // later saves the loaded track's name under the same key.
        owner.prefs.edit().putString("selected_secondary_subtitle", chosen).apply();
        PlayerUiController.loadSecondarySubtitle(owner);
    }
}
