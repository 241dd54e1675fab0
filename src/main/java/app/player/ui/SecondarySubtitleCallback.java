package app.player.ui;

import app.player.SubtitleTrack;
import b.f.c.e.a.f_2;

public class SecondarySubtitleCallback implements f_2<AppExecutors.Marker> {

    public final PlayerUiController owner;
    public final SubtitleTrack track;

    public SecondarySubtitleCallback(PlayerUiController owner, SubtitleTrack track) {
        this.owner = owner;
        this.track = track;
    }

    /**
     * A failed load only refreshes the controls. The previous secondary track and its saved name
     * stay as they were.
     */
    @Override
    public void a(Throwable t) {
        owner.refreshControls();
    }

    @Override
    public void a(AppExecutors.Marker result) {
        owner.secondaryTrack = track;
        // The name is saved so the secondary choice is kept in preferences.
        owner.prefs.edit().putString("selected_secondary_subtitle",
                track.name).apply();
        owner.refreshControls();
    }
}
