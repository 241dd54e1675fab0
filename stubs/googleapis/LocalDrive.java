// The device folder the Drive and Docs server stand-in (googleapis.LocalGoogleApis) keeps its files in:
// <files folder>/drive/<id>.json holds a file's metadata as JSON, plus for a document its "text" and its
// "links" ({"start", "end", "url"}, with start and end counted in the text from 0); <id> holds an uploaded
// file's bytes. A file made without parents lies in the top folder, "root".
package googleapis;

import android.content.Context;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.model.File;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class LocalDrive {

    private static final JsonFactory JSON = GsonFactory.getDefaultInstance();

    private final java.io.File folder;

    public LocalDrive(Context context) {
        folder = new java.io.File(context.getFilesDir(), "drive");
        folder.mkdirs();
    }

    public File read(String id) throws IOException {
        java.io.File file = new java.io.File(folder, id + ".json");
        if (!file.exists()) {
            throw new FileNotFoundException("File not found: " + id);
        }
        try (InputStream in = new FileInputStream(file)) {
            return JSON.fromInputStream(in, StandardCharsets.UTF_8, File.class);
        }
    }

    public void write(File file) throws IOException {
        try (OutputStream out = new FileOutputStream(new java.io.File(folder, file.getId() + ".json"))) {
            out.write(JSON.toPrettyString(file).getBytes(StandardCharsets.UTF_8));
        }
    }

    public List<File> list() throws IOException {
        List<File> files = new ArrayList<>();
        for (String name : folder.list()) {
            if (name.endsWith(".json")) {
                files.add(read(name.substring(0, name.length() - ".json".length())));
            }
        }
        return files;
    }

    /** Stores a new file with the metadata and, when given, the content's bytes. */
    public File create(File file, byte[] content) throws IOException {
        file.setId(UUID.randomUUID().toString());
        file.setOwnedByMe(true);
        file.setTrashed(false);
        if (file.getParents() == null) {
            file.setParents(new ArrayList<>(Collections.singletonList("root")));
        }
        if (content != null) {
            try (OutputStream out = new FileOutputStream(new java.io.File(folder, file.getId()))) {
                out.write(content);
            }
        }
        write(file);
        return file;
    }
}
