/*
 * Shows a notebook panel that groups stored word history into notes and lists them. showNotes
 * reads the entries for a search text through NoteAdapter, which merges consecutive words marked
 * at the same position or with the same sentence into one note; each note row holds a horizontal
 * WordAdapter list of its words. Taps on a sentence or word, touches and the back button are
 * forwarded to a NoteListener, which defaults to EMPTY_LISTENER whose close action only hides the
 * panel. Every constructor inflates the layout, so showNotes can find the list views right away.
 */
package com.sydarix.dingultube.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.store.WordHistoryStore;
import app.player.VideoLauncher;

import com.sydarix.dingultube.R;
import com.sydarix.dingultube.data.WordHistory;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class NoteView extends LinearLayout {
  public interface NoteListener {
    void onClose(NoteView noteView);

    void onWordClick(NoteView noteView, float timePositionSec, String word);

    void onTimeClick(NoteView noteView, float timePositionSec);

    void onTouch(NoteView noteView);
  }

  /**
   * Fallback listener: close still hides the panel, while word, time and touch events are ignored.
   */
  public static final NoteListener EMPTY_LISTENER = new NoteListener() {
    @Override
    public void onClose(NoteView noteView) {
      noteView.hide();
    }

    @Override
    public void onWordClick(NoteView noteView, float timePositionSec, String word) {
    }

    @Override
    public void onTimeClick(NoteView noteView, float timePositionSec) {
    }

    @Override
    public void onTouch(NoteView noteView) {
    }
  };

  /**
   * Ascending by position; the merge loop needs this because it only compares each word with the
   * note before it.
   */
  public static final Comparator<WordHistory> WATCHED_POSITION_ORDER = new Comparator<WordHistory>() {
    @Override
    public int compare(WordHistory m1, WordHistory m2) {
      return Float.compare(m1.watchedPositionSec, m2.watchedPositionSec);
    }
  };

  // Starred notes first, then by position.
  public static final Comparator<NoteAdapter.NoteEntry> NOTE_ORDER = new Comparator<NoteAdapter.NoteEntry>() {
    @Override
    public int compare(NoteAdapter.NoteEntry m1, NoteAdapter.NoteEntry m2) {
      // Negating Boolean.compare puts true first: for a starred m1 and a plain m2 it returns -1.
      int ret = -Boolean.compare(m1.starred, m2.starred);
      if (ret == 0) {
        ret = Float.compare(m1.positionSec, m2.positionSec);
      }
      return ret;
    }
  };

  public class NoteAdapter extends RecyclerView.Adapter {
    /**
     * One merged note: the latest mark time, the position of its last merged word, its distinct
     * non-empty words in order, the longest sentence, and a star when any word was starred or had
     * a screenshot.
     */
    public class NoteEntry {
      public long markedTimeMs;
      public float positionSec;
      public List<String> words;
      public String sentence;
      public boolean starred;
    }

    public class NoteViewHolder extends RecyclerView.ViewHolder {
      public TextView timeView;
      public ImageView starView;
      public TextView markedTimeView;
      public TextView sentenceView;
      public RecyclerView wordList;

      public NoteViewHolder(View itemView) {
        super(itemView);
        timeView = itemView.findViewById(R.id.time);
        starView = itemView.findViewById(R.id.star);
        markedTimeView = itemView.findViewById(R.id.marked_time);
        sentenceView = itemView.findViewById(R.id.sentence);
        wordList = itemView.findViewById(R.id.word_list);
        // Words of a note scroll sideways inside each row.
        wordList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
            false));
      }
    }

    public List<NoteEntry> notes;
    /**
     * When the store returns null, empty is set and notes stays null, so getItemCount must check
     * empty first.
     */
    public boolean empty;
    public String searchText;

    public NoteAdapter(String searchText) {
      this.searchText = searchText;
      List<WordHistory> words = WordHistoryStore.getInstance(getContext()).getWords(searchText);
      if (words == null) {
        empty = true;
        return;
      }
      // Sorting a copy leaves the store's list in its original order.
      List<WordHistory> sortedWords = new ArrayList<WordHistory>(words);
      notes = new ArrayList<NoteEntry>();
      empty = false;

      Collections.sort(sortedWords, WATCHED_POSITION_ORDER);
      // Words at the same position or in the same sentence are merged into one note.
      NoteEntry previousNote = null;
      for (int i = 0; i < sortedWords.size(); ++i) {
        WordHistory word = sortedWords.get(i);
        // Words without a sentence cannot form a note and are dropped.
        if (TextUtils.isEmpty(word.sentence)) {
          continue;
        }
        // The sentence comparison uses the longest sentence so far; e.g. words at 10.0 with "a b",
        // 10.0 with "a b c" and 12.5 with "a b c" merge into one note at 12.5 with sentence "a b
        // c".
        if (previousNote != null &&
            (previousNote.positionSec == word.watchedPositionSec ||
             previousNote.sentence.equals(word.sentence))) {
          // Positions rise through the sorted list, so the note moves to the latest merged
          // position.
          previousNote.positionSec = word.watchedPositionSec;
          previousNote.markedTimeMs = Math.max(previousNote.markedTimeMs, word.markedTimeMs);
          if (previousNote.sentence.length() < word.sentence.length()) {
            previousNote.sentence = word.sentence;
          }
          if (word.isStarred || !TextUtils.isEmpty(word.screenshotImageUri)) {
            previousNote.starred = true;
          }
          if (!TextUtils.isEmpty(word.word) &&
              !previousNote.words.contains(word.word)) {
            previousNote.words.add(word.word);
          }
        } else {
          // A word that does not match closes the current note and starts a new one.
          if (previousNote != null) {
            notes.add(previousNote);
          }
          previousNote = new NoteEntry();
          previousNote.positionSec = word.watchedPositionSec;
          previousNote.markedTimeMs = word.markedTimeMs;
          previousNote.starred = (word.isStarred || !TextUtils.isEmpty(word.screenshotImageUri));
          previousNote.words = new ArrayList<String>();
          if (!TextUtils.isEmpty(word.word)) {
            previousNote.words.add(word.word);
          }
          previousNote.sentence = word.sentence;
        }
      }
      // The last open note is added after the loop.
      if (previousNote != null) {
        notes.add(previousNote);
      }
      Collections.sort(notes, NOTE_ORDER);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_item, parent,
          false);
      return new NoteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
      NoteViewHolder holder = (NoteViewHolder) h;
      final NoteEntry note = notes.get(position);
      // The position is truncated to whole seconds before formatting.
      holder.timeView.setText(VideoLauncher.formatTime((long) note.positionSec));
      holder.starView.setVisibility(note.starred ? View.VISIBLE : View.GONE);
      holder.sentenceView.setText(note.sentence);
      holder.sentenceView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // Tapping the sentence reports the note's position through onTimeClick.
          listener.onTimeClick(NoteView.this, note.positionSec);
        }
      });
      Date date = new Date(note.markedTimeMs);
      // Mark time is shown as a short date in the default locale.
      String markedTime =
          DateFormat.getDateInstance(DateFormat.SHORT).format(date);
      holder.markedTimeView.setText(markedTime);
      // Rows are recycled, so each bind either hides the word list or gives it a new adapter for
      // this note.
      if (note.words.isEmpty()) {
        holder.wordList.setVisibility(View.GONE);
      } else {
        holder.wordList.setAdapter(new WordAdapter(note.words, note.positionSec));
        holder.wordList.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public int getItemCount() {
      return empty ? 0 : notes.size();
    }
  }

  public class WordAdapter extends RecyclerView.Adapter {
    public class WordViewHolder extends RecyclerView.ViewHolder {
      public TextView wordView;

      public WordViewHolder(View itemView) {
        super(itemView);
        wordView = itemView.findViewById(R.id.word);
      }
    }

    public List<String> words;
    public float positionSec;

    public WordAdapter(List<String> words, float positionSec) {
      this.words = words;
      this.positionSec = positionSec;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.word_item, parent,
          false);
      return new WordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
      WordViewHolder holder = (WordViewHolder) h;
      final String word = words.get(position);
      holder.wordView.setText(word);
      holder.wordView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Each word reports itself with its note's position, not a position of its own.
          listener.onWordClick(NoteView.this, positionSec, word);
        }
      });
    }

    @Override
    public int getItemCount() {
      return words.size();
    }
  }

  public NoteListener listener;
  public NoteAdapter noteAdapter;

  public NoteView(Context context) {
    super(context);
    listener = EMPTY_LISTENER;
    inflateLayout();
  }

  public NoteView(Context context, AttributeSet attrs) {
    super(context, attrs);
    listener = EMPTY_LISTENER;
    inflateLayout();
  }

  public NoteView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    listener = EMPTY_LISTENER;
    inflateLayout();
  }

  public NoteView(Context context, AttributeSet attrs, int defStyleAttr,
                  int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    listener = EMPTY_LISTENER;
    inflateLayout();
  }

  public void hide() {
    setVisibility(View.GONE);
  }

  public void showNotes(String searchText) {
    // Each call builds a new adapter, so the notes are read again from the store for the given
    // search text.
    RecyclerView mRecyclerView = findViewById(R.id.note_list);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    noteAdapter = new NoteAdapter(searchText);
    mRecyclerView.setAdapter(noteAdapter);
    // With no notes the list is hidden and the empty message is shown, and the other way round.
    if (noteAdapter.getItemCount() == 0) {
      mRecyclerView.setVisibility(View.GONE);
      findViewById(R.id.no_note).setVisibility(View.VISIBLE);
    } else {
      mRecyclerView.setVisibility(View.VISIBLE);
      findViewById(R.id.no_note).setVisibility(View.GONE);
    }
    setVisibility(View.VISIBLE);
  }

  /**
   * Attaches the notebook layout as children of this view.
   */
  public final void inflateLayout() {
    inflate(getContext(), R.layout.notebook, this);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // The listener sees every touch before normal dispatch, including ones that children consume.
    listener.onTouch(this);
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    // An empty click listener makes the panel clickable, so taps on blank areas stop here.
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });
    findViewById(R.id.back).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onClose(NoteView.this);
      }
    });
  }

  public void setListener(NoteListener listener) {
    // A null argument restores EMPTY_LISTENER, so the back button still hides the panel.
    this.listener = listener == null ? EMPTY_LISTENER : listener;
  }
}
