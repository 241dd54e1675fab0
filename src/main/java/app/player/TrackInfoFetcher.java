/*
 * Loads a video's title and subtitle track list into a SubtitleManager when run. It first calls
 * loadWatchPageMeta and stops there if that produced any track. Otherwise it requests the video
 * info up to three times, cutting the title and captionTracks JSON objects out of the URL-decoded
 * response by brace counting. It calls fetchTrackList when no caption object is present or after
 * the third failure. A successful source sets the manager's state to INITIALIZED, which
 * SubtitleManager.fetchCues requires before it downloads cues.
 */
package app.player;

import android.net.Uri;
import android.text.TextUtils;

import app.player.SubtitleManager.LoadState;

import com.google.common.io.Closeables;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

// Loads the title and the subtitle track list of a video.
public class TrackInfoFetcher implements Runnable {
    public final SubtitleManager manager;
    public final String videoId;

    public TrackInfoFetcher(SubtitleManager manager, String videoId) {
        this.manager = manager;
        this.videoId = videoId;
    }

    @Override
    public void run() {
        // Get watch page.
        manager.loadWatchPageMeta(videoId);
        // Any track from the watch page is enough; its title, if found, is kept and the video-info
        // request is skipped.
        if (!manager.tracks.isEmpty()) {
            // Already found some track information
            manager.state = LoadState.INITIALIZED;
            return;
        }


        // Retry 3 times at most.
        for (int i = 0; i < 3; ++i) {
            // Each attempt requests the video info again; the host can be replaced through the
            // site_base_url setting.
            String urlString = manager.siteUrl("https://youtube.com", "/get_video_info?html5=1&video_id=<id>")
                    .replace("<id>", videoId);
            // A failed attempt's tracks are dropped, so a retry does not add them twice.
            int tracksBefore = manager.tracks.size();
            InputStream input = null;

            try {
                URL url = new URL(urlString);
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();
                int fileLength = urlConnection.getContentLength();

                input = new BufferedInputStream(urlConnection.getInputStream(), 8192);
                OutputStream output = new ByteArrayOutputStream();

                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                // The body is decoded with the platform default charset, then URL-decoded as a
                // whole so the embedded JSON can be searched as plain text.
                String result = Uri.decode(output.toString()).toString();
                String titleString = "";
                int titleIndex = result.indexOf("\"title\":{");
                if (titleIndex > 0) {
                    int depth = 0;
                    // titleIndex + 8 is the opening brace of the title object, since the searched
                    // string is nine characters ending in {.
                    int braceIndex = titleIndex + 8;
                    // The scan counts braces from that opening brace and stops when depth returns
                    // to zero; a backslash skips itself and the next character, so escaped quotes
                    // are passed over. For {"simpleText":"A"}, depth goes to 1 and then to 0 at
                    // the last brace.
                    while (braceIndex < result.length()) {
                        if (result.charAt(braceIndex) == '\\')   // Skip \"
                        {
                            braceIndex += 2;
                            continue;
                        }
                        if (result.charAt(braceIndex) == '{')
                            ++depth;
                        if (result.charAt(braceIndex) == '}')
                            --depth;

                        if (depth == 0)   // matched, exit.
                        {
                            titleString = result.substring(titleIndex + 8, braceIndex + 1);
                            break;
                        }

                        ++braceIndex;
                    }

                    if (!TextUtils.isEmpty(titleString)) {
                        try {
                            JSONObject title = new JSONObject(titleString);
                            if (title.has("simpleText")) {
                                // Plus signs are turned into spaces; a title that fails to parse
                                // is left unset.
                                manager.title = title.getString("simpleText").replace('+', ' ');
                            }
                        } catch (Exception e) {
                            // do nothing.
                        }
                    }
                }


                // Without a captionTracks object, fetchTrackList takes over; it runs inside this
                // try, so if it throws, the catch below rolls back and starts another attempt.
                int startIndex = result.indexOf("{\"captionTracks\"");
                if (startIndex < 0) {
                    // Fall back.
                    manager.fetchTrackList(videoId);
                    return;
                }

                String trackInfo = "";
                int depth = 0;
                int braceIndex = startIndex;
                // Uses the same brace matching as for the title, starting at the object's own
                // opening brace.
                while (braceIndex < result.length()) {
                    if (result.charAt(braceIndex) == '\\')   // Skip \"
                    {
                        braceIndex += 2;
                        continue;
                    }
                    if (result.charAt(braceIndex) == '{')
                        ++depth;
                    if (result.charAt(braceIndex) == '}')
                        --depth;

                    if (depth == 0)   // matched, exit.
                    {
                        trackInfo = result.substring(startIndex, braceIndex + 1);
                        break;
                    }

                    ++braceIndex;
                }

                // An unbalanced object leaves trackInfo empty, which fails this attempt.
                if (TextUtils.isEmpty(trackInfo)) {
                    throw new RuntimeException("empty trackInfo");
                }

                JSONObject trackInfoJson = new JSONObject(trackInfo);

                output.flush();
                output.close();
                input.close();

                JSONArray tracks = trackInfoJson.getJSONArray("captionTracks");
                // Entries are taken in order until the first one that lacks baseUrl, a name with
                // simpleText, or languageCode; that entry and all later ones are ignored.
                for (int j = 0; j < tracks.length(); ++j) {
                    JSONObject track = tracks.getJSONObject(j);
                    if (track.has("baseUrl")
                            && track.has("name") && track.getJSONObject("name").has("simpleText")
                            && track.has("languageCode")) {
                        SubtitleTrack subtitle = new SubtitleTrack();
                        subtitle.url = track.getString("baseUrl");
                        subtitle.name = track.getJSONObject("name").getString("simpleText").replace('+', ' ');
                        subtitle.languageCode = track.getString("languageCode");
                        if (track.has("kind")) {
                            subtitle.kind = track.getString("kind");
                        }
                        manager.tracks.add(subtitle);
                    } else {
                        break;
                    }
                }

                // Reached even when no entry qualified, so an empty captionTracks array still ends
                // in INITIALIZED with no tracks.
                manager.state = LoadState.INITIALIZED;

            } catch (Exception e) {
                manager.tracks.subList(tracksBefore, manager.tracks.size()).clear();
                // After the third failure fetchTrackList is called outside the try, so its
                // exception leaves run.
                if (i == 2) {
                    // Try another strategy.
                    manager.fetchTrackList(videoId);
                    return;
                }
                continue;
            } finally {
                Closeables.closeQuietly(input);
            }
            break;
        }

        if (manager.state != LoadState.INITIALIZED) {
            // No track list could be loaded.
            manager.state = LoadState.ERROR;
        }
    }
}
