/*
 * Turns a Uri the user picked into subtitle tracks. The whole stream is read into memory once and
 * the upper-cased text is searched for SAMI markers. On a match, SamiParser is driven line by line
 * over the same bytes; otherwise SrtParser reads the Uri and its Subtitle records are turned into
 * Cues with word spans. Any failure, or a result with no tracks, gives null instead of a list.
 */
package subtitle.parser;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import app.player.Cue;
import app.player.SubtitleTrack;

import com.google.common.io.ByteStreams;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the subtitle files the user picks into tracks.
 */
public final class SubtitleFileLoader {

    /**
     * Loads a subtitle file the user picked: the SAMI-style markup SamiParser reads gives one track
     * per class that has cues, anything else is read as SRT into one track. Null when nothing could
     * be read.
     */
    public static List<SubtitleTrack> load(Context context, Uri uri) {
        byte[] bytes;
        // Any IOException or RuntimeException while opening or reading makes the whole load return
        // null.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bytes = ByteStreams.toByteArray(in);
        } catch (IOException | RuntimeException e) {
            return null;
        }

        List<SubtitleTrack> tracks = new ArrayList<>();
        // The upper-cased copy only serves the marker check, so "<sami" and "<Sync" match too; the
        // parser still reads the original bytes.
        String text = new String(bytes, StandardCharsets.UTF_8).toUpperCase(Locale.ROOT);
        if (text.contains("<SAMI") || text.contains("<SYNC")) {
            SamiParser parser = new SamiParser();
            try {
                parser.reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes), "UTF-8"));
                // Each line is offered to both parsers. Each one ignores a line that is not its
                // own opening tag; otherwise it consumes the following lines up to its closing
                // tag.
                while (parser.reader.ready()) {
                    String line = parser.reader.readLine().trim();
                    parser.parseHead(line);
                    parser.parseBody(line);
                }
            } catch (IOException e) {
                return null;
            }
            // Classes declared in the head but never used keep an empty track.
            for (SubtitleTrack track : parser.tracks.values()) {
                if (!track.cues.isEmpty()) {
                    tracks.add(track);
                }
            }
        } else {
            // SrtParser reads the Uri itself, so the bytes loaded above go unused on this path.
            List<Subtitle> subtitles = SrtParser.parseSrt(context, uri);
            if (subtitles == null || subtitles.isEmpty()) {
                return null;
            }
            SubtitleTrack track = new SubtitleTrack();
            track.url = "";
            track.kind = "custom";
            // The track is named after the Uri's last path segment and has an empty language code.
            track.name = uri.getLastPathSegment();
            track.languageCode = "";
            track.cues = new ArrayList<>();
            for (Subtitle subtitle : subtitles) {
                Cue cue = new Cue();
                // Times are in milliseconds: timeIn 1500 and timeOut 4200 give startSec 1.5 and
                // durationSec 2.7.
                cue.startSec = subtitle.timeIn / 1000f;
                cue.durationSec = (subtitle.timeOut - subtitle.timeIn) / 1000f;
                cue.text = subtitle.text;
                cue.wordSpans = new ArrayList<>();
                // Builds the same [start, end) word spans as SamiParser; "a  b" gives (0,1) and
                // (3,4), and a run of spaces yields no empty span.
                int i = 0;
                while (i < cue.text.length()) {
                    if (cue.text.charAt(i) == ' ') {
                        i++;
                        continue;
                    }
                    int start = i;
                    while (i < cue.text.length() && cue.text.charAt(i) != ' ') {
                        i++;
                    }
                    cue.wordSpans.add(Pair.create(start, i));
                }
                track.cues.add(cue);
            }
            tracks.add(track);
        }
        // An empty list is reported as null, for example when a SAMI file has no class with cues.
        return tracks.isEmpty() ? null : tracks;
    }
}
