/*
 * Lists the stored word history newest first, keeping only entries that have a word, and each
 * repeated word appears once at its newest entry. A row shows the word, its sentences, the video
 * or playlist name and a screenshot. Tapping the row expands it, the play button reopens the video
 * at the saved position, and the search button looks the word up in a popup pager that belongs to
 * the host activity. The popup is set up on the first search tap. Touches on the list or a row
 * close it, as do a click on its container or a back press once the pager has no pages left to go
 * back to. Each resume rereads the store.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.ui.BaseFragment;
import app.search.SearchPagerAdapter;
import app.store.WordHistoryStore;
import app.player.VideoLauncher;

import com.sydarix.dingultube.R;
import com.sydarix.dingultube.data.WordHistory;
import com.sydarix.dingultube.ui.ExpandableLinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WordHistoryFragment extends BaseFragment {
  public WordHistoryStore historyStore;
  public WordHistoryAdapter adapter;
  /**
   * popupAdapter, popupContainer and popupPager stay null until the first search tap, so hidePopup
   * and onBackPressed check for null.
   */
  public SearchPagerAdapter popupAdapter;
  public View popupContainer;
  public ViewPager popupPager;

  /**
   * WordHistoryExpandToggleListener uses this as both fade duration and start delay, so one view
   * fades out over 80 ms and the other fades in from 80 to 160 ms.
   */
  public static int getAnimDuration() {
    return 80;
  }

  public static WordHistoryFragment newInstance() {
    return new WordHistoryFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The store is fetched here because onCreateView reads its words right away.
    historyStore = WordHistoryStore.getInstance(requireContext());
  }

  @Override
  public View onCreateView(
          LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.word_history_fragment, container, false);

    final RecyclerView wordHistoryList = rootView.findViewById(R.id.word_history_list);
    // Any touch on the list closes the popup. Returning false lets the list still scroll and pass
    // the touch on.
    wordHistoryList.setOnTouchListener((v, event) -> {
      hidePopup();
      return false;
    });
    final LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
    wordHistoryList.setLayoutManager(layoutManager);

    adapter = new WordHistoryAdapter(wordHistoryList);
    // setItems must run before setAdapter, because getItemCount reads items, which is null until
    // set.
    adapter.setItems(filterEmptyWords(historyStore.words));
    wordHistoryList.setAdapter(adapter);

    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The store is reread on each resume so the list matches its current contents. The "no_text"
    // view is shown only when no rows remain.
    adapter.setItems(filterEmptyWords(historyStore.words));
    adapter.notifyDataSetChanged();
    getView().findViewById(R.id.no_text).setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
  }

  public class WordHistoryAdapter extends RecyclerView.Adapter {
    public List<WordHistory> items;

    public WordHistoryAdapter(RecyclerView recyclerView) {
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.word_history_item, parent, false);

      return new WordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      WordViewHolder wordViewHolder = (WordViewHolder) holder;
      WordHistory item = items.get(position);

      // A touch on a row also closes the popup, and returning false lets the row's click still
      // fire.
      wordViewHolder.itemView.setOnTouchListener((v, event) -> {
        dismissPopup(WordHistoryFragment.this);
        return false;
      });

      wordViewHolder.history = item;

      // The label is the word if present, otherwise the video name, otherwise the playlist. Only a
      // row with a word gets the search button.
      if (!TextUtils.isEmpty(item.word)) {
        wordViewHolder.wordView.setText(item.word);
        wordViewHolder.searchButton.setVisibility(View.VISIBLE);
      } else if (!TextUtils.isEmpty(item.videoName)) {
        wordViewHolder.wordView.setText(item.videoName);
        wordViewHolder.searchButton.setVisibility(View.GONE);
      } else if (!TextUtils.isEmpty(item.playlist)){
        wordViewHolder.wordView.setText(item.playlist);
        wordViewHolder.searchButton.setVisibility(View.GONE);
      } else {
        wordViewHolder.wordView.setText("");
        wordViewHolder.searchButton.setVisibility(View.GONE);
      }

      // Holders are recycled, so the left-align rule is both added and removed. Without a
      // screenshot, both image views are hidden and the word moves to the left edge.
      if (TextUtils.isEmpty(item.screenshotImageUri)) {
        wordViewHolder.thumbnailView.setVisibility(View.GONE);
        wordViewHolder.screenshotView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wordViewHolder.wordView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      } else {
        wordViewHolder.thumbnailView.setVisibility(View.VISIBLE);
        wordViewHolder.thumbnailView.setImageURI(Uri.parse(item.screenshotImageUri));
        wordViewHolder.screenshotView.setVisibility(View.VISIBLE);
        wordViewHolder.screenshotView.setImageURI(Uri.parse(item.screenshotImageUri));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wordViewHolder.wordView.getLayoutParams();
        params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
      }

      if (! TextUtils.isEmpty(item.sentence)) {
        wordViewHolder.sentenceView.setText(item.sentence);
        wordViewHolder.sentenceView.setVisibility(View.VISIBLE);
      } else {
        wordViewHolder.sentenceView.setVisibility(View.GONE);
      }

      if (! TextUtils.isEmpty(item.largerSentence)) {
        wordViewHolder.largerSentenceView.setText(item.largerSentence);
        wordViewHolder.largerSentenceView.setVisibility(View.VISIBLE);
      } else {
        wordViewHolder.largerSentenceView.setVisibility(View.GONE);
      }

      // The video line shows the video name if present, otherwise the playlist, and is hidden when
      // both are empty.
      if (! TextUtils.isEmpty(item.videoName)) {
        wordViewHolder.videoView.setText(item.videoName);
        wordViewHolder.videoView.setVisibility(View.VISIBLE);
      } else if (TextUtils.isEmpty(item.playlist)) {
        wordViewHolder.videoView.setText("");
        wordViewHolder.videoView.setVisibility(View.GONE);
      } else {
        wordViewHolder.videoView.setText(item.playlist);
        wordViewHolder.videoView.setVisibility(View.VISIBLE);
      }

      // Every bind resets the row to collapsed: height 1, expandable part transparent, sentence
      // opaque. This is the same end state WordHistoryExpandToggleListener fades back to.
      wordViewHolder.expanded = false;
      wordViewHolder.expandableView.setExpanded(false);
      final ViewGroup.LayoutParams params = wordViewHolder.expandableView.getLayoutParams();
      params.height = 1;
      wordViewHolder.expandableView.requestLayout();
      wordViewHolder.sentenceView.setAlpha(1.0f);
      wordViewHolder.expandableView.setAlpha(0.0f);
    }

    @Override
    public int getItemCount() {
      // Valid only after setItems has run.
      return items.size();
    }

    /**
     * The list is copied so reversing it does not reorder the store's list. After the reverse, the
     * first occurrence of a word is the one kept. For example, [a1, b, a2] reverses to [a2, b,
     * a1], which yields [a2, b].
     */
    public void setItems(List<WordHistory> newItems) {
      List<WordHistory> filtered = new ArrayList<>(newItems);
      Collections.reverse(filtered);
      // Skip repeated words; items without a word are always kept.
      List<WordHistory> newerItems = new ArrayList<>();
      Set<String> seenWords = new HashSet<>();
      for (WordHistory item : filtered) {
        if (! TextUtils.isEmpty(item.word)) {
          if (seenWords.contains(item.word)) continue;
          seenWords.add(item.word);
        }
        newerItems.add(item);
      }
      items = newerItems;
    }

    public class WordViewHolder extends RecyclerView.ViewHolder {
      public boolean expanded;
      public WordHistory history;
      /**
       * Both callbacks are empty, so the layout's expand events change nothing here.
       */
      public ExpandableLinearLayout.ExpandListener expandListener = new ExpandableLinearLayout.ExpandListener() {
        @Override
        public void onExpand() {
        }

        @Override
        public void onCollapse() {
        }
      };
      public TextView wordView;
      public TextView sentenceView;
      public TextView largerSentenceView;
      public ExpandableLinearLayout expandableView;
      public TextView videoView;
      public ImageView thumbnailView;
      public ImageView screenshotView;
      public View searchButton;

      public WordViewHolder(View itemView) {
        super(itemView);
        wordView = itemView.findViewById(R.id.word);
        sentenceView = itemView.findViewById(R.id.sentence);
        largerSentenceView = itemView.findViewById(R.id.larger_sentence);
        expandableView = itemView.findViewById(R.id.expandableView);
        expandableView.setExpandListener(expandListener);
        videoView = itemView.findViewById(R.id.video);
        thumbnailView = itemView.findViewById(R.id.thumbnail);
        screenshotView = itemView.findViewById(R.id.screenshot);
        View playButton = itemView.findViewById(R.id.play);
        // history is null until the holder is first bound. The saved position is passed as
        // seconds, and the caption-off flag is always false.
        playButton.setOnClickListener(view -> {
          if (history == null) return;
          VideoLauncher.launch(WordHistoryFragment.this.requireContext(), history.vid, history.videoName,
                  history.isLocalMedia, history.treeUri, history.playlist,
                  Float.valueOf(history.watchedPositionSec), false);
        });
        searchButton = itemView.findViewById(R.id.search);
        searchButton.setOnClickListener(view -> {
          if (history == null) return;
          String query = history.word;
          // Lazily set up the popup pager on first use.
          if (popupContainer == null) {
            // The popup views are looked up in the host activity, not in rootView.
            popupContainer = WordHistoryFragment.this.requireActivity().findViewById(R.id.popup_pager_container);
            // Clicking the popup's backdrop closes it through onPopupClicked.
            popupContainer.setOnClickListener(v -> onPopupClicked(v));
            popupPager = WordHistoryFragment.this.requireActivity().findViewById(R.id.popup_pager);
            // The stats page looks words up in the same host pager, so an adapter it set is shared.
            popupAdapter = popupPager.getAdapter() != null ? (SearchPagerAdapter) popupPager.getAdapter()
                    : new SearchPagerAdapter(WordHistoryFragment.this.requireActivity().getSupportFragmentManager());
            popupPager.setAdapter(popupAdapter);
            // The offscreen limit equals the page count, so every page stays created while the
            // user swipes.
            popupPager.setOffscreenPageLimit(popupAdapter.getPageCount());
            // The gap between pages is half of the pager's right padding.
            popupPager.setPageMargin(popupPager.getPaddingRight() / 2);
          }
          if (!popupContainer.isShown()) {
            popupContainer.setVisibility(View.VISIBLE);
          }
          // Each click replaces the query on the same adapter and refreshes it again.
          popupAdapter.query = query;
          // The mode is reset to WORD on each tap, since hidePopup also leaves it at WORD but
          // another user of the shared adapter may change it.
          popupAdapter.mode = SearchPagerAdapter.SearchMode.WORD;
          popupAdapter.refresh();
        });
        // Clicking the item toggles the expanded view.
        itemView.setOnClickListener(new WordHistoryExpandToggleListener(this));
      }
    }
  }

  /**
   * While the popup is showing, back is consumed. The pager steps back within its own pages first,
   * and the popup closes when there is nothing left to go back to. Returning false leaves the back
   * press to the host.
   */
  @Override
  public boolean onBackPressed() {
    if (popupContainer != null && popupContainer.isShown()) {
      if (!popupAdapter.goBack()) hidePopup();
      return true;
    }
    return false;
  }

  public void onPopupClicked(View v) {
    hidePopup();
  }

  /**
   * Safe to call before the popup exists. Hiding also clears the query and refreshes the adapter,
   * so the next opening starts empty.
   */
  public final void hidePopup() {
    if (popupContainer == null) return;
    if (popupContainer.isShown()) {
      popupContainer.setVisibility(View.GONE);
      popupAdapter.query = "";
      popupAdapter.mode = SearchPagerAdapter.SearchMode.WORD;
      popupAdapter.refresh();
    }
  }

  public static void dismissPopup(WordHistoryFragment fragment) {
    fragment.hidePopup();
  }

  /**
   * Returns a new list holding only entries with a non-empty word. An entry saved with just a
   * video name or playlist is dropped here.
   */
  public final List<WordHistory> filterEmptyWords(List<WordHistory> words) {
    List<WordHistory> filterEmpties = new ArrayList<>();
    for (WordHistory word: words) {
      if (TextUtils.isEmpty(word.word)) continue;
      filterEmpties.add(word);
    }
    return filterEmpties;
  }
}
