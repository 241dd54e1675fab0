/*
 * Handles the result of an asynchronous subtitle load. On success it makes the track the
 * controller's default and applies it, either directly for a primary load or only when loading a
 * custom subtitle fails; on failure it calls handleSubtitleLoad(true).
 */
package app.player.ui;

import app.player.SubtitleTrack;
import com.google.common.util.concurrent.FutureCallback;

public class PrimarySubtitleCallback implements FutureCallback<AppExecutors.Marker> {

    public final PlayerUiController owner;
    public final SubtitleTrack track;
    public final boolean isPrimary;

    public PrimarySubtitleCallback(PlayerUiController owner, SubtitleTrack track, boolean isPrimary) {
        this.owner = owner;
        this.track = track;
        this.isPrimary = isPrimary;
    }

    /**
     * A failed load reports through handleSubtitleLoad(true).
     */
    @Override
    public void onFailure(Throwable t) {
        owner.handleSubtitleLoad(true);
    }

    @Override
    public void onSuccess(AppExecutors.Marker result) {
        owner.defaultTrack = track;
        if (isPrimary) {
            PlayerUiController.applyPrimaryTrackOf(owner, track);
            return;
        }
        // For a non-primary load, the custom subtitle is tried first, and the track is applied
        // only when loadCustomSubtitle(false) returns false.
        boolean loaded = owner.loadCustomSubtitle(false);
        if (!loaded) {
            PlayerUiController.applyPrimaryTrackOf(owner, track);
        }
    }
}
