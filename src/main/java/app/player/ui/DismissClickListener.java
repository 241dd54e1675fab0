/*
 * Dialog click listener whose constructor and onClick do nothing, so a click only closes the
 * dialog; the controller argument is discarded.
 */
package app.player.ui;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {

    public DismissClickListener(PlayerUiController playerUiController) {

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {

    }
}
