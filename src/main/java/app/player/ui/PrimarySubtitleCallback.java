package app.player.ui;

import app.player.SubtitleTrack;
import b.f.c.e.a.f_2;

public class PrimarySubtitleCallback implements f_2<AppExecutors.Marker> {

    public final PlayerUiController owner;
    public final SubtitleTrack track;
    public final boolean isPrimary;

    public PrimarySubtitleCallback(PlayerUiController owner, SubtitleTrack track, boolean isPrimary) {
        this.owner = owner;
        this.track = track;
        this.isPrimary = isPrimary;
    }

    /**
     * A failed load reports through handleSubtitleLoadResult(true).
     */
    @Override
    public void a(Throwable t) {
        owner.handleSubtitleLoadResult(true);
    }

    @Override
    public void a(AppExecutors.Marker result) {
        // A primary track loads directly. Otherwise the custom subtitle is tried first, and the
        // track loads only if that returns false.
        owner.customTrack = track;
        if (isPrimary) {
            PlayerUiController.loadTrackFor(owner, track);
            return;
        }
        boolean loaded = owner.loadCustomSubtitle(false);
        if (!loaded) {
            PlayerUiController.loadTrackFor(owner, track);
        }
    }
}
