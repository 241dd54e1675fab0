/*
 * Runs the subtitle fetcher against a local site server whose files the tests write into `site`.
 * `setUp` starts the server once and points the app's base URL at it. `fetch` runs a
 * `TrackInfoFetcher` on the background executor and blocks until it finishes, and then `fetchCues`
 * loads one track's cues. The tests cover the title and track list, the fallbacks when the site
 * lacks some sources, long pages with multi-byte text, and how `findTrack` and `findTrackByName`
 * choose between tracks.
 */
package app.player;

import static app.player.CoreTestHelper.transcript;
import static app.player.CoreTestHelper.write;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.player.ui.AppExecutors;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreSubtitleFetchTest {
    Context context = RuntimeEnvironment.getApplication();
    /**
     * One subfolder per video id; each test writes `title.txt`, the caption XML and `missing.txt`
     * into it.
     */
    File site;

    @Before
    public void setUp() throws Exception {
        site = CoreTestHelper.startSite(context);
    }

    // As the player screen starts it: the fetcher on the background executor.
    SubtitleManager fetch(String id) throws Exception {
        SubtitleManager manager = new SubtitleManager(context);
        // The state is set to `INITIALIZING` before the fetcher runs, and the tests expect
        // `INITIALIZED` after it.
        manager.state = SubtitleManager.LoadState.INITIALIZING;
        // `submit(Runnable, result)` returns a `Future`, and the 30 s limit makes a stuck fetch
        // fail with `TimeoutException` instead of hanging the test run.
        AppExecutors.background.submit(new TrackInfoFetcher(manager, id), AppExecutors.DONE).get(30, TimeUnit.SECONDS);
        return manager;
    }

    static List<String> names(SubtitleManager manager) {
        List<String> names = new ArrayList<>();
        for (SubtitleTrack track : manager.tracks) {
            names.add(track.name);
        }
        return names;
    }

    @Test
    public void trackListAndCuesComeFromTheWatchPage() throws Exception {
        write(site, "v1/title.txt", "Learning Korean");
        // The text is escaped twice, so parsing the XML gives "&amp;", which is unescaped again to
        // "&". The "{music}" cue at 9 s is not kept, which leaves two cues.
        write(site, "v1/en.xml", transcript("1.0", "4.0", "Hello &amp;amp; welcome", "3.0", "2.0", "Bye", "9", "1", "{music}"));
        write(site, "v1/ko.xml", transcript("1.0", "2.0", "안녕"));
        SubtitleManager manager = fetch("v1");
        assertEquals("Learning Korean", manager.title);
        assertEquals(SubtitleManager.LoadState.INITIALIZED, manager.state);
        assertEquals("[English, Korean]", names(manager).toString());

        SubtitleTrack english = manager.findTrack("en");
        manager.fetchCues(english).get(30, TimeUnit.SECONDS);
        assertEquals(2, english.cues.size());
        assertEquals("Hello & welcome", english.cues.get(0).text);
        // The first cue's 4 s is cut so that it ends 0.2 s before the next cue at 3.0 s: 3.0 - 0.2
        // - 1.0 = 1.8.
        assertEquals(1.8f, english.cues.get(0).durationSec, 0.001f);
        // Three word spans: "Hello", "&" and "welcome".
        assertEquals(3, english.cues.get(0).wordSpans.size());
        assertEquals(2.0f, english.cues.get(1).durationSec, 0.001f);
    }

    @Test
    public void trackListFallsBackToVideoInfoThenListThenDefaultTrack() throws Exception {
        write(site, "v2/title.txt", "Second");
        // v2 lists "watch" in `missing.txt` and still yields its title and its Korean track.
        write(site, "v2/missing.txt", "watch");
        write(site, "v2/ko.xml", transcript("0.5", "1", "하나"));
        SubtitleManager info = fetch("v2");
        assertEquals("Second", info.title);
        assertEquals("[Korean]", names(info).toString());
        info.fetchCues(info.tracks.get(0)).get(30, TimeUnit.SECONDS);
        assertEquals("하나", info.tracks.get(0).cues.get(0).text);

        write(site, "v3/missing.txt", "watch get_video_info");
        write(site, "v3/en.asr.xml", transcript("2", "1", "auto words"));
        SubtitleManager list = fetch("v3");
        assertEquals("[English (auto-generated)]", names(list).toString());
        list.fetchCues(list.tracks.get(0)).get(30, TimeUnit.SECONDS);
        assertEquals("auto words", list.tracks.get(0).cues.get(0).text);

        write(site, "v4/title.txt", "No captions");
        SubtitleManager none = fetch("v4");
        // v4 has no caption files at all, yet the manager still offers one default "English CC"
        // track and reaches `INITIALIZED`.
        assertEquals("[English CC]", names(none).toString());
        assertEquals(SubtitleManager.LoadState.INITIALIZED, none.state);
        try {
            none.fetchCues(none.tracks.get(0)).get(30, TimeUnit.SECONDS);
            // An `AssertionError` is not an `ExecutionException`, so it escapes the catch and
            // fails the test if the fetch succeeds.
            throw new AssertionError("a track the site does not have loads nothing");
        } catch (ExecutionException expected) {
            // The failed load leaves `cues` null.
            assertEquals(null, none.tracks.get(0).cues);
        }
    }

    @Test
    public void watchPageIsReadToItsEndWithWholeCharacters() throws Exception {
        write(site, "small/title.txt", "Tiny");
        write(site, "small/en.xml", transcript("1", "1", "x"));
        // Both fallbacks are marked missing here, so the track list can only come from the watch
        // page.
        write(site, "small/missing.txt", "get_video_info list");
        assertEquals("[English]", names(fetch("small")).toString());

        StringBuilder title = new StringBuilder();
        // 3000 Hangul syllables take 3 bytes each in UTF-8, 9000 bytes in all. The title must come
        // back whole, with no character split across reads.
        for (int i = 0; i < 3000; i++) {
            title.append('한');
        }
        write(site, "wide/title.txt", title.toString());
        write(site, "wide/ko.xml", transcript("1", "1", "x"));
        assertEquals(title.toString(), fetch("wide").title);
    }

    @Test
    public void tracksArePickedByNameThenLanguage() {
        SubtitleManager manager = new SubtitleManager(context);
        manager.tracks.add(track("English (auto-generated)", "en", "asr"));
        manager.tracks.add(track("English (UK)", "en-GB", null));
        manager.tracks.add(track("Korean", "ko", null));
        assertEquals("Korean", manager.findTrackByName("Korean").name);
        assertEquals(null, manager.findTrackByName("French"));
        assertEquals("English (UK)", manager.findTrack("en").name);
        manager.tracks.add(track("English", "en", null));
        // Once a non-asr track with the exact code "en" exists, it wins over "en-GB".
        assertEquals("English", manager.findTrack("en").name);
        manager.tracks.remove(3);
        manager.tracks.remove(1);
        // Removing index 3, then index 1, leaves the asr English track and Korean, so the asr
        // track is the only "en" match.
        assertEquals("English (auto-generated)", manager.findTrack("en").name);
        assertEquals(null, manager.findTrack("fr"));
    }

    static SubtitleTrack track(String name, String code, String kind) {
        SubtitleTrack track = new SubtitleTrack();
        track.name = name;
        track.languageCode = code;
        track.kind = kind;
        return track;
    }
}
