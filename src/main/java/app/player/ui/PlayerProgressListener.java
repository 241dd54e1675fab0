package app.player.ui;

import android.view.View;

import b.a.a.a.b.e_2;
import b.a.a.a.b.f_2;

import com.sydarix.dingultube.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public class PlayerProgressListener extends b.a.a.a.b.h.a {

    public final YouTubePlayerView player;
    public final View progressView;

    /**
     * Registers itself on the player, so every instance starts receiving state callbacks as soon
     * as it is built.
     */
    public PlayerProgressListener(YouTubePlayerView player, View progressView){
        this.player = player;
        this.progressView = progressView;
        this.player.a(this);
    }

    @Override
    public void a(f_2 youTubePlayer, e_2 playerState) {
        // The progress bar is shown only while buffering. Every other state hides it.
        int visibility = playerState == e_2.BUFFERING? View.VISIBLE : View.GONE;
        progressView.findViewById(R.id.progressbar).setVisibility(visibility);
    }
}
