/*
 * Parses SAMI subtitle markup line by line from reader into tracks, a map from CSS class name to
 * SubtitleTrack. parseHead reads class rules such as .CLASS { name: ...; lang: ...; } and creates
 * named tracks. parseBody then collects paragraphs between sync tags into cues and adds each cue
 * to the track of its paragraph class, creating a track if the head defined none. Both methods
 * need reader set and the caller to pass the line just read; each consumes lines until its closing
 * tag or until the reader reports no data ready.
 */
package subtitle.parser;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;

import app.player.Cue;
import app.player.SubtitleTrack;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SamiParser {

    public Map<String, SubtitleTrack> tracks = new HashMap<>();
    public BufferedReader reader;

    public int parseMode;

    /**
     * Captures the name and the primary language from a style rule and drops any region suffix: "{
     * name: English; lang: en-US; }" gives "English" and "en".
     */
    public static Pattern styleHeaderPattern = Pattern.compile("(?i)\\{.*name\\:\\s*(.*)\\s*\\;.*lang\\:\\s*(\\w+)(?:-\\w+)?\\s*\\;.*\\}");
    public static Pattern cssClassPattern = Pattern.compile("(?i)\\.(\\w+)\\s*");
    /**
     * Matches a leading sync tag whose start is in milliseconds, e.g. "<SYNC Start=1500>" gives
     * 1500.
     */
    public static Pattern syncPattern = Pattern.compile("(?i)^\\<sync start=\\s*(\\d+)\\s*>");
    /**
     * A paragraph tag with a class and an optional id attribute; group 2 is non-empty only when
     * the id is present.
     */
    public static Pattern paragraphPattern = Pattern.compile("(?i)^\\<p\\s+class\\s*=\\s*(\\w+)\\s*(id\\s*=[^>]*)?>");

    private static final int STATE_HEAD = 2;
    private static final int STATE_BODY = 4;
    public static int defaultParseMode;

    /**
     * parseMode starts at defaultParseMode, and each section restores the value it found on entry.
     */
    public SamiParser() {
        parseMode = defaultParseMode;
    }

    /**
     * Case-insensitive prefix test; the tag must begin the line.
     */
    public final boolean isOpeningTag(String line, String tag) {
        return line.toLowerCase().startsWith("<" + tag);
    }

    public final boolean isClosingTag(String line, String tag) {
        return line.toLowerCase().startsWith("</" + tag);
    }

    /**
     * Non-breaking spaces are removed before trimming.
     */
    public final String cleanHtml(String rawHtml) {
        Spanned spanned;
        // The two-argument fromHtml exists from API 24; older versions use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(rawHtml, Html.FROM_HTML_MODE_COMPACT);
        } else {
            spanned = Html.fromHtml(rawHtml);
        }
        return spanned.toString().replace("\u00A0", "").trim();
    }

    public final void parseBody(String line) throws IOException {
        if (!isOpeningTag(line, "body")) {
            return;
        }

        int prevParseMode = parseMode;
        parseMode = STATE_BODY;

        int curTime = 0;
        Cue curCue = null;
        String groupId = null;

        // Holds one open cue per class since the last sync; a second paragraph of the same class
        // before the next sync replaces the first.
        Map<String, Cue> cacheStyledText = new HashMap<>();
        while (true) {
            if (reader.ready()) {
                line = reader.readLine().trim();

                if (isClosingTag(line, "body")) {
                    parseMode = prevParseMode;
                    break;
                }

                Matcher syncMatcher = syncPattern.matcher(line);
                if (syncMatcher.lookingAt()) {
                    // The cue still being built is cached before the sync closes or keeps it.
                    if (!TextUtils.isEmpty(groupId)) {
                        cacheStyledText.put(groupId, curCue);
                    }
                    int syncTime = Integer.parseInt(syncMatcher.group(1));
                    // A sync at the time already open (bilingual files give each class its own)
                    // closes nothing, and the paragraphs of both are collected together.
                    Map<String, Cue> closing = syncTime == curTime ? new HashMap<String, Cue>() : cacheStyledText;
                    curTime = syncTime;

                    // for each cached class
                    for (Map.Entry<String, Cue> entry : closing.entrySet()) {
                        String entryGroupId = entry.getKey();
                        Cue cue = entry.getValue();

                        // Empty cues are dropped, as are those under "invalid_key", which are
                        // paragraphs carrying an id attribute.
                        if (!TextUtils.isEmpty(cue.text) && !"invalid_key".equals(entryGroupId)) {
                            // Each cached cue ends where the new sync starts. Example: a cue
                            // opened at sync 1500 (1.5 s) and closed by sync 4000 gets durationSec
                            // 2.5.
                            cue.durationSec = ((float) curTime / 1000) - cue.startSec;

                            // Word spans are start-inclusive, end-exclusive character ranges of
                            // each run of non-spaces: "hi there" gives (0, 2) and (3, 8).
                            cue.wordSpans = new ArrayList<>();
                            for (int i = 0; i < cue.text.length(); i++) {
                                if (cue.text.charAt(i) == ' ') continue;

                                // found the first start position of word
                                int startPos = i;

                                // move to the end of word
                                while (i < cue.text.length() && cue.text.charAt(i) != ' ') {
                                    i++;
                                }

                                cue.wordSpans.add(Pair.create(startPos, i));
                            }

                            // A class the head did not define gets a track named after the class,
                            // with its first two characters as language code: "ENCC" gives "EN",
                            // and "E" gives "E".
                            if (!tracks.containsKey(entryGroupId)) {
                                SubtitleTrack track = new SubtitleTrack();
                                track.url = "";
                                track.kind = "custom";

                                if (entryGroupId.length() >= 2) {
                                    track.languageCode = entryGroupId.substring(0, 2);
                                } else {
                                    track.languageCode = entryGroupId;
                                }

                                track.name = entryGroupId;
                                track.cues = new ArrayList<>();
                                tracks.put(entryGroupId, track);
                            }

                            tracks.get(entryGroupId).cues.add(cue);
                        }
                    }
                    // Empties the cache once flushed; on a repeated time, closing is a fresh map
                    // and the cache survives.
                    closing.clear();

                    // keep the text after the sync tag (sync and paragraph may share a line)
                    line = line.substring(syncMatcher.end()).trim();
                    // The open cue was cached above, so it is detached here; text before the next
                    // paragraph tag joins no cue.
                    curCue = null;
                    groupId = null;
                }


                Matcher pMatcher = paragraphPattern.matcher(line);
                if (pMatcher.lookingAt()) {

                    // push the prev cue
                    if (!TextUtils.isEmpty(groupId)) {
                        cacheStyledText.put(groupId, curCue);
                    }

                    String className = pMatcher.group(1);
                    String idTag = pMatcher.group(2);

                    // Paragraphs with an id attribute are grouped under "invalid_key" and never
                    // reach a track.
                    groupId = "invalid_key";
                    if (TextUtils.isEmpty(idTag) && !TextUtils.isEmpty(className)) {
                        groupId = className;
                    }

                    // start new cue
                    String tmpText = line.substring(pMatcher.end()).trim();
                    curCue = new Cue();
                    curCue.startSec = ((float) curTime / 1000);
                    curCue.text = cleanHtml(tmpText);
                    // The paragraph's own text is already in the cue, so clearing line keeps the
                    // continuation step below from adding it twice.
                    line = "";

                }

                // Any other non-empty line continues the open cue, joined to its text with a
                // newline.
                if (curCue != null && !TextUtils.isEmpty(line)) {
                    curCue.text = TextUtils.isEmpty(curCue.text) ? cleanHtml(line) : curCue.text + "\n" + cleanHtml(line);
                }
            } else {
                break;
            }
        }
    }

    public final void parseHead(String line) throws IOException {
        if (!isOpeningTag(line, "head")) {
            return;
        }

        int prevParseMode = parseMode;
        parseMode = STATE_HEAD;

        while (true) {
            if (reader.ready()) {
                line = reader.readLine().trim();
                // Only lines starting with a dot are read as class rules; a rule lacking a name or
                // a language creates no track.
                if (line.startsWith(".")) {
                    String className = null;
                    String name = null;
                    String lang = null;
                    Matcher cssMatcher = cssClassPattern.matcher(line);
                    if (cssMatcher.lookingAt()) {
                        className = cssMatcher.group(1);

                        line = line.substring(cssMatcher.end());

                        Matcher headerMatcher = styleHeaderPattern.matcher(line);
                        if (headerMatcher.lookingAt()) {
                            name = headerMatcher.group(1);
                            lang = headerMatcher.group(2);
                        }

                        if (!TextUtils.isEmpty(className) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(lang)) {
                            SubtitleTrack track = new SubtitleTrack();
                            track.url = "";
                            track.kind = "custom";
                            track.languageCode = lang;
                            track.name = name;
                            track.cues = new ArrayList<>();

                            // Keyed by class name so that body paragraphs of that class land in
                            // this track; a repeated class replaces the earlier track.
                            tracks.put(className, track);
                        }
                    }
                }

                if (isClosingTag(line, "head")) {
                    parseMode = prevParseMode;
                    break;
                }
            } else {
                break;
            }
        }
    }
}
