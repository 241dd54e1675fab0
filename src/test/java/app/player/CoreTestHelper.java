package app.player;

import android.content.Context;

import app.player.ui.settings.PreferenceHelper;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import site.SiteServer;

/** Shared by the core tests: the site stand-in, files, and the player's part of the view library. */
public final class CoreTestHelper {
    public static SiteServer server;

    /** Starts the site stand-in on a free port over an empty folder and points the app at it. */
    public static File startSite(Context context) throws IOException {
        File root = Files.createTempDirectory("site").toFile();
        server = new SiteServer(root, 0);
        PreferenceHelper.getInstance(context).prefs.edit().putString("site_base_url", server.getBaseUrl()).commit();
        return root;
    }

    public static File write(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** A timedtext document from start, dur, text triples. */
    public static String transcript(String... parts) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?><transcript>");
        for (int i = 0; i < parts.length; i += 3) {
            sb.append("<text start=\"").append(parts[i]).append("\" dur=\"").append(parts[i + 1]).append("\">")
                    .append(parts[i + 2]).append("</text>");
        }
        return sb.append("</transcript>").toString();
    }

    /** Plays the web player's part: records what the app asks of it. */
    public static class FakeYouTubePlayer implements YouTubePlayer {
        public final List<String> calls = new ArrayList<>();

        @Override public void loadVideo(String id, float start) { calls.add("load " + id + " " + start); }
        @Override public void cueVideo(String id, float start) { calls.add("cue " + id); }
        @Override public void play() { calls.add("play"); }
        @Override public void pause() { calls.add("pause"); }
        @Override public void mute() { calls.add("mute"); }
        @Override public void unMute() { calls.add("unMute"); }
        @Override public void setVolume(int volume) { calls.add("volume " + volume); }
        @Override public void seekTo(float time) { calls.add("seek " + time); }
        @Override public void setPlaybackRate(PlayerConstants.PlaybackRate rate) { calls.add("rate " + rate); }
        @Override public boolean addListener(YouTubePlayerListener listener) { return true; }
        @Override public boolean removeListener(YouTubePlayerListener listener) { return true; }
    }
}
