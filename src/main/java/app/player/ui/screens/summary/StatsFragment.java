/*
 * Builds a study-statistics screen from the watch history and word history stores. A background
 * task groups watch durations and marked words into day, week and month buckets, each keyed by the
 * bucket's start in epoch milliseconds. It then turns each bucket map into parallel lists of chart
 * bars, axis labels and entries, ordered oldest first. A RecyclerView adapter shows a
 * total-duration row, a bar-chart row with a period choice, then the videos and words of the entry
 * in its stats field. The task writes the fragment's fields and the adapter reads them only after
 * loading turns false; a search button opens a popup pager on the host activity.
 */
package app.player.ui.screens.summary;

import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.search.SearchPagerAdapter;
import app.search.ui.ChartSelectListener;
import app.search.ui.ExpandToggleListener;
import app.search.ui.PeriodCheckListener;
import app.ui.BaseFragment;
import app.store.WatchHistoryStore;
import app.store.WordHistoryStore;
import app.player.VideoLauncher;

import com.bumptech.glide.Glide;

import com.sydarix.dingultube.R;
import com.sydarix.dingultube.data.WatchHistory;
import com.sydarix.dingultube.data.WordHistory;
import com.sydarix.dingultube.ui.ExpandableLinearLayout;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class StatsFragment extends BaseFragment {
    public WatchHistoryStore watchStore;
    public WordHistoryStore wordStore;
    /**
     * Day buckets keyed by the epoch millisecond at which the local day starts; filled by
     * HistoryLoadTask and cleared in its onPreExecute.
     */
    public Map<Long, StatsEntry> watchedByDay = new HashMap<>();
    /**
     * Week buckets keyed by the start of the Monday that opens the week, as computed by weekStart.
     */
    public Map<Long, StatsEntry> watchedByWeek = new HashMap<>();
    /**
     * Month buckets keyed by the start of the first day of the month.
     */
    public Map<Long, StatsEntry> watchedByMonth = new HashMap<>();
    /**
     * Sum of every watch duration in the history, shown by the first row; reset to zero before
     * each load.
     */
    public long totalDurationMs;

    /**
     * Bar lists for the three periods; each shares its index with the label and stats lists of the
     * same period, index 0 being the oldest bucket, and a bar's height is in hours.
     */
    public List<BarEntry> dayBars = new ArrayList<>();
    public List<BarEntry> weekBars = new ArrayList<>();
    public List<BarEntry> monthBars = new ArrayList<>();
    public List<String> dayLabels = new ArrayList<>();
    public List<String> weekLabels = new ArrayList<>();
    public List<String> monthLabels = new ArrayList<>();
    /**
     * Entry behind each bar, or the shared EMPTY_STATS for a bucket without data, so a selected
     * bar index maps straight to its videos and words.
     */
    public List<StatsEntry> dayStats = new ArrayList<>();
    public List<StatsEntry> weekStats = new ArrayList<>();
    public List<StatsEntry> monthStats = new ArrayList<>();

    /**
     * Popup views are looked up on the host activity the first time a search button is clicked and
     * stay null until then.
     */
    public View popupContainer;
    public ViewPager popupPager;
    public SearchPagerAdapter popupAdapter;

    public StatsHolder adapter;
    /**
     * Kept so onDestroy can cancel the load that onCreateView started.
     */
    public AsyncTask<Void, Void, Void> loadTask;

    /**
     * Inflates the list and starts a history load; the adapter shows no rows until the task's
     * onPostExecute clears its loading flag.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.summary_fragment, container, false);

        RecyclerView recyclerView = rootView.findViewById(R.id.history_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new StatsHolder();
        recyclerView.setAdapter(adapter);

        // With loading set, getItemCount returns 0, so no row binds against the bar lists while
        // the background thread is still filling them.
        adapter.loading = true;
        rootView.findViewById(R.id.loading_text).setVisibility(View.VISIBLE);
        loadTask = new HistoryLoadTask();
        loadTask.execute();

        return rootView;
    }

    /**
     * Runs before onCreateView, so both stores are set before HistoryLoadTask.onPreExecute reads
     * their lists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        watchStore = WatchHistoryStore.getInstance(requireContext());
        wordStore = WordHistoryStore.getInstance(requireContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // Cancelling makes isCancelled true for the checks in doInBackground, and AsyncTask
            // then skips onPostExecute, so the task never touches the views of a destroyed
            // fragment.
            loadTask.cancel(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public static int getAnimDuration() {
        return 80;
    }

    /**
     * Android API level 26 or higher.
     */
    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * While the popup is showing, back first lets the search adapter step back and hides the popup
     * only when it has nothing to go back to; the key is consumed either way, and without a shown
     * popup false lets the host handle it.
     */
    @Override
    public boolean onBackPressed() {
        if (popupContainer != null && popupContainer.isShown()) {
            if (!popupAdapter.goBack()) hidePopup();
            return true;
        }
        return false;
    }

    /**
     * Hiding also resets the adapter to an empty word query, so the next search click starts from
     * a cleared state; before the first search click there is nothing to hide.
     */
    public final void hidePopup() {
        if (popupContainer == null) {
            return;
        }

        if (popupContainer.isShown()) {
            popupContainer.setVisibility(View.GONE);
            SearchPagerAdapter searchAdapter = popupAdapter;
            searchAdapter.query = "";
            searchAdapter.mode = SearchPagerAdapter.SearchMode.WORD;
            searchAdapter.refresh();
        }
    }

    public void onPopupClick(View view) {
        hidePopup();
    }

    /**
     * Local start of the day containing timeMs in the system zone; for example any time on a
     * Wednesday afternoon maps to that Wednesday's start, so every event of one day yields the
     * same map key.
     */
    public final long dayStart(long timeMs) {
        ZoneId zoneId = ZoneId.systemDefault();
        return Instant.ofEpochMilli(timeMs)
                .atZone(ZoneId.systemDefault())
                .toLocalDate()
                .atStartOfDay(zoneId)
                .toInstant()
                .toEpochMilli();
    }

    /**
     * getDayOfWeek gives Monday 1 through Sunday 7, so subtracting value minus one lands on
     * Monday: a Thursday (4) goes back 3 days. Weeks therefore always start on Monday, whatever
     * the locale.
     */
    public final long weekStart(long timeMs) {
        ZoneId zoneId = ZoneId.systemDefault();
        ZonedDateTime zonedDateTime = Instant.ofEpochMilli(timeMs)
                .atZone(ZoneId.systemDefault())
                .toLocalDate()
                .atStartOfDay(zoneId);

        return zonedDateTime
                .minusDays(zonedDateTime.getDayOfWeek().getValue() - 1)
                .toInstant()
                .toEpochMilli();
    }

    /**
     * Subtracting the day of month minus one reaches day 1: the 17th goes back 16 days.
     */
    public final long monthStart(long timeMs) {
        ZoneId zoneId = ZoneId.systemDefault();
        ZonedDateTime zonedDateTime = Instant.ofEpochMilli(timeMs)
                .atZone(ZoneId.systemDefault())
                .toLocalDate()
                .atStartOfDay(zoneId);

        return zonedDateTime
                .minusDays(zonedDateTime.getDayOfMonth() - 1)
                .toInstant()
                .toEpochMilli();
    }

    /**
     * Dispatches to the start function of the period; any other period value returns 0.
     */
    public final long bucketStart(long timeMs, int period) {
        switch (period) {
            case StatsHolder.PERIOD_DAY: return dayStart(timeMs);
            case StatsHolder.PERIOD_WEEK: return weekStart(timeMs);
            case StatsHolder.PERIOD_MONTH: return monthStart(timeMs);
            default: return 0L;
        }
    }

    /**
     * Title shown for a selected bucket: a localized medium date for a day, a range from the week
     * start to six days later (a Monday start ends on its Sunday), or month and year for a month.
     */
    public final String formatDateLabel(long timeMs, int period) {
        DateTimeFormatter formatter = null;
        LocalDate from = Instant.ofEpochMilli(timeMs)
                .atZone(ZoneId.systemDefault())
                .toLocalDate();
        LocalDate to;
        switch (period) {
            case StatsHolder.PERIOD_DAY:
                formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM);
                break;
            case StatsHolder.PERIOD_WEEK:
                formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM);
                to = Instant.ofEpochMilli(timeMs)
                        .atZone(ZoneId.systemDefault())
                        .toLocalDate()
                        .plusDays(6);
                return from.format(formatter) + " - " + to.format(formatter);
            case StatsHolder.PERIOD_MONTH:
                formatter = DateTimeFormatter.ofPattern("MMM, uuuu", Locale.US);
                break;
        }

        return from.format(formatter);
    }

    /**
     * Short x-axis text: the month name appears on the first bar and where a new month begins,
     * otherwise only the day number. For weeks, exactly one Monday of each month falls on days 1
     * to 7, so the check below 8 marks the first week of each month. For months, the year is added
     * on the first bar and on every January.
     */
    public final String formatAxisLabel(long timeMs, int period, boolean firstOfPeriod) {
        DateTimeFormatter formatter = null;
        LocalDate localDate = Instant.ofEpochMilli(timeMs)
                .atZone(ZoneId.systemDefault())
                .toLocalDate();

        switch (period) {
            case StatsHolder.PERIOD_DAY:
                if (firstOfPeriod || localDate.getDayOfMonth() == 1) {
                    formatter = DateTimeFormatter.ofPattern("MMM d", Locale.US);
                } else {
                    formatter = DateTimeFormatter.ofPattern("d", Locale.US);
                }

                break;
            case StatsHolder.PERIOD_WEEK:
                if (firstOfPeriod || localDate.getDayOfMonth() < 8) {
                    formatter = DateTimeFormatter.ofPattern("MMM d", Locale.US);
                } else {
                    formatter = DateTimeFormatter.ofPattern("d", Locale.US);
                }

                break;
            case StatsHolder.PERIOD_MONTH:
                if (!firstOfPeriod && localDate.getMonthValue() != 1) {
                    formatter = DateTimeFormatter.ofPattern("MMM", Locale.US);
                } else {
                    formatter = DateTimeFormatter.ofPattern("uuuu MMM", Locale.US);
                }

                break;
        }

        return localDate.format(formatter);
    }

    /**
     * Renders a duration as optional prefix, whole hours with "H" when at least one hour, then
     * minutes within the hour with "M"; seconds are dropped. 5,400,000 ms gives "1H 30M" and
     * 2,700,000 ms gives "45M". The prefix and both unit letters are drawn at half size.
     */
    public final SpannableString formatDuration(long watchedDurationMs, String prefix) {
        StringBuilder timeTextBuilder = new StringBuilder();

        if (prefix != null) {
            timeTextBuilder.append(prefix);
        }

        // Stays -1 when the hours part is left out, which skips its span below.
        int hoursIndex = -1;
        int minutesIndex;
        // The hours part appears from one hour on.
        if (watchedDurationMs >= 1000L * 60 * 60) {
            timeTextBuilder.append(watchedDurationMs / (1000L * 60 * 60));
            timeTextBuilder.append("H ");
            // The builder ends in "H ", so length minus two is the position of the H.
            hoursIndex = timeTextBuilder.length() - 2;
        }

        timeTextBuilder.append(watchedDurationMs % (1000L * 60 * 60) / (1000L * 60));
        timeTextBuilder.append("M");

        // Position of the M just appended; it always exists, so its span is always set.
        minutesIndex = timeTextBuilder.length() - 1;
        SpannableString timeTextSpan = new SpannableString(timeTextBuilder.toString());

        // A null prefix was never appended and TextUtils.isEmpty treats it as empty, so no span is
        // set for it.
        if (!TextUtils.isEmpty(prefix)) {
            timeTextSpan.setSpan(new RelativeSizeSpan(0.5f), 0, prefix.length(), 0);
        }

        if (hoursIndex >= 0) {
            timeTextSpan.setSpan(new RelativeSizeSpan(0.5f), hoursIndex, hoursIndex + 1, 0);
        }

        timeTextSpan.setSpan(new RelativeSizeSpan(0.5f), minutesIndex, minutesIndex + 1, 0);

        return timeTextSpan;
    }

    /**
     * Three-step load: onPreExecute on the main thread takes the store lists and clears the shared
     * state, doInBackground buckets everything and builds the bar lists, and onPostExecute hands
     * them to the adapter.
     */
    public class HistoryLoadTask extends AsyncTask<Void, Void, Void> {
        public List<WatchHistory> watchHistories;
        public List<WordHistory> wordHistories;

        @Override
        public void onPreExecute() {
            // Wrapped read-only so the bucketing code cannot change the store's list; words are
            // read straight from the store.
            watchHistories = Collections.unmodifiableList(watchStore.history);
            wordHistories = wordStore.words;
            watchedByDay.clear();
            watchedByWeek.clear();
            watchedByMonth.clear();
            totalDurationMs = 0L;
        }

        /**
         * Walks both histories from the last index to the first, checking for cancellation after
         * each item, then fills the bar lists of all three periods; a cancelled run leaves the
         * lists as they were.
         */
        @Override
        public Void doInBackground(Void... v) {
            if (isCancelled()) {
                return null;
            }

            int i;
            i = watchHistories.size();
            while (--i >= 0) {
                WatchHistory watchHistory = watchHistories.get(i);
                // Every watch counts toward the total, whatever bucket it lands in.
                totalDurationMs += watchHistory.watchedDurationMs;
                addWatch(watchHistory, watchedByDay, dayStart(watchHistory.watchedTimeMs), StatsHolder.PERIOD_DAY);
                addWatch(watchHistory, watchedByWeek, weekStart(watchHistory.watchedTimeMs), StatsHolder.PERIOD_WEEK);
                addWatch(watchHistory, watchedByMonth, monthStart(watchHistory.watchedTimeMs), StatsHolder.PERIOD_MONTH);

                if (isCancelled()) {
                    return null;
                }
            }

            i = wordHistories.size();
            while (--i >= 0) {
                WordHistory wordHistory = wordHistories.get(i);

                // Starred words are left out of the buckets entirely.
                if (wordHistory.isStarred) {
                    continue;
                }

                addWord(wordHistory, watchedByDay, dayStart(wordHistory.markedTimeMs), StatsHolder.PERIOD_DAY);
                addWord(wordHistory, watchedByWeek, weekStart(wordHistory.markedTimeMs), StatsHolder.PERIOD_WEEK);
                addWord(wordHistory, watchedByMonth, monthStart(wordHistory.markedTimeMs), StatsHolder.PERIOD_MONTH);

                if (isCancelled()) {
                    return null;
                }
            }

            fillBuckets(watchedByDay, dayBars, dayLabels, dayStats, StatsHolder.PERIOD_DAY);
            fillBuckets(watchedByWeek, weekBars, weekLabels, weekStats, StatsHolder.PERIOD_WEEK);
            fillBuckets(watchedByMonth, monthBars, monthLabels, monthStats, StatsHolder.PERIOD_MONTH);

            return null;
        }

        /**
         * Adds one watch to the bucket starting at timeMs, creating and labelling the bucket on
         * first use. Repeat watches of one video id in a bucket merge into a single row: watches
         * of 10 and 5 minutes give one row of 15 minutes and raise the bucket total by 15.
         */
        public final void addWatch(WatchHistory watchHistory, Map<Long, StatsEntry> map, long timeMs, int period) {
            StatsEntry stats = map.get(timeMs);

            if (stats == null) {
                stats = new StatsEntry();
                stats.label = formatDateLabel(timeMs, period);
                map.put(timeMs, stats);
            }

            stats.durationMs += watchHistory.watchedDurationMs;
            if (stats.watchByVideoId.containsKey(watchHistory.vid)) {
                // The entry in the map is the copy made below, also held in watchHistories, so
                // this sum changes that row and leaves the store's object alone.
                stats.watchByVideoId.get(watchHistory.vid).watchedDurationMs += watchHistory.watchedDurationMs;
            } else {
                WatchHistory historyCopy = new WatchHistory(watchHistory);  // Avoid write
                stats.watchByVideoId.put(historyCopy.vid, historyCopy);
                stats.watchHistories.add(historyCopy);
            }
        }

        /**
         * Adds a marked word to the bucket starting at timeMs, keeping only the first entry met
         * for each word text; since the loop runs from the end of the list, that is the entry with
         * the highest index. Words add nothing to the bucket's duration.
         */
        public final void addWord(WordHistory wordHistory, Map<Long, StatsEntry> map, long timeMs, int period) {
            StatsEntry stats = map.get(timeMs);

            if (stats == null) {
                stats = new StatsEntry();
                stats.label = formatDateLabel(timeMs, period);
                map.put(timeMs, stats);
            }

            // The words set mirrors the texts in wordHistories; a null word is a valid HashSet
            // member, so only one null-word entry is kept per bucket too.
            if (stats.words.contains(wordHistory.word)) {
                return;
            }

            stats.wordHistories.add(wordHistory);
            stats.words.add(wordHistory.word);
        }

        /**
         * Builds one bar per bucket, walking back from the current bucket until it has passed the
         * earliest key and has at least 10 bars, stopping at 10000. Day history starting 3 days
         * ago still yields 10 bars; history starting 20 days ago yields 21 (today plus 20 earlier
         * days).
         */
        public final void fillBuckets(Map<Long, StatsEntry> statsByTimeMs, List<BarEntry> barEntries, List<String> labels, List<StatsEntry> statsList, int period) {
            barEntries.clear();
            labels.clear();
            statsList.clear();

            // Without any history, only the minimum number of empty bars is shown
            long firstTimeMs = statsByTimeMs.isEmpty() ? Long.MAX_VALUE : Collections.min(statsByTimeMs.keySet());
            // The walk starts at the bucket holding now, so keys later than that never become
            // bars.
            long currentDayStartMs = bucketStart(System.currentTimeMillis(), period);
            long max = 10000;
            int i = 0;
            long lastDayStartMs = currentDayStartMs;
            // An empty map makes firstTimeMs Long.MAX_VALUE, so only the count of 10 keeps the
            // loop going.
            while (currentDayStartMs >= firstTimeMs || barEntries.size() < 10) {
                if (barEntries.size() >= max) {
                    break;
                }

                StatsEntry stats = statsByTimeMs.get(currentDayStartMs);
                // Duration in hours: 90 minutes gives 1.5 on the right axis.
                barEntries.add(new BarEntry(i, (stats != null ? stats.durationMs : 0L) / (1000f * 60 * 60)));
                labels.add(formatAxisLabel(currentDayStartMs, period, i == 0));
                // Buckets without data share EMPTY_STATS, so every bar index still has an entry.
                statsList.add(stats != null ? stats : EMPTY_STATS);

                lastDayStartMs = currentDayStartMs;
                // One second before a bucket's start lies in the previous bucket, so this steps
                // back exactly one day, week or month, however long that bucket is.
                currentDayStartMs = bucketStart(currentDayStartMs - 1000, period);
                i += 1;
            }

            // The walk ran newest first; reversing puts the oldest bucket at index 0 and the x
            // values are renumbered to match.
            Collections.reverse(barEntries);
            Collections.reverse(labels);
            Collections.reverse(statsList);
            for (i = 0; i < barEntries.size(); i++) {
                barEntries.get(i).setX(i);
            }

            // The label computed for i == 0 marked the newest bar, which is now last; the oldest
            // bar, now first, is relabelled with the month (and year for months) shown.
            labels.set(0, formatAxisLabel(lastDayStartMs, period, true));
        }

        /**
         * Back on the main thread with all lists filled: the chart opens on the day view, the list
         * rebinds and the loading text gives way to the list.
         */
        @Override
        public void onPostExecute(Void v) {
            adapter.loading = false;
            adapter.period = StatsHolder.PERIOD_DAY;
            adapter.notifyDataSetChanged();
            getView().findViewById(R.id.loading_text).setVisibility(View.GONE);
            getView().findViewById(R.id.history_list).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rows: position 0 is the total duration, position 1 is the chart, then the videos of stats,
     * then its words. Period constants 200 to 202 stay apart from view types 100 to 103.
     */
    public class StatsHolder extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public static final int PERIOD_DAY = 200;
        public static final int PERIOD_WEEK = 201;
        public static final int PERIOD_MONTH = 202;

        private static final int VIEW_TYPE_DURATION = 100;
        private static final int VIEW_TYPE_CHART = 101;
        private static final int VIEW_TYPE_VIDEO = 102;
        private static final int VIEW_TYPE_WORD = 103;

        public boolean loading;
        public int period;
        /**
         * Entry whose videos and words are listed below the chart; while null only the first two
         * rows exist.
         */
        public StatsEntry stats;
        /**
         * Set when the chart row binds, so refreshSummary can reach its texts.
         */
        public GraphViewHolder chartHolder;
        public final StatsFragment fragment = StatsFragment.this;

        /**
         * Maps a bar's x value to the label at that index for the current period; indexes past the
         * list give an empty label, and any period other than day or week reads the month labels.
         */
        public ValueFormatter xAxisFormatter = new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                int i = (int) value;
                switch (period) {
                    case PERIOD_DAY:
                        if (dayLabels.size() > i) {
                            return dayLabels.get(i);
                        } else {
                            return "";
                        }
                    case PERIOD_WEEK:
                        if (weekLabels.size() > i) {
                            return weekLabels.get(i);
                        } else {
                            return "";
                        }
                    default:
                        if (monthLabels.size() > i) {
                            return monthLabels.get(i);
                        } else {
                            return "";
                        }

                }
            }
        };

        /**
         * Whole numbers with thousands grouping and a unit that reads "hr" up to 1.1 and "hrs"
         * above, so 1 gives "1hr" and 2 gives "2hrs".
         */
        public ValueFormatter yAxisFormatter = new ValueFormatter() {
            public final DecimalFormat decimalFormat;

            {
                decimalFormat = new DecimalFormat("###,###,###,##0");
            }

            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                return decimalFormat.format(value) + (value > 1.1 ? "hrs" : "hr");
            }

        };

        public StatsHolder() {
        }

        /**
         * No rows while loading; otherwise the two fixed rows plus one row per video and per word
         * of stats.
         */
        @Override
        public int getItemCount() {
            if (loading) {
                return 0;
            }

            return stats != null ? stats.watchHistories.size() + stats.wordHistories.size() + 2 : 2;
        }

        /**
         * Positions from 2 on are only reached when stats is set, because getItemCount returns 2
         * without it.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return VIEW_TYPE_DURATION;
            } else if (position == 1) {
                return VIEW_TYPE_CHART;
            } else if (position < stats.watchHistories.size() + 2) {
                return VIEW_TYPE_VIDEO;
            } else {
                return VIEW_TYPE_WORD;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_DURATION) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.summary_duration_item, parent, false);
                return new DurationViewHolder(view);
            } else if (viewType == VIEW_TYPE_CHART) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.summary_graph_item, parent, false);
                return new GraphViewHolder(view);
            } else if (viewType == VIEW_TYPE_VIDEO) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_history_item, parent, false);
                return new VideoViewHolder(view);
            } else if (viewType == VIEW_TYPE_WORD) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.word_history_item, parent, false);
                return new WordViewHolder(view);
            }

            return null;
        }

        /**
         * Does nothing until the chart row has bound. Empty bars share EMPTY_STATS, so comparing
         * by identity picks them out and blanks both texts; any other entry shows its label and
         * its study hours.
         */
        public final void refreshSummary() {
            if (chartHolder == null) {
                return;
            }

            if (stats == null || stats == EMPTY_STATS) {
                chartHolder.dateText.setText("");
                chartHolder.durationText.setText("");
                return;
            }

            chartHolder.dateText.setText(stats.label);
            chartHolder.durationText.setText(formatDuration(this.stats.durationMs, "Study hours: "));
        }

        /**
         * Binds by position in the same order getItemViewType uses, so each cast matches the
         * holder created for that type.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position == 0) {
                DurationViewHolder viewHolder = (DurationViewHolder) holder;
                viewHolder.durationText.setText(formatDuration(totalDurationMs, null));
            } else if (position == 1) {
                GraphViewHolder viewHolder = (GraphViewHolder) holder;
                // Kept for refreshSummary, which updates this row's texts without rebinding it.
                chartHolder = viewHolder;
                viewHolder.periodGroup.setOnCheckedChangeListener(new PeriodCheckListener(this));

                BarChart chart = viewHolder.chart;
                // Hidden while it is configured and shown again once scrolled to the newest bar.
                chart.setVisibility(View.INVISIBLE);
                chart.getDescription().setEnabled(false);
                chart.setPinchZoom(false);

                chart.setDrawBarShadow(false);
                chart.setDrawGridBackground(false);

                XAxis xAxis = chart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setDrawGridLines(false);
                xAxis.setValueFormatter(xAxisFormatter);
                // A granularity of one keeps one label per bar, matching the integer indexes the x
                // formatter expects.
                xAxis.setGranularity(1f);

                YAxis yAxisLeft = chart.getAxisLeft();
                yAxisLeft.setDrawGridLines(false);

                YAxis yAxisRight = chart.getAxisRight();
                yAxisRight.setValueFormatter(yAxisFormatter);
                yAxisRight.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
                yAxisRight.setGranularity(1f);
                // Hours start at zero on the right axis, which carries the labels; the left axis
                // below gets the same minimum with its labels off.
                yAxisRight.setAxisMinimum(0f);

                chart.getAxisLeft().setDrawLabels(false);
                chart.getAxisLeft().setAxisMinimum(0f);
                chart.getLegend().setEnabled(false);

                // Bars of the current period; any value other than day or week shows months.
                List<BarEntry> barEntries = period == PERIOD_DAY ? dayBars : (period == PERIOD_WEEK ? weekBars : monthBars);

                BarDataSet barDataSet = new BarDataSet(barEntries, "Data Set");
                barDataSet.setColors(new int[]{Color.rgb( 140, 234, 255 )});
                barDataSet.setDrawValues(false);

                List<IBarDataSet> dataSets = new ArrayList<>();
                dataSets.add(barDataSet);

                BarData data = new BarData(dataSets);
                chart.setData(data);
                chart.setFitBars(true);

                chart.setOnChartValueSelectedListener(new ChartSelectListener(this));
                // Exactly 8 bars show at a time; the rest scroll horizontally.
                chart.setVisibleXRangeMaximum(8);
                chart.setVisibleXRangeMinimum(8);
                chart.setVisibleXRange(8, 8);
                // Keeps at least 1.1 hours visible on the right axis, so a chart of empty or short
                // bars is not stretched to fill the height.
                chart.setVisibleYRangeMinimum(1.1f, YAxis.AxisDependency.RIGHT);

                chart.invalidate();

                // Stop any running fling of the chart through its private touch listener
                try {
                    // Both members are looked up by name along the class hierarchy, since they may
                    // be declared on a superclass; any lookup failure, including a null listener
                    // or method, ends in the outer catch and binding goes on.
                    Class<?> clazz = chart.getClass();
                    Field mChartTouchListenerField = null;
                    while (mChartTouchListenerField == null && clazz != null) {
                        try {
                            mChartTouchListenerField = clazz.getDeclaredField("mChartTouchListener");
                            if (mChartTouchListenerField != null) {
                                mChartTouchListenerField.setAccessible(true);
                            }
                        } catch (Exception e) {
                            // continue
                        }
                        if (mChartTouchListenerField == null) {
                            clazz = clazz.getSuperclass();
                        }
                    }

                    BarLineChartTouchListener barLineChartTouchListener = null;
                    try {
                        barLineChartTouchListener =
                                (BarLineChartTouchListener) (mChartTouchListenerField != null ? mChartTouchListenerField.get(chart) : null);
                    } catch (IllegalArgumentException | IllegalAccessException e) {
                        e.printStackTrace();
                    }

                    clazz = barLineChartTouchListener.getClass();
                    Method stopDecelerationMethod = null;
                    while (stopDecelerationMethod == null && clazz != null) {
                        try {
                            stopDecelerationMethod = clazz.getDeclaredMethod("stopDeceleration");
                            if (stopDecelerationMethod != null) {
                                stopDecelerationMethod.setAccessible(true);
                            }
                        } catch (Exception e) {
                            // continue
                        }
                        if (stopDecelerationMethod == null) {
                            clazz = clazz.getSuperclass();
                        }
                    }

                    stopDecelerationMethod.invoke(barLineChartTouchListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Scrolls to the last index, which after the reversal in fillBuckets is the
                // current bucket.
                chart.moveViewToX(barEntries.size() - 1);
                chart.setVisibility(View.VISIBLE);
            } else if (position < stats.watchHistories.size() + 2) {
                VideoViewHolder viewHolder = ((VideoViewHolder) holder);
                WatchHistory watchHistory = stats.watchHistories.get(position - 2);
                viewHolder.titleText.setText(watchHistory.videoName);
                // Shows the watch date and whole minutes watched in this bucket, since durations
                // of one video were merged in addWatch.
                viewHolder.markedDateText.setText(getResources().getString(R.string.video_date, VideoLauncher.formatDate(watchHistory.watchedTimeMs), watchHistory.watchedDurationMs / 1000 / 60));

                ImageView thumbnailImage = viewHolder.thumbnail;
                thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide
                        .with(thumbnailImage)
                        .load(watchHistory.getThumbnailUri())
                        .centerCrop()
                        .into(thumbnailImage);

                // Opens the video with its playlist and no start position.
                viewHolder.itemView.setOnClickListener(v ->
                        VideoLauncher.launch(requireContext(), watchHistory.vid, watchHistory.videoName, watchHistory.isLocalMedia, watchHistory.treeUri, watchHistory.playlist, null, false)
                );

                float durationSec = watchHistory.videoDurationSec;
                ProgressBar progressBar = viewHolder.progressBar;
                // Progress is on a 0 to 10000 scale: 30 of 120 seconds gives 2500; a duration of
                // zero or less shows 0 and avoids dividing by zero.
                if (durationSec > 0) {
                    progressBar.setProgress((int) (watchHistory.watchedPositionSec * 10000f / durationSec));
                } else {
                    progressBar.setProgress(0);
                }
            } else {
                // Word rows follow all video rows, so their index subtracts the two fixed rows and
                // the video count.
                WordViewHolder viewHolder = ((WordViewHolder) holder);
                WordHistory wordHistory = stats.wordHistories.get(position - 2 - stats.watchHistories.size());
                // Any touch on a word row closes the popup; returning false lets the click still
                // reach the expand toggle.
                viewHolder.itemView.setOnTouchListener((v, event) -> {
                    hidePopup();
                    return false;
                });

                viewHolder.wordHistory = wordHistory;
                // The row text falls back from the word to the video name, then the playlist; the
                // search button only shows when a word is shown, since search uses the word text.
                if (!TextUtils.isEmpty(wordHistory.word)) {
                    viewHolder.wordText.setText(wordHistory.word);
                    viewHolder.searchButton.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(wordHistory.videoName)) {
                    viewHolder.wordText.setText(wordHistory.videoName);
                    viewHolder.searchButton.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(wordHistory.playlist)) {
                    viewHolder.wordText.setText(wordHistory.playlist);
                    viewHolder.searchButton.setVisibility(View.GONE);
                } else {
                    viewHolder.wordText.setText("");
                    viewHolder.searchButton.setVisibility(View.GONE);
                }

                // Layout rules are added or removed on every bind because holders are recycled
                // between rows with and without a screenshot.
                if (TextUtils.isEmpty(wordHistory.screenshotImageUri)) {
                    viewHolder.thumbnailImage.setVisibility(View.GONE);
                    viewHolder.screenshotImage.setVisibility(View.GONE);
                    ((RelativeLayout.LayoutParams) viewHolder.wordText.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else {
                    viewHolder.thumbnailImage.setVisibility(View.VISIBLE);
                    viewHolder.thumbnailImage.setImageURI(Uri.parse(wordHistory.screenshotImageUri));
                    viewHolder.screenshotImage.setVisibility(View.VISIBLE);
                    viewHolder.screenshotImage.setImageURI(Uri.parse(wordHistory.screenshotImageUri));
                    ((RelativeLayout.LayoutParams) viewHolder.wordText.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }

                if (!TextUtils.isEmpty(wordHistory.sentence)) {
                    viewHolder.sentenceText.setText(wordHistory.sentence);
                    viewHolder.sentenceText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.sentenceText.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(wordHistory.largerSentence)) {
                    viewHolder.largerSentenceText.setText(wordHistory.largerSentence);
                    viewHolder.largerSentenceText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.largerSentenceText.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(wordHistory.videoName)) {
                    viewHolder.videoText.setText(wordHistory.videoName);
                    viewHolder.videoText.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(wordHistory.playlist)) {
                    viewHolder.videoText.setText(wordHistory.playlist);
                    viewHolder.videoText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.videoText.setText("");
                    viewHolder.videoText.setVisibility(View.GONE);
                }

                // Collapsed first
                viewHolder.expanded = false;
                // A recycled holder may carry the expanded state of another word, so every bind
                // resets it to collapsed with the expandable part transparent.
                viewHolder.expandableView.setExpanded(false);
                viewHolder.expandableView.getLayoutParams().height = 1;
                viewHolder.expandableView.requestLayout();
                viewHolder.sentenceText.setAlpha(1f);
                viewHolder.expandableView.setAlpha(0f);
            }
        }

        /**
         * Holds the chart row's views; refreshSummary writes into its date and duration texts
         * through chartHolder.
         */
        public class GraphViewHolder extends RecyclerView.ViewHolder {
            public BarChart chart;
            public TextView dateText;
            public TextView durationText;
            public RadioGroup periodGroup;

            public GraphViewHolder(View root) {
                super(root);
                chart = root.findViewById(R.id.graph);
                dateText = root.findViewById(R.id.date);
                durationText = root.findViewById(R.id.duration);
                periodGroup = root.findViewById(R.id.period_radio);
            }
        }

        public class DurationViewHolder extends RecyclerView.ViewHolder {
            public TextView durationText;

            public DurationViewHolder(View root) {
                super(root);
                durationText = root.findViewById(R.id.duration);
                TextView durationDescriptionText = root.findViewById(R.id.duration_description);
            }
        }

        public class VideoViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;
            public TextView titleText;
            public TextView markedDateText;
            public ProgressBar progressBar;

            public VideoViewHolder(View root) {
                super(root);
                thumbnail = root.findViewById(R.id.thumbnail);
                titleText = root.findViewById(R.id.title);
                markedDateText = root.findViewById(R.id.marked_date);
                View progressBarContainer = root.findViewById(R.id.media_progress_bar_container);
                progressBar = root.findViewById(R.id.media_progress_bar);
            }
        }

        /**
         * Holds one word row; wordHistory is set on each bind and read by the click handlers,
         * whose null checks cover clicks before the first bind.
         */
        public class WordViewHolder extends RecyclerView.ViewHolder {
            public WordHistory wordHistory;
            public TextView wordText;
            public TextView sentenceText;
            public ImageView thumbnailImage;
            public ImageView screenshotImage;
            public TextView videoText;
            public TextView largerSentenceText;
            public ExpandableLinearLayout expandableView;
            public View searchButton;
            public ExpandableLinearLayout.ExpandListener expandListener;
            public boolean expanded;

            public WordViewHolder(View root) {
                super(root);
                expandListener = new ExpandableLinearLayout.ExpandListener() {
                    @Override
                    public void onExpand() {

                    }

                    @Override
                    public void onCollapse() {

                    }
                };

                wordText = root.findViewById(R.id.word);
                sentenceText = root.findViewById(R.id.sentence);
                largerSentenceText = root.findViewById(R.id.larger_sentence);
                expandableView = root.findViewById(R.id.expandableView);
                expandableView.setExpandListener(expandListener);
                videoText = root.findViewById(R.id.video);
                thumbnailImage = root.findViewById(R.id.thumbnail);
                screenshotImage = root.findViewById(R.id.screenshot);
                root.findViewById(R.id.play).setOnClickListener(v -> {
                    if (wordHistory == null) {
                        return;
                    }

                    // Plays from the position where the word was marked.
                    VideoLauncher.launch(requireContext(), wordHistory.vid, wordHistory.videoName, wordHistory.isLocalMedia,
                            wordHistory.treeUri, wordHistory.playlist, wordHistory.watchedPositionSec, false);
                });
                searchButton = root.findViewById(R.id.search);
                searchButton.setOnClickListener(v -> {
                    if (wordHistory == null) {
                        return;
                    }

                    StatsFragment f = StatsFragment.this;
                    String word = wordHistory.word;
                    // The popup is wired to the activity's pager only on the first search; later
                    // clicks reuse these fields.
                    if (f.popupContainer == null) {
                        f.popupContainer = f.requireActivity().findViewById(R.id.popup_pager_container);
                        f.popupContainer.setOnClickListener(view -> f.onPopupClick(view));
                        f.popupPager = f.requireActivity().findViewById(R.id.popup_pager);
                        // The word history page looks words up in the same host pager, so an
                        // adapter it set is shared.
                        f.popupAdapter = f.popupPager.getAdapter() != null ? (SearchPagerAdapter) f.popupPager.getAdapter()
                                : new SearchPagerAdapter(f.requireActivity().getSupportFragmentManager());
                        // Keeping every page alive as offscreen keeps each page's state while the
                        // user swipes between them.
                        f.popupPager.setAdapter(f.popupAdapter);
                        f.popupPager.setOffscreenPageLimit(f.popupAdapter.getPageCount());
                        f.popupPager.setPageMargin(f.popupPager.getPaddingRight() / 2);
                    }

                    if (!f.popupContainer.isShown()) {
                        f.popupContainer.setVisibility(View.VISIBLE);
                    }

                    // Setting the word and word mode, then refreshing, runs the lookup in the
                    // popup that is now visible.
                    SearchPagerAdapter searchAdapter = f.popupAdapter;
                    searchAdapter.query = word;
                    searchAdapter.mode = SearchPagerAdapter.SearchMode.WORD;
                    searchAdapter.refresh();
                });

                itemView.setOnClickListener(new ExpandToggleListener(this));
            }
        }
    }

    /**
     * Single shared entry for every bar without data; refreshSummary recognizes it by identity.
     */
    public static final StatsEntry EMPTY_STATS = new StatsEntry();

    /**
     * One bucket of history: its title, its summed watch time, one merged watch copy per video
     * (held both in watchHistories and watchByVideoId), and its marked words without duplicates.
     */
    public static class StatsEntry {
        public String label;
        /**
         * Sum of watch durations only; marked words add nothing.
         */
        public long durationMs;
        public List<WatchHistory> watchHistories = new ArrayList<>();
        public Map<String, WatchHistory> watchByVideoId = new HashMap<>();
        public List<WordHistory> wordHistories = new ArrayList<>();
        public Set<String> words = new HashSet<>();

        public StatsEntry() {
        }
    }
}
