/*
 * Builds the home screen. onCreate parses a bundled JSON resource into playlists, grouped by
 * category into static sections. onCreateView shows those sections as a vertical list whose rows
 * each hold a horizontal card list. onResume puts a recently watched row at index 0 and handles a
 * shared video link, relying on the Android lifecycle having already run onCreate and onCreateView
 * to set watchHistoryStore and searchBar. Card taps go to HistoryCardClickListener and
 * PlaylistClickListener. Confirmed searches and tapped suggestions open a WebSearchFragment on the
 * back stack and are stored in the search history.
 */
package app.search.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.player.ui.BaseActivity;
import app.player.VideoLauncher;
import app.ui.BaseFragment;
import app.store.SearchHistoryStore;
import app.store.WatchHistoryStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.sydarix.dingultube.R;
import com.sydarix.dingultube.data.WatchHistory;
import com.sydarix.dingultube.data.YoutubePlaylist;
import com.mancj.materialsearchbar.MaterialSearchBar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the search bar's callbacks: confirmed searches, button presses and the opening or
 * closing of search mode.
 */
public class HomeFragment extends BaseFragment implements MaterialSearchBar.OnSearchActionListener {

    /**
     * These lists are static, so they outlive this fragment and are shared by every instance.
     * onCreate replaces them only when parsing yields at least one playlist.
     */
    public static final List<YoutubePlaylist> allPlaylists = new ArrayList<>();
    /**
     * Rows of the outer list, read directly by sectionAdapter. Entry 0 may be the history row,
     * marked by a non-null history, and the rest are category rows built in onCreate.
     */
    public static final List<Section> sections = new ArrayList<>();
    public View rootView;
    /**
     * Its checked state is passed as a flag to every WebSearchFragment opened from this screen;
     * onActivityCreated turns it on.
     */
    public ToggleButton ccToggle;
    public RecyclerView contentList;
    public SectionAdapter sectionAdapter;
    /**
     * Set in onCreate and read on every onResume.
     */
    public WatchHistoryStore watchHistoryStore;
    public MaterialSearchBar searchBar;

    /**
     * Runs on each return to this screen, so the history row and the suggestions are refreshed
     * every time, while a shared link is handled only once because its extra is removed
     * afterwards.
     */
    @Override
    public void onResume() {
        super.onResume();
        // With an empty store nothing is added, and a history row already present is left as it
        // was.
        if (!watchHistoryStore.history.isEmpty()) {
            RecyclerView.Adapter adapter;
            // Index 0 holds the history section once one has been inserted. No rows, or a null
            // history there, means no history row exists yet.
            if (sections.isEmpty() || sections.get(0).history == null) {
                // Example: after the first video is watched, sections is [Kids, Music]. This row,
                // filled from getRecent(10), is inserted in front, giving [history, Kids, Music].
                Section historySection = new Section();
                historySection.title = getString(R.string.category_recently_watched);
                historySection.history = watchHistoryStore.getRecent(10);
                historySection.adapter = new HistoryAdapter(historySection.history);
                sections.add(0, historySection);
                // Inserting a row changes the outer list, so the outer adapter is the one
                // notified.
                adapter = sectionAdapter;
            } else {
                // The row already exists, so only its card list is swapped and its own adapter
                // notified; the outer list keeps the same rows.
                adapter = sections.get(0).adapter;
                ((HistoryAdapter)adapter).items = watchHistoryStore.getRecent(10);
            }
            adapter.notifyDataSetChanged();
        }
        // clear search text
        searchBar.setText(null);
        // The suggestions are rebuilt from the store, so searches added or removed since the last
        // visit show up.
        searchBar.setLastSuggestions(SearchHistoryStore.getInstance(getActivity()).getSearchTexts());
        if (getActivity().getIntent() != null) {
            Bundle b = getActivity().getIntent().getExtras();
            if (b != null) {
                if (b.containsKey(Intent.EXTRA_TEXT)) {
                    String sharedText = b.getString(Intent.EXTRA_TEXT);
                    String id = null;
                    try {
                        // Any exception while parsing or reading the host, such as plain text with
                        // no host, leaves id null, so nothing launches, but the extra is still
                        // cleared.
                        Uri uri = Uri.parse(sharedText);
                        if (uri.getHost().contains("youtu.be")) {
                            // "https://youtu.be/media-id"
                            id = uri.getLastPathSegment();
                        } else if (uri.getHost().contains("youtube.com") &&
                                "/watch".equals(uri.getPath())) {
                            // "https://youtube.com/watch?v=Xx0HW9Hshdc"
                            id = uri.getQueryParameter("v");
                        }
                    } catch (Exception e) {
                    }

                    // The shared video starts straight away in the player, tagged with the source
                    // SHARE.
                    if (id != null) {
                        VideoLauncher.launch(getContext(), id, null, false, null, "SHARE", null, false);
                    }
                    // The extra is removed and the intent stored back, so the next onResume, for
                    // example after returning from the player, does not launch the same video
                    // again.
                    getActivity().getIntent().removeExtra(Intent.EXTRA_TEXT);
                    getActivity().setIntent(getActivity().getIntent());
                }
            }
        }
    }

    /**
     * ccToggle exists by now because onCreateView ran first. Checking it restores full opacity
     * through the listener set there whenever the state changes.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HomeViewModel homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel.class);
        ccToggle.setChecked(true);
    }

    /**
     * Reads the raw items resource into a string, parses it into playlists and rebuilds the static
     * lists. watchHistoryStore must be set here because onResume reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        watchHistoryStore = WatchHistoryStore.getInstance(getContext());
        InputStream is = getResources().openRawResource(R.raw.en_items);
        Writer writer = new StringWriter();
        // The text is copied in 1024-char chunks: a 2500-char file takes reads of 1024, 1024 and
        // 452 before read returns -1.
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (Exception e) {
        } finally {
            // Read errors are ignored, so the string may be partial or empty; the stream is closed
            // either way.
            try {
                is.close();
            } catch (Exception e) {
            }
        }
        String jsonString = writer.toString();

        try {
            // An empty or broken string throws here, and the outer catch leaves allPlaylists and
            // sections as they were.
            JSONObject jsonObject = new JSONObject(jsonString);
            // getInt throws when version is missing or not a number, which also abandons the whole
            // parse.
            int version = jsonObject.getInt("version");

            List<YoutubePlaylist> playlists = new ArrayList<>();
            JSONArray itemsArray = jsonObject.getJSONArray("items");
            // A language code such as en, compared with each item's device_lang.
            String currentLanguage = Locale.getDefault().getLanguage();
            for (int i = 0; i < itemsArray.length(); ++i) {
                // a malformed item is skipped
                try {
                    // The cast throws for an element that is not an object, which lands in the
                    // per-item catch.
                    JSONObject item = (JSONObject)itemsArray.get(i);
                    // Items without device_lang appear for every language. Items with one appear
                    // only when it equals the device language, so fr is dropped on an en device.
                    if (item.has("device_lang") && !currentLanguage.equals(item.getString("device_lang"))) {
                        continue;
                    }
                    // image, a non-empty title and category are required. search, url,
                    // image_scale_type, use_youtube and cc_off are optional and default to null or
                    // false.
                    if (item.has("image")) {
                        Uri imageUri = Uri.parse(item.getString("image"));
                        String title;
                        if (item.has("title")) {
                            title = item.getString("title");
                            // An empty title drops the item without any log line, unlike the other
                            // missing fields.
                            if (!TextUtils.isEmpty(title)) {
                                String category;
                                if (item.has("category")) {
                                    category = item.getString("category");
                                    String searchString = null;
                                    if (item.has("search")) {
                                        searchString = item.getString("search");
                                    }
                                    Uri siteUri = null;
                                    if (item.has("url")) {
                                        siteUri = Uri.parse(item.getString("url"));
                                    }
                                    String imageScaleType = null;
                                    if (item.has("image_scale_type")) {
                                        imageScaleType = item.getString("image_scale_type");
                                    }
                                    boolean useYoutube = false;
                                    if (item.has("use_youtube")) {
                                        useYoutube = item.getBoolean("use_youtube");
                                    }
                                    boolean ccOff = false;
                                    if (item.has("cc_off")) {
                                        ccOff = item.getBoolean("cc_off");
                                    }
                                    playlists.add(
                                            new YoutubePlaylist(imageUri, imageScaleType, title, category, searchString, siteUri, useYoutube, ccOff));
                                } else {
                                    Log.w("HomeFragment", "no category in json");
                                }
                            }
                        } else {
                            Log.w("HomeFragment", "no title in json");
                        }
                    } else {
                        Log.w("HomeFragment", "no image url in json");
                    }
                } catch (Exception e) {
                }
            }

            if (!playlists.isEmpty()) {
                allPlaylists.clear();
                allPlaylists.addAll(playlists);
                // Clearing also drops any history section at index 0. onResume adds it back because row
                // 0 then has no history.
                sections.clear();
                // Groups playlists by category, keeping the order in which categories first
                // appear: categories A, B, A give section A with the first and third playlists and
                // section B with the second.
                for (YoutubePlaylist pl : allPlaylists) {
                    Section section = null;
                    // A linear scan over the sections built so far. Titles are compared with
                    // equals, so case and spacing must match exactly.
                    for (Section s : sections) {
                        if (s.title.equals(pl.category)) {
                            section = s;
                            break;
                        }
                    }
                    if (section == null) {
                        section = new Section();
                        section.title = pl.category;
                        section.playlists = new ArrayList<>();
                        // The adapter gets the same list object that is filled below, so it shows
                        // every playlist added here.
                        section.adapter = new PlaylistAdapter(section.playlists);
                        sections.add(section);
                    }
                    section.playlists.add(pl);
                }
            }
        } catch (Exception e) {
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Opens search results for the text in place of this screen, on the back stack so Back returns
     * here, then logs the search and stores the text as a future suggestion.
     */
    @Override
    public void onSearchConfirmed(CharSequence text) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The cc flag comes from ccToggle; the title argument is null for a typed search.
        transaction.replace(R.id.fragment_container, WebSearchFragment.newSearchInstance(
                text.toString(),
                null,
                ccToggle.isChecked(),
                false,
                false
        ));
        transaction.addToBackStack(null);
        transaction.commit();

        Bundle params = new Bundle();
        // Logged as a search event, with the text under search_term.
        params.putString("search_term", text.toString());
        ((BaseActivity)getContext()).getAnalytics().logEvent("search", params);

        // Stored here, so it appears among the suggestions set by the next onResume.
        SearchHistoryStore.getInstance(getActivity()).addSearch(text.toString());

        searchBar.a();
    }

    /**
     * Inflates the layout and wires the cc toggle, the vertical section list and the search bar.
     * These fields must exist before onActivityCreated and onResume use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_fragment, container, false);
        ccToggle = rootView.findViewById(R.id.cc_toggle);
        ccToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // An unchecked toggle is shown at half opacity.
                ccToggle.setAlpha(isChecked ? 1f : 0.5f);
            }
        });
        contentList = rootView.findViewById(R.id.content_list);
        contentList.setHasFixedSize(true);
        // Paging touch slop is larger, so a drag must move further before the vertical list starts
        // scrolling.
        contentList.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        contentList.setLayoutManager(layoutManager);
        // The adapter holds the static sections list itself, so changes made in onResume and onCreate
        // appear once notified.
        sectionAdapter = new SectionAdapter(sections);
        contentList.setAdapter(sectionAdapter);

        searchBar = rootView.findViewById(R.id.searchBar);
        searchBar.setOnSearchActionListener(this);
        Log.d("LOG_TAG", getClass().getSimpleName() + ": text " + searchBar.getText());
        searchBar.setCardViewElevation(10);
        searchBar.a(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int after, int count) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("LOG_TAG", getClass().getSimpleName() + " text changed " + searchBar.getText());
                // when suggestion list is showing and every time text editing
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        searchBar.setSuggestionsClickListener(new b.g.a.h.b_2.a() {
            @Override
            public void a(int position, View v) {
                // when clicked delete button on suggestion list item
                String text = (String) searchBar.getLastSuggestions().get(position);
                // The store entry removed is the suggestion text at the tapped position, so
                // position must index the bar's last suggestions list.
                SearchHistoryStore.getInstance(getActivity()).removeSearch(text);
                searchBar.a(SearchHistoryStore.getInstance(getActivity()).getSearchTexts());
            }

            @Override
            public void b(int position, View v) {
                // when clicked suggestion list item
                String text = (String) searchBar.getLastSuggestions().get(position);
                // A tapped suggestion takes the same path as a typed search, so it is logged,
                // stored again and opens a new results fragment.
                onSearchConfirmed(text);
            }
        });
        // At most 10 suggestions are shown.
        searchBar.setMaxSuggestionCount(10);
        return rootView;
    }

    /**
     * Required by the listener interface; button presses are ignored here.
     */
    @Override
    public void onButtonClicked(int buttonCode) {

    }

    /**
     * Shows a blocking overlay over the content while search is active and removes it when search
     * closes. A tap on the overlay calls into the search bar.
     */
    @Override
    public void onSearchStateChanged(boolean visible) {
        final View blockingView = rootView.findViewById(R.id.blocking_view);
        blockingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBar.a();
            }
        });
        ViewPropertyAnimator propertyAnimator;
        if (visible) {
            // Starting from visible and fully transparent makes the overlay fade in over 250 ms.
            blockingView.setVisibility(View.VISIBLE);
            blockingView.setAlpha(0);
            // An empty listener replaces the one set below, because the view reuses one animator
            // whose listener stays set. Without it, a finished fade-in would run onAnimationEnd
            // and hide the overlay.
            propertyAnimator = blockingView.animate().alpha(1).setDuration(250).setListener(new AnimatorListenerAdapter() {
            });
        } else {
            propertyAnimator = blockingView.animate().alpha(0).setDuration(250).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The overlay becomes GONE only after the 250 ms fade-out, so it stops taking
                    // taps once it is invisible.
                    blockingView.setVisibility(View.GONE);
                }
            });
        }
        propertyAnimator.start();
    }

    /**
     * A row is either a category row, with playlists and a PlaylistAdapter, or the history row,
     * with history and a HistoryAdapter; the list it does not use stays null.
     */
    public class Section {
        public String title;
        public List<YoutubePlaylist> playlists;
        public List<WatchHistory> history;
        /**
         * Kept on the section so the card list and its adapter outlive recycled row views.
         */
        public RecyclerView.Adapter adapter;
    }

    /**
     * One row per Section. It reads the static sections list passed in, so rows added or cleared
     * elsewhere appear after notifyDataSetChanged.
     */
    public class SectionAdapter extends RecyclerView.Adapter {

        public List<Section> sections;

        public SectionAdapter(List<Section> sections) {
            this.sections = sections;
        }

        @Override
        public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View sectionView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.content_row, parent, false);
            SectionViewHolder holder = new SectionViewHolder(sectionView);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            final Section section = sections.get(position);
            sectionViewHolder.section = section;
            sectionViewHolder.titleView.setText(section.title);
            // A recycled row view gets the adapter of the section it now shows, so it displays
            // that section's cards.
            sectionViewHolder.playlistRecycler.setAdapter(section.adapter);
        }

        @Override
        public int getItemCount() {
            return sections.size();
        }

        public class SectionViewHolder extends RecyclerView.ViewHolder {

            public Section section;
            public TextView titleView;
            public RecyclerView playlistRecycler;

            public SectionViewHolder(View itemView) {
                super(itemView);
                playlistRecycler = itemView.findViewById(R.id.playlists);
                playlistRecycler.setHasFixedSize(true);
                // Each row view gets its own horizontal layout manager, since a layout manager
                // serves only one RecyclerView.
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(HomeFragment.this.getContext(), RecyclerView.HORIZONTAL, false);
                playlistRecycler.setLayoutManager(layoutManager);
                titleView = itemView.findViewById(R.id.category_title);
            }
        }
    }

    /**
     * Cards for recent watch history; onResume replaces items and notifies this adapter.
     */
    public class HistoryAdapter extends RecyclerView.Adapter {

        public List<WatchHistory> items;

        public HistoryAdapter(List<WatchHistory> items) {
            this.items = items;
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View sectionView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.content_card, parent, false);
            HistoryViewHolder holder = new HistoryViewHolder(sectionView);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            HistoryViewHolder itemViewHolder = (HistoryViewHolder) holder;
            final WatchHistory item = items.get(position);
            itemViewHolder.item = item;
            itemViewHolder.titleView.setText(item.videoName);
            RequestBuilder<Drawable> requestBuilder
                    = Glide.with(itemViewHolder.imageView).load(item.getThumbnailUri());
            requestBuilder.centerCrop();
            itemViewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            requestBuilder.into(itemViewHolder.imageView);
            // A new listener on each bind ties the card to this holder, whose item now points at
            // the bound entry.
            itemViewHolder.cardView.setOnClickListener(
                    new HistoryCardClickListener(HistoryAdapter.this, itemViewHolder));
            // History cards share the content_card layout with playlist cards, so the progress
            // area is shown here, while playlist binding hides it.
            itemViewHolder.progressContainer.setVisibility(View.VISIBLE);
            // Progress is in ten-thousandths of the video: 30 s watched of 120 s gives 30 × 10000
            // / 120 = 2500.
            itemViewHolder.progressBar.setProgress((int)(item.watchedPositionSec * 10000.0f / item.videoDurationSec));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class HistoryViewHolder extends RecyclerView.ViewHolder {

            public WatchHistory item;
            public View cardView;
            public TextView titleView;
            public ImageView imageView;
            public View progressContainer;
            public ProgressBar progressBar;

            public HistoryViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.card_view);
                titleView = itemView.findViewById(R.id.card_title);
                imageView = itemView.findViewById(R.id.card_image);
                progressContainer = itemView.findViewById(R.id.media_progress_bar_container);
                progressBar = itemView.findViewById(R.id.media_progress_bar);
            }

            /**
             * Uses the item set in onBindViewHolder, so it opens whichever entry the holder shows
             * at tap time.
             */
            public void openHistoryItem() {
                // History replays where it stopped, with its stored local-media flag, tree URI,
                // playlist and ccOff.
                VideoLauncher.launch(
                        HomeFragment.this.getContext(),
                        item.vid,
                        item.videoName,
                        item.isLocalMedia,
                        item.treeUri,
                        item.playlist,
                        item.watchedPositionSec,
                        item.ccOff);
            }
        }
    }

    /**
     * Cards for one category's playlists. A tap goes to PlaylistClickListener, which reads the
     * holder's playlist and the outer fragment.
     */
    public class PlaylistAdapter extends RecyclerView.Adapter {
        public List<YoutubePlaylist> playlists;
        // outer fragment, used by PlaylistClickListener
        final HomeFragment fragment = HomeFragment.this;

        public PlaylistAdapter(List<YoutubePlaylist> playlists) {
            this.playlists = playlists;
        }

        @Override
        public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View sectionView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.content_card, parent, false);
            PlaylistViewHolder holder = new PlaylistViewHolder(sectionView);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            PlaylistViewHolder playlistViewHolder = (PlaylistViewHolder) holder;
            final YoutubePlaylist playlist = playlists.get(position);
            playlistViewHolder.playlist = playlist;
            playlistViewHolder.titleView.setText(playlist.title);
            RequestBuilder<Drawable> requestBuilder
                    = Glide.with(playlistViewHolder.imageView).asDrawable();
            requestBuilder.load(playlist.imageUri);
            // Only the exact value fitCenter picks fit-center; null or any other value falls back
            // to center crop. The ImageView scale type is set to match.
            if ("fitCenter".equals(playlist.imageScaleType)) {
                requestBuilder.fitCenter();
                playlistViewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                requestBuilder.centerCrop();
                playlistViewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            requestBuilder.into(playlistViewHolder.imageView);
            playlistViewHolder.cardView.setOnClickListener(
                    new PlaylistClickListener(this, playlistViewHolder));
            // Playlists have no watch progress, so the progress area from the shared card layout
            // is hidden.
            playlistViewHolder.progressContainer.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return playlists.size();
        }

        public class PlaylistViewHolder extends RecyclerView.ViewHolder {

            public YoutubePlaylist playlist;
            public View cardView;
            public TextView titleView;
            public ImageView imageView;
            public View progressContainer;
            // outer adapter, used by PlaylistClickListener
            final PlaylistAdapter adapter = PlaylistAdapter.this;

            public PlaylistViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.card_view);
                titleView = itemView.findViewById(R.id.card_title);
                imageView = itemView.findViewById(R.id.card_image);
                progressContainer = itemView.findViewById(R.id.media_progress_bar_container);
            }
        }
    }
}
