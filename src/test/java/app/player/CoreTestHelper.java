package app.player;

import android.content.Context;

import app.player.ui.settings.PreferenceHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import site.SiteServer;

/** Shared by the tests: the site stand-in and its files. */
public final class CoreTestHelper {
    private static SiteServer server;

    /** Starts the site stand-in on a free port over a folder once, points the app at it and returns the folder. */
    public static File startSite(Context context) throws IOException {
        if (server == null) {
            server = new SiteServer(Files.createTempDirectory("site").toFile(), 0);
        }
        PreferenceHelper.getInstance(context).prefs.edit().putString("site_base_url", server.getBaseUrl()).commit();
        return server.root;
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
}
