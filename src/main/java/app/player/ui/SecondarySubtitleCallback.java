/*
 * Handles the result of loading a secondary subtitle track. On success the track becomes the
 * controller's secondary track and its name is saved under selected_secondary_subtitle; in both
 * outcomes the controls are refreshed.
 */
package app.player.ui;

import app.player.SubtitleTrack;
import com.google.common.util.concurrent.FutureCallback;

public class SecondarySubtitleCallback implements FutureCallback<AppExecutors.Marker> {

    public final PlayerUiController owner;
    public final SubtitleTrack track;

    public SecondarySubtitleCallback(PlayerUiController owner, SubtitleTrack track) {
        this.owner = owner;
        this.track = track;
    }

    @Override
    public void onFailure(Throwable t) {
        owner.refreshControls();
    }

    @Override
    public void onSuccess(AppExecutors.Marker result) {
        owner.secondaryTrack = track;
        owner.prefs.edit().putString("selected_secondary_subtitle",
                track.name).apply();
        owner.refreshControls();
    }
}
