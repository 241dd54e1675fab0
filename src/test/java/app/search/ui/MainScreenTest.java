/*
 * Exercises the main screen. It covers which tab buttons show, the home rows and recently watched
 * card, and playlist cards that open web results or the player. It also covers the search bar with
 * its saved searches and caption toggle, links shared into the app, the lifecycle under the
 * player, and back handling in web result pages. reset runs before each test. watched is also used
 * by MainHistoryTest to seed a watch.
 */
package app.search.ui;

import static app.search.ui.MainScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ToggleButton;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import app.player.ui.VideoScreen;
import app.store.SearchHistoryStore;
import app.store.WatchHistoryStore;

import com.mancj.materialsearchbar.MaterialSearchBar;

import com.sydarix.dingultube.MainActivity;
import com.sydarix.dingultube.PlayerActivity;
import com.sydarix.dingultube.R;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void freshStores() {
        reset();
    }

    static void watched(String vid, float positionSec) {
        // Adds one watch of the given video at the given position, stamped now, with playlist
        // Talks; the home card later passes that playlist to the player.
        WatchHistoryStore.getInstance(RuntimeEnvironment.getApplication())
                .addWatch(vid, "Video " + vid, 100, positionSec, 180000, System.currentTimeMillis(), "Talks", false, false, null);
    }

    static void assertPlayer(Intent intent, String vid, String playlist) {
        // The intent must target PlayerActivity. The playlist may be null when a card opens the
        // player without one.
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(vid, intent.getStringExtra("video_id"));
        assertEquals(playlist, intent.getStringExtra("playlist_name"));
    }

    @Test
    public void tabBarShowsHistoryOnceWatchedAndCommunityOnlyInKorean() {
        ActivityController<MainActivity> app = launch(new Intent(Intent.ACTION_MAIN));
        MainActivity a = app.get();
        assertTrue(shown(a) instanceof HomeFragment);
        // The home label is fully opaque while the home tab is shown.
        assertEquals(1f, ((TextView) ((android.view.ViewGroup) a.findViewById(R.id.home_button_container)).getChildAt(1)).getAlpha(), 0);
        assertEquals(View.GONE, a.findViewById(R.id.history_button_container).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.naver_cafe_button_container).getVisibility());
        watched("v1", 50);
        // Visibility is checked again on resume, so a pause and resume after the first watch makes
        // the history button appear.
        app.pause().resume();
        assertEquals(View.VISIBLE, a.findViewById(R.id.history_button_container).getVisibility());

        // The Korean locale shows the community button, which starts a view intent. The finally
        // block restores US so later tests keep English strings.
        Locale.setDefault(Locale.KOREAN);
        try {
            MainActivity ko = start();
            assertEquals(View.VISIBLE, ko.findViewById(R.id.naver_cafe_button_container).getVisibility());
            tap(ko, R.id.naver_cafe_button_container);
            assertEquals(Intent.ACTION_VIEW, started(ko).getAction());
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void homeListsPlaylistRowsAndRecentlyWatchedCardResumesPlayer() {
        watched("old", 10);
        watched("new", 42);
        MainActivity a = start();
        RecyclerView rows = a.findViewById(R.id.content_list);
        // Four rows, with Recently watched first. Its first card is the last watched video, which
        // resumes at its saved 42 seconds in playlist Talks.
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals("Recently watched", ((TextView) item(rows, 0).findViewById(R.id.category_title)).getText());
        assertEquals("Learn English", ((TextView) item(rows, 1).findViewById(R.id.category_title)).getText());
        assertEquals(3, ((RecyclerView) item(rows, 1).findViewById(R.id.playlists)).getAdapter().getItemCount());
        View card = card(a, 0, 0);
        assertEquals("Video new", ((TextView) card.findViewById(R.id.card_title)).getText());
        tap(card.findViewById(R.id.card_view));
        Intent player = started(a);
        assertPlayer(player, "new", "Talks");
        assertEquals(42f, player.getFloatExtra("start_time_sec", 0), 0);
    }

    @Test
    public void playlistCardsOpenResultsSearchOrPlayerAndBackReturnsHome() {
        MainActivity a = start();
        tap(card(a, 0, 2));
        WebSearchFragment results = (WebSearchFragment) shown(a);
        // This card loads results without the sp parameter, while the card at 0, 0 adds sp, the
        // same parameter the caption toggle controls.
        assertEquals("https://www.youtube.com/results?search_query=english+pronunciation",
                shadowOf(results.webView).getLastLoadedUrl());
        back(a);
        assertTrue(shown(a) instanceof HomeFragment);

        tap(card(a, 0, 0));
        assertEquals("https://m.youtube.com/results?search_query=english%20lesson&sp=EgIoAQ%253D%253D",
                shadowOf(((WebSearchFragment) shown(a)).webView).getLastLoadedUrl());
        back(a);

        tap(card(a, 1, 2));
        // A card can also open the player directly with no playlist name, leaving home shown
        // underneath.
        assertPlayer(started(a), "Xx0HW9Hshdc", null);
        assertTrue(shown(a) instanceof HomeFragment);
    }

    /** Types a search into the home screen's search bar and confirms it; returns the page loaded. */
    static String search(MainActivity a, String text) {
        // The bar's first container holds the tap target at index 0 and the text field at index 1.
        ViewGroup bar = (ViewGroup) ((ViewGroup) a.findViewById(R.id.searchBar)).getChildAt(0);
        tap(bar.getChildAt(0));
        EditText field = (EditText) bar.getChildAt(1);
        field.setText(text);
        // Fires the search action as the keyboard's search key would, then returns the URL the
        // results page loaded.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        return shadowOf(((WebSearchFragment) shown(a)).webView).getLastLoadedUrl();
    }

    static ViewGroup suggestions(MainActivity a) {
        MaterialSearchBar bar = a.findViewById(R.id.searchBar);
        tap(((ViewGroup) bar.getChildAt(0)).getChildAt(0));
        // The blocking view covers the screen while the suggestion list is open.
        assertEquals(View.VISIBLE, a.findViewById(R.id.blocking_view).getVisibility());
        return (ViewGroup) bar.getChildAt(1);
    }

    @Test
    public void searchOpensResultsAndSavedSearchesCanBeRepeatedOrDeleted() {
        MainActivity a = start();
        // With the caption toggle on, as at start, the query gets the sp parameter; turned off,
        // the plain query is loaded.
        assertEquals("https://m.youtube.com/results?search_query=cats&sp=EgIoAQ%253D%253D", search(a, "cats"));
        back(a);
        ((ToggleButton) a.findViewById(R.id.cc_toggle)).setChecked(false);
        assertEquals("https://m.youtube.com/results?search_query=dogs", search(a, "dogs"));
        back(a);

        ViewGroup list = suggestions(a);
        // Saved searches are listed newest first, dogs then cats, and tapping the cats row
        // searches it again.
        assertEquals(2, list.getChildCount());
        assertEquals("dogs", ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText());
        tap(list.getChildAt(1));
        assertTrue(shadowOf(((WebSearchFragment) shown(a)).webView).getLastLoadedUrl().contains("search_query=cats"));
        back(a);

        list = suggestions(a);
        // Repeating cats moves it to the top. Its delete button then removes it from both the list
        // and the store.
        assertEquals("cats", ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText());
        tap(((ViewGroup) list.getChildAt(0)).getChildAt(1));
        assertEquals(1, list.getChildCount());
        assertEquals(Arrays.asList("dogs"), SearchHistoryStore.getInstance(a).getSearchTexts());
    }

    @Test
    public void sharedLinkOpensPlayer() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://youtu.be/abc123");
        MainActivity a = launch(share).get();
        assertPlayer(started(a), "abc123", "SHARE");
        // The shared text is removed from the activity's intent once handled. Both youtu.be links
        // and watch?v= links yield the video id.
        assertFalse(a.getIntent().hasExtra(Intent.EXTRA_TEXT));

        share.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=def456");
        assertPlayer(started(launch(share).get()), "def456", "SHARE");
    }

    @Test
    public void theMainScreenStopsUnderThePlayerAndResumesWhenBackLeavesIt() {
        ActivityController<MainActivity> main = launch(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://youtu.be/" + VideoScreen.VID));
        Intent open = started(main.get());
        // The main activity is stopped while the player is in front. It must resume once the
        // player finishes and is destroyed.
        main.pause().stop();
        VideoScreen s = new VideoScreen(open, false);
        assertEquals(VideoScreen.VID, s.ui.videoId);
        back(s.activity);
        assertTrue(s.activity.isFinishing());
        s.controller.pause().stop().destroy();
        assertTrue(s.activity.isDestroyed());
        main.restart().resume();
        assertEquals(Lifecycle.State.RESUMED, main.get().getLifecycle().getCurrentState());
    }

    @Test
    public void backOntoUnfilteredResultsStepsPastThemWhileTheLeftPageStillLoads() {
        MainActivity a = start();
        String cats = search(a, "cats");
        WebView web = ((WebSearchFragment) shown(a)).webView;
        // History order is cats, then dogs without sp, then dogs with sp, so one back lands on the
        // unfiltered dogs page.
        shadowOf(web).pushEntryToHistory(cats);
        shadowOf(web).pushEntryToHistory("https://m.youtube.com/results?search_query=dogs");
        shadowOf(web).pushEntryToHistory("https://m.youtube.com/results?search_query=dogs&sp=EgIoAQ%253D%253D");
        back(a);
        // The script request passed with false does not trigger a step. Only the unfiltered
        // results request makes the page go back once more, giving two go-back calls in all.
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request("https://m.youtube.com/s/app.js", false));
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request("https://m.youtube.com/results?search_query=dogs"));
        idle();
        assertEquals(2, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void youtubeTabOpensWatchPagesInPlayerAndBackStepsThroughPages() {
        MainActivity a = start();
        tap(a, R.id.youtube_button_container);
        WebView web = ((WebSearchFragment) shown(a)).webView;
        // The tab first loads a Google accounts page.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://accounts.google.com/"));

        shadowOf(web).pushEntryToHistory("https://m.youtube.com/");
        shadowOf(web).pushEntryToHistory("https://m.youtube.com/watch?v=vid9");
        // An intercepted watch request opens the player with playlist Youtube Home and steps the
        // web view back off the watch page.
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request("https://m.youtube.com/watch?v=vid9"));
        idle();
        assertPlayer(started(a), "vid9", "Youtube Home");
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        shadowOf(web).pushEntryToHistory("https://m.youtube.com/results?search_query=x");
        // Back from the results page steps back once more inside the web view, and the web tab
        // stays shown.
        back(a);
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertTrue(shown(a) instanceof WebSearchFragment);
    }
}
