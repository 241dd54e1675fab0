/*
 * Wraps the android-youtube-player library's YouTubePlayer behind the VideoPlayer interface. open
 * resets local state and initializes the view with the listener field. The library later hands the
 * live player to onReady; until then play, pause and seekTo only record pendingState and
 * pendingSeekTarget for onReady to apply. Library callbacks update currentTime, duration and
 * state, and state changes and time ticks are passed to the registered PlayerListeners through
 * notifyListeners. Looping is enforced from the time ticks, and playback rates and caption
 * unloading go through javascript: URLs on the WebView found inside the player view.
 */
package app.player;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.common.collect.ImmutableList;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class YouTubePlayerImpl implements VideoPlayer {

    /**
     * Receives the library's player callbacks and writes the outer fields directly; callbacks with
     * empty bodies are events this class ignores.
     */
    public final YouTubePlayerListener listener = new YouTubePlayerListener() {
        @Override
        public void onApiChange(YouTubePlayer youTubePlayer) {

        }

        @Override
        public void onVideoLoadedFraction(YouTubePlayer youTubePlayer, float value) {

        }

        // This callback is the only place youTubePlayer is assigned. A seek target below zero
        // means none was requested, so Math.max starts at 0. The target is reset to -1 so a later
        // callback does not reuse it. Volume is reapplied because it may have been set before the
        // player existed, and stays 0 after a muted play.
        @Override
        public void onReady(YouTubePlayer player) {
            youTubePlayer = player;
            youTubePlayer.loadVideo(videoId, Math.max(0.0F, pendingSeekTarget));
            pendingSeekTarget = -1.0F;
            // Only a pending pause is acted on here; a pending play gets no extra call after
            // loadVideo.
            if (pendingState == PlayerState.PAUSED) {
                youTubePlayer.pause();
            }
            youTubePlayer.setVolume(muted ? 0 : volume);
            setState(PlayerState.PREPARING);
        }

        @Override
        public void onCurrentSecond(YouTubePlayer youTubePlayer, float currentTime) {
            // Drops ticks that still report the position from before a jump. Example: at 10.0 s a
            // seek to 30 s sets pendingSeekTime to 10.0, so a tick of 10.2 is ignored, while a
            // tick of 30.1 clears the marker and is published.
            if (pendingSeekTime != -1.0F && Math.abs(currentTime - pendingSeekTime) < 0.5F) {
                return;
            }

            if (pendingSeekTime != -1.0F) {
                pendingSeekTime = -1.0F;
            }

            YouTubePlayerImpl.this.currentTime = currentTime;
            notifyListeners(new TimeCallback(currentTime));
            if (looping) {
                // A tick more than 3 s outside the loop stops it, while a tick just past loopEnd
                // jumps back. Example with a loop of 20 to 25 s: 25.4 seeks to 20 and reports a
                // restart, 29.0 (beyond 28) stops the loop, and 16.5 (below 17) stops it too.
                boolean shouldStop = currentTime > loopEnd + 3.0F || currentTime < loopStart - 3.0F;
                if (shouldStop) {
                    stopLoop();
                } else if (currentTime > loopEnd) {
                    seekTo(loopStart);
                    notifyListeners(new ListenerAction() {
                        @Override
                        public void apply(PlayerListener listener) {
                            listener.onLoopRestarted();
                        }
                    });
                }
            }
        }

        @Override
        public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError error) {
            // The error value is not kept; listeners only see the ERROR state.
            Log.e("YoutubePlayer", "Player got error");
            setState(VideoPlayer.PlayerState.ERROR);
        }

        @Override
        public void onPlaybackQualityChange(YouTubePlayer youTubePlayer, PlayerConstants.PlaybackQuality value) {

        }

        @Override
        public void onPlaybackRateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlaybackRate value) {

        }

        @Override
        public void onVideoId(YouTubePlayer youTubePlayer, String videoId) {

        }

        @Override
        public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
            // Only unstarted, playing, paused and ended map to local states; any other library
            // state leaves state unchanged.
            if (state == PlayerConstants.PlayerState.UNSTARTED) {
                // re-apply the stored volume, or 0 after a muted play
                youTubePlayer.setVolume(muted ? 0 : volume);

                setState(PlayerState.PREPARING);
                if (webView != null) {

                    // The page's available rates are read back through a JavaScript alert that
                    // this client intercepts; installing it replaces any chrome client already set
                    // on the web view.
                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                            // The JavaScript array arrives as its comma-joined string, for example
                            // "0.5,1,1.5", and becomes a list of those strings, which setSpeed
                            // later matches against.
                            String[] speedOptionsStr = message.split(",");
                            if (speedOptionsStr != null && speedOptionsStr.length > 0) {
                                availablePlaybackRates = ImmutableList.copyOf(Arrays.asList(speedOptionsStr));
                                notifyListeners(new ListenerAction() {
                                    @Override public void apply(PlayerListener listener) {
                                        listener.onSpeedOptions(availablePlaybackRates);
                                    }
                                });
                            }
                            // Confirming and returning true marks the alert as handled, so no
                            // dialog is shown and the page continues.
                            result.confirm();
                            return true;
                        }
                    });
                    // Evaluates the expression in the page; the alert it raises is caught by the
                    // client installed just above.
                    webView.loadUrl("javascript:alert(player.getAvailablePlaybackRates())");
                }

            } else if (state == PlayerConstants.PlayerState.PLAYING) {
                // Caption modules are unloaded on the first PLAYING event only; reset does not
                // clear captionsUnloaded, so this runs once per instance.
                if (webView != null && !captionsUnloaded) {
                    captionsUnloaded = true;
                    webView.loadUrl("javascript:player.unloadModule(\"captions\")");
                    webView.loadUrl("javascript:player.unloadModule(\"cc\")");
                }
                setState(PlayerState.PLAYING);
            } else if (state == PlayerConstants.PlayerState.PAUSED) {
                setState(PlayerState.PAUSED);
            } else if (state == PlayerConstants.PlayerState.ENDED) {
                setState(PlayerState.ENDED);
            }
        }

        @Override
        public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {
            // Until this arrives duration is 0, so setLoop clamps any end to 0 and rejects the
            // loop.
            YouTubePlayerImpl.this.duration = duration;
        }
    };
    /**
     * Null until onReady; the playback methods check it and fall back to the pending fields.
     */
    public YouTubePlayer youTubePlayer;
    public VideoPlayer.PlayerState state;
    public WebView webView;
    public float currentTime;
    public float duration;
    public String videoId;
    /**
     * Stored volume, passed unchanged to setVolume whenever playback is not muted.
     */
    public int volume = 100;
    /**
     * Set by playMuted and cleared by play, so the callbacks that reapply the volume keep a muted
     * play silent.
     */
    public boolean muted;
    public boolean captionsUnloaded;
    public boolean looping;
    public float loopStart;
    public float loopEnd;
    /**
     * The requested rate in the page's string form; setSpeed compares against it to skip repeats.
     */
    public String playbackRate = "1";
    /**
     * Null until the page reports its rates; while null, setSpeed does nothing.
     */
    public List<String> availablePlaybackRates;
    /**
     * Position held just before a seek of more than 0.5 s, or -1 when none; onCurrentSecond uses
     * it to drop stale ticks.
     */
    public float pendingSeekTime = -1.0F;
    public VideoPlayer.PlayerState pendingState = VideoPlayer.PlayerState.IDLE;
    /**
     * Seek requested before the player exists, or -1 when none; onReady loads the video from it.
     */
    public float pendingSeekTarget = -1.0F;

    /**
     * A HashSet, so a listener added twice is kept once and notification order is not fixed.
     */
    public Set<PlayerListener> listeners = new HashSet<>();
    public final YouTubePlayerView playerView;

    /**
     * The web view is searched once here; when none is found, the JavaScript steps guarded by a
     * null check are skipped.
     */
    public YouTubePlayerImpl(final YouTubePlayerView playerView) {
        this.playerView = playerView;
        this.state = VideoPlayer.PlayerState.IDLE;
        this.webView = findWebView(playerView);
    }

    /**
     * Depth-first search returning the first WebView in child order, or null when the tree holds
     * none.
     */
    public final WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        } else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                WebView webView = findWebView(vg.getChildAt(i));
                if (webView != null) return webView;
            }
        }
        return null;
    }

    @Override
    public void playMuted() {
        muted = true;
        if (youTubePlayer != null) {
            youTubePlayer.play();
            youTubePlayer.setVolume(0);
        } else {
            pendingState = VideoPlayer.PlayerState.PLAYING;
        }

    }

    @Override
    public void play() {
        muted = false;
        if (youTubePlayer != null) {
            youTubePlayer.play();
            youTubePlayer.setVolume(volume);
        } else {
            pendingState = VideoPlayer.PlayerState.PLAYING;
        }
    }

    @Override
    public void pause() {
        if (youTubePlayer != null) {
            youTubePlayer.pause();
        } else {
            pendingState = VideoPlayer.PlayerState.PAUSED;
        }
    }

    @Override
    public VideoPlayer.PlayerState getState() {
        return state;
    }

    @Override
    public void addListener(VideoPlayer.PlayerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void open(String url) {
        reset();
        setState(PlayerState.PREPARING);

        videoId = url;

        IFramePlayerOptions.Builder optionsBuilder = new IFramePlayerOptions.Builder();
        optionsBuilder.controls(0);
        optionsBuilder.rel(0);
        optionsBuilder.ivLoadPolicy(3);
        optionsBuilder.ccLoadPolicy(0);
        optionsBuilder.langPref("xx");
        IFramePlayerOptions options = optionsBuilder.build();

        playerView.initialize(listener, true, options);
    }

    @Override
    public float getCurrentTimeSec() {
        return currentTime;
    }

    @Override
    public float getDurationSec() {
        return duration;
    }

    @Override
    public List<String> getSpeedOptions() {
        return availablePlaybackRates;
    }

    @Override
    public boolean isPlaying() {
        return state == PlayerState.PLAYING;
    }

    @Override
    public void reset() {
        currentTime = 0.0F;
        pendingSeekTime = -1.0F;
        duration = 0.0F;
        setState(PlayerState.IDLE);
        looping = false;
        pendingSeekTarget = -1.0F;
    }

    @Override
    public boolean setLoop(float start, float end) {
        if (state != PlayerState.IDLE && state != PlayerState.ERROR) {
            if (start < 0.0F) {
                start = 0.0F;
            }

            if (end > duration) {
                end = duration;
            }

            float delta = end - start;
            boolean isLongEnough = !(delta < 0.05D);
            if (isLongEnough) {
                loopStart = start;
                loopEnd = end;
                looping = true;
                // Uses the same 3 s lead-in as onCurrentSecond: a position up to 3 s before start
                // is left to play into the loop, while anything earlier or past end jumps to
                // start.
                if (currentTime > end || currentTime < start - 3.0F) {
                    seekTo(start);
                    for (final PlayerListener listener : listeners) {
                        listener.onLoopRestarted();
                    }
                }
                return true;

            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void stopLoop() {
        // The guard makes onLoopStopped fire once per active loop, even if both the tick handler
        // and a caller stop it.
        if (!looping) {
            return;
        }

        looping = false;

        for (PlayerListener listener : listeners) {
            listener.onLoopStopped();
        }
    }

    @Override
    public void seekTo(float time) {
        if (time < 0.0F) {
            time = 0.0F;
        }

        if (youTubePlayer != null) {
            // A jump of 0.5 s or less records no marker; with one, onCurrentSecond would also drop
            // ticks near the target.
            if (Math.abs(currentTime - time) > 0.5F) {
                // remember the position before the jump so stale time ticks can be ignored
                pendingSeekTime = currentTime;
            }

            youTubePlayer.seekTo(time);
        } else {
            pendingSeekTarget = time;
        }

        currentTime = time;

        for (PlayerListener listener : listeners) {
            listener.onSeekCompleted();
        }
    }

    @Override
    public void setSpeed(String rate) {
        if (availablePlaybackRates != null && availablePlaybackRates.contains(rate)) {
            if (!rate.equals(playbackRate)) {
                playbackRate = rate;
                String js = "javascript:player.setPlaybackRate(" + rate + ")";
                webView.loadUrl(js);
            }
        }
    }

    /**
     * Notifies only on a real change, so repeated PREPARING calls from open, onReady and the
     * unstarted event do not notify again.
     */
    public final void setState(final PlayerState newState) {
        if (state == newState) return;

        this.state = newState;

        notifyListeners(new ListenerAction() {
            @Override
            public void apply(PlayerListener listener) {
                listener.onStateChanged(state);
            }
        });
    }

    /**
     * Iterates the live set, so a listener that adds or removes listeners from inside a callback
     * makes the HashSet iterator throw.
     */
    public final void notifyListeners(YouTubePlayerImpl.ListenerAction action) {
        Iterator<VideoPlayer.PlayerListener> iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            action.apply(iterator.next());
        }

    }

    /**
     * One notification, applied to each listener in turn by notifyListeners.
     */
    public interface ListenerAction {
        void apply(VideoPlayer.PlayerListener listener);
    }

}
