/*
 * Test helpers that start MainActivity under Robolectric and drive it the way a user does. Each
 * action that can post work (launch, tap, back, scrolling to an item) drains the main looper
 * afterwards, so a test's assertions see a settled screen. reset clears the store singletons
 * before each launch so that the launch builds them again. Docs is a fake documents provider: tree
 * fills its static map and registers it under AUTHORITY, and query answers document and children
 * lookups from that same map.
 */
package app.search.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.webkit.WebResourceRequest;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.store.LocalMediaStore;
import app.store.SearchHistoryStore;
import app.store.WatchHistoryStore;
import app.store.WordHistoryStore;

import com.sydarix.dingultube.MainActivity;
import com.sydarix.dingultube.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app from its launcher activity and drives it the way a user does. */
public final class MainScreens {
    /** The stores are app-wide singletons; a new app start reads them again from their files. */
    public static void reset() {
        WatchHistoryStore.instance = null;
        SearchHistoryStore.instance = null;
        LocalMediaStore.instance = null;
        WordHistoryStore.instance = null;
    }

    /**
     * Stores are reset before the activity is built, because setup() takes it through create,
     * start and resume, which may already use them. The idle afterwards runs whatever those steps
     * posted.
     */
    public static ActivityController<MainActivity> launch(Intent intent) {
        reset();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    public static MainActivity start() {
        return launch(new Intent(Intent.ACTION_MAIN)).get();
    }

    /**
     * Runs the tasks on Robolectric's paused main looper that are due at the current clock time.
     * Delayed tasks need idleFor instead.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(View view) {
        view.performClick();
        idle();
    }

    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    public static void back(Activity activity) {
        activity.onBackPressed();
        idle();
    }

    /**
     * Null when the fragment_container holds no fragment.
     */
    public static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Takes the next recorded start intent off the shadow's queue, so a second call returns the
     * intent after it, or null.
     */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The item view at position of a list, scrolled into view first. */
    public static View item(RecyclerView list, int position) {
        // RecyclerView only binds positions it has laid out. Without the scroll,
        // findViewHolderForAdapterPosition could return null for an off-screen row, and reading
        // itemView would then throw NullPointerException.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The card at position in the row at row of a screen's content_list. */
    public static View card(Activity activity, int row, int position) {
        RecyclerView rows = activity.findViewById(R.id.content_list);
        // Each row holds its own horizontal playlists list, so the row is scrolled into view first
        // and then the card inside it.
        return item((RecyclerView) item(rows, row).findViewById(R.id.playlists), position);
    }

    public static WebResourceRequest request(String url) {
        return request(url, true);
    }

    /** A request of the page itself (mainFrame) or of one of its parts. */
    public static WebResourceRequest request(String url, boolean mainFrame) {
        // Only the URL and the main-frame flag vary. Every fake request is a GET with no redirect,
        // no gesture and an empty header map.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new LinkedHashMap<>(); }
        };
    }

    /** A document tree the folder picker hands back: document id -> {name, MIME type}. */
    public static class Docs extends ContentProvider {
        public static final String AUTHORITY = "test.docs";
        /**
         * Static so that tree, called from the test, and query, called on the provider instance
         * Robolectric builds, see the same entries. Keys are document ids: "root" plus one "c" key
         * per child.
         */
        public static final Map<String, String[]> DOCS = new LinkedHashMap<>();

        /**
         * Arguments alternate name and MIME type, and an odd count throws at i + 1. Keys use the
         * even index, so two children become c0 and c2. The map is cleared first, so no earlier
         * tree leaks in.
         */
        public static Uri tree(String rootName, String... childNamesAndTypes) {
            DOCS.clear();
            DOCS.put("root", new String[]{rootName, DocumentsContract.Document.MIME_TYPE_DIR});
            for (int i = 0; i < childNamesAndTypes.length; i += 2) {
                DOCS.put("c" + i, new String[]{childNamesAndTypes[i], childNamesAndTypes[i + 1]});
            }
            Robolectric.buildContentProvider(Docs.class).create(AUTHORITY);
            return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A document URI such as tree/root/document/c0 has the segments [tree, root, document,
            // c0], so segment 3 is the asked-for id. A URI ending in "children" instead lists
            // every entry except root.
            MatrixCursor cursor = new MatrixCursor(projection);
            List<String> path = uri.getPathSegments();
            for (Map.Entry<String, String[]> doc : DOCS.entrySet()) {
                boolean children = "children".equals(uri.getLastPathSegment());
                if (children ? doc.getKey().equals("root") : !doc.getKey().equals(path.get(3))) continue;
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    // Only the display name, MIME type and document id columns are filled. Any
                    // other projected column stays null.
                    row[i] = column.equals(DocumentsContract.Document.COLUMN_DISPLAY_NAME) ? doc.getValue()[0]
                            : column.equals(DocumentsContract.Document.COLUMN_MIME_TYPE) ? doc.getValue()[1]
                            : column.equals(DocumentsContract.Document.COLUMN_DOCUMENT_ID) ? doc.getKey() : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
