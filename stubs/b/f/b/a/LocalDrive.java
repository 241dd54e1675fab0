// The device folder the Drive and Docs stand-ins (b.f.b.a.b.a, b.f.b.a.a.a.a) keep their files in:
// <files folder>/drive/<id>.json holds a file's metadata as JSON, plus for a document its "text" and its
// "links" ({"start", "end", "url"}, with start and end counted in the text from 0); <id> holds an uploaded
// file's bytes. A file made without parents lies in the top folder, "root".
package b.f.b.a;

import android.content.Context;

import b.f.b.a.b.c.a;

import com.google.api.client.http.FileContent;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.IOUtils;

import java.io.File;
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

    private final File folder;

    public LocalDrive(Context context) {
        folder = new File(context.getFilesDir(), "drive");
        folder.mkdirs();
    }

    public a read(String id) throws IOException {
        File file = new File(folder, id + ".json");
        if (!file.exists()) {
            throw new FileNotFoundException("File not found: " + id);
        }
        try (InputStream in = new FileInputStream(file)) {
            return JSON.fromInputStream(in, StandardCharsets.UTF_8, a.class);
        }
    }

    public void write(a file) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(folder, file.getId() + ".json"))) {
            out.write(JSON.toPrettyString(file).getBytes(StandardCharsets.UTF_8));
        }
    }

    public List<a> list() throws IOException {
        List<a> files = new ArrayList<>();
        for (String name : folder.list()) {
            if (name.endsWith(".json")) {
                files.add(read(name.substring(0, name.length() - ".json".length())));
            }
        }
        return files;
    }

    /** Stores a new file with the metadata and, when given, the content's bytes. */
    public a create(a file, FileContent content) throws IOException {
        file.id = UUID.randomUUID().toString();
        file.ownedByMe = true;
        file.trashed = false;
        if (file.parents == null) {
            file.parents = new ArrayList<>(Collections.singletonList("root"));
        }
        if (content != null) {
            if (file.mimeType == null) {
                file.mimeType = content.getType();
            }
            try (InputStream in = content.getInputStream();
                 OutputStream out = new FileOutputStream(new File(folder, file.id))) {
                IOUtils.copy(in, out);
            }
        }
        write(file);
        return file;
    }
}
