/*
 * Checks, under Robolectric, how subtitle files become tracks and cues. SubtitleFileLoader.load
 * handles whole files: an SRT file gives one track, and a SAMI file gives one track per language
 * class that has cues. SrtParser.parseSrt handles the SRT edge cases. Each case writes its text
 * into the app's files folder through file() and loads it by a file Uri, except the streamed case,
 * which registers a content Uri with the shadow content resolver. Times are compared as float
 * seconds within 0.001.
 */
package subtitle.parser;

import static app.player.CoreTestHelper.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;

import app.player.SubtitleTrack;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubtitleFileTest {
    /**
     * The running test application, whose files folder holds every file the tests write.
     */
    Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes the text under the name in the files folder with CoreTestHelper.write and returns a
     * file Uri for it.
     */
    Uri file(String name, String text) throws Exception {
        return Uri.fromFile(write(context.getFilesDir(), name, text));
    }

    @Test
    public void srtFileBecomesOneTrack() throws Exception {
        List<SubtitleTrack> tracks = SubtitleFileLoader.load(context, file("movie.srt",
                "1\n00:00:01,000 --> 00:00:03,500\n<i>Hello</i> there\nfriend\n\n"
                        + "2\n00:01:02,250 --> 00:01:04,000\nBye\n"));
        // The two cues of the file stay in one track.
        assertEquals(1, tracks.size());
        SubtitleTrack track = tracks.get(0);
        // The track takes the file name and the kind custom.
        assertEquals("movie.srt", track.name);
        assertEquals("custom", track.kind);
        // The italic tags are dropped and the line break between there and friend becomes a space.
        assertEquals("Hello there friend", track.cues.get(0).text);
        // 00:00:01,000 to 00:00:03,500 gives a start of 1.0 s and a duration of 3.5 - 1.0 = 2.5 s.
        assertEquals(1.0f, track.cues.get(0).startSec, 0.001f);
        assertEquals(2.5f, track.cues.get(0).durationSec, 0.001f);
        // One span for each of the three words Hello, there and friend.
        assertEquals(3, track.cues.get(0).wordSpans.size());
        // 00:01:02,250 is 60 + 2.25 = 62.25 s.
        assertEquals(62.25f, track.cues.get(1).startSec, 0.001f);
    }

    @Test
    public void samiFileGivesOneTrackPerLanguage() throws Exception {
        List<SubtitleTrack> tracks = SubtitleFileLoader.load(context, file("movie.smi", "<SAMI>\n<HEAD>\n<STYLE TYPE=\"text/css\">\n<!--\n"
                + ".ENCC { Name: English; lang: en; }\n.KRCC { Name: Korean; lang: ko-KR; }\n.FRCC { Name: French; lang: fr; }\n"
                + "-->\n</STYLE>\n</HEAD>\n<BODY>\n"
                + "<SYNC Start=1000><P Class=ENCC>Hello there\n<SYNC Start=1000><P Class=KRCC>안녕하세요\n"
                + "<SYNC Start=3000><P Class=ENCC>&nbsp;\n<SYNC Start=3000><P Class=KRCC>&nbsp;\n"
                + "<SYNC Start=4000><P Class=ENCC>Bye<br>now\n<SYNC Start=6000><P Class=ENCC>&nbsp;\n"
                + "</BODY>\n</SAMI>\n"));
        // English, Korean and French classes are declared, but French has no SYNC lines, so only
        // two tracks are expected.
        assertEquals(2, tracks.size());
        // The track order is not asserted, so English is found by name and Korean is the other
        // one.
        SubtitleTrack english = tracks.get(0).name.equals("English") ? tracks.get(0) : tracks.get(1);
        SubtitleTrack korean = tracks.get(0) == english ? tracks.get(1) : tracks.get(0);
        assertEquals("en", english.languageCode);
        // The region part of ko-KR is dropped, leaving ko.
        assertEquals("ko", korean.languageCode);
        assertEquals(2, english.cues.size());
        // A &nbsp; SYNC only closes the cue before it, so English keeps 1000–3000 ms and 4000–6000
        // ms, and the first cue lasts (3000 - 1000) / 1000 = 2.0 s.
        assertEquals(2.0f, english.cues.get(0).durationSec, 0.001f);
        assertEquals(2.0f, korean.cues.get(0).durationSec, 0.001f);
        // A <br> becomes a newline.
        assertEquals("Bye\nnow", english.cues.get(1).text);
        assertEquals(2, english.cues.get(0).wordSpans.size());
    }

    @Test
    public void srtEdgeCases() throws Exception {
        // An extra blank line, and a cue without text, keep the cues after them.
        List<Subtitle> cues = SrtParser.parseSrt(context, file("a.srt",
                "1\n00:00:01,000 --> 00:00:02,000\nOne\n\n\n2\n00:00:03,000 --> 00:00:04,000\n\n"
                        + "3\n00:00:05,000 --> 00:00:06,000\nThree\n"));
        assertEquals(3, cues.size());
        // The cue with no text still counts, with empty text.
        assertEquals("", cues.get(1).text);
        assertEquals("Three", cues.get(2).text);
        // A cue that ends before the one before it stops parsing; what came before stays.
        cues = SrtParser.parseSrt(context, file("b.srt",
                "1\n00:00:05,000 --> 00:00:06,000\nOne\n\n2\n00:00:01,000 --> 00:00:02,000\nTwo\n"));
        // Cue 2 ends at 2 s, before cue 1's end at 6 s, so only cue 1 is kept.
        assertEquals(1, cues.size());
        // A picked file whose stream arrives in parts is read to its end.
        Uri picked = Uri.parse("content://files/c.srt");
        shadowOf(context.getContentResolver()).registerInputStream(picked, new SequenceInputStream(
                new ByteArrayInputStream("1\n00:00:01,000 --> 00:00:02,000\nOne\n\n".getBytes()),
                new ByteArrayInputStream("2\n00:00:03,000 --> 00:00:04,000\nTwo\n".getBytes())));
        assertEquals(2, SrtParser.parseSrt(context, picked).size());
        // A missing file gives null, not an empty list, from both the parser and the loader.
        assertNull(SrtParser.parseSrt(context, Uri.fromFile(new File(context.getFilesDir(), "none.srt"))));
        assertNull(SubtitleFileLoader.load(context, Uri.fromFile(new File(context.getFilesDir(), "none.srt"))));
    }
}
