// Stands in for the Drive v3 client (obfuscated b.f.b.a.b.a): carries out on the device, in
// b.f.b.a.LocalDrive, the file requests the app sends (create, create with an upload, list with a query,
// update parents). Its context comes from the account credential it is built with.
package b.f.b.a.b;

import android.content.Context;

import b.f.b.a.LocalDrive;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.services.AbstractGoogleClient;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonObjectParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class a extends AbstractGoogleClient {

    /** A query term "'value' in field". */
    private static final Pattern IN = Pattern.compile("'([^']*)' in (\\w+)");
    /** A query term "field='value'" or "field=value". */
    private static final Pattern EQUAL = Pattern.compile("(\\w+)\\s*=\\s*'?([^']*?)'?");

    private final LocalDrive store;

    a(a_2 builder) {
        super(builder);
        store = new LocalDrive(builder.context);
    }

    /** The files resource. */
    public b_2 a() {
        return new b_2();
    }

    @Override
    public void initialize(AbstractGoogleClientRequest<?> request) throws IOException {
        super.initialize(request);
    }

    /** The builder. */
    public static final class a_2 extends AbstractGoogleClient.Builder {
        private final Context context;

        public a_2(HttpTransport transport, JsonFactory jsonFactory, GoogleAccountCredential credential) {
            super(transport, "https://www.googleapis.com/", "drive/v3/", new JsonObjectParser(jsonFactory), credential);
            context = credential.getContext();
        }

        @Override
        public a_2 setApplicationName(String applicationName) {
            return (a_2) super.setApplicationName(applicationName);
        }

        @Override
        public a build() {
            return new a(this);
        }
    }

    /** The files resource. */
    public class b_2 {

        /** A request that creates a file with the metadata. */
        public Create a(b.f.b.a.b.c.a file) {
            return new Create(file, null);
        }

        /** A request that creates a file with the metadata and uploads the content. */
        public Create a(b.f.b.a.b.c.a file, FileContent content) {
            return new Create(file, content);
        }

        public class Create extends AbstractGoogleClientRequest<b.f.b.a.b.c.a> {
            private final b.f.b.a.b.c.a file;
            private final FileContent content;

            Create(b.f.b.a.b.c.a file, FileContent content) {
                super(a.this, "POST", "files", null, b.f.b.a.b.c.a.class);
                this.file = file;
                this.content = content;
            }

            /** Sets the fields to answer. Every field is answered. */
            public Create a(String fields) {
                return this;
            }

            @Override
            public b.f.b.a.b.c.a execute() throws IOException {
                return store.create(file, content);
            }
        }

        /** A request that lists the files matching its query. */
        public class b_3 extends AbstractGoogleClientRequest<b.f.b.a.b.c.b_2> {
            private String query;

            public b_3() {
                super(a.this, "GET", "files", null, b.f.b.a.b.c.b_2.class);
            }

            /** Sets the query: terms joined with " and ". */
            public b_3 b(String query) {
                this.query = query;
                return this;
            }

            /** Sets the spaces to search. There is one, "drive". */
            public b_3 c(String spaces) {
                return this;
            }

            /** Sets the fields to answer. Every field is answered. */
            public b_3 a(String fields) {
                return this;
            }

            @Override
            public b.f.b.a.b.c.b_2 execute() throws IOException {
                List<b.f.b.a.b.c.a> found = new ArrayList<>();
                for (b.f.b.a.b.c.a file : store.list()) {
                    if (query == null || matches(file)) {
                        found.add(file);
                    }
                }
                return new b.f.b.a.b.c.b_2(found);
            }

            private boolean matches(b.f.b.a.b.c.a file) throws IOException {
                for (String term : query.split(" and ")) {
                    Matcher in = IN.matcher(term.trim());
                    Matcher equal = EQUAL.matcher(term.trim());
                    if (in.matches()) {
                        Object values = file.get(in.group(2));
                        if (!(values instanceof Collection && ((Collection<?>) values).contains(in.group(1)))) {
                            return false;
                        }
                    } else if (equal.matches()) {
                        if (!String.valueOf(file.get(equal.group(1))).equals(equal.group(2))) {
                            return false;
                        }
                    } else {
                        throw new IOException("Invalid query term: " + term);
                    }
                }
                return true;
            }
        }

        /** A request that moves a file between folders. */
        public class c_2 extends AbstractGoogleClientRequest<b.f.b.a.b.c.a> {
            private final String fileId;
            private String addParents;
            private String removeParents;

            /** The metadata is not read: only the parents change. */
            public c_2(String fileId, b.f.b.a.b.c.a metadata) {
                super(a.this, "PATCH", "files/{fileId}", null, b.f.b.a.b.c.a.class);
                this.fileId = fileId;
            }

            /** Sets the ids of the folders to add, comma separated. */
            public c_2 a(String addParents) {
                this.addParents = addParents;
                return this;
            }

            /** Sets the ids of the folders to remove, comma separated. */
            public c_2 b(String removeParents) {
                this.removeParents = removeParents;
                return this;
            }

            @Override
            public b.f.b.a.b.c.a execute() throws IOException {
                b.f.b.a.b.c.a file = store.read(fileId);
                List<String> parents = new ArrayList<>(file.parents);
                if (removeParents != null) {
                    parents.removeAll(Arrays.asList(removeParents.split(",")));
                }
                if (addParents != null) {
                    parents.addAll(Arrays.asList(addParents.split(",")));
                }
                file.parents = parents;
                store.write(file);
                return file;
            }
        }
    }
}
