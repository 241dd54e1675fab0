/*
 * Shows the progressbar view inside progressView while the YouTube player is buffering and hides
 * it in every other state. The constructor registers the listener with the player view, so
 * creating an instance is enough to attach it.
 */
package app.player.ui;

import android.view.View;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.sydarix.dingultube.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public class PlayerProgressListener extends AbstractYouTubePlayerListener {

    public final YouTubePlayerView player;
    public final View progressView;

    public PlayerProgressListener(YouTubePlayerView player, View progressView){
        this.player = player;
        this.progressView = progressView;
        this.player.addYouTubePlayerListener(this);
    }

    @Override
    public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState playerState) {
        // GONE instead of INVISIBLE, so the hidden bar takes no layout space.
        int visibility = playerState == PlayerConstants.PlayerState.BUFFERING? View.VISIBLE : View.GONE;
        progressView.findViewById(R.id.progressbar).setVisibility(visibility);
    }
}
