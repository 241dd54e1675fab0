/*
 * Drives the subtitle-study player screen: it picks a YouTube or local-file player from the
 * launching intent, wires every on-screen control, and keeps three subtitle lines (previous,
 * current, next) in step with playback time. Time ticks from the player flow through
 * onTimeChanged, which finds the covering cue, rebinds the lines and, in the auto-repeat modes,
 * locks a sentence and hands its range to the PlaybackController that loops and records. Subtitle
 * tracks arrive asynchronously from the SubtitleManager or from a custom file and all end in
 * applyPrimaryTrack, which may also build a merged track of short cues. Shared mutable state such
 * as currentTrack, originalTrack, captionMode, repeatMode and the loop marks on the lines is read
 * by refreshControls, which has to run after any change for the buttons to match. Starring a line
 * or capturing a frame writes WordHistory entries into the WordHistoryStore.
 */
package app.player.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.ViewPager;

import app.search.SearchPagerAdapter;
import app.player.ui.dialog.LocalSubtitleCancelListener;
import app.player.ui.dialog.LocalSubtitleClearListener;
import app.player.ui.dialog.LocalSubtitleDialog;
import app.player.ui.dialog.LocalSubtitleOkListener;
import app.player.ui.dialog.SpeechTestDialog;
import app.player.ui.dialog.SpeechTestDialogListener;
import app.player.ui.dialog.SpeechTestDismissListener;
import app.player.ui.dialog.SpeechTestShowListener;
import app.player.ui.dialog.SrtChooseCancelListener;
import app.player.ui.dialog.SrtChooseOkListener;
import app.player.ui.dialog.SrtChooserDialog;
import app.docs.export.DocExporter;
import app.player.Cue;
import app.player.MediaPlayerController;
import app.player.SubtitleManager;
import app.player.SubtitleTrack;
import app.player.TrackInfoFetcher;
import app.player.VideoPlayer;
import app.player.YouTubePlayerImpl;
import app.player.ui.settings.PreferenceHelper;
import app.store.DeleteScreenshotTask;
import app.store.WordHistoryStore;
import subtitle.parser.SrtParser;
import subtitle.parser.Subtitle;

import com.sydarix.dingultube.PlayerActivity;
import com.sydarix.dingultube.R;
import com.sydarix.dingultube.data.WordHistory;
import com.sydarix.dingultube.ui.CircularTextView;
import com.sydarix.dingultube.ui.MediaProgressBar;
import com.sydarix.dingultube.ui.NoteView;
import com.sydarix.dingultube.ui.RangeProgressBar;
import com.sydarix.dingultube.ui.TimedTextView;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import subtitle.parser.SubtitleFileLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Serves as the PlaybackController's host: the loop controller is built with this instance, and
 * startLoopFromSelection casts controller.host back to this class to call onLoopRangeChanged. The
 * three recording callbacks near the end are empty here.
 */
public class PlayerUiController implements PlaybackController.Host {
    public final AppCompatActivity activity;
    public final AudioRecorder audioRecorder;
    public final SharedPreferences prefs;
    public final RecordingStore recordingStore;
    /**
     * Holds the A-B range as startSec and endSec, the recording state and the auto-record flag;
     * isRangeSet gates most of the loop UI below.
     */
    public final PlaybackController loopController;
    public final VideoPlayer playerController;
    public final SubtitleManager subtitleRepository;
    public final WordHistoryStore wordStore;
    public final TimedTextView nowSubtitle;
    public final TimedTextView prevSubtitle;
    public final TimedTextView nextSubtitle;
    public CircularTextView loopAText;
    public CircularTextView loopBText;
    public CheckBox starCheckBox;
    public NoteView noteView;
    public RangeProgressBar rangeSeekBar;
    public ImageView capturedImageView;
    /**
     * currentTrack is what the lines show and is set to loadedTrack, mergedTrack, secondaryTrack
     * or originalTrack in this class. originalTrack is the primary choice, loaded or merged, that
     * loopFrom returns to after the language switch.
     */
    public SubtitleTrack currentTrack;
    public SubtitleTrack originalTrack;
    /**
     * Track last handed to applyPrimaryTrack; kept so applySubtitleOffset can shift it even while
     * another track is shown.
     */
    public SubtitleTrack loadedTrack;
    /**
     * Only read in this class, as the fallback clearCustomSubtitle applies when a custom file is
     * dropped.
     */
    public SubtitleTrack defaultTrack;
    /**
     * Primary track taken from a custom file; for local media its presence shows the subtitle
     * offset menu item.
     */
    public SubtitleTrack localTrack;
    public SubtitleTrack secondaryTrack;
    /**
     * Built by applyPrimaryTrack when the cues look sentence-cased; null hides the merge menu
     * item.
     */
    public SubtitleTrack mergedTrack;
    /**
     * True until the first applyPrimaryTrack, which reads the show_cc launch extra only then, so
     * later track changes keep the modes the user picked.
     */
    public boolean firstLoad = true;
    public String videoId;
    public boolean localMedia;
    public String treeUri;
    public String videoTitle;
    public boolean abLoopShown;
    public RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Wall-clock time of the first PLAYING state; zero until then and set once.
     */
    public long playStartMillis;
    public CaptionMode captionMode = CaptionMode.OFF;
    /**
     * Caption mode last seen while the original track was shown; loopFrom restores it after the
     * language switch forced SHOW_ALL.
     */
    public CaptionMode savedCaptionMode = CaptionMode.OFF;
    public boolean speechTestEnabled;
    public SubtitleType subtitleType = SubtitleType.NORMAL;
    public int jumpRepeatCount;
    public SpeechTestDialog speechTestDialog;
    public SrtChooserDialog srtChooser;
    public LocalSubtitleDialog localSubtitleChooser;
    public Handler imageHandler;
    public DocExporter docExporter;
    public ViewPager popupPager;
    public SearchPagerAdapter popupAdapter;
    /**
     * Position marked by tapping A while no range exists; -1 means no mark. It is dropped when
     * playback moves before it and when most other loop controls are used.
     */
    public float immediateLoopStart = -1.0F;
    /**
     * Cue locked by auto-repeat; while it is non-null the middle line stays on it whatever the
     * playback time.
     */
    public Cue loopSentence;
    /**
     * Cue that jumpToNext is leaving; auto-repeat will not lock a new sentence while ticks still
     * fall inside it.
     */
    public Cue repeatSentence;
    public boolean subtitlesAvailable;
    public View playerView;
    /**
     * Language used to find the primary track; the menu and the secondary lookup compare it with
     * the device language.
     */
    public String subtitleLanguage = "en";
    /**
     * Allows one screenshot at a time; cleared on jumpHandler's thread once the copy callback has
     * finished.
     */
    public boolean capturing;
    public WordHistory lookedUpWord;
    public String noteText;
    /**
     * Time the note popup was last shown, or -1 after hideNotePopup; used for the 3-second storage
     * rule.
     */
    public long popupShownMillis;

    /**
     * Mirrors the star box into the word store for the middle line's cue. Checking adds a starred
     * entry and captures a frame for it; unchecking removes every entry the store returns for the
     * cue's start and end. refreshSubtitles detaches this listener while it sets the box, so only
     * user taps reach it.
     */
    public CompoundButton.OnCheckedChangeListener starListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            if (nowSubtitle.getTimedText() == null) {
                return;
            }
            Cue timedText = nowSubtitle.getTimedText();
            if (checked) {
                WordHistory history = new WordHistory();
                fillWordHistory(history, timedText, null);
                history.isStarred = true;
                wordStore.addWord(history);
                captureScreenshot(history);
            } else {
                List<WordHistory> list = wordStore.getWordsInRange(videoId, timedText.startSec, timedText.getEndSec());
                if (list != null && !list.isEmpty()) {
                    for (WordHistory history : list) {
                        WordHistoryStore store = wordStore;
                        // Each entry is dropped from the store's full list and from its video's
                        // list, its screenshot is deleted in the background when it has one, and
                        // the whole list is written back to the word_list preference as JSON after
                        // every removal.
                        store.words.remove(history);
                        List<WordHistory> videoHistories = store.getWords(history.vid);
                        if (videoHistories != null) {
                            videoHistories.remove(history);
                        }
                        if (history.screenshotImageUri != null) {
                            new DeleteScreenshotTask(store, history).execute();
                        }
                        String json = new Gson().toJson(store.words);
                        store.prefs.edit().putString("word_list", json).apply();
                    }
                }
            }
        }
    };

    // Repeats the jump while a jump button is held, speeding up over time
    public Handler jumpHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Message 100 repeats the next jump and 101 the previous one, each rescheduling
            // itself. The count is bumped before the delay is chosen, so the first three repeats
            // come 200 ms apart from the press, then 80 ms apart up to the tenth, then every 20
            // ms. Only removeMessages, on release or in onPause, ends the chain.
            if (message.what == 100) {
                jumpToNext(PlayerUiController.this);
                jumpRepeatCount++;
                jumpHandler.sendEmptyMessageDelayed(100, jumpRepeatCount < 3 ? 200L : jumpRepeatCount < 10 ? 80L : 20L);
            }
            if (message.what == 101) {
                jumpToPrev(PlayerUiController.this);
                jumpRepeatCount++;
                jumpHandler.sendEmptyMessageDelayed(101, jumpRepeatCount < 3 ? 200L : jumpRepeatCount < 10 ? 80L : 20L);
            }
            // Message 102 just shows the note popup, with no rescheduling.
            if (message.what == 102) {
                showNotePopup(PlayerUiController.this);
            }
        }
    };

    public TimedTextView.OnSelectionChangedListener selectionListener = new SelectionHandler(this);

    /**
     * Returning false leaves every key event to the line views' own handling; the same listener
     * sits on all three lines.
     */
    public View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            return false;
        }
    };

    /**
     * Builds everything from the launching intent and needs the activity's layout already
     * inflated, since it looks views up directly. Order matters: prefs depend on videoId, the loop
     * controller on the recorder and recording store, and the player listener is added only after
     * open and the optional start_time_sec seek.
     */
    public PlayerUiController(AppCompatActivity activity) {
        this.activity = activity;
        capturedImageView = activity.findViewById(R.id.captured_image_view);

        videoId = this.activity.getIntent().getStringExtra("video_id");
        localMedia = this.activity.getIntent().getBooleanExtra("is_local_media", false);
        treeUri = this.activity.getIntent().getStringExtra("tree_uri");

        if (this.activity.getIntent().hasExtra("video_title")) {
            videoTitle = this.activity.getIntent().getStringExtra("video_title");
        }

        // YouTube playback gets a custom controls layout inflated into the player view; the
        // PlayerProgressListener built on it is not kept in a field here.
        if (!localMedia) {
            playerView = activity.findViewById(R.id.youtube_player_view);
            playerView.setVisibility(View.VISIBLE);
            YouTubePlayerView youTubePlayerView = (YouTubePlayerView)playerView;
            View youtubeControlsView = youTubePlayerView.inflateCustomPlayerUi(R.layout.youtube_controller);
            new PlayerProgressListener(youTubePlayerView, youtubeControlsView);
            playerController = new YouTubePlayerImpl(youTubePlayerView);
        } else {
            playerView = activity.findViewById(R.id.local_player_view);
            playerView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
            // The local video box is forced to 16:9 over the full screen width: a 1080-pixel-wide
            // display gives 1080 * 9 / 16 = 607 pixels, integer division dropping the fraction.
            layoutParams.height = Resources.getSystem().getDisplayMetrics().widthPixels * 9 / 16;
            playerView.setLayoutParams(layoutParams);
            playerController = new MediaPlayerController(this.activity, (SurfaceView)playerView);
        }
        rangeSeekBar = activity.findViewById(R.id.range_seek_bar_container);

        audioRecorder = new AudioRecorder(activity);

        String preferenceStoreName;
        // Per-video preferences hold the custom subtitle paths, the offset, the chosen tracks and
        // the recording store. Local media name the store by videoId's hashCode, remote media by
        // videoId itself.
        if (localMedia) {
            preferenceStoreName = "video_" + videoId.hashCode();
            prefs = this.activity.getSharedPreferences(preferenceStoreName, Context.MODE_PRIVATE);
        } else {
            preferenceStoreName = "video_" + videoId;
            prefs = this.activity.getSharedPreferences(preferenceStoreName, Context.MODE_PRIVATE);
        }
        recordingStore = new RecordingStore(prefs);
        loopController = new PlaybackController(this.activity, playerController, audioRecorder, recordingStore, this);
        subtitleRepository = new SubtitleManager(activity);
        // PixelCopy delivers screenshot results on this thread's looper; onDestroy quits it.
        HandlerThread handlerThread = new HandlerThread("ImageProcess");
        handlerThread.start();
        imageHandler = new Handler(handlerThread.getLooper());
        docExporter = new DocExporter(this.activity);
        wordStore = WordHistoryStore.getInstance(this.activity);

        playerController.open(videoId);
        if (this.activity.getIntent().hasExtra("start_time_sec")) {
            playerController.seekTo(this.activity.getIntent().getFloatExtra("start_time_sec", 0));
        }

        playerController.addListener(new VideoPlayer.PlayerListener() {
            @Override
            public void onSpeedOptions(List<String> options) {
                // Lists the speeds in the reverse of the player's order and preselects the entry
                // equal to "1"; without such an option the spinner and controls are left
                // untouched. For options 0.5, 1, 2 the spinner shows 2x, 1x, 0.5x with 1x at index
                // 1. A selection passes the raw string, without the x, to setSpeed.
                Spinner spinner = activity.findViewById(R.id.playback_rate_spinner);
                ArrayList<String> speeds = new ArrayList<>();
                speeds.addAll(options);
                Collections.reverse(speeds);
                int idx = speeds.indexOf("1");
                if (idx < 0) {
                    return;
                }
                List<String> strings = new ArrayList<>();
                for (String s : speeds) {
                    strings.add(s + "x");
                }
                ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(activity, R.layout.spinner_item, strings.toArray());
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setSelection(idx);

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        playerController.setSpeed(speeds.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                refreshControls();
            }

            @Override
            public void onStateChanged(VideoPlayer.PlayerState state) {
                // Only the first PLAYING state is stamped; later resumes see a value above zero
                // and keep it.
                if (playStartMillis <= 0 && state == VideoPlayer.PlayerState.PLAYING) {
                    playStartMillis = System.currentTimeMillis();
                }
                if (subtitlesAvailable) {
                    rangeSeekBar.setCurrentTime(playerController.getCurrentTimeSec());
                }
                refreshControls();
            }

            @Override
            public void onTimeChanged(float second) {
                // A mark made at A is dropped once playback moves back before it, for example
                // after a seek to an earlier point.
                if (immediateLoopStart != -1 && second < immediateLoopStart) {
                    immediateLoopStart = -1;
                }
                if (playerController.getDurationSec() > 0) {
                    ProgressBar progressBar = activity.findViewById(R.id.media_progress_bar);
                    // Millisecond scale, the one refreshControls sets and the bar's time label reads.
                    // With 30 s of 120 s that gives 30000 of 120000.
                    progressBar.setMax((int) (playerController.getDurationSec() * 1000.0F));
                    progressBar.setProgress((int) (second * 1000.0F));
                }
                // A set range is discarded when playback goes more than 1 s outside it: with 10–15
                // s, a seek to 8.9 s or 16.1 s clears it, while 9.5 s keeps it.
                if (loopController.isRangeSet()) {
                    if (second < loopController.startSec - 1f || second > loopController.endSec + 1f) {
                        clearLoop();
                    }
                }
                if (subtitlesAvailable) {
                    rangeSeekBar.setCurrentTime(second);

                    // Find the cue that covers the current time
                    SubtitleTrack track = currentTrack;
                    List<Cue> cues = track.cues;
                    Cue currentSubtitle;
                    if (cues != null) {
                        Cue key = SubtitleTrack.searchKey;
                        key.startSec = second;
                        // Binary search over cues sorted by start time, using the shared
                        // SubtitleTrack.searchKey as the probe. The key is mutated here, so this
                        // lookup must stay on the thread that delivers time ticks. A result of -1
                        // means the time is before the first cue.
                        int index = Collections.binarySearch(cues, key, Cue.START_ORDER);
                        // An exact start match is taken directly. Otherwise -index - 2 is the
                        // insertion point minus one, the last cue starting before the time: with
                        // cues starting at 0, 5 and 10 s and time 7, binarySearch returns -3 and 3
                        // - 2 = 1 picks the 5 s cue, which is kept only if it still runs at 7 s.
                        if (index >= 0) {
                            currentSubtitle = track.cues.get(index);
                        } else if (index != -1) {
                            currentSubtitle = track.cues.get(-index - 2);
                            float start = currentSubtitle.startSec;
                            if (!(start <= second) || !(start + currentSubtitle.durationSec >= second)) {
                                currentSubtitle = null;
                            }
                        } else {
                            currentSubtitle = null;
                        }
                    } else {
                        currentSubtitle = null;
                    }

                    // Ticks still inside repeatSentence return early, skipping even
                    // refreshControls, so the sentence jumpToNext is leaving is not locked again;
                    // the first tick outside it clears repeatSentence. After that, the first cue
                    // found covering the time is locked as loopSentence.
                    boolean autoLoop = repeatMode == RepeatMode.AUTO_REPEAT || repeatMode == RepeatMode.AUTO_REPEAT_PAUSE;
                    boolean loopStarted = false;
                    if (autoLoop) {
                        if (repeatSentence != null) {
                            if (second >= repeatSentence.startSec && second <= repeatSentence.startSec + repeatSentence.durationSec) {
                                return;
                            }
                            repeatSentence = null;
                        }
                        if (loopSentence == null && currentSubtitle != null) {
                            loopSentence = currentSubtitle;
                            loopStarted = true;
                        }
                    }
                    // A locked sentence overrides the time lookup, so the middle line stays on it
                    // while the loop plays, including the 0.3 s margins outside the cue.
                    if (loopSentence != null) {
                        currentSubtitle = loopSentence;
                    }
                    // With no covering cue, the track's cueAt(second, 0) gives the same
                    // middle-line cue refreshSubtitles would choose.
                    if (currentSubtitle == null) {
                        currentSubtitle = currentTrack.cueAt(second, 0);
                    }

                    // The lines are rebound only when there is no cue or the chosen cue differs
                    // from the one shown, so ticks inside one cue leave them alone.
                    if (currentSubtitle == null) {

                        refreshSubtitlesAt(second, false, true, false);

                    } else if (currentSubtitle != nowSubtitle.getTimedText()) {
                        refreshSubtitlesAt(currentSubtitle.startSec, false, true, false);
                    }

                    // The loop starts only after the lines are rebound, because
                    // startLoopFromSelection reads the cues and marks from the three line views.
                    if (loopStarted) {
                        startLoopFromSelection();
                    }
                }

                refreshControls();
            }
        });

        nowSubtitle = activity.findViewById(R.id.subtitle_now);
        prevSubtitle = activity.findViewById(R.id.subtitle_prev);
        nextSubtitle = activity.findViewById(R.id.subtitle_next);
        this.nowSubtitle.setOnSelectionChangedListener(selectionListener);
        this.prevSubtitle.setOnSelectionChangedListener(selectionListener);
        this.nextSubtitle.setOnSelectionChangedListener(selectionListener);
        this.nowSubtitle.setOnKeyListener(keyListener);
        this.prevSubtitle.setOnKeyListener(keyListener);
        this.nextSubtitle.setOnKeyListener(keyListener);

        loopAText = activity.findViewById(R.id.loop_a_text);
        loopBText = activity.findViewById(R.id.loop_b_text);
        // The A and B nudge buttons move one edge by one second through adjustLoop, which ignores
        // them when no range is set.
        activity.findViewById(R.id.loop_a_minus).setOnClickListener(v -> adjustLoop(-1, 0));
        activity.findViewById(R.id.loop_a_plus).setOnClickListener(v -> adjustLoop(1, 0));
        activity.findViewById(R.id.loop_b_minus).setOnClickListener(v -> adjustLoop(0, -1));
        activity.findViewById(R.id.loop_b_plus).setOnClickListener(v -> adjustLoop(0, 1));


        this.starCheckBox = this.activity.findViewById(R.id.star);
        noteView = this.activity.findViewById(R.id.note);
        // Tapping a time in the note list closes it and seeks there with playback; tapping a word
        // looks it up in the popup, and any other touch clears the lookup text so showNotePopup
        // hides the popup.
        noteView.setListener(new NoteView.NoteListener() {
            @Override
            public void onTimeClick(NoteView v, float timeSec) {
                v.hide();
                seekTo(timeSec, true);
            }

            @Override
            public void onWordClick(NoteView v, float timeSec, String selectedText) {
                noteText = selectedText;
                showNotePopup(PlayerUiController.this);
            }

            @Override
            public void onTouch(NoteView v) {
                noteText = null;
                showNotePopup(PlayerUiController.this);
            }

            @Override
            public void onClose(NoteView v) {
                v.hide();
            }
        });

        // The range bar reports absolute edges; subtracting the current edges gives the deltas
        // adjustLoop expects, so dragging B from 15 to 16.5 s passes (0, 1.5).
        rangeSeekBar.setListener((start, end) -> adjustLoop(start - loopController.startSec, end - loopController.endSec));

        // Play goes through the loop controller's auto-record path rather than straight to the
        // player.
        activity.findViewById(R.id.play).setOnClickListener(v -> loopController.startAutoRecord());

        activity.findViewById(R.id.lang_switch).setOnClickListener(v -> {
            // Picks a point inside the shown cue: at least 0.4 s after its start, ahead of
            // playback by 0.2 s, and no later than 0.4 s before its end. For a cue at 10–13 s:
            // playing at 10.1 gives 10.4, and playing at 12.9 gives 12.6. Without a cue on
            // screen it stays -1, the current position.
            float newPosition = -1;
            if (nowSubtitle.getTimedText() != null) {
                newPosition = Math.min(nowSubtitle.getTimedText().startSec + 0.4f, nowSubtitle.getTimedText().getEndSec());
                float maxPos = Math.max(newPosition, nowSubtitle.getTimedText().getEndSec() - 0.4f);
                newPosition = Math.min(Math.max(newPosition, playerController.getCurrentTimeSec() + 0.2f), maxPos);
            }
            // When the secondary track is already shown the button returns to the original through
            // loopFrom; otherwise it switches to the secondary with all text shown. The caption
            // mode in use was saved by refreshControls while the original was current, and that is
            // what loopFrom restores.
            if (currentTrack == secondaryTrack) {
                loopFrom(newPosition);
            } else if (secondaryTrack != null) {
                currentTrack = secondaryTrack;
                captionMode = CaptionMode.SHOW_ALL;
                refreshSubtitles(newPosition == -1 ? playerController.getCurrentTimeSec() : newPosition, false, true, false, true);
                refreshControls();
            }
        });
        // Joins the texts of the lines marked for looping, top to bottom, one per line, opens the
        // speech test dialog on them and pauses playback. Nothing happens when no line is marked.
        activity.findViewById(R.id.speak_test).setOnClickListener(v -> {
            StringBuilder sb = new StringBuilder();
            if (prevSubtitle.isLoopSelected()) {
                sb.append(prevSubtitle.getText());
            }
            if (nowSubtitle.isLoopSelected()) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(nowSubtitle.getText());
            }
            if (nextSubtitle.isLoopSelected()) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(nextSubtitle.getText());
            }
            if (sb.length() > 0 ) {
                speechTestDialog = new SpeechTestDialog(this.activity, sb.toString());
                SpeechTestDialog speechTest = speechTestDialog;
                AlertDialog.Builder builder = new AlertDialog.Builder(speechTest.context);
                View dialogView = LayoutInflater.from(speechTest.context).inflate(R.layout.dialog_speech_test, null, false);
                speechTest.givenTextView = dialogView.findViewById(R.id.given_text);
                speechTest.spokenTextView = dialogView.findViewById(R.id.spoken_text);
                speechTest.spokenTextView.setText("  ");
                speechTest.givenTextView.setText(speechTest.givenText);
                speechTest.speakButton = dialogView.findViewById(R.id.speak);
                speechTest.speakButton.setOnClickListener(button -> speechTest.onSpeakClick(button));
                builder.setView(dialogView);
                builder.setOnDismissListener(new SpeechTestDialogListener(speechTest));
                builder.setOnDismissListener(new SpeechTestDismissListener(speechTest));
                speechTest.dialog = builder.create();
                speechTest.dialog.setOnShowListener(new SpeechTestShowListener(speechTest));
                speechTest.dialog.show();
                loopController.pause();
            }
        });
        activity.findViewById(R.id.play_with_mute).setOnClickListener(v -> loopController.startPlayback(false));
        activity.findViewById(R.id.pause).setOnClickListener(v -> loopController.pause());
        activity.findViewById(R.id.play_voice).setOnClickListener(v -> loopController.startPlayback(true));
        // Toggles the previous line in or out of the loop. Removing it while playback is still
        // before the middle cue first seeks to the middle cue's start; adding it while paused
        // seeks to its own start. The range is rebuilt only when a sentence is already locked.
        activity.findViewById(R.id.subtitle_prev_add).setOnClickListener(v -> {
            boolean wasLooping = prevSubtitle.isLoopSelected();
            if (wasLooping && nowSubtitle.getTimedText() != null && playerController.getCurrentTimeSec() < nowSubtitle.getTimedText().startSec) {
                playerController.seekTo(nowSubtitle.getTimedText().startSec);
            }
            prevSubtitle.setLoopSelected(!prevSubtitle.isLoopSelected());

            if (prevSubtitle.isLoopSelected() && !playerController.isPlaying() && prevSubtitle.getTimedText() != null) {
                playerController.seekTo(prevSubtitle.getTimedText().startSec);
            }
            if (prevSubtitle.isLoopSelected() != wasLooping && loopSentence != null) {
                startLoopFromSelection();
            }
        });
        // Same toggle for the next line. The check runs before the toggle, so the seek back to the
        // middle cue's start happens only when the line is being removed and playback has already
        // passed the middle cue's end.
        activity.findViewById(R.id.subtitle_next_add).setOnClickListener(v -> {
            boolean wasLooping = nextSubtitle.isLoopSelected();
            if (nextSubtitle.isLoopSelected() && nowSubtitle.getTimedText() != null && playerController.getCurrentTimeSec() > nowSubtitle.getTimedText().startSec + nowSubtitle.getTimedText().durationSec) {
                playerController.seekTo(nowSubtitle.getTimedText().startSec);
            }
            nextSubtitle.setLoopSelected(!nextSubtitle.isLoopSelected());
            if (nextSubtitle.isLoopSelected() != wasLooping && loopSentence != null) {
                startLoopFromSelection();
            }
        });
        activity.findViewById(R.id.jump_to_prev).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The first jump happens on press. Repeats start 200 ms later and stop on release or
                // cancel.
                // Returning true consumes every touch event, so click listeners on these buttons
                // never fire.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    jumpToPrev(PlayerUiController.this);
                    jumpRepeatCount = 0;
                    jumpHandler.sendEmptyMessageDelayed(101, 200);
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    jumpHandler.removeMessages(101);
                }
                return true;
            }
        });
        // Mirror of the previous-jump handler, using jumpToNext and message 100.
        activity.findViewById(R.id.jump_to_next).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    jumpToNext(PlayerUiController.this);
                    jumpRepeatCount = 0;
                    jumpHandler.sendEmptyMessageDelayed(100, 200);
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    jumpHandler.removeMessages(100);
                }
                return true;
            }
        });
        // Each tap cycles OFF, AUTO_REPEAT_PAUSE, AUTO_REPEAT and back to OFF; setRepeatMode sets
        // the auto-record flag and clears the loop on OFF.
        activity.findViewById(R.id.repeat_container).setOnClickListener(v -> {
            immediateLoopStart = -1;
            switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.AUTO_REPEAT_PAUSE);
                    break;

                case AUTO_REPEAT:
                    setRepeatMode(RepeatMode.OFF);
                    break;

                case AUTO_REPEAT_PAUSE:
                    setRepeatMode(RepeatMode.AUTO_REPEAT);
                    break;
            }
            refreshControls();
        });
        // Restarts the set range from A: the loop controller's pending message 100 is dropped and
        // voice playback stopped before the seek to the range start and the restart of
        // auto-record.
        activity.findViewById(R.id.jump_to_a).setOnClickListener(v -> {
            immediateLoopStart = -1;
            if (loopController.isRangeSet()) {
                PlaybackController controller = loopController;
                controller.messageHandler.removeMessages(100);
                controller.stopVoice();
                if (controller.isRangeSet()) {
                    controller.playback.seekTo(controller.startSec);
                    controller.startAutoRecord();
                }
            }
            refreshControls();
        });
        // Toggles the A-B panel; without subtitles any set range is also reset on each toggle.
        activity.findViewById(R.id.show_a_b_container).setOnClickListener(v -> {
            immediateLoopStart = -1;
            abLoopShown = !abLoopShown;
            if (!subtitlesAvailable && loopController.isRangeSet()) {
                loopController.reset();
            }
            refreshControls();
        });
        // Cycles OFF, SHOW_WITH_BLANK, SHOW_ALL; UNAVAILABLE has no case, so the button leaves it
        // unchanged.
        activity.findViewById(R.id.cc_on_off_container).setOnClickListener(v -> {
            switch (captionMode) {
                case OFF:
                    captionMode = CaptionMode.SHOW_WITH_BLANK;
                    break;

                case SHOW_ALL:
                    captionMode = CaptionMode.OFF;
                    break;

                case SHOW_WITH_BLANK:
                    captionMode = CaptionMode.SHOW_ALL;
                    break;
            }
            refreshControls();
        });
        // Without a range, sets one over the last five seconds and seeks to its start: at 3.2 s it
        // becomes 0–3.2 s because the start is clamped at 0. With a range it clears it, matching
        // the clear icon refreshControls puts on this button.
        activity.findViewById(R.id.set_loop_5sec).setOnClickListener(v -> {
            immediateLoopStart = -1;
            if (!loopController.isRangeSet()) {
                float end = playerController.getCurrentTimeSec();
                float start = Math.max(0, end - 5);
                loopController.setStartSec(start);
                loopController.setEndSec(end);
                playerController.seekTo(start);
            } else {
                loopController.reset();
            }
            refreshControls();
        });
        // The first tap on A marks the current position; a second tap before B cancels the mark.
        activity.findViewById(R.id.loop_a_text).setOnClickListener(v -> {
            if (immediateLoopStart == -1) {
                immediateLoopStart = playerController.getCurrentTimeSec();
            } else {
                immediateLoopStart = -1;
            }
            refreshControls();
        });
        // B completes the mark only when it lies after A, and the range is stretched to at least 1
        // s: A at 12 s and B at 12.4 s give 12–13 s. A B at or before A just drops the mark.
        activity.findViewById(R.id.loop_b_text).setOnClickListener(v -> {
            float end = playerController.getCurrentTimeSec();
            if (immediateLoopStart >= 0 && immediateLoopStart < end) {
                loopController.setStartSec(immediateLoopStart);
                loopController.setEndSec(Math.max(end, immediateLoopStart + 1f));
                playerController.seekTo(immediateLoopStart);
            }
            immediateLoopStart = -1;
            refreshControls();
        });
        // A capture from this button creates a new word entry rather than attaching to an existing
        // one.
        activity.findViewById(R.id.capture_button).setOnClickListener(v -> captureScreenshot(null));
        activity.findViewById(R.id.notelist_button_container).setOnClickListener(v -> {
            ((NoteView) this.activity.findViewById(R.id.note)).showNotes(videoId);
            loopController.pause();
        });
        // The overflow menu is built fresh on every tap, so its items reflect the current tracks,
        // recordings and preferences.
        activity.findViewById(R.id.more_options).setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(this.activity, this.activity.findViewById(R.id.more_options));
            popup.setOnMenuItemClickListener(new MoreOptionsMenuListener(this));
            popup.inflate(R.menu.player_menu);

            Menu menu = popup.getMenu();

            if (mergedTrack == null) {
                menu.findItem(R.id.item_merge_captions).setVisible(false);
            } else {
                menu.findItem(R.id.item_merge_captions).setVisible(true);
                menu.findItem(R.id.item_merge_captions).setChecked(mergedTrack == currentTrack);
            }

            // Sharing the whole recording needs a loaded recording store with at least one
            // recording; sharing one needs the loop controller to have started recording.
            if (!(recordingStore.loaded && !recordingStore.recordings.isEmpty())) {
                menu.findItem(R.id.item_share_whole_recording).setEnabled(false);
            }

            if (!subtitlesAvailable) {
                menu.findItem(R.id.item_export_to_google_slide).setEnabled(false);
            }

            if (!subtitlesAvailable || subtitleLanguage.equals(Locale.getDefault().getLanguage())) {
                menu.findItem(R.id.item_translate).setVisible(false);
            }

            if (!loopController.recordingStarted) {
                menu.findItem(R.id.item_share_one_recording).setEnabled(false);
            }

            // For remote media a stored custom subtitle swaps the load item for the clear item;
            // local media always get the load item, whose dialog has its own clear button.
            if (!localMedia && prefs.contains("custom_subtitle")) {
                menu.findItem(R.id.item_clear_custom_subtitle).setVisible(true);
                menu.findItem(R.id.item_load_custom_subtitle).setVisible(false);
            } else {
                menu.findItem(R.id.item_load_custom_subtitle).setVisible(true);
                menu.findItem(R.id.item_clear_custom_subtitle).setVisible(false);
            }
            // Choosing another track needs more tracks than the primary-language one: two when a
            // subtitleLanguage track exists, one when none does. The secondary choice needs one
            // track more than that.
            if (!localMedia && subtitleRepository.tracks.size() > (subtitleRepository.findTrack(subtitleLanguage) == null ? 0 : 1)) {
                menu.findItem(R.id.item_select_subtitle).setVisible(true);
            } else {
                menu.findItem(R.id.item_select_subtitle).setVisible(false);
            }
            if (localMedia && localTrack != null) {
                menu.findItem(R.id.item_set_subtitle_offset).setVisible(true);
            } else {
                menu.findItem(R.id.item_set_subtitle_offset).setVisible(false);
            }
            if (!localMedia && subtitleRepository.tracks.size() > (subtitleRepository.findTrack(subtitleLanguage) == null ? 1 : 2)) {
                menu.findItem(R.id.item_select_secondary_subtitle).setVisible(true);
            } else {
                menu.findItem(R.id.item_select_secondary_subtitle).setVisible(false);
            }
            // Auto-recording is offered only with a headset connected, checked by default when the
            // preference is missing.
            menu.findItem(R.id.item_auto_recording).setVisible(audioRecorder.isHeadsetConnected());
            menu.findItem(R.id.item_auto_recording).setChecked(PreferenceHelper.getInstance(this.activity).prefs.getBoolean("auto_recording", true));
            popup.show();
        });

        MediaProgressBar progressBar = activity.findViewById(R.id.media_progress_bar_container);
        // Seeking happens only when the drag ends; positions during the drag are ignored.
        progressBar.setListener(new MediaProgressBar.SeekListener() {
            @Override
            public void onChanged(float sec) {

            }

            @Override
            public void onFinished(float sec) {
                playerController.seekTo(sec);
            }
        });

        // Track metadata is fetched once per manager: an UNINITIALIZED manager is marked
        // INITIALIZING and a TrackInfoFetcher runs on the background executor, while any other
        // state yields an already-finished future. Local media do not wait on it and go straight
        // to custom subtitle loading. For remote media both outcomes run on the main thread and
        // fill a missing title from the manager; success loads primary then secondary tracks,
        // failure falls back to a custom file.
        SubtitleManager manager = subtitleRepository;
        String id = videoId;
        ListenableFuture future;
        if (manager.state != SubtitleManager.LoadState.UNINITIALIZED) {
            future = Futures.immediateFuture(null);
        } else {
            manager.state = SubtitleManager.LoadState.INITIALIZING;
            TrackInfoFetcher loader = new TrackInfoFetcher(manager, id);
            future = AppExecutors.background.submit(loader, AppExecutors.DONE);
        }
        if (localMedia) {
            handleSubtitleLoad(true);
        } else {
            Futures.addCallback(future, new FutureCallback<Object>() {
                @Override
                public void onFailure(Throwable t) {
                    if (TextUtils.isEmpty(videoTitle)) {
                        videoTitle = subtitleRepository.title;
                    }
                    handleSubtitleLoad(true);
                }

                @Override
                public void onSuccess(Object result) {
                    if (TextUtils.isEmpty(videoTitle)) {
                        videoTitle = subtitleRepository.getTitle();
                    }
                    loadPrimarySubtitle(PlayerUiController.this);
                    loadSecondarySubtitle(PlayerUiController.this);
                }
            }, AppExecutors.mainThread);
        }
    }

    /**
     * Prefers the track named in the selected_subtitle preference, unless the name is empty or the
     * custom marker, and otherwise the track for subtitleLanguage. userSelected tells
     * PrimarySubtitleCallback whether the name came from the preference. With no track at all,
     * handleSubtitleLoad(true) tries a custom file; cues are fetched asynchronously and delivered
     * on the main thread.
     */
    public static void loadPrimarySubtitle(PlayerUiController controller) {
        String selected = controller.prefs.getString("selected_subtitle", "");
        boolean isCustom = selected.equals("custom_subtitle_name");
        SubtitleTrack track;
        if (!selected.isEmpty() && !isCustom) {
            track = controller.subtitleRepository.findTrackByName(selected);
        } else {
            track = null;
        }
        boolean userSelected = track != null;
        if (track == null) {
            track = controller.subtitleRepository.findTrack(controller.subtitleLanguage);
        }
        if (track != null) {
            Futures.addCallback(controller.subtitleRepository.fetchCues(track), new PrimarySubtitleCallback(controller, track, userSelected), AppExecutors.mainThread);
        } else {
            controller.handleSubtitleLoad(true);
        }
    }

    /**
     * secondaryTrack is cleared first, so every early return leaves no secondary. Without a saved
     * choice the device language's track is used, only when it differs from subtitleLanguage and
     * exists. A saved custom choice needs a stored custom_subtitle and goes through
     * loadCustomSubtitle(true); a saved track name is looked up, warned about when its kind is
     * asr, and fetched into SecondarySubtitleCallback.
     */
    public static void loadSecondarySubtitle(PlayerUiController controller) {
        SubtitleTrack track = null;
        controller.secondaryTrack = null;
        String selected = controller.prefs.getString("selected_secondary_subtitle", "");
        if (selected.isEmpty()) {
            String language = Locale.getDefault().getLanguage();
            if (controller.subtitleLanguage.equals(language)) {
                return;
            }
            track = controller.subtitleRepository.findTrack(language);
            if (track == null) {
                return;
            }
            selected = track.name;
        }
        boolean isCustom = selected.equals("custom_subtitle_name");
        if (!isCustom || controller.prefs.contains("custom_subtitle")) {
            if (!isCustom && track == null) {
                track = controller.subtitleRepository.findTrackByName(selected);
                if (track == null) {
                    return;
                }
                if ("asr".equals(track.kind)) {
                    Toast.makeText(controller.activity, R.string.auto_generated_subtitle_warning, Toast.LENGTH_LONG).show();
                }
            }
            if (!isCustom) {
                Futures.addCallback(controller.subtitleRepository.fetchCues(track), new SecondarySubtitleCallback(controller, track), AppExecutors.mainThread);
            } else if (!controller.loadCustomSubtitle(true)) {
                controller.refreshControls();
            }
        }
    }

    /**
     * The path is read before its key is removed. Only absolute file paths are deleted, never
     * content URIs. Without a default track, subtitles are marked unavailable, the three lines are
     * emptied and the A-B panel is shown.
     */
    public static void clearCustomSubtitle(PlayerUiController controller) {
        if (controller.prefs.contains("custom_subtitle")) {
            String path = controller.prefs.getString("custom_subtitle", "");
            // The offset is removed with the file, so later applySubtitleOffset calls read 0 and
            // do not shift the fallback track.
            controller.prefs.edit().remove("custom_subtitle").remove("subtitle_offset").apply();
            if (controller.prefs.contains("custom_subtitle2")) {
                controller.prefs.edit().remove("custom_subtitle2").apply();
            }
            // The secondary is dropped and the loop cleared before any fallback is applied, so no
            // range built on the cleared file's timing remains.
            controller.secondaryTrack = null;
            controller.clearLoop();
            SubtitleTrack fallback = controller.defaultTrack;
            if (fallback != null) {
                // applyPrimaryTrack rebuilds the merged track and the lines for the fallback;
                // firstLoad is already false, so the modes stay as they are.
                controller.applyPrimaryTrack(fallback);
            } else {
                controller.currentTrack = null;
                controller.originalTrack = null;
                // The lines drop the cleared track's cues, so no star or capture reads them.
                controller.prevSubtitle.bindTimedText(null, false);
                controller.nowSubtitle.bindTimedText(null, false);
                controller.nextSubtitle.bindTimedText(null, false);
                controller.abLoopShown = true;
                controller.subtitlesAvailable = false;
                controller.captionMode = CaptionMode.UNAVAILABLE;
                controller.repeatMode = RepeatMode.OFF;
                controller.loopController.reset();
                controller.refreshControls();
            }
            if (path.startsWith("/")) {
                new DeleteFileTask(controller, path).execute();
            }
        }
    }

    /**
     * Applies the stored offset, 0 when unset, to the loaded, merged and secondary tracks, which
     * covers whatever currentTrack and originalTrack point to in this class. The loop is cleared
     * afterwards because its range was computed from cue times before the shift.
     */
    public static void applySubtitleOffset(PlayerUiController controller) {
        float offset = controller.prefs.getFloat("subtitle_offset", 0.0F);
        SubtitleTrack loaded = controller.loadedTrack;
        if (loaded != null) {
            loaded.applyOffset(offset);
        }
        SubtitleTrack merged = controller.mergedTrack;
        if (merged != null) {
            merged.applyOffset(offset);
        }
        SubtitleTrack secondary = controller.secondaryTrack;
        if (secondary != null) {
            secondary.applyOffset(offset);
        }
        controller.clearLoop();
    }

    /**
     * When the middle cue starts more than 5 s ahead, as in a long gap before it, the jump lands
     * on it: at 12 s with a cue at 20 s the seek is to 20 s. Otherwise the sentence being left is
     * the next line if marked, else the locked sentence; it becomes repeatSentence and playback
     * seeks 0.1 s past its end. Without one, the next cue's start is used, or 5 s ahead when the
     * track has none.
     */
    public static void jumpToNext(PlayerUiController controller) {
        if (controller.nowSubtitle.getTimedText() != null && controller.nowSubtitle.getTimedText().startSec - controller.playerController.getCurrentTimeSec() > 5.0F) {
            controller.seekTo(controller.nowSubtitle.getTimedText().startSec, true);
        } else {
            controller.repeatSentence = controller.nextSubtitle.isLoopSelected() ? controller.nextSubtitle.getTimedText() : controller.loopSentence;
            controller.clearLoop();
            Cue sentence = controller.repeatSentence;
            if (sentence != null) {
                controller.seekTo(sentence.startSec + sentence.durationSec + 0.1F, true);
            } else {
                float now = controller.playerController.getCurrentTimeSec();
                SubtitleTrack track = controller.currentTrack;
                Cue next;
                float target;
                if (track != null && (next = track.cueAt(now, 1)) != null) {
                    target = next.startSec;
                } else {
                    target = now + 5.0F;
                }
                controller.seekTo(target, true);
                controller.refreshControls();
            }
        }
    }

    /**
     * Starts from the previous line's start when that line is marked, so a marked group is left as
     * a whole, and otherwise from the current time. The target is the start of the cue before that
     * point, or 5 s earlier when there is none.
     */
    public static void jumpToPrev(PlayerUiController controller) {
        float from;
        if (controller.prevSubtitle.isLoopSelected()) {
            from = controller.prevSubtitle.getTimedText().startSec;
        } else {
            from = controller.playerController.getCurrentTimeSec();
        }
        controller.clearLoop();
        SubtitleTrack track = controller.currentTrack;
        Cue prev;
        float target;
        if (track != null && (prev = track.cueAt(from, -1)) != null) {
            target = prev.startSec;
        } else {
            StringBuilder builder = new StringBuilder("jumpToPrev currentTimeSec - JUMP SEC ");
            target = from - 5.0F;
            builder.append(target).toString();
        }
        controller.seekTo(target, true);
        controller.refreshControls();
    }

    /**
     * Empty noteText hides the popup. Otherwise the pager and adapter are created on first use
     * with half the right padding as page margin, the show time is stamped for hideNotePopup, and
     * the adapter reruns a word search for noteText. Setting the adapter again after refresh
     * rebinds the pages, and an offscreen limit equal to the page count keeps every page alive
     * while swiping.
     */
    public static void showNotePopup(PlayerUiController controller) {
        if (TextUtils.isEmpty(controller.noteText)) {
            controller.hideNotePopup();
        } else {
            if (controller.popupPager == null) {
                controller.popupPager = controller.activity.findViewById(R.id.popup_pager);
                controller.popupAdapter = new SearchPagerAdapter(controller.activity.getSupportFragmentManager());
                ViewPager pager = controller.popupPager;
                pager.setPageMargin(pager.getPaddingRight() / 2);
            }
            if (!controller.popupPager.isShown()) {
                controller.popupPager.setVisibility(View.VISIBLE);
            }
            controller.popupShownMillis = System.currentTimeMillis();
            SearchPagerAdapter adapter = controller.popupAdapter;
            adapter.query = controller.noteText;
            adapter.mode = SearchPagerAdapter.SearchMode.WORD;
            adapter.refresh();
            controller.popupPager.setAdapter(controller.popupAdapter);
            controller.popupPager.setOffscreenPageLimit(controller.popupAdapter.getPageCount());
        }
    }

    /**
     * Local media get a two-file dialog whose second picker starts disabled; choosing clears the
     * secondary and, once the primary load has started, loads the second file too, and clearing
     * goes to clearCustomSubtitle. Remote media get a single-file dialog whose OK loads the file
     * as primary. selectedUri is reset so an earlier pick does not carry over, and the dialog is
     * kept on the chooser so onActivityResult can check it is still showing.
     */
    public void showSubtitleChooser() {
        if (localMedia) {
            localSubtitleChooser = new LocalSubtitleDialog(activity, videoId, prefs, treeUri);
            playerController.pause();
            LocalSubtitleDialog chooser = localSubtitleChooser;
            LocalSubtitleDialog.Callback callback = new LocalSubtitleDialog.Callback() {
                @Override
                public void onChosen() {
                    secondaryTrack = null;
                    if (loadCustomSubtitle(false)) {
                        loadCustomSubtitle(true);
                    }
                }

                @Override
                public void onCleared() {
                    clearCustomSubtitle(PlayerUiController.this);
                }
            };
            chooser.selectedUri = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(chooser.context);
            builder.setTitle(R.string.load_srt_title);
            View view = LayoutInflater.from(chooser.context).inflate(R.layout.dialog_two_subtitle_chooser, null, false);
            Button button = view.findViewById(R.id.button_subtitle_file_picker);
            chooser.subtitleText = view.findViewById(R.id.choose_subtitle);
            button.setOnClickListener(v -> chooser.onPickSubtitle(v));
            chooser.subtitle2Button = view.findViewById(R.id.button_subtitle2_file_picker);
            chooser.subtitle2Text = view.findViewById(R.id.choose_subtitle2);
            chooser.subtitle2Text.setEnabled(false);
            chooser.subtitle2Button.setOnClickListener(v -> chooser.onPickSubtitle2(v));
            chooser.subtitle2Button.setEnabled(false);
            builder.setView(view);
            builder.setPositiveButton(android.R.string.ok, new LocalSubtitleOkListener(chooser, callback));
            builder.setNeutralButton(R.string.local_media_subtitle_clear, new LocalSubtitleClearListener(chooser, callback));
            builder.setNegativeButton(android.R.string.cancel, new LocalSubtitleCancelListener(chooser));
            builder.setOnDismissListener(dialog -> chooser.onDismiss(dialog));
            chooser.dialog = builder.show();
        } else {
            srtChooser = new SrtChooserDialog(activity, videoId, prefs);
            SrtChooserDialog chooser = srtChooser;
            SrtChooserDialog.Callback callback = () -> loadCustomSubtitle(false);
            chooser.selectedUri = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(chooser.context);
            builder.setTitle(R.string.load_srt_title);
            View view = LayoutInflater.from(chooser.context).inflate(R.layout.dialog_srt_chooser, null, false);
            Button button = view.findViewById(R.id.button_file_picker);
            chooser.statusText = view.findViewById(R.id.srt_loaded_status);
            button.setOnClickListener(v -> chooser.onPickFile(v));
            builder.setView(view);
            builder.setPositiveButton(android.R.string.ok, new SrtChooseOkListener(chooser, callback));
            builder.setNegativeButton(android.R.string.cancel, new SrtChooseCancelListener(chooser));
            builder.setOnDismissListener(dialog -> chooser.onDismiss(dialog));
            chooser.dialog = builder.show();
        }
    }

    /**
     * With READ_EXTERNAL_STORAGE granted the chooser opens at once; without it only the permission
     * request with code 101 is made here. A null activity counts as granted.
     */
    public final void requestSubtitleChooser() {
        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE"};
        AppCompatActivity context = this.activity;
        boolean granted = true;
        if (context != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            showSubtitleChooser();
        } else {
            ActivityCompat.requestPermissions(this.activity, permissions, 101);
        }
    }

    /**
     * Collects the marked lines' cues in screen order and loops from 0.3 s before the first to 0.3
     * s after the last: marked cues at 10–12 s and 12.5–14 s give 9.7–14.3 s. The same bounds go
     * into previousStartSec and previousEndSec, which onLoopRangeChanged passes to the range bar
     * beside the current bounds. A recording the store finds for these cues is reattached so it
     * can be replayed; no marked line resets the range.
     */
    public final void startLoopFromSelection() {
        List<Cue> list = new ArrayList<>();
        if (prevSubtitle.isLoopSelected()) {
            list.add(prevSubtitle.getTimedText());
        }
        if (nowSubtitle.isLoopSelected()) {
            list.add(nowSubtitle.getTimedText());
        }
        if (nextSubtitle.isLoopSelected()) {
            list.add(nextSubtitle.getTimedText());
        }
        if (list.isEmpty()) {
            this.loopController.reset();
        } else {
            PlaybackController controller = this.loopController;
            controller.cues = list;
            controller.setStartSec(list.get(0).startSec - 0.3F);
            Cue last = list.get(list.size() - 1);
            controller.setEndSec(last.startSec + last.durationSec + 0.3F);
            controller.previousStartSec = controller.startSec;
            controller.previousEndSec = controller.endSec;
            String recording = controller.recordings.findRecordingPath(list);
            if (!TextUtils.isEmpty(recording)) {
                controller.recordingStarted = true;
                controller.currentPath = recording;
            }
            ((PlayerUiController) controller.host).onLoopRangeChanged();
        }
    }

    /**
     * Recomputes every control from the shared state and also runs on each time tick; code that
     * changes repeatMode, captionMode, the range, the tracks or subtitlesAvailable relies on a
     * later call to show it.
     */
    public final void refreshControls() {
        View loopButton = activity.findViewById(R.id.set_loop_5sec);
        // With subtitles in a repeat mode the five-second button is hidden, INVISIBLE without a
        // range and GONE with one, where jump-to-A takes its place. In other states it switches
        // between the repeat-5 icon and a clear icon.
        loopButton.setVisibility(subtitlesAvailable && repeatMode != RepeatMode.OFF ? View.INVISIBLE : View.VISIBLE);
        if (loopController.isRangeSet()) {
            if (subtitlesAvailable && repeatMode != RepeatMode.OFF) {
                activity.findViewById(R.id.set_loop_5sec).setVisibility(View.GONE);
                activity.findViewById(R.id.jump_to_a).setVisibility(View.VISIBLE);
            } else {
                activity.findViewById(R.id.set_loop_5sec).setVisibility(View.VISIBLE);
                ((ImageView) activity.findViewById(R.id.set_loop_5sec)).setImageResource(R.drawable.ic_clear);
                activity.findViewById(R.id.jump_to_a).setVisibility(View.GONE);
            }
        } else {
            ((ImageView) activity.findViewById(R.id.set_loop_5sec)).setImageResource(R.drawable.ic_repeat_5);
            activity.findViewById(R.id.jump_to_a).setVisibility(View.GONE);
        }
        activity.findViewById(R.id.loop_container).setVisibility(abLoopShown ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.repeat_container).setVisibility(subtitlesAvailable ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.cc_on_off_container).setVisibility(subtitlesAvailable ? View.VISIBLE : View.GONE);
        tintBackground(activity.findViewById(R.id.icon_show_a_b), abLoopShown);
        TextView abStatusText = activity.findViewById(R.id.show_a_b_status_text);
        abStatusText.setText(abLoopShown ? R.string.player_btn_status_on : R.string.player_btn_status_off);
        activity.findViewById(R.id.notelist_button_container).setVisibility(subtitlesAvailable ? View.VISIBLE : View.GONE);
        // A captured frame stays over the player until playback runs again, unless a capture is
        // still in progress.
        if (!capturing && playerController.getState() == VideoPlayer.PlayerState.PLAYING) {
            capturedImageView.setVisibility(View.GONE);
        }
        // Controls are enabled once the player has left IDLE and PREPARING.
        if (playerController.getState() != VideoPlayer.PlayerState.IDLE && playerController.getState() != VideoPlayer.PlayerState.PREPARING) {
            activity.findViewById(R.id.controls_container).setEnabled(true);
        } else {
            activity.findViewById(R.id.controls_container).setEnabled(false);
        }
        // The caption mode is saved only while the original track is shown, so the SHOW_ALL forced
        // by the language switch is not saved and loopFrom can restore the user's mode.
        if (currentTrack == originalTrack) {
            savedCaptionMode = captionMode;
        }
        // UNAVAILABLE is drawn like OFF. SHOW_WITH_BLANK turns on highlight mode in all three
        // lines and uses the disabled text color on the CC label, while SHOW_ALL turns it off.
        switch (captionMode) {
            case UNAVAILABLE:
            case OFF:
                activity.findViewById(R.id.subtitle_container).setVisibility(View.GONE);
                tintBackground(activity.findViewById(R.id.cc_on_off_icon), false);
                ((TextView) activity.findViewById(R.id.cc_on_off_icon))
                        .setTextColor(activity.getColor(R.color.player_bottom_text_in_button));
                ((TextView) activity.findViewById(R.id.cc_on_off_status_text)).setText(R.string.player_btn_status_off);
                break;

            case SHOW_WITH_BLANK:
                prevSubtitle.setHighlightMode(true, false);
                nowSubtitle.setHighlightMode(true, false);
                nextSubtitle.setHighlightMode(true, false);
                activity.findViewById(R.id.subtitle_container).setVisibility(View.VISIBLE);
                ((TextView) activity.findViewById(R.id.cc_on_off_icon))
                        .setTextColor(activity.getColor(R.color.player_bottom_text_disabled_in_button));
                tintBackground(activity.findViewById(R.id.cc_on_off_icon), true);
                ((TextView) activity.findViewById(R.id.cc_on_off_status_text)).setText(R.string.player_btn_status_on_hide);
                break;

            case SHOW_ALL:
                prevSubtitle.setHighlightMode(false, false);
                nowSubtitle.setHighlightMode(false, false);
                nextSubtitle.setHighlightMode(false, false);
                activity.findViewById(R.id.subtitle_container).setVisibility(View.VISIBLE);
                ((TextView) activity.findViewById(R.id.cc_on_off_icon))
                        .setTextColor(activity.getColor(R.color.player_bottom_text_in_button));
                tintBackground(activity.findViewById(R.id.cc_on_off_icon), true);
                ((TextView) activity.findViewById(R.id.cc_on_off_status_text)).setText(R.string.player_btn_status_on);
                break;
        }
        // The centre icon marks AUTO_REPEAT_PAUSE; both auto modes tint the repeat icon as
        // selected.
        switch (repeatMode) {
            case OFF:
                activity.findViewById(R.id.repeat_center_icon).setVisibility(View.GONE);
                tintImage((ImageView) activity.findViewById(R.id.repeat_background_icon), false);
                ((TextView) activity.findViewById(R.id.repeat_status_text)).setText(R.string.player_btn_status_off);
                break;

            case AUTO_REPEAT:
                activity.findViewById(R.id.repeat_center_icon).setVisibility(View.GONE);
                tintImage((ImageView) activity.findViewById(R.id.repeat_background_icon), true);
                ((TextView) activity.findViewById(R.id.repeat_status_text)).setText(R.string.player_btn_status_on);
                break;

            case AUTO_REPEAT_PAUSE:
                activity.findViewById(R.id.repeat_center_icon).setVisibility(View.VISIBLE);
                tintImage((ImageView) activity.findViewById(R.id.repeat_background_icon), true);
                ((TextView) activity.findViewById(R.id.repeat_status_text)).setText(R.string.player_btn_status_on_pause);
                break;
        }
        // Muted play is disabled and faded while the player is playing.
        if (playerController.getState() == VideoPlayer.PlayerState.PLAYING) {
            activity.findViewById(R.id.play).setVisibility(View.GONE);
            activity.findViewById(R.id.pause).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.play_with_mute).setAlpha(0.3F);
            activity.findViewById(R.id.play_with_mute).setEnabled(false);
        } else {
            activity.findViewById(R.id.play).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.pause).setVisibility(View.GONE);
            activity.findViewById(R.id.play_with_mute).setAlpha(1.0F);
            activity.findViewById(R.id.play_with_mute).setEnabled(true);
        }
        tintImage((ImageView) activity.findViewById(R.id.jump_to_a), loopController.isRangeSet());
        // Replaying the voice needs a range, a paused player and a recording for the loop.
        if (loopController.isRangeSet() && !playerController.isPlaying() && loopController.recordingStarted) {
            activity.findViewById(R.id.play_voice).setAlpha(1.0F);
            activity.findViewById(R.id.play_voice).setEnabled(true);
        } else {
            activity.findViewById(R.id.play_voice).setAlpha(0.3F);
            activity.findViewById(R.id.play_voice).setEnabled(false);
        }
        // Without a range the nudge buttons are disabled and A and B act as mark buttons: in OFF
        // mode A is always tappable and B only after A is marked, while in repeat modes both are
        // disabled because auto-repeat builds the range itself. With a range the nudge buttons
        // work and the A and B labels only display.
        if (!loopController.isRangeSet()) {
            activity.findViewById(R.id.loop_a_plus).setAlpha(0.3F);
            activity.findViewById(R.id.loop_a_plus).setEnabled(false);
            activity.findViewById(R.id.loop_a_minus).setAlpha(0.3F);
            activity.findViewById(R.id.loop_a_minus).setEnabled(false);
            activity.findViewById(R.id.loop_b_plus).setAlpha(0.3F);
            activity.findViewById(R.id.loop_b_plus).setEnabled(false);
            activity.findViewById(R.id.loop_b_minus).setAlpha(0.3F);
            activity.findViewById(R.id.loop_b_minus).setEnabled(false);
            if (repeatMode == RepeatMode.OFF) {
                if (immediateLoopStart != -1.0F) {
                    // Start point marked: highlight A and wait for B
                    loopAText.setSolidColor(activity.getColor(R.color.button_text_selected));
                    loopBText.setSolidColor(activity.getColor(R.color.white));
                    loopAText.setStrokeColor(activity.getColor(R.color.button_text_selected));
                    loopBText.setStrokeColor(activity.getColor(R.color.button_text));
                    loopAText.setRadius(15);
                    loopBText.setRadius(15);
                    loopBText.setStrokeWidth(2);
                    loopAText.setStrokeWidth(2);
                    loopAText.setTextColor(activity.getColor(R.color.white));
                    loopBText.setTextColor(activity.getColor(R.color.button_text));
                    activity.findViewById(R.id.loop_a_text).setAlpha(1.0F);
                    activity.findViewById(R.id.loop_a_text).setEnabled(true);
                    activity.findViewById(R.id.loop_b_text).setAlpha(1.0F);
                    activity.findViewById(R.id.loop_b_text).setEnabled(true);
                } else {
                    loopAText.setSolidColor(activity.getColor(R.color.white));
                    loopBText.setSolidColor(activity.getColor(R.color.white));
                    loopAText.setStrokeColor(activity.getColor(R.color.button_text));
                    loopBText.setStrokeColor(activity.getColor(R.color.button_text_disabled));
                    loopAText.setRadius(15);
                    loopBText.setRadius(15);
                    loopAText.setStrokeWidth(2);
                    loopBText.setStrokeWidth(2);
                    loopAText.setTextColor(activity.getColor(R.color.button_text));
                    loopBText.setTextColor(activity.getColor(R.color.button_text_disabled));
                    activity.findViewById(R.id.loop_a_text).setAlpha(1.0F);
                    activity.findViewById(R.id.loop_a_text).setEnabled(true);
                    activity.findViewById(R.id.loop_b_text).setEnabled(false);
                }
            } else {
                loopAText.setSolidColor(activity.getColor(android.R.color.transparent));
                loopBText.setSolidColor(activity.getColor(android.R.color.transparent));
                loopAText.setStrokeColor(activity.getColor(android.R.color.transparent));
                loopBText.setStrokeColor(activity.getColor(android.R.color.transparent));
                loopAText.setTextColor(activity.getColor(R.color.button_text));
                loopBText.setTextColor(activity.getColor(R.color.button_text));
                activity.findViewById(R.id.loop_a_text).setAlpha(0.3F);
                activity.findViewById(R.id.loop_a_text).setEnabled(false);
                activity.findViewById(R.id.loop_b_text).setAlpha(0.3F);
                activity.findViewById(R.id.loop_b_text).setEnabled(false);
            }
        } else {
            loopAText.setSolidColor(activity.getColor(android.R.color.transparent));
            loopBText.setSolidColor(activity.getColor(android.R.color.transparent));
            loopAText.setStrokeColor(activity.getColor(android.R.color.transparent));
            loopBText.setStrokeColor(activity.getColor(android.R.color.transparent));
            loopAText.setTextColor(activity.getColor(R.color.button_text));
            loopBText.setTextColor(activity.getColor(R.color.button_text));
            activity.findViewById(R.id.loop_a_plus).setAlpha(1.0F);
            activity.findViewById(R.id.loop_a_plus).setEnabled(true);
            activity.findViewById(R.id.loop_a_text).setAlpha(1.0F);
            activity.findViewById(R.id.loop_a_text).setEnabled(false);
            activity.findViewById(R.id.loop_a_minus).setAlpha(1.0F);
            activity.findViewById(R.id.loop_a_minus).setEnabled(true);
            activity.findViewById(R.id.loop_b_plus).setAlpha(1.0F);
            activity.findViewById(R.id.loop_b_plus).setEnabled(true);
            activity.findViewById(R.id.loop_b_text).setAlpha(1.0F);
            activity.findViewById(R.id.loop_b_text).setEnabled(false);
            activity.findViewById(R.id.loop_b_minus).setAlpha(1.0F);
            activity.findViewById(R.id.loop_b_minus).setEnabled(true);
        }
        if (playerController.getDurationSec() > 0.0F) {
            ProgressBar progressBar = activity.findViewById(R.id.media_progress_bar);
            int max = (int) (playerController.getDurationSec() * 1000.0F);
            progressBar.setMax(max);
            // Progress is clamped to the duration, so a position reported past the end still shows
            // a full bar; 61.5 s of 120 s gives 61500 of 120000.
            progressBar.setProgress(Math.min(max, (int) (playerController.getCurrentTimeSec() * 1000.0F)));
        }
        if (playerController.getSpeedOptions() != null) {
            activity.findViewById(R.id.playback_rate_spinner_container).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.playback_rate_spinner_container).setVisibility(View.GONE);
        }
        View langSwitch = activity.findViewById(R.id.lang_switch);
        // The language switch needs both an original and a secondary track, and they must differ.
        if (originalTrack != null && secondaryTrack != null && originalTrack != secondaryTrack) {
            langSwitch.setVisibility(View.VISIBLE);
        } else {
            langSwitch.setVisibility(View.GONE);
        }
        // The speech test shows only when it is enabled, the middle line is marked and a repeat
        // mode is on.
        activity.findViewById(R.id.speak_test).setVisibility(!speechTestEnabled || !nowSubtitle.isLoopSelected() || repeatMode == RepeatMode.OFF ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs its reset even when the popup is not visible, so the show time and looked-up word are
     * cleared on every call and a word is stored at most once per showing. A stored word is also
     * logged as a search_word event with the video's id and title, and the adapter query is
     * emptied so the next show starts from a fresh search.
     */
    public final void hideNotePopup() {
        ViewGroup group = popupPager;
        if (group != null && group.isShown()) {
            // Only words that stayed on screen for more than 3 seconds are stored
            if (popupShownMillis != -1L && System.currentTimeMillis() - popupShownMillis > 3000L && lookedUpWord != null) {
                WordHistoryStore.getInstance(activity).addWord(lookedUpWord);
                Bundle bundle = new Bundle();
                bundle.putString("search_term", lookedUpWord.word);
                bundle.putString("item_id", videoId);
                bundle.putString("item_name", videoTitle);
                bundle.putString("item_name", videoTitle);
                ((PlayerActivity) activity).getAnalytics().logEvent("search_word", bundle);
            }
            popupPager.setVisibility(View.GONE);
            SearchPagerAdapter adapter = popupAdapter;
            adapter.query = "";
            adapter.mode = SearchPagerAdapter.SearchMode.WORD;
            adapter.refresh();
        }
        popupShownMillis = -1L;
        lookedUpWord = null;
    }

    /**
     * The range bar is visible only in a repeat mode with subtitles. With no range it is reset but
     * stays visible; with one it gets the bounds saved by startLoopFromSelection, the current
     * bounds and the duration.
     */
    public void onLoopRangeChanged() {
        if (repeatMode != RepeatMode.OFF && subtitlesAvailable) {
            rangeSeekBar.setVisibility(View.VISIBLE);
            if (!this.loopController.isRangeSet()) {
                rangeSeekBar.reset();
                return;
            }
            PlaybackController controller = this.loopController;
            rangeSeekBar.setRange(controller.previousStartSec, controller.previousEndSec, controller.startSec, controller.endSec, playerController.getDurationSec());
            return;
        }
        rangeSeekBar.setVisibility(View.GONE);
    }

    /**
     * Shifts the range edges by the deltas and refuses any result shorter than 0.5 s. When the
     * start moved by more than 0.1 s playback restarts at the new start; when only the end did, it
     * restarts 1 s before the new end but not before the start. With 10–15 s, B plus one gives
     * 10–16 s and a seek to 15 s; A plus one gives 11–15 s and a seek to 11 s.
     */
    public final void adjustLoop(float startDelta, float endDelta) {
        if (!this.loopController.isRangeSet()) {
            return;
        }
        playerController.getCurrentTimeSec();
        PlaybackController controller = this.loopController;
        float start = controller.startSec + startDelta;
        float end = controller.endSec + endDelta;
        if (end - start < 0.5F) {
            return;
        }
        if (Math.abs(startDelta) > 0.1F) {
            playerController.seekTo(start);
            playerController.play();
        } else if (Math.abs(endDelta) > 0.1F) {
            playerController.seekTo(Math.max(start, end - 1.0F));
            playerController.play();
        }
        this.loopController.setStartSec(start);
        this.loopController.setEndSec(end);
    }

    /**
     * Routes results by request code: 0 to the document exporter, 104 and 105 to the local dialog
     * while it is showing, 102 to the single-file chooser, and anything else is dropped. For 102
     * the picked file is parsed at once and kept in selectedUri only when it yields at least one
     * subtitle; a cancel or a failed parse shows the failure status and leaves selectedUri null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 0) {
            docExporter.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        if (requestCode != 102) {
            if (requestCode == 104 || requestCode == 105) {
                LocalSubtitleDialog chooser = localSubtitleChooser;
                if (chooser != null) {
                    Dialog dialog = chooser.dialog;
                    if (dialog != null && dialog.isShowing()) {
                        localSubtitleChooser.onActivityResult(requestCode, resultCode, intent);
                    }
                }
            }
            return;
        }
        SrtChooserDialog chooser = srtChooser;
        if (chooser == null) {
            return;
        }
        Dialog dialog = chooser.dialog;
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        chooser.selectedUri = null;
        if (resultCode == Activity.RESULT_OK) {
            Uri data = intent.getData();
            ArrayList<Subtitle> subtitles = SrtParser.parseSrt(chooser.context, data);
            if (subtitles != null && !subtitles.isEmpty()) {
                chooser.selectedUri = data;
                if (chooser.statusText != null) {
                    chooser.statusText.setText(R.string.load_srt_success_msg);
                }
                return;
            }
        }
        if (chooser.statusText != null) {
            chooser.statusText.setText(R.string.load_srt_failed_msg);
        }
    }

    /**
     * Makes a loaded track the one shown and marks subtitles available. On the first call only,
     * the show_cc extra sets the modes: 3 gives pause-repeat with all text, 1 gives captions off
     * with the A-B panel, and any other value pause-repeat with blanks.
     */
    public final void applyPrimaryTrack(SubtitleTrack track) {
        subtitlesAvailable = true;
        loadedTrack = track;
        currentTrack = track;
        if (firstLoad) {
            abLoopShown = false;
            int showCc = this.activity.getIntent().getIntExtra("show_cc", 0);
            if (showCc == 3) {
                setRepeatMode(RepeatMode.AUTO_REPEAT_PAUSE);
                captionMode = CaptionMode.SHOW_ALL;
            } else if (showCc == 1) {
                captionMode = CaptionMode.OFF;
                abLoopShown = true;
            } else {
                setRepeatMode(RepeatMode.AUTO_REPEAT_PAUSE);
                captionMode = CaptionMode.SHOW_WITH_BLANK;
            }
            firstLoad = false;
        }
        subtitleType = "asr".equals(currentTrack.kind) ? SubtitleType.AUTO_GENERATED : SubtitleType.NORMAL;
        this.mergedTrack = null;
        if (subtitleType == SubtitleType.AUTO_GENERATED) {
            Toast.makeText(this.activity, R.string.auto_generated_subtitle_warning, Toast.LENGTH_LONG).show();
        } else {
            // Counts cues of at least two characters that start with A–Z and those whose second
            // character is a–z. Merging needs both counts at 30% of all cues or more: with 100
            // cues, 40 capital starts and 80 lowercase seconds pass, while 20 capital starts, as
            // in all-lowercase text, fail.
            List<Cue> cues = loadedTrack.cues;
            int capitalStarts = 0;
            int lowercaseSecondChars = 0;
            for (int index = 0; index < cues.size(); index++) {
                Cue cue = cues.get(index);
                if (cue.text.length() >= 2) {
                    if (cue.text.charAt(0) >= 'A' && cue.text.charAt(0) <= 'Z') {
                        capitalStarts++;
                    }
                    if (cue.text.charAt(1) >= 'a' && cue.text.charAt(1) <= 'z') {
                        lowercaseSecondChars++;
                    }
                }
            }
            // Merge cues that continue a sentence only when the text uses normal capitalization
            if (!(capitalStarts < cues.size() * 0.3) && !(lowercaseSecondChars < cues.size() * 0.3)) {
                // The merged track copies the source's id, kind, language and name and gets its
                // own cue list; mergeCues builds new cues, so the source cues are left as they
                // were.
                this.mergedTrack = new SubtitleTrack();
                SubtitleTrack merged = this.mergedTrack;
                SubtitleTrack source = loadedTrack;
                merged.id = source.id;
                merged.kind = source.kind;
                merged.languageCode = source.languageCode;
                merged.name = source.name;
                merged.cues = new ArrayList<>();
                List<Cue> mergedCues = this.mergedTrack.cues;
                List<Cue> group = new ArrayList<>();
                for (int index = 0; index < cues.size(); index++) {
                    Cue cue = cues.get(index);
                    boolean appended;
                    // A cue joins the current group when it starts at most 0.25 s after the
                    // group's last cue ends, the group spans no more than 24 s so far, and it
                    // either starts with a lowercase letter or starts with "I " or "I'" after a
                    // line ending in a comma or a lowercase letter. For example "and then" at 3.1
                    // s after a line ending at 3.0 s is appended.
                    if (!group.isEmpty()) {
                        Cue first = group.get(0);
                        Cue last = group.get(group.size() - 1);
                        if (last != null && cue != null) {
                            float start = cue.startSec;
                            float lastEnd = last.startSec + last.durationSec;
                            if (start - lastEnd > 0.25F || lastEnd - first.startSec > 24.0F) {
                                appended = false;
                            } else if (!TextUtils.isEmpty(cue.text) && cue.text.length() >= 2) {
                                String lastText = last.text;
                                char lastChar = lastText.charAt(lastText.length() - 1);
                                if (cue.text.charAt(0) >= 'a' && cue.text.charAt(0) <= 'z' || ("I ".equals(cue.text.substring(0, 2))
                                        || "I'".equals(cue.text.substring(0, 2)))
                                        && (lastChar == ',' || lastChar >= 'a' && lastChar <= 'z')) {
                                    group.add(cue);
                                    appended = true;
                                } else {
                                    appended = false;
                                }
                            } else {
                                appended = false;
                            }
                        } else {
                            appended = false;
                        }
                    } else {
                        appended = false;
                    }
                    // A cue that does not join closes the group, which splitMergedCues turns into
                    // one or two cues, and opens a new group with a copy of itself.
                    if (!appended) {
                        if (!group.isEmpty()) {
                            List<Cue> split = splitMergedCues(group);
                            for (Cue processed : split) {
                                String processedText = "ProcessedText " + processed;
                            }
                            mergedCues.addAll(split);
                        }
                        group.clear();
                        Cue copy = new Cue();
                        copy.startSec = cue.startSec;
                        copy.durationSec = cue.durationSec;
                        copy.wordSpans = new ArrayList<>();
                        copy.wordSpans.addAll(cue.wordSpans);
                        copy.text = cue.text;
                        group.add(copy);
                    }
                }
                // The last open group is flushed once every cue has been seen.
                if (!group.isEmpty()) {
                    List<Cue> split = splitMergedCues(group);
                    for (Cue processed : split) {
                        String processedText = "ProcessedText " + processed;
                    }
                    mergedCues.addAll(split);
                }
            }
            // The merged track is shown only when the merge_short_sentence setting is on, off by
            // default; otherwise it stays available through the menu.
            if (this.mergedTrack != null && PreferenceHelper.getInstance(this.activity).prefs.getBoolean("merge_short_sentence", false)) {
                currentTrack = this.mergedTrack;
            }
        }
        // Whatever is shown now becomes the original that the language switch returns to.
        originalTrack = currentTrack;
        refreshSubtitlesAt(playerController.getCurrentTimeSec(), false, true, false);
        refreshControls();
    }

    public final void captureScreenshot(WordHistory history) {
        // Copies the player's on-screen rectangle from the window with PixelCopy, which needs API
        // 26, only when the view has a size and no capture is running. The copy completes on the
        // ImageProcess thread, so view and store work is posted to jumpHandler on the thread that
        // built the controller. The frame is saved as a JPEG at quality 90 in the app data
        // directory and shown over the player.
        if (playerView.getHeight() > 0 && playerView.getWidth() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !capturing) {
            capturing = true;
            int width = playerView.getWidth();
            int height = playerView.getHeight();
            int[] location = new int[2];
            playerView.getLocationInWindow(location);
            // getLocationInWindow gives the view's top-left in window coordinates, which is what
            // PixelCopy's source rectangle uses.
            Rect rect = new Rect(location[0], location[1], location[0] + width, location[1] + height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            PixelCopy.request(activity.getWindow(), rect, bitmap, copyResult -> {
                // Playback is paused for every finished copy, whether it succeeded or not.
                jumpHandler.post(() -> loopController.pause());
                boolean saved;
                if (copyResult == PixelCopy.SUCCESS) {
                    Log.e("PlayerUiController", bitmap.toString());
                    Uri uri = null;
                    try {
                        File dataDir = activity.getDataDir();
                        File file = new File(dataDir, "temp" + System.currentTimeMillis() + ".jpg");
                        FileOutputStream stream = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                        stream.close();
                        uri = Uri.fromFile(file);
                    } catch (Exception ignored) {}
                    if (uri != null) {
                        saved = true;
                        Uri imageUri = uri;
                        jumpHandler.post(() -> {
                            capturedImageView.setVisibility(View.VISIBLE);
                            capturedImageView.setMinimumHeight(playerView.getHeight());
                            capturedImageView.setImageURI(imageUri);
                            // An entry passed in, as from the star box, just gets the image.
                            // Otherwise a new entry is made; when the app was opened with show_cc
                            // 1 and captions are still off, no sentence is attached and only the
                            // playback position is recorded.
                            if (history != null) {
                                history.screenshotImageUri = imageUri.toString();
                                wordStore.save();
                            } else {
                                WordHistory newHistory = new WordHistory();
                                fillWordHistory(newHistory,
                                        activity.getIntent().getIntExtra("show_cc", 0) == 1 && captionMode == CaptionMode.OFF ? null
                                        : nowSubtitle.getTimedText(), Float.valueOf(playerController.getCurrentTimeSec()));
                                newHistory.screenshotImageUri = imageUri.toString();
                                WordHistoryStore.getInstance(activity).addWord(newHistory);
                            }
                        });
                    } else {
                        saved = false;
                    }
                } else {
                    saved = false;
                }
                // The bitmap is recycled once written, since the view loads the image from the
                // file, and capturing is cleared on jumpHandler's thread, where it is also
                // checked.
                Runnable cleanup = () -> {
                    bitmap.recycle();
                    jumpHandler.post(() -> capturing = false);
                };
                if (!saved) {
                    Toast.makeText(activity, "Failed to capture image", Toast.LENGTH_SHORT).show();
                }
                cleanup.run();
            }, imageHandler);
        }
    }

    /**
     * Does nothing when the mode is unchanged, so a repeated OFF does not clear the loop again.
     * Only AUTO_REPEAT enables auto-recording, and OFF also clears the loop; callers refresh the
     * controls themselves.
     */
    public final void setRepeatMode(RepeatMode mode) {
        if (repeatMode == mode) {
            return;
        }
        repeatMode = mode;
        switch (repeatMode) {
            case OFF:
                clearLoop();
                loopController.autoRecordEnabled = false;
                break;

            case AUTO_REPEAT:
                loopController.autoRecordEnabled = true;
                break;

            case AUTO_REPEAT_PAUSE:
                loopController.autoRecordEnabled = false;
                break;
        }
    }

    /**
     * Picks the previous, middle and next cues around position with cueAt -1, 0 and 1 and binds
     * them to the lines. Cues shown now but not among the new three are leaving the screen; their
     * word flags are wiped unless keepSelection is set, as the language switch and loopFrom do so
     * marked words survive a track change.
     */
    public final void refreshSubtitles(float position, boolean animatePrev, boolean animateNow, boolean animateNext, boolean keepSelection) {
        Set<Cue> shown = new HashSet<>();
        if (prevSubtitle.getTimedText() != null) {
            shown.add(prevSubtitle.getTimedText());
        }
        if (nowSubtitle.getTimedText() != null) {
            shown.add(nowSubtitle.getTimedText());
        }
        if (nextSubtitle.getTimedText() != null) {
            shown.add(nextSubtitle.getTimedText());
        }
        Cue prev = currentTrack.cueAt(position, -1);
        Cue now = currentTrack.cueAt(position, 0);
        Cue next = currentTrack.cueAt(position, 1);
        if (prev != null) {
            shown.remove(prev);
        }
        if (now != null) {
            shown.remove(now);
        }
        if (next != null) {
            shown.remove(next);
        }
        // Cues that leave the screen lose their selection
        if (!keepSelection) {
            for (Cue cue : shown) {
                cue.wordFlags = null;
            }
        }
        // The star listener is detached while the box is set so this update adds or removes no
        // entries, and is reattached only when there is a middle cue. Any non-null list from the
        // store counts as starred.
        starCheckBox.setOnCheckedChangeListener(null);
        if (now != null) {
            if (wordStore.getWordsInRange(videoId, now.startSec, now.getEndSec()) != null) {
                starCheckBox.setChecked(true);
            } else {
                starCheckBox.setChecked(false);
            }
            starCheckBox.setOnCheckedChangeListener(starListener);
        } else {
            starCheckBox.setChecked(false);
        }
        prevSubtitle.bindTimedText(prev, animatePrev);
        nowSubtitle.bindTimedText(now, animateNow);
        nextSubtitle.bindTimedText(next, animateNext);
    }

    /**
     * Static forwarders to the instance's fields and methods.
     */
    public static SubtitleManager getSubtitleManager(PlayerUiController controller) {
        return controller.subtitleRepository;
    }

    public static String setVideoTitle(PlayerUiController controller, String title) {
        controller.videoTitle = title;
        return title;
    }

    public static void applyPrimaryTrackOf(PlayerUiController controller, SubtitleTrack track) {
        controller.applyPrimaryTrack(track);
    }

    public static void fillWordHistoryOf(PlayerUiController controller, WordHistory history, Cue cue, Float positionSec) {
        controller.fillWordHistory(history, cue, positionSec);
    }

    /**
     * Joins cues from index from up to but not including to into one new cue spanning the first
     * start to the last end. A space is inserted unless the text already ends in one, and each
     * appended cue's word spans shift by the text length before it: "Hello" at 0–1 s and "world"
     * at 1.1–2 s give "Hello world" lasting 2 s, with world's span moved by 6. A range of one cue
     * returns a copy.
     */
    public final Cue mergeCues(List<Cue> list, int from, int to) {
        Cue first = list.get(from);
        Cue merged = new Cue();
        merged.startSec = first.startSec;
        merged.durationSec = first.durationSec;
        merged.wordSpans = new ArrayList<>();
        merged.wordSpans.addAll(first.wordSpans);
        merged.text = first.text;
        while (++from < to) {
            Cue next = list.get(from);
            String text = merged.text;
            if (text.charAt(text.length() - 1) != ' ') {
                text = merged.text + " ";
            }
            int offset = text.length();
            merged.text = text + next.text;
            merged.durationSec = next.startSec + next.durationSec - merged.startSec;
            // Word ranges of the appended cue shift by the length of the text before it
            for (Pair<Integer, Integer> pair : next.wordSpans) {
                merged.wordSpans.add(Pair.create(Integer.valueOf(pair.first.intValue() + offset),
                        Integer.valueOf(pair.second.intValue() + offset)));
            }
        }
        return merged;
    }

    /**
     * A group shorter than 14 s, or of one cue, becomes one cue. Longer groups are cut once near
     * the midpoint: the walk finds the first cue that starts after the half or ends past it, and a
     * crossing cue stays in the first part only when it overshoots the middle by no more than it
     * started before it.
     */
    public final List<Cue> splitMergedCues(List<Cue> list) {
        int tailStart = 0;
        Cue first = list.get(0);
        Cue last = list.get(list.size() - 1);
        List<Cue> result = new ArrayList<>();
        float total = last.getEndSec() - first.startSec;
        Cue tail;
        // Groups of 14 seconds or more are split in two near the middle
        if (!(total < 14.0F) && list.size() != 1) {
            // For four 4 s cues from 0 to 16 s the half is 8 s; the third cue starts at 8 and ends
            // at 12, overshooting by 4 while starting 0 before, so the cut falls before it: 0–8 s
            // and 8–16 s. If no cue before the last reaches the middle, the last cue alone forms
            // the second part: cues 0–2, 2–3 and 3–15 s give 0–3 s and 3–15 s.
            int index = 0;
            while (index < list.size() - 1) {
                Cue cue = list.get(index);
                int nextIndex = index + 1;
                Cue nextCue = list.get(nextIndex);
                float offset = cue.startSec - first.startSec;
                float half = total / 2.0F;
                if (!(offset > half)) {
                    if (!(cue.getEndSec() - first.startSec > half)) {
                        index = nextIndex;
                        continue;
                    }
                    float end = cue.getEndSec();
                    float start = first.startSec;
                    if (!(end - start - half > half - (cue.startSec - start))) {
                        result.add(mergeCues(list, 0, nextIndex));
                        tail = mergeCues(list, nextIndex, list.size());
                        result.add(tail);
                        return result;
                    }
                }
                result.add(mergeCues(list, 0, index));
                tail = mergeCues(list, index, list.size());
                result.add(tail);
                return result;
            }
            result.add(mergeCues(list, 0, list.size() - 1));
            tailStart = list.size() - 1;
        }
        tail = mergeCues(list, tailStart, list.size());
        result.add(tail);
        return result;
    }

    /**
     * The range and the locked sentence are reset only when a range is set; the previous and next
     * lines are unmarked in any case, while the middle line's mark stays.
     */
    public final void clearLoop() {
        if (loopController.isRangeSet()) {
            loopController.reset();
            loopSentence = null;
        }
        prevSubtitle.setLoopSelected(false);
        nextSubtitle.setLoopSelected(false);
    }

    /**
     * Switches back to the original track and the caption mode saved by refreshControls, then
     * rebinds the lines at position, or at the current time for -1, keeping word flags. In
     * SHOW_WITH_BLANK the lines' highlight mode is set again before the rebind; nothing happens
     * before a primary track exists.
     */
    public final void loopFrom(float position) {
        SubtitleTrack original = originalTrack;
        if (original == null) {
            return;
        }
        currentTrack = original;
        captionMode = savedCaptionMode;
        if (captionMode == CaptionMode.SHOW_WITH_BLANK) {
            prevSubtitle.setHighlightMode(true, true);
            nowSubtitle.setHighlightMode(true, true);
            nextSubtitle.setHighlightMode(true, true);
        }
        refreshSubtitles(position == -1.0F ? playerController.getCurrentTimeSec() : position, false, true, false, true);
        refreshControls();
    }

    /**
     * With a track, the loop is cleared and the lines rebound at the target before the player
     * seeks, so the text changes at once rather than on the next time tick.
     */
    public final void seekTo(float position, boolean play) {
        if (currentTrack != null) {
            clearLoop();
            refreshSubtitlesAt(position, false, true, false);
        }
        playerController.seekTo(position);
        if (play) {
            playerController.play();
        }
    }

    /**
     * The usual refresh, in which cues leaving the screen lose their word flags.
     */
    public final void refreshSubtitlesAt(float position, boolean animatePrev, boolean animateNow, boolean animateNext) {
        refreshSubtitles(position, animatePrev, animateNow, animateNext, false);
    }

    /**
     * Selected and unselected use icon_selected and icon_unselected; this one tints the view's
     * background, tintImage below the image itself.
     */
    public final void tintBackground(View view, boolean selected) {
        Resources resources;
        int colorRes;
        if (selected) {
            resources = activity.getResources();
            colorRes = R.color.icon_selected;
        } else {
            resources = activity.getResources();
            colorRes = R.color.icon_unselected;
        }
        view.setBackgroundTintList(resources.getColorStateList(colorRes));
    }

    public final void tintImage(ImageView view, boolean selected) {
        Resources resources;
        int colorRes;
        if (selected) {
            resources = activity.getResources();
            colorRes = R.color.icon_selected;
        } else {
            resources = activity.getResources();
            colorRes = R.color.icon_unselected;
        }
        ImageViewCompat.setImageTintList(view, resources.getColorStateList(colorRes));
    }

    /**
     * Stamps the entry with the video, the wall time, the playlist extra and the duration. A given
     * position is stored, but a cue's start replaces it. With a cue, largerSentence joins the
     * texts of the cue before it, the cue and the cue after it with line breaks, skipping empty
     * ones, so "Hi." between "Oh," and "Bye." gives the three on separate lines.
     */
    public final void fillWordHistory(WordHistory history, Cue cue, Float positionSec) {
        history.vid = videoId;
        history.markedTimeMs = System.currentTimeMillis();
        history.playlist = this.activity.getIntent().getStringExtra("playlist_name");
        if (positionSec != null) {
            history.watchedPositionSec = positionSec;
        }
        if (cue != null) {
            history.sentence = cue.text;
            float start = cue.startSec;
            history.watchedPositionSec = start;
            StringBuilder builder = new StringBuilder();
            Cue prev = currentTrack.cueAt(start, -1);
            if (prev != null && !TextUtils.isEmpty(prev.text)) {
                builder.append(prev.text);
                builder.append("\n");
            }
            if (!TextUtils.isEmpty(cue.text)) {
                builder.append(cue.text);
            }
            Cue next = currentTrack.cueAt(start, 1);
            if (next != null && !TextUtils.isEmpty(next.text)) {
                builder.append("\n");
                builder.append(next.text);
            }
            history.largerSentence = builder.toString();
        }
        history.videoDurationSec = playerController.getDurationSec();
        history.videoName = videoTitle;
        history.isLocalMedia = localMedia;
        history.treeUri = treeUri;
    }

    /**
     * Returns false when the needed path key is missing and true as soon as loading starts; the
     * tracks arrive later in onPostExecute on the main thread. Primary loads read custom_subtitle;
     * secondary loads read custom_subtitle2 for local media and the same custom_subtitle for
     * remote media. Paths starting with / are opened as files, anything else is parsed as a URI.
     */
    public final boolean loadCustomSubtitle(boolean secondary) {
        String path;
        if (!secondary) {
            if (!prefs.contains("custom_subtitle")) {
                return false;
            }
            path = prefs.getString("custom_subtitle", "");
        } else if (localMedia) {
            if (!prefs.contains("custom_subtitle2")) {
                return false;
            }
            path = prefs.getString("custom_subtitle2", "");
        } else {
            if (!prefs.contains("custom_subtitle")) {
                return false;
            }
            path = prefs.getString("custom_subtitle", "");
        }
        new AsyncTask<Void, Void, List<SubtitleTrack>>() {
            @Override
            protected List<SubtitleTrack> doInBackground(Void... voids) {
                Uri uri = path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path);
                return SubtitleFileLoader.load(activity, uri);
            }

            @Override
            protected void onPostExecute(List<SubtitleTrack> list) {
                // As secondary, the file's first track is used, or none, and the offset is
                // reapplied to all tracks. As primary, a failed load reports through
                // handleSubtitleLoad(false).
                if (secondary) {
                    secondaryTrack = list != null && !list.isEmpty() ? list.get(0) : null;
                    applySubtitleOffset(PlayerUiController.this);
                    refreshControls();
                } else if (list == null) {
                    handleSubtitleLoad(false);
                } else {
                    if (list.isEmpty()) {
                        localTrack = null;
                    } else if (list.size() != 1) {
                        // Prefer an English track as primary, the other one becomes secondary
                        int index = 0;
                        while (true) {
                            if (index >= list.size()) {
                                index = -1;
                                break;
                            }
                            if (list.get(index).languageCode.toLowerCase().startsWith("en")) {
                                break;
                            }
                            index++;
                        }
                        // The language code is tried first, then the name, then index 0. The
                        // secondary is the first track, or the second when the first is primary:
                        // for fr, de, en the primary is en and the secondary fr; for en, fr it is
                        // en and fr.
                        if (index == -1) {
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).name.toLowerCase().startsWith("en")) {
                                    index = i;
                                    break;
                                }
                            }
                        }
                        if (index == -1) {
                            index = 0;
                        }
                        if (index == 0) {
                            localTrack = list.get(0);
                            secondaryTrack = list.get(1);
                        } else {
                            localTrack = list.get(index);
                            secondaryTrack = list.get(0);
                        }
                    } else {
                        localTrack = list.get(0);
                    }
                    // The offset is applied after applyPrimaryTrack so the merged track built
                    // there is shifted too, and the lines are then rebound at the shifted times.
                    applyPrimaryTrack(localTrack);
                    applySubtitleOffset(PlayerUiController.this);
                    refreshSubtitlesAt(playerController.getCurrentTimeSec(), false, true, false);
                }
            }
        }.execute();
        return true;
    }

    /**
     * With tryCustom, a stored custom file is loaded, plus its second file for local media, and
     * local media without one pause and ask for a file. Everything else, including a failed custom
     * load passed in with false, shows the failure toast and opens the A-B panel.
     */
    public final void handleSubtitleLoad(boolean tryCustom) {
        if (tryCustom && loadCustomSubtitle(false)) {
            if (localMedia) {
                loadCustomSubtitle(true);
            }
            return;
        }
        if (tryCustom && localMedia) {
            playerController.pause();
            requestSubtitleChooser();
            return;
        }
        Toast.makeText(activity, R.string.subtitle_load_failed, Toast.LENGTH_SHORT).show();
        abLoopShown = true;
        refreshControls();
    }

    /**
     * The PlaybackController host callbacks need no work in this class.
     */
    public void onRecordingStarted() {}

    public void onRecordingStopped() {}

    public void onPlaybackFinished() {}

    /**
     * Returns to the original track at the current playback position.
     */
    public final void resetTrack() {
        loopFrom(-1.0F);
    }

    /**
     * Brings the controls back in line with the player state when the activity resumes.
     */
    public void onResume() {
        refreshControls();
    }

    /** Drops the held jump repeats. */
    public void onPause() {
        jumpHandler.removeMessages(100);
        jumpHandler.removeMessages(101);
    }

    /** Stops the voice recording and its playback, and ends the screenshot thread. */
    public void onDestroy() {
        audioRecorder.stopRecording();
        audioRecorder.stopPlayback();
        imageHandler.getLooper().quitSafely();
    }

    /**
     * Handed to the three subtitle lines; TimedTextView reaches the controller through it.
     */
    public static class SelectionHandler implements TimedTextView.OnSelectionChangedListener {
        public final PlayerUiController controller;

        public SelectionHandler(PlayerUiController controller) {
            this.controller = controller;
        }
    }

    /**
     * AUTO_GENERATED is chosen in applyPrimaryTrack for tracks whose kind is asr.
     */
    public enum SubtitleType {
        NORMAL,
        AUTO_GENERATED
    }

    /**
     * UNAVAILABLE is set only when subtitles are cleared without a fallback and is drawn like OFF;
     * SHOW_WITH_BLANK puts the lines in highlight mode, SHOW_ALL takes it off.
     */
    public enum CaptionMode {
        UNAVAILABLE,
        OFF,
        SHOW_WITH_BLANK,
        SHOW_ALL
    }

    /**
     * AUTO_REPEAT also enables auto-recording; both AUTO modes lock each sentence into a loop as
     * playback reaches it.
     */
    public enum RepeatMode {
        OFF,
        AUTO_REPEAT,
        AUTO_REPEAT_PAUSE
    }
}
