// Stands in for Google's Drive v3 and Docs v1 servers: an HTTP transport that answers, on the device, the
// requests the real Drive and Docs clients send (list files with a query, create a file, upload a file's
// content in a resumable upload, move a file between folders, create a document, apply a document's batch
// update of inserted text and links), keeping the files in googleapis.LocalDrive.
package googleapis;

import android.content.Context;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.docs.v1.model.BatchUpdateDocumentRequest;
import com.google.api.services.docs.v1.model.BatchUpdateDocumentResponse;
import com.google.api.services.docs.v1.model.Document;
import com.google.api.services.docs.v1.model.Request;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class LocalGoogleApis extends HttpTransport {

    private static final JsonFactory JSON = GsonFactory.getDefaultInstance();
    /** A query term "'value' in field". */
    private static final Pattern IN = Pattern.compile("'([^']*)' in (\\w+)");
    /** A query term "field='value'" or "field=value". */
    private static final Pattern EQUAL = Pattern.compile("(\\w+)\\s*=\\s*'?([^']*?)'?");

    private final LocalDrive store;
    /** The metadata of the resumable uploads begun, by upload id. */
    private final Map<String, File> uploads = new HashMap<>();

    public LocalGoogleApis(Context context) {
        store = new LocalDrive(context);
    }

    @Override
    public boolean supportsMethod(String method) {
        return true;
    }

    @Override
    protected LowLevelHttpRequest buildRequest(String method, String url) {
        return new LowLevelHttpRequest() {
            private final Map<String, String> headers = new HashMap<>();

            @Override
            public void addHeader(String name, String value) {
                headers.put(name.toLowerCase(Locale.ROOT), value);
            }

            @Override
            public LowLevelHttpResponse execute() throws IOException {
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                if (getStreamingContent() != null) {
                    getStreamingContent().writeTo(content);
                }
                byte[] body = content.toByteArray();
                if ("gzip".equals(getContentEncoding())) {
                    body = ByteStreams.toByteArray(new GZIPInputStream(new ByteArrayInputStream(body)));
                }
                try {
                    return answer(method, new GenericUrl(url), headers, body);
                } catch (IOException e) {
                    // A failure while reading or changing the store comes back as status 400 with
                    // the message as the reason phrase and an empty body, unlike Drive and Docs,
                    // which answer with a JSON error body and a status that fits the failure, such
                    // as 404 for an unknown file.
                    return new Response(400, e.getMessage(), null);
                }
            }
        };
    }

    private LowLevelHttpResponse answer(String method, GenericUrl url, Map<String, String> headers, byte[] body)
            throws IOException {
        String path = url.getRawPath();
        if (path.equals("/drive/v3/files") && method.equals("GET")) {
            List<File> found = new ArrayList<>();
            String query = (String) url.getFirst("q");
            for (File file : store.list()) {
                if (query == null || matches(file, query)) {
                    found.add(file);
                }
            }
            // Returns all matches in one list with every stored field and no next page token,
            // whatever pageSize or fields the request gives, unlike Drive, which pages the results
            // and returns only the fields asked for.
            return json(new FileList().setFiles(found));
        } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
            return json(store.create(parse(body, File.class), null));
        } else if (path.equals("/upload/drive/v3/files") && method.equals("POST")
                && "resumable".equals(url.getFirst("uploadType"))) {
            String uploadId = UUID.randomUUID().toString();
            File file = body.length == 0 ? new File() : parse(body, File.class);
            if (file.getMimeType() == null) {
                file.setMimeType(headers.get("x-upload-content-type"));
            }
            uploads.put(uploadId, file);
            GenericUrl location = url.clone();
            location.put("upload_id", uploadId);
            Response response = new Response(200, "", null);
            response.location = location.build();
            return response;
        } else if (path.equals("/upload/drive/v3/files") && method.equals("PUT")
                && uploads.containsKey((String) url.getFirst("upload_id"))) {
            // Takes the whole body of one PUT as the file's content and ends the upload there; the
            // Content-Range chunks and 308 answers of Drive's resumable protocol are not supported
            // here.
            File file = uploads.remove((String) url.getFirst("upload_id"));
            return json(store.create(file, body));
        } else if (path.startsWith("/drive/v3/files/") && method.equals("PATCH")) {
            // Only the addParents and removeParents parameters change the file; the request body
            // is not read, unlike Drive, which also applies the metadata sent in it.
            File file = store.read(path.substring("/drive/v3/files/".length()));
            List<String> parents = new ArrayList<>(file.getParents());
            String removeParents = (String) url.getFirst("removeParents");
            String addParents = (String) url.getFirst("addParents");
            if (removeParents != null) {
                parents.removeAll(Arrays.asList(removeParents.split(",")));
            }
            if (addParents != null) {
                parents.addAll(Arrays.asList(addParents.split(",")));
            }
            file.setParents(parents);
            store.write(file);
            return json(file);
        } else if (path.equals("/v1/documents") && method.equals("POST")) {
            Document document = parse(body, Document.class);
            File file = new File().setName(document.getTitle()).setMimeType("application/vnd.google-apps.document");
            file.set("text", "");
            file.set("links", new ArrayList<>());
            store.create(file, null);
            return json(new Document().setTitle(document.getTitle()).setDocumentId(file.getId()));
        } else if (path.startsWith("/v1/documents/") && path.endsWith(":batchUpdate") && method.equals("POST")) {
            String documentId = path.substring("/v1/documents/".length(), path.length() - ":batchUpdate".length());
            File file = store.read(documentId);
            StringBuilder text = new StringBuilder((String) file.get("text"));
            List<Object> links = new ArrayList<>((List<?>) file.get("links"));
            // Only insertText at a location and updateTextStyle requests whose fields include link
            // change the stored document; other requests are skipped here, unlike Docs, which
            // applies them, and the response carries no replies.
            for (Request request : parse(body, BatchUpdateDocumentRequest.class).getRequests()) {
                if (request.getInsertText() != null) {
                    // Index 1 is the start of the text.
                    text.insert(request.getInsertText().getLocation().getIndex() - 1, request.getInsertText().getText());
                }
                if (request.getUpdateTextStyle() != null
                        && Arrays.asList(request.getUpdateTextStyle().getFields().split(",")).contains("link")) {
                    int start = request.getUpdateTextStyle().getRange().getStartIndex() - 1;
                    int end = request.getUpdateTextStyle().getRange().getEndIndex() - 1;
                    if (start < 0 || end > text.length() || start >= end) {
                        throw new IOException("Invalid range " + (start + 1) + "-" + (end + 1));
                    }
                    Map<String, Object> link = new LinkedHashMap<>();
                    link.put("start", start);
                    link.put("end", end);
                    link.put("url", request.getUpdateTextStyle().getTextStyle().getLink().getUrl());
                    links.add(link);
                }
            }
            file.set("text", text.toString());
            file.set("links", links);
            store.write(file);
            return json(new BatchUpdateDocumentResponse().setDocumentId(documentId));
        }
        return new Response(404, "Not found: " + method + " " + path, null);
    }

    /**
     * Understands only terms joined by " and ", each either 'value' in field or field=value;
     * Drive's or, not, contains, != and other operators match neither pattern and so give an
     * IOException, which becomes a 400 answer.
     */
    private static boolean matches(File file, String query) throws IOException {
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

    private static <T> T parse(byte[] body, Class<T> type) throws IOException {
        return JSON.fromInputStream(new ByteArrayInputStream(body), StandardCharsets.UTF_8, type);
    }

    private static Response json(Object value) throws IOException {
        return new Response(200, "", JSON.toString(value).getBytes(StandardCharsets.UTF_8));
    }

    /** An answer: a status, a JSON body or none, and the upload's location when one was begun. */
    private static final class Response extends LowLevelHttpResponse {
        private final int status;
        private final String reason;
        private final byte[] body;
        private String location;

        Response(int status, String reason, byte[] body) {
            this.status = status;
            this.reason = reason;
            this.body = body == null ? new byte[0] : body;
        }

        @Override
        public InputStream getContent() {
            return new ByteArrayInputStream(body);
        }

        @Override
        public String getContentEncoding() {
            return null;
        }

        @Override
        public long getContentLength() {
            return body.length;
        }

        @Override
        public String getContentType() {
            return "application/json; charset=UTF-8";
        }

        @Override
        public String getStatusLine() {
            return "HTTP/1.1 " + status + " " + reason;
        }

        @Override
        public int getStatusCode() {
            return status;
        }

        @Override
        public String getReasonPhrase() {
            return reason;
        }

        @Override
        public int getHeaderCount() {
            return location == null ? 0 : 1;
        }

        @Override
        public String getHeaderName(int index) {
            return "Location";
        }

        @Override
        public String getHeaderValue(int index) {
            return location;
        }
    }
}
