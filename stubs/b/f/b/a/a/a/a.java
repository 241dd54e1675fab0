// Stands in for the Docs v1 client (obfuscated b.f.b.a.a.a.a): creates documents and carries out their batch
// updates (insert text at an index, set a link over a range) on the device, in b.f.b.a.LocalDrive, where a new
// document lies in the top folder like any Drive file. Its context comes from the account credential it is
// built with.
package b.f.b.a.a.a;

import android.content.Context;

import b.f.b.a.LocalDrive;
import b.f.b.a.a.a.c.i0;
import b.f.b.a.a.a.c.o;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.services.AbstractGoogleClient;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonObjectParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class a extends AbstractGoogleClient {

    private final LocalDrive store;

    a(a_2 builder) {
        super(builder);
        store = new LocalDrive(builder.context);
    }

    /** The documents resource. */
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
            super(transport, "https://docs.googleapis.com/", "", new JsonObjectParser(jsonFactory), credential);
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

    /** The documents resource. */
    public class b_2 {

        /** A request that creates an empty document with the given one's title. */
        public class b_3 extends AbstractGoogleClientRequest<o> {
            private final o document;

            public b_3(o document) {
                super(a.this, "POST", "v1/documents", null, o.class);
                this.document = document;
            }

            /** Sets the fields to answer. Every field is answered. */
            public b_3 a(String fields) {
                return this;
            }

            @Override
            public o execute() throws IOException {
                b.f.b.a.b.c.a file = new b.f.b.a.b.c.a().b(document.title).a("application/vnd.google-apps.document");
                file.set("text", "");
                file.set("links", new ArrayList<>());
                store.create(file, null);
                o created = new o().a(document.title);
                created.documentId = file.id;
                return created;
            }
        }

        /** A request that applies the body's changes to the document in order. */
        public class a_2 extends AbstractGoogleClientRequest<b.f.b.a.a.a.c.c_2> {
            private final String documentId;
            private final b.f.b.a.a.a.c.b_2 body;

            public a_2(String documentId, b.f.b.a.a.a.c.b_2 body) {
                super(a.this, "POST", "v1/documents/{documentId}:batchUpdate", null, b.f.b.a.a.a.c.c_2.class);
                this.documentId = documentId;
                this.body = body;
            }

            @Override
            public b.f.b.a.a.a.c.c_2 execute() throws IOException {
                b.f.b.a.b.c.a file = store.read(documentId);
                StringBuilder text = new StringBuilder((String) file.get("text"));
                List<Object> links = new ArrayList<>((List<?>) file.get("links"));
                for (i0 request : body.requests) {
                    if (request.insertText != null) {
                        // Index 1 is the start of the text.
                        text.insert(request.insertText.location.index - 1, request.insertText.text);
                    }
                    if (request.updateTextStyle != null
                            && Arrays.asList(request.updateTextStyle.fields.split(",")).contains("link")) {
                        int start = request.updateTextStyle.range.startIndex - 1;
                        int end = request.updateTextStyle.range.endIndex - 1;
                        if (start < 0 || end > text.length() || start >= end) {
                            throw new IOException("Invalid range " + (start + 1) + "-" + (end + 1));
                        }
                        Map<String, Object> link = new LinkedHashMap<>();
                        link.put("start", start);
                        link.put("end", end);
                        link.put("url", request.updateTextStyle.textStyle.link.url);
                        links.add(link);
                    }
                }
                file.set("text", text.toString());
                file.set("links", links);
                store.write(file);
                return new b.f.b.a.a.a.c.c_2();
            }
        }
    }
}
