/*
 * Keeps one video's subtitle state for the player and downloads a chosen track's cues.
 * loadWatchPageMeta cuts the player JSON out of the watch page as the page streams in, and turns
 * its caption and translation entries into tracks. fetchTrackList parses an XML track list
 * instead, and TrackInfoFetcher decides which of them runs. fetchCues refuses to start until state
 * is INITIALIZED, then parses the track's XML on AppExecutors.background into Cue objects with
 * word spans and trimmed durations. findTrack and findTrackByName pick from the loaded list, and
 * each fixed server address is built through siteUrl, so the site_base_url setting can replace the
 * host.
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import app.player.ui.AppExecutors;
import app.player.ui.settings.PreferenceHelper;

import com.google.common.io.Closeables;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.BufferedInputStream;
import java.io.CharArrayWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds the title, track list and load state of one video. Both loaders append to tracks, and
 * only a failed attempt takes back what it added.
 */
public class SubtitleManager {
    /**
     * Appended to in arrival order by loadWatchPageMeta, fetchTrackList and TrackInfoFetcher;
     * findTrack and findTrackByName return the first match, so earlier entries win.
     */
    public final List<SubtitleTrack> tracks = new ArrayList<SubtitleTrack>();
    /**
     * Set from the page JSON by loadWatchPageMeta or from the video info by TrackInfoFetcher; it
     * stays null if neither finds one.
     */
    public String title;
    /**
     * Starts UNINITIALIZED; fetchTrackList and TrackInfoFetcher set INITIALIZED, and fetchCues
     * returns a cancelled future in any other state.
     */
    public LoadState state = LoadState.UNINITIALIZED;
    /**
     * Read by siteUrl for the site_base_url override.
     */
    public final SharedPreferences settings;

    public enum LoadState {
        ERROR, UNINITIALIZED, INITIALIZING, INITIALIZED
    }

    public SubtitleManager(Context context) {
        settings = PreferenceHelper.getInstance(context).prefs;
    }

    /**
     * The site's own host, or the server named by the site_base_url setting, followed by path.
     */
    public String siteUrl(String host, String path) {
        // An empty or missing setting falls back to the host passed in; path is appended as given,
        // so callers pass it with its leading slash.
        String base = settings.getString("site_base_url", "");
        return (TextUtils.isEmpty(base) ? host : base) + path;
    }

    // Download and parse the cues of a track.
    public ListenableFuture<AppExecutors.Marker> fetchCues(SubtitleTrack track) {
        // Cues already present are reused without a download, so a track whose cues are set is
        // never downloaded again.
        if (track.cues != null) {
            return Futures.immediateFuture(AppExecutors.DONE);
        }

        // Before a track list has loaded, no download is attempted and the caller gets a cancelled
        // future.
        if (state != LoadState.INITIALIZED) {
            return Futures.immediateCancelledFuture();
        }

        final SubtitleTrack finalTrack = track;
        // The download runs on AppExecutors.background. On success it fills
        // finalTrack.cues; otherwise it throws with the error message.
        return AppExecutors.background.submit(new Runnable() {
            @Override
            public void run() {
                InputStream input = null;
                try {
                    URL url = new URL(finalTrack.url);
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.connect();
                    int fileLength = urlConnection.getContentLength();

                    input = new BufferedInputStream(urlConnection.getInputStream(), 8192);

                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    // A null encoding makes the parser detect the document's encoding itself.
                    factory.setNamespaceAware(true);
                    XmlPullParser parser = factory.newPullParser();
                    parser.setInput(input, null);

                    // cue is the element being read; it is non-null only between a text start tag
                    // and its end tag.
                    List<Cue> cues = new ArrayList<Cue>();
                    Cue cue = null;
                    int eventType = parser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        String name = null;
                        switch (eventType) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                name = parser.getName();
                                if (name.equals("text")) {
                                    cue = new Cue();
                                    // A missing or non-numeric start or dur attribute throws here
                                    // and fails the whole track through the catch below.
                                    cue.startSec = Float.valueOf(parser.getAttributeValue(null, "start"));
                                    cue.durationSec = Float.valueOf(parser.getAttributeValue(null, "dur"));
                                }
                                name = "Start tag " + parser.getName();
                                break;
                            case XmlPullParser.END_TAG:
                                name = "End tag " + parser.getName();
                                // A cue is kept only if a TEXT event gave it non-empty text, so
                                // empty elements and those blanked by sanitizeText are dropped.
                                if (parser.getName().equals("text")) {
                                    if (cue != null) {
                                        if (!TextUtils.isEmpty(cue.text)) {
                                            cues.add(cue);
                                        }
                                        cue = null;
                                    }
                                }
                                break;
                            case XmlPullParser.TEXT:
                                name = "Text " + parser.getText();
                                String s = parser.getText();
                                // Text outside a text element is ignored, and the
                                // whitespace-stripped copy only tests for content; the stored text
                                // comes from the unstripped getText.
                                if (cue != null) {
                                    if (!TextUtils.isEmpty(s)) {
                                        s = s.replaceAll("\\s+", "");
                                        if (!TextUtils.isEmpty(s)) {
                                            // If one element yields several TEXT events, each
                                            // non-blank one replaces the cue's text and word spans
                                            // rather than adding to them.
                                            cue.text = sanitizeText(AppExecutors.fromHtml(parser.getText()).toString());

                                            // Preprocess the words.
                                            cue.wordSpans = new ArrayList<>();
                                            // Spans are half-open [start, end) character ranges
                                            // split on the space character only; for "ab  cd" the
                                            // loop skips the two spaces and records (0,2) and
                                            // (4,6).
                                            int i = 0;
                                            while (i < cue.text.length()) {
                                                while (i < cue.text.length() && cue.text.charAt(i) == ' ') {
                                                    ++i;
                                                }
                                                if (i >= cue.text.length()) {
                                                    break;
                                                }

                                                int st = i;
                                                while (i < cue.text.length() && cue.text.charAt(i) != ' ') {
                                                    ++i;
                                                }
                                                cue.wordSpans.add(Pair.create(st, i));
                                            }
                                        }
                                    }

                                }
                                break;
                        }
                        eventType = parser.next();
                    }

                    // Correct duration using start range.
                    for (int i = 0; i < cues.size() - 1; ++i) {
                        cue = cues.get(i);
                        Cue next = cues.get(i + 1);
                        float interval = next.startSec - cue.startSec;
                        float newDuration = interval - .2f;
                        // Each cue but the last is cut to end 0.2 s before the next one starts,
                        // while staying between 0.05 s and its own dur. For starts 2.0 and 5.0
                        // with dur 4.0, the gap of 3.0 gives 2.8. A next cue that starts earlier
                        // yields 0.05.
                        cue.durationSec = Math.min(Math.max(newDuration, .05f), cue.durationSec);
                    }

                    // With no usable cues the task fails and track.cues stays null, so a later
                    // fetchCues call downloads again.
                    if (cues.isEmpty())
                        throw new RuntimeException("No Subtitle");
                    finalTrack.cues = cues;
                } catch (Exception e) {
                    // Any exception, parse errors included, is rethrown as a RuntimeException
                    // carrying only the message, which makes the returned future fail.
                    Log.e("Error: ", e.getMessage());
                    throw new RuntimeException(e.getMessage());
                } finally {
                    // Runs on success and on failure; closeQuietly accepts the null left when the
                    // connection failed before the stream opened.
                    Closeables.closeQuietly(input);
                }
            }
        }, AppExecutors.DONE);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns an empty string when the whole text is wrapped in braces, which makes fetchCues drop
     * that cue; it expects text of at least one character.
     */
    public final String sanitizeText(String text) {
        if (text.charAt(0) == '{' && text.charAt(text.length() - 1) == '}') {
            return "";
        }

        return text;
    }

    /**
     * Tries three passes in order of preference. The first wants an exact code and a kind other
     * than "asr", the second a code that starts with languageCode and a kind other than "asr", and
     * the third an exact code of any kind. For "en" with tracks "en" (asr) and "en-GB", the second
     * pass returns "en-GB". Returns null if none match; languageCode must be non-null.
     */
    public SubtitleTrack findTrack(String languageCode) {
        for (SubtitleTrack track : this.tracks) {
            if (languageCode.equals(track.languageCode)
                    && !"asr".equals(track.kind)) {
                return track;
            }
        }

        for (SubtitleTrack track : this.tracks) {
            if (!TextUtils.isEmpty(track.languageCode) && track.languageCode.startsWith(languageCode)
                    && !"asr".equals(track.kind)) {
                return track;
            }
        }

        // Find per language code
        for (SubtitleTrack track : this.tracks) {
            if (languageCode.equals(track.languageCode)) {
                return track;
            }
        }

        return null;
    }

    /**
     * Returns the first track whose name equals name exactly, or null; name must be non-null.
     */
    public SubtitleTrack findTrackByName(String name) {
        for (SubtitleTrack track : this.tracks) {
            if (name.equals(track.name)) {
                return track;
            }
        }

        return null;
    }

    // Fallback track list lookup, used when the video info yields no caption tracks.
    public final void fetchTrackList(String videoId) {

        // Retry 3 times at most.
        for (int i = 0; i < 3; ++i) {
            // The <id> placeholder is replaced after siteUrl, giving the list request for this
            // video.
            String urlString = siteUrl("https://video.google.com", "/timedtext?type=list&lang=en&v=<id>")
                    .replace("<id>", videoId);
            // A failed attempt's tracks are dropped, so a retry does not add them twice.
            int tracksBefore = this.tracks.size();
            InputStream input = null;

            try {
                URL url = new URL(urlString);
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();
                int fileLength = urlConnection.getContentLength();

                input = new BufferedInputStream(urlConnection.getInputStream(), 8192);

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(input, null);

                List<SubtitleTrack> subs = new ArrayList<SubtitleTrack>();
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = null;
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            name = parser.getName();
                            // Each track element becomes a SubtitleTrack whose URL requests that
                            // language, plus the track's name when it has one.
                            if (name.equals("track")) {
                                String langCode = parser.getAttributeValue(null, "lang_code");
                                String trackName = parser.getAttributeValue(null, "name");

                                SubtitleTrack track = new SubtitleTrack();
                                track.url = siteUrl("https://video.google.com", "/timedtext?type=track&lang=") + Uri.encode(langCode)
                                        + "&v=" + videoId;
                                if (!TextUtils.isEmpty(trackName)) {
                                    track.url += "&name=<trackname>".replace("<trackname>", Uri.encode(trackName));
                                    track.name = trackName;
                                }

                                // The display name falls back from name to lang_translated, then
                                // to lang_original, then to the language code itself.
                                if (TextUtils.isEmpty(track.name)) {
                                    track.name = parser.getAttributeValue(null, "lang_translated");
                                }
                                if (TextUtils.isEmpty(track.name)) {
                                    track.name = parser.getAttributeValue(null, "lang_original");
                                }
                                if (TextUtils.isEmpty(track.name)) {
                                    track.name = langCode;
                                }
                                track.languageCode = langCode;

                                // Tracks go straight into this.tracks, so a parse error after some
                                // track elements leaves partial entries that the catch below
                                // removes.
                                this.tracks.add(track);
                            }
                            name = "Start tag " + parser.getName();
                            break;
                        case XmlPullParser.END_TAG:
                            name = "End tag " + parser.getName();
                            break;
                        case XmlPullParser.TEXT:
                            name = "Text " + parser.getText();
                            break;
                        default:
                            break;
                    }

                    eventType = parser.next();
                }

                // The default English track is added only when the whole list is empty, including
                // tracks added before this call.
                if (this.tracks.isEmpty()) {
                    SubtitleTrack track = new SubtitleTrack();
                    track.url = siteUrl("https://video.google.com", "/timedtext?type=track&lang=en&v=<id>")
                            .replace("<id>", videoId);
                    track.name = "English CC";
                    track.languageCode = "en";
                    this.tracks.add(track);
                }

                // This is what lets fetchCues run.
                this.state = LoadState.INITIALIZED;
            } catch (Exception e) {
                this.tracks.subList(tracksBefore, this.tracks.size()).clear();
                // The first two failures retry; the third logs and throws, so the caller sees the
                // exception.
                if (i == 2) {
                    Log.e("Error: ", e.getMessage());
                    throw new RuntimeException(e.getMessage());
                }
                continue;
            } finally {
                Closeables.closeQuietly(input);
            }
            // Reached only after a success, since a failure leaves through continue or throw.
            break;
        }
    }

    // Load the watch page, which has meta-data, subtitle and video.
    public final void loadWatchPageMeta(String videoId) {
        // Retry 3 times at most.
        for (int i = 0; i < 3; ++i) {
            // A failed attempt's tracks are dropped, so a retry does not add them twice.
            int tracksBefore = this.tracks.size();
            InputStream is = null;

            try {
                String urlString = siteUrl("https://www.youtube.com", "/watch?v=") + videoId + "&bpctr=9999999999&has_verified=1";

                URL url = new URL(urlString);
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();
                int fileLength = urlConnection.getContentLength();

                {
                    is = urlConnection.getInputStream();

                    // One reader decodes the whole page, so a character is never cut between
                    // batches.
                    Reader input = new InputStreamReader(new BufferedInputStream(is, 8192), "UTF-8");
                    // baos holds characters read but not yet searched, plus whatever a search puts
                    // back for the next batch.
                    CharArrayWriter baos = new CharArrayWriter();

                    char[] data = new char[4096];
                    int count;

                    String result = null;
                    // sb is null while the marker is still being sought and collects the JSON text
                    // once it is found; json is set only when a terminator is found.
                    StringBuilder sb = null;
                    String json = null;

                    // Search for meta.
                    loop:
                    while (true) {
                        // read blocks until at least one character is available, or returns -1 at
                        // the end of the page.
                        count = input.read(data);
                        if (count > 0) {
                            baos.write(data, 0, count);
                        }
                        // Characters are searched in batches of more than 1024; what is left at
                        // the end of the page is searched once more.
                        if (baos.size() > 1024 || count == -1) {
                            if (sb == null) {
                                result = baos.toString();
                                baos.reset();
                                // The marker is 31 characters, so metaIndex + 30 is its opening
                                // brace and sb starts with the JSON object. The JSON part of this
                                // batch goes back to be searched for the terminator below.
                                int metaIndex = result.indexOf("var ytInitialPlayerResponse = {");
                                if (metaIndex >= 0) {
                                    sb = new StringBuilder();
                                    baos.write(result.substring(metaIndex + 30));
                                } else {
                                    // Continue searching a little (a 30-match).
                                    // Puts back the last 30 characters. At most 30 of the marker's
                                    // 31 characters can fall in this batch, so a marker cut across
                                    // two batches is still found next time.
                                    int keep = Math.min(30, result.length());
                                    baos.write(result, result.length() - keep, keep);
                                }
                            }
                            // Runs in the same pass that found the marker, so that batch is
                            // searched for a terminator at once.
                            if (sb != null) {
                                result = baos.toString();
                                baos.reset();
                                sb.append(result);
                                // The tail covers this batch plus the 30 characters before it, so
                                // a terminator split between batches is still found; with sb at
                                // 5000 characters after appending 1100, tailStart is 3870.
                                int tailStart = Math.max(0, sb.length() - result.length() - 30);
                                String tail = sb.substring(tailStart);
                                // Terminators are tried in this order and the first one found in
                                // the tail wins; the JSON ends just before its semicolon.
                                int end = tail.indexOf(";var meta = ");
                                if (end < 0) {
                                    end = tail.indexOf(";</script");
                                }
                                if (end < 0) {
                                    end = tail.indexOf(";\n");
                                }
                                if (end >= 0) {
                                    // tailStart + end converts the tail position back to an index
                                    // in sb.
                                    json = sb.substring(0, tailStart + end);
                                    break loop;
                                }
                            }
                        }
                        // At the end of the page the batch above has already had its final search,
                        // so the loop can stop.
                        if (count == -1) {
                            break;
                        }
                    }
                    baos.close();
                    input.close();

                    // Without a marker or a terminator, the method returns without retrying and
                    // adds no tracks.
                    if (TextUtils.isEmpty(json)) {
                        return;
                    }

                    // Malformed JSON throws here and counts as a failed attempt.
                    JSONObject jsonNode = new JSONObject(json);

                    if (jsonNode.has("videoDetails") && jsonNode.getJSONObject("videoDetails").has("title")) {
                        title = jsonNode.getJSONObject("videoDetails").getString("title");
                    }

                    // With no captions key, only the title is set and no tracks are added.
                    if (!jsonNode.has("captions")) {
                        return;
                    }

                    Set<String> captionLanguages = new HashSet<String>();
                    // A captions object without playerCaptionsTracklistRenderer throws and counts
                    // as a failed attempt.
                    JSONObject renderer = jsonNode.getJSONObject("captions").getJSONObject("playerCaptionsTracklistRenderer");
                    Uri subtitleUri = null;
                    if (renderer.has("captionTracks")) {
                        JSONArray captionTracks = renderer.getJSONArray("captionTracks");
                        for (int j = 0; j < captionTracks.length(); ++j) {
                            JSONObject track = captionTracks.getJSONObject(j);
                            SubtitleTrack subtitle = new SubtitleTrack();
                            // getString throws when baseUrl is absent, failing the attempt; an
                            // empty value only skips the entry.
                            subtitle.url = track.getString("baseUrl");
                            if (TextUtils.isEmpty(subtitle.url)) {
                                continue;
                            }
                            // Relative URLs are made absolute with the watch-page host or the
                            // site_base_url override.
                            if (subtitle.url.startsWith("/")) {
                                subtitle.url = siteUrl("https://www.youtube.com", subtitle.url);
                            }
                            // The first caption URL is kept as the base for every translated track
                            // below.
                            if (subtitleUri == null) {
                                try {
                                    subtitleUri = Uri.parse(subtitle.url);
                                } catch (Exception e) {
                                    // Do nothing.
                                }
                            }

                            subtitle.name = null;
                            // Entries without a name object, without simpleText or a first run
                            // text, or without languageCode are skipped.
                            if (!track.has("name")) {
                                continue;
                            }
                            if (track.getJSONObject("name").has("simpleText")) {
                                subtitle.name = track.getJSONObject("name").getString("simpleText");
                            }
                            if (TextUtils.isEmpty(subtitle.name)) {
                                if (track.getJSONObject("name").has("runs")) {
                                    JSONArray runs = track.getJSONObject("name").getJSONArray("runs");
                                    if (runs.length() > 0) {
                                        subtitle.name = runs.getJSONObject(0).getString("text");
                                    }
                                }
                            }
                            if (TextUtils.isEmpty(subtitle.name)) {
                                continue;
                            }

                            if (!track.has("languageCode")) {
                                continue;
                            }

                            subtitle.languageCode = track.getString("languageCode");
                            if (track.has("kind")) {
                                subtitle.kind = track.getString("kind");
                            }
                            // Languages that have a caption track are recorded, so the translation
                            // list below does not add them again.
                            captionLanguages.add(subtitle.languageCode);
                            this.tracks.add(subtitle);
                        }
                    }

                    if (renderer.has("translationLanguages")) {
                        JSONArray translationLanguages = renderer.getJSONArray("translationLanguages");
                        for (int j = 0; j < translationLanguages.length(); ++j) {
                            JSONObject track = translationLanguages.getJSONObject(j);
                            SubtitleTrack subtitle = new SubtitleTrack();

                            subtitle.name = null;
                            if (!track.has("languageName")) {
                                continue;
                            }
                            if (track.getJSONObject("languageName").has("simpleText")) {
                                subtitle.name = track.getJSONObject("languageName").getString("simpleText");
                            }
                            if (TextUtils.isEmpty(subtitle.name)) {
                                if (track.getJSONObject("languageName").has("runs")) {
                                    JSONArray runs = track.getJSONObject("languageName").getJSONArray("runs");
                                    if (runs.length() > 0) {
                                        // Only a name taken from runs gets the suffix; a
                                        // simpleText name is used as is.
                                        subtitle.name = runs.getJSONObject(0).getString("text") + " (auto-translated)";
                                    }
                                }
                            }
                            if (TextUtils.isEmpty(subtitle.name)) {
                                continue;
                            }

                            if (!track.has("languageCode")) {
                                continue;
                            }

                            subtitle.languageCode = track.getString("languageCode");
                            if (captionLanguages.contains(subtitle.languageCode)) {
                                continue;
                            }

                            // Only entries without kind get a kind, "asr"; entries that have one
                            // are left with kind null.
                            if (!track.has("kind")) {
                                subtitle.kind = "asr";
                            }
                            // The URL is the first caption track's URL with a tlang parameter
                            // added for this language, for example tlang=fr.
                            subtitle.url = subtitleUri
                                    .buildUpon()
                                    .appendQueryParameter("tlang", subtitle.languageCode)
                                    .build().toString();
                            this.tracks.add(subtitle);
                        }
                    }
                }
            } catch (Exception e) {
                this.tracks.subList(tracksBefore, this.tracks.size()).clear();
                // The third failure is only logged, and the caller continues with the tracks it
                // had before.
                if (i == 2) {
                    Log.e("SubtitleController", "Failed to load meta from webpage: " + e.getMessage());
                }
                continue;
            } finally {
                Closeables.closeQuietly(is);
            }
            break;
        }
    }
}
