/*
 * Opens PlayerActivity from the intent VideoLauncher builds and then drives it for the player
 * tests. The constructor resets the word and watch history singletons, writes a title and three
 * caption transcripts for VID under the site directory, optionally grants RECORD_AUDIO, and sets
 * the activity up. Playback is simulated by calling the YouTubePlayerImpl's listener with
 * FakeYouTube, whose fields record the calls the app makes back. The other helpers click views,
 * tap menu items, answer dialogs and pickers, build SRT files and poll conditions. They idle the
 * main looper after each step so posted work runs before the test reads state.
 */
package app.player.ui;

import static app.player.CoreTestHelper.startSite;
import static app.player.CoreTestHelper.transcript;
import static app.player.CoreTestHelper.write;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import app.player.VideoLauncher;
import app.player.YouTubePlayerImpl;
import app.store.WatchHistoryStore;
import app.store.WordHistoryStore;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.sydarix.dingultube.PlayerActivity;
import com.sydarix.dingultube.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Opens the player screen as the app does (VideoLauncher's intent), with the stand-in site serving
 * the captions, and plays the part of the embedded player through its listener.
 */
public class VideoScreen {
    public static final String VID = "vid1";
    // Cue 2 continues cue 1 in lower case, so a merged track is built from them.
    public static final String[] EN = {"1.0", "2.0", "Hello there my friend", "3.1", "1.5", "and welcome back",
            "6.0", "2.0", "How are you today", "9.0", "2.0", "I am fine thanks", "12.0", "2.0", "See you later"};
    /**
     * Like EN, triples of start second, duration and text as passed to transcript(); the Korean
     * cues start at 1 s and 6 s.
     */
    public static final String[] KO = {"1.0", "2.0", "Annyeong chingu", "6.0", "2.0", "Jal jinaeni"};
    public static final String[] FR = {"1.0", "2.0", "Bonjour mon ami"};

    public final Application app = RuntimeEnvironment.getApplication();
    public final ActivityController<PlayerActivity> controller;
    public final PlayerActivity activity;
    /**
     * The activity's player field, read directly by the tests for tracks, flags and preferences.
     */
    public final PlayerUiController ui;
    /**
     * Passed to every listener call, so it records what the app asks of the player.
     */
    public final FakeYouTube yt = new FakeYouTube();

    /** An online video of the site with English and Korean captions. */
    public static VideoScreen online(Float startSec, boolean ccOff) {
        return new VideoScreen(VideoScreen.launch(VID, false, startSec, ccOff), true);
    }

    public static Intent launch(String vid, boolean local, Float startSec, boolean ccOff) {
        // An activity is set up only to call VideoLauncher.launch from; the intent it starts is
        // returned without starting the player.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // A local video gets the title "My clip" and a tree URI for the primary Movies folder,
        // while an online one gets null for both.
        VideoLauncher.launch(from, vid, local ? "My clip" : null, local, local ? DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Movies").toString() : null, "playlist1", startSec, ccOff);
        return shadowOf(from).getNextStartedActivity();
    }

    public VideoScreen(Intent intent, boolean mic) {
        // Cleared so each screen builds the stores anew instead of reusing state from an earlier
        // test.
        WordHistoryStore.instance = null;
        WatchHistoryStore.instance = null;
        try {
            // startSite gives the directory the app fetches from, with each video's files under
            // its id.
            File site = startSite(app);
            write(site, VID + "/title.txt", "Site title");
            write(site, VID + "/en.xml", transcript(EN));
            write(site, VID + "/ko.xml", transcript(KO));
            write(site, VID + "/fr.xml", transcript(FR));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        if (mic) {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        activity = controller.get();
        ui = activity.player;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grant(String permission) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    /** Waits for the captions (or their failure), then the player gets ready with a 60 s video that plays. */
    public VideoScreen playing() {
        // Ends once either flag is true, so a video whose captions fail does not time out here.
        waitFor(() -> ui.subtitlesAvailable || ui.abLoopShown);
        YouTubePlayerListener l = ((YouTubePlayerImpl) ui.playerController).listener;
        // Ready, a 60 s duration and PLAYING are reported in that order.
        l.onReady(yt);
        l.onVideoDuration(yt, 60f);
        state(PlayerConstants.PlayerState.PLAYING);
        return this;
    }

    public void state(PlayerConstants.PlayerState state) {
        ((YouTubePlayerImpl) ui.playerController).listener.onStateChange(yt, state);
        idle();
    }

    public VideoScreen at(float sec) {
        ((YouTubePlayerImpl) ui.playerController).listener.onCurrentSecond(yt, sec);
        idle();
        return this;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) {
        // Polls up to 500 times, 10 ms apart, idling the main looper after each sleep so results
        // posted to it are delivered. That is about 5 s in all before failing.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    public void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public String text(int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the more-options menu and taps the item; null when the menu does not show it. */
    public MenuItem menu(int itemId) {
        click(R.id.more_options);
        // The menu shows as a popup whose content is a ListView of MenuItems, and the item is
        // tapped by its position.
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) list.getAdapter().getItem(i);
            if (item.getItemId() == itemId) {
                list.performItemClick(null, i, 0);
                idle();
                return item;
            }
        }
        return null;
    }

    /** Whether the analytics stand-in logged the event with these parameters ("key=value"). */
    public static boolean logged(String event, String... params) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // A space is appended to each message so the event and a key=value at the very end
            // still match the space-bounded patterns; event "watch" does not match a "watch_video"
            // message.
            boolean all = (item.msg + " ").startsWith("Logging event: " + event + " ");
            for (String param : params) {
                all &= (item.msg + " ").contains(" " + param + " ");
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps an entry of the latest list dialog. */
    public static void choose(int index) {
        ((androidx.appcompat.app.AlertDialog) dialog()).getListView().performItemClick(null, index, index);
        idle();
    }

    /** The first view of the type under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, the root itself first, then children in order; null when no view matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void button(int which) {
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(which).performClick();
        idle();
    }

    /** Answers the picker started for requestCode with the file. */
    public void pick(int requestCode, File file) {
        // Consumes the next activity started for result, so pickers are answered once each, in the
        // order they were started.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started.requestCode != requestCode) {
            throw new AssertionError("picker " + started.requestCode);
        }
        // Returns RESULT_OK with a file URI of the given file as the data.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** An SRT file with a cue per text, 3 s apart and 2 s long, from 1 s. */
    public File srt(String name, String... texts) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < texts.length; i++) {
            // For i = 0 the cue runs 00:00:01 to 00:00:03, and for i = 1 from 00:00:04 to
            // 00:00:06.
            sb.append(i + 1).append("\n00:00:").append(String.format("%02d", 1 + 3 * i)).append(",000 --> 00:00:")
                    .append(String.format("%02d", 3 + 3 * i)).append(",000\n").append(texts[i]).append("\n\n");
        }
        // Written to the cache directory, so a copy the app keeps under its files directory is a
        // different file.
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static class FakeYouTube implements YouTubePlayer {
        public String videoId;
        /**
         * An initial -1 shows that loadVideo, seekTo or setVolume was never called. playing
         * follows loadVideo, play and pause, while cueVideo, mute, unMute and setPlaybackRate
         * change nothing.
         */
        public float start = -1;
        public float seek = -1;
        public int volume = -1;
        public boolean playing;

        @Override public void loadVideo(String id, float startSec) { videoId = id; start = startSec; playing = true; }
        @Override public void cueVideo(String id, float startSec) { }
        @Override public void play() { playing = true; }
        @Override public void pause() { playing = false; }
        @Override public void mute() { }
        @Override public void unMute() { }
        @Override public void setVolume(int v) { volume = v; }
        @Override public void seekTo(float sec) { seek = sec; }
        @Override public void setPlaybackRate(PlayerConstants.PlaybackRate rate) { }
        /**
         * Listeners are not stored; events reach the app only when the test calls its listener
         * directly.
         */
        @Override public boolean addListener(YouTubePlayerListener listener) { return true; }
        @Override public boolean removeListener(YouTubePlayerListener listener) { return true; }
    }
}
