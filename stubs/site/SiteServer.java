// Stands in for the video site's caption endpoints, which can't be reached here: the watch page
// (/watch, with its player response), /get_video_info, and the timedtext list and tracks
// (/timedtext and the caption tracks' /api/timedtext). For a video id it serves what the folder
// root/id/ holds:
// - title.txt: the title;
// - lang.xml and lang.asr.xml: a caption track (named after the language) and an automatic one,
//   in the site's timedtext XML (transcript, text start dur);
// - missing.txt (optional): the endpoints (watch, get_video_info, list) that answer 404.
// The app is pointed at it by the app-wide setting site_base_url (http://localhost:port).
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SiteServer {
    public final File root;
    public final HttpServer server;

    /** Port 0 takes a free port. */
    public SiteServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String body = null;
        if (path.equals("/watch")) {
            // An unknown id, or one whose missing.txt names the endpoint, gets 404 here, unlike
            // the site, which answers a watch page for a video it can't play with 200 and the
            // error inside its player response.
            File dir = videoDir(query.get("v"), "watch");
            if (dir != null) {
                body = "<html><head><title>" + xml(title(dir)) + "</title></head><body><script>"
                        + "var ytInitialPlayerResponse = " + playerResponse(dir, query.get("v"), "") + ";"
                        + "var meta = document.createElement('meta');</script></body></html>\n";
            }
        } else if (path.equals("/get_video_info")) {
            File dir = videoDir(query.get("video_id"), "get_video_info");
            if (dir != null) {
                body = "status=ok&player_response="
                        + URLEncoder.encode(playerResponse(dir, query.get("video_id"), base), "UTF-8");
            }
        } else if (path.endsWith("/timedtext") && "list".equals(query.get("type"))) {
            File dir = videoDir(query.get("v"), "list");
            if (dir != null) {
                StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?><transcript_list>");
                for (String[] track : tracks(dir)) {
                    sb.append("<track name=\"").append(xml(track[1])).append("\" lang_code=\"").append(track[0])
                            .append("\" lang_original=\"").append(xml(language(track[0])))
                            .append("\" lang_translated=\"").append(xml(language(track[0]))).append("\"/>");
                }
                body = sb.append("</transcript_list>").toString();
            }
        } else if (path.endsWith("/timedtext")) {
            File dir = videoDir(query.get("v"), "");
            boolean asr = "asr".equals(query.get("kind"))
                    || (query.get("name") != null && query.get("name").endsWith("(auto-generated)"));
            File file = dir == null ? null : new File(dir, query.get("lang") + (asr ? ".asr.xml" : ".xml"));
            if (file != null && file.isFile()) {
                // Sends the stored XML as it is, whatever fmt or tlang the request asks for,
                // unlike the site, which can convert a track to other formats or translate it.
                body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The video's folder, or null when there is none or it lists the endpoint as missing. */
    private File videoDir(String id, String endpoint) throws IOException {
        File dir = id == null || id.contains("/") || id.contains("..") ? null : new File(root, id);
        if (dir == null || !dir.isDirectory()) {
            return null;
        }
        File missing = new File(dir, "missing.txt");
        if (!endpoint.isEmpty() && missing.isFile()
                && Arrays.asList(new String(Files.readAllBytes(missing.toPath()), StandardCharsets.UTF_8)
                        .trim().split("\\s+")).contains(endpoint)) {
            return null;
        }
        return dir;
    }

    private static String title(File dir) throws IOException {
        File file = new File(dir, "title.txt");
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : "";
    }

    /** Each track as {languageCode, name, kind}, in file name order. */
    private static List<String[]> tracks(File dir) {
        List<String[]> tracks = new ArrayList<>();
        String[] names = dir.list();
        Arrays.sort(names);
        for (String name : names) {
            if (name.endsWith(".asr.xml")) {
                String lang = name.substring(0, name.length() - 8);
                tracks.add(new String[] {lang, language(lang) + " (auto-generated)", "asr"});
            } else if (name.endsWith(".xml")) {
                String lang = name.substring(0, name.length() - 4);
                tracks.add(new String[] {lang, language(lang), null});
            }
        }
        return tracks;
    }

    private static String language(String code) {
        return Locale.forLanguageTag(code).getDisplayLanguage(Locale.ENGLISH);
    }

    /**
     * The player response: title, and the caption tracks when there are any. The watch page gives
     * relative track urls, get_video_info absolute ones.
     */
    private static String playerResponse(File dir, String id, String base) throws IOException {
        // Holds only the video id, title and caption tracks, with no playabilityStatus or
        // streamingData, both of which the site's player response carries.
        StringBuilder sb = new StringBuilder("{\"videoDetails\":{\"videoId\":\"").append(json(id))
                .append("\",\"title\":\"").append(json(title(dir))).append("\"}");
        List<String[]> tracks = tracks(dir);
        if (!tracks.isEmpty()) {
            sb.append(",\"captions\":{\"playerCaptionsTracklistRenderer\":{\"captionTracks\":[");
            for (int i = 0; i < tracks.size(); i++) {
                String[] track = tracks.get(i);
                sb.append(i > 0 ? "," : "").append("{\"baseUrl\":\"").append(base).append("/api/timedtext?v=")
                        .append(URLEncoder.encode(id, "UTF-8")).append("&lang=").append(track[0])
                        .append(track[2] != null ? "&kind=asr" : "").append("\",\"name\":{\"simpleText\":\"")
                        .append(json(track[1])).append("\"},\"languageCode\":\"").append(track[0]).append('"')
                        .append(track[2] != null ? ",\"kind\":\"asr\"" : "").append('}');
            }
            sb.append("]}}");
        }
        return sb.append(",\"microformat\":{\"playerMicroformatRenderer\":{\"title\":{\"simpleText\":\"")
                .append(json(title(dir))).append("\"}}}}").toString();
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
