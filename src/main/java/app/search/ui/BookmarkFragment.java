/*
 * Shows the bookmarks page: word history entries that are starred or have a screenshot, grouped
 * under one header row per video, with the most recently marked video first. onCreate takes the
 * shared WordHistoryStore, onCreateView builds the list and its adapter, and onResume rebuilds the
 * rows from store.words and shows the empty-state text when there are none. The adapter flattens
 * the groups into one BookmarkRow list, where each row carries either a VideoGroup header or a
 * WordHistory entry, and the view type follows which one is set. Touching the list or an entry row
 * hides the host's dictionary popup and resets its search pager to an empty word query, and back
 * does the same while the popup is shown.
 */
package app.search.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import app.ui.BaseFragment;
import app.search.SearchPagerAdapter;
import app.store.WordHistoryStore;
import app.player.VideoLauncher;

import com.sydarix.dingultube.R;
import com.sydarix.dingultube.data.WordHistory;
import com.sydarix.dingultube.ui.ExpandableLinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookmarkFragment extends BaseFragment {
    /**
     * Created in onCreateView; onResume uses it without a null check, so it relies on the view
     * having been built first.
     */
    public BookmarkAdapter adapter;
    /**
     * Fetched again from the popup pager each time dismissPopup hides the panel; it stays null
     * until then.
     */
    public SearchPagerAdapter searchState;
    public WordHistoryStore store;
    /**
     * Null until onActivityCreated, which is why dismissPopup and onBackPressed both check for
     * null before using it.
     */
    public View wordPanel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView and onResume both read store.words, so the store must be set here first.
        store = WordHistoryStore.getInstance(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bookmark_fragment, container, false);
        final RecyclerView recyclerView = rootView.findViewById(R.id.word_history_list);
        // Returning false leaves the touch unconsumed, so the list still scrolls and its rows
        // still get their clicks.
        recyclerView.setOnTouchListener((v, event) -> {
            dismissPopup();
            return false;
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new BookmarkAdapter(recyclerView);
        adapter.setHistory(store.words);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    public final void dismissPopup() {
        if (wordPanel == null) return;
        // Only a visible panel is hidden and reset, so further touches on the list do nothing
        // until it is shown again.
        if (wordPanel.isShown()) {
            wordPanel.setVisibility(View.GONE);
            // The query is cleared and the mode set back to WORD before refresh, so the pager next
            // shows a blank word search.
            searchState = (SearchPagerAdapter) ((ViewPager) requireActivity().findViewById(R.id.popup_pager)).getAdapter();
            searchState.query = "";
            searchState.mode = SearchPagerAdapter.SearchMode.WORD;
            searchState.refresh();
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The host's dictionary popup, which the word history and stats pages open.
        wordPanel = requireActivity().findViewById(R.id.popup_pager_container);
    }

    public static BookmarkFragment newInstance() {
        BookmarkFragment fragment = new BookmarkFragment();
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only when the popup was visible and has just been hidden; otherwise
        // false lets the caller handle it.
        if (wordPanel != null && wordPanel.isShown()) {
            dismissPopup();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up entries starred or screenshotted in the store since
        // the page was last shown.
        adapter.setHistory(store.words);
        adapter.notifyDataSetChanged();
        // Headers exist only for videos with at least one kept entry, so a count of zero means
        // nothing passed the filter.
        rootView.findViewById(R.id.no_text)
        .setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    public class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Header rows use VIDEO_TYPE and entry rows use WORD_TYPE; getItemViewType chooses by
         * whether the row's videoGroup is set.
         */
        final static int WORD_TYPE = 2;
        final static int VIDEO_TYPE = 1;
        /**
         * Null until setHistory first runs; onCreateView calls setHistory before setAdapter so
         * getItemCount never sees null.
         */
        public List<BookmarkRow> items;

        public BookmarkAdapter(RecyclerView recyclerView) {
        }

        // Builds one header row per video, followed by its starred or screenshotted entries.
        public void setHistory(List<WordHistory> wordList) {
            Map<String, List<WordHistory>> historyByVid = new HashMap<>();
            Map<String, VideoGroup> groupByVid = new HashMap<>();

            for (WordHistory history : wordList) {
                // An entry is kept if it is starred or has a screenshot URI; TextUtils.isEmpty
                // treats a null URI the same as an empty one.
                if (!history.isStarred &&
                    TextUtils.isEmpty(history.screenshotImageUri)) {
                    continue;
                }
                List<WordHistory> historyList = historyByVid.get(history.vid);
                VideoGroup videoGroup = groupByVid.get(history.vid);
                // Both maps are filled together, so a missing list means this vid is new, and its
                // group takes its name and thumbnail from this first kept entry.
                if (historyList == null) {
                    historyList = new ArrayList<>();
                    historyByVid.put(history.vid, historyList);
                    videoGroup = new VideoGroup();
                    videoGroup.vid = history.vid;
                    videoGroup.markedTimeMs = history.markedTimeMs;
                    videoGroup.videoName = history.videoName;
                    videoGroup.thumbnailUri = history.getThumnailUri();
                    groupByVid.put(history.vid, videoGroup);
                }
                // The group keeps the latest markedTimeMs of its entries; entries marked at 1000
                // and 3000 give the group 3000, and that value sets the video order.
                videoGroup.markedTimeMs = Math.max(videoGroup.markedTimeMs, history.markedTimeMs);
                historyList.add(history);
            }
            for (List<WordHistory> historyList : historyByVid.values()) {
                // Within each video, entries are ordered by ascending watchedPositionSec.
                Collections.sort(historyList, BY_WATCHED_POSITION);
            }
            //Sort video
            List<VideoGroup> videoGroupList = new ArrayList<>(groupByVid.values());
            // Negating Long.compare sorts newest first: groups at 3000 and 1000 come out in that
            // order. The sort is stable, so ties keep the HashMap's iteration order.
            Collections.sort(videoGroupList, new Comparator() {
                @Override
                public int compare(Object l, Object r) {
                    VideoGroup left = (VideoGroup)l;
                    VideoGroup right = (VideoGroup)r;
                    return -Long.compare(left.markedTimeMs, right.markedTimeMs);
                }
            });
            // items is replaced whole, so callers must notify the adapter, as onResume does. Two videos
            // with 2 and 1 entries give 5 rows: header, 2 entries, header, 1 entry.
            items = new ArrayList<>();
            for (VideoGroup videoGroup : videoGroupList) {
                BookmarkRow row = new BookmarkRow();
                row.videoGroup = videoGroup;
                items.add(row);
                for (WordHistory history : historyByVid.get(videoGroup.vid)) {
                    BookmarkRow wordRow = new BookmarkRow();
                    wordRow.history = history;
                    items.add(wordRow);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).videoGroup != null ? VIDEO_TYPE : WORD_TYPE;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vholder, final int position) {
            // Every view property that a word row changes is set again here, because RecyclerView
            // hands a reused holder from another position.
            if (vholder.getItemViewType() == WORD_TYPE) {
                final WordViewHolder holder = (WordViewHolder)vholder;
                final WordHistory history = items.get(position).history;
                // Returning false still lets the row's click listener run after the popup is
                // dismissed.
                holder.itemView.setOnTouchListener((v, event) -> {
                    dismissFrom(BookmarkFragment.this);
                    return false;
                });

                holder.history = history;
                // The cast drops the fraction, so a position of 12.9 s is shown as 12 s.
                holder.timeView.setText(VideoLauncher.formatTime((int)history.watchedPositionSec));

                if (!TextUtils.isEmpty(history.sentence)) {
                    holder.wordView.setText(history.sentence);
                } else {
                    holder.wordView.setText(getString(R.string.bookmarked_no_text));
                }
                // Without a screenshot the image is hidden and the text is aligned to the parent's
                // left edge; with one, that rule is removed so a reused holder does not keep the
                // earlier alignment.
                if (TextUtils.isEmpty(history.screenshotImageUri)) {
                    holder.screenshotView.setVisibility(View.GONE);
                    ((RelativeLayout.LayoutParams)holder.wordView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else {
                    holder.screenshotView.setVisibility(View.VISIBLE);
                    holder.screenshotView.setImageURI(Uri.parse(history.screenshotImageUri));
                    ((RelativeLayout.LayoutParams)holder.wordView.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
                holder.sentenceView.setVisibility(View.GONE);
                // The larger sentence is shown only when the entry has one; otherwise it is hidden
                // so a reused holder does not show old text.
                if (!TextUtils.isEmpty(history.largerSentence)) {
                    holder.largerSentenceView.setText(history.largerSentence);
                    holder.largerSentenceView.setVisibility(View.VISIBLE);
                } else {
                    holder.largerSentenceView.setVisibility(View.GONE);
                }

                // A bound row always starts collapsed: the flag is cleared, the layout is forced
                // to 1 px high, the short view is opaque and the details are transparent, which is
                // the state BookmarkExpandToggleListener expects before its first tap.
                holder.expanded = false;
                holder.expandableView.setExpanded(false);
                holder.expandableView.getLayoutParams().height = 1;
                holder.expandableView.requestLayout();
                holder.sentenceView.setAlpha(1f);
                holder.expandableView.setAlpha(0f);
            } else {
                final VideoViewHolder holder = (VideoViewHolder)vholder;
                final VideoGroup videoGroup = items.get(position).videoGroup;
                holder.titleView.setText(videoGroup.videoName);
                holder.markedDateView.setText(getResources().getString(R.string.bookmarked_date,
                    VideoLauncher.formatDate(videoGroup.markedTimeMs)));
                holder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Glide loads the header thumbnail from its URI into the view, center-cropped to
                // fill it.
                Glide.with(holder.thumbnailView).load(videoGroup.thumbnailUri).centerCrop().into(holder.thumbnailView);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Any view type other than WORD_TYPE gets the video header layout.
            if (viewType == WORD_TYPE) {
                View v = inflater.inflate(R.layout.bookmark_item, parent, false);
                return new WordViewHolder(v);
            } else {
                View v = inflater.inflate(R.layout.bookmark_video_item, parent, false);
                return new VideoViewHolder(v);
            }
        }

        /**
         * Holds one entry row; history is set at bind time, so the play button always uses the
         * entry bound last.
         */
        public class WordViewHolder extends RecyclerView.ViewHolder {
            public TextView timeView;
            public TextView wordView;
            public TextView sentenceView;
            public TextView largerSentenceView;
            public WordHistory history;
            public boolean expanded;
            public ExpandableLinearLayout expandableView;
            public ImageView screenshotView;

            /**
             * Registered with the expandable layout in the constructor; both callbacks are empty.
             */
            public ExpandableLinearLayout.ExpandListener expandListener = new ExpandableLinearLayout.ExpandListener() {
                @Override
                public void onExpand() {
                }
                @Override
                public void onCollapse() {
                }
            };

            public WordViewHolder(View itemView) {
                super(itemView);

                timeView = itemView.findViewById(R.id.time);
                wordView = itemView.findViewById(R.id.word);
                sentenceView = itemView.findViewById(R.id.sentence);
                largerSentenceView = itemView.findViewById(R.id.larger_sentence);
                expandableView = itemView.findViewById(R.id.expandableView);
                expandableView.setExpandListener(expandListener);
                screenshotView = itemView.findViewById(R.id.screenshot);

                itemView.findViewById(R.id.play).setOnClickListener(v -> {
                    // history is null only before the first bind, and a tap then does nothing.
                    if (history == null) {
                        return;
                    }
                    // Launches the entry's video and starts it at the saved watched position.
                    VideoLauncher.launch(requireContext(), history.vid, history.videoName, history.isLocalMedia,
                                    history.treeUri, history.playlist, Float.valueOf(history.watchedPositionSec),
                                    false);
                });
                // A tap anywhere on the row toggles its details; the play button handles its own
                // clicks.
                itemView.setOnClickListener(new BookmarkExpandToggleListener(this));
            }
        }

        /**
         * Holds a video header row: thumbnail, title and latest marked date.
         */
        public class VideoViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnailView;
            public TextView titleView;
            public TextView markedDateView;

            public VideoViewHolder(View itemView) {
                super(itemView);

                thumbnailView = itemView.findViewById(R.id.thumbnail);
                titleView = itemView.findViewById(R.id.title);
                markedDateView = itemView.findViewById(R.id.marked_date);
            }
        }
    }

    /**
     * One per vid; markedTimeMs is the latest of its entries' marked times and sets the header's
     * date and the video's place in the list.
     */
    public static class VideoGroup {
        public String vid;
        public String videoName;
        public String thumbnailUri;
        public long markedTimeMs;
    }

    /**
     * setHistory sets exactly one of the two fields; getItemViewType treats a row whose videoGroup
     * is null as an entry.
     */
    public static class BookmarkRow {
        public WordHistory history;
        public VideoGroup videoGroup;
    }

    /**
     * Ascending by watched position; Float.compare puts NaN after every other value.
     */
    public static final Comparator<WordHistory> BY_WATCHED_POSITION = new Comparator<WordHistory>() {
        @Override
        public int compare(WordHistory l, WordHistory r) {
            return Float.compare(l.watchedPositionSec, r.watchedPositionSec);
        }
    };

    public static void dismissFrom(BookmarkFragment fragment) {
        fragment.dismissPopup();
    }
    /**
     * This 80 ms is both the length of each fade and the delay before the fade-in, so a full
     * cross-fade takes 160 ms.
     */
    public static int getAnimDuration() {
        return 80;
    }
}
