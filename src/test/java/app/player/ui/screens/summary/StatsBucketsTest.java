/*
 * Checks the time arithmetic of StatsFragment on a bare instance that is never shown: day, week
 * and month starts, bucket starts, axis labels and duration text. It also checks how fillBuckets
 * turns a map of day starts into bars, labels and entries. The first test moves the default zone
 * to New York across the spring clock change. restoreZone then puts back the zone saved when the
 * instance was built, so later tests see the machine's zone again.
 */
package app.player.ui.screens.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.github.mikephil.charting.data.BarEntry;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatsBucketsTest {
    /**
     * Saved before any test changes the default zone, so restoreZone can put it back.
     */
    final TimeZone zone = TimeZone.getDefault();
    final StatsFragment stats = new StatsFragment();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Reads a New York local time with the fixed offset -05:00, the zone's standard offset. The
     * Monday noon value lies after the change but is only passed through dayStart.
     */
    long at(String local) {
        return ZonedDateTime.parse(local + "-05:00[America/New_York]").toInstant().toEpochMilli();
    }

    @Test
    public void bucketsStartAtLocalMidnightOnMondayAndOnTheFirstAcrossClockChanges() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // 2024-03-10 is a Sunday of 23 hours.
        long sundayNoon = at("2024-03-10T12:00");
        assertEquals(at("2024-03-10T00:00"), stats.dayStart(sundayNoon));
        assertEquals(at("2024-03-04T00:00"), stats.weekStart(sundayNoon));
        assertEquals(at("2024-03-01T00:00"), stats.monthStart(sundayNoon));
        long mondayStart = stats.dayStart(at("2024-03-11T12:00"));
        // One second before Monday's local midnight still falls on the 23-hour Sunday, so with 200
        // the bucket start is that Sunday's midnight.
        assertEquals(at("2024-03-10T00:00"), stats.bucketStart(mondayStart - 1000, 200));
        // With 202 a March date is labelled by its month alone, while a January date gets the year
        // in front.
        assertEquals("Mar", stats.formatAxisLabel(sundayNoon, 202, false));
        assertEquals("2024 Jan", stats.formatAxisLabel(at("2024-01-20T12:00"), 202, false));
        assertEquals("1H 0M", stats.formatDuration(3600_000L, null).toString());
    }

    @Test
    public void fillBucketsMakesAtLeastTenBarsOldestFirstWithEmptyGaps() {
        long today = stats.dayStart(System.currentTimeMillis());
        Map<Long, StatsFragment.StatsEntry> byDay = new HashMap<>();
        StatsFragment.StatsEntry old = new StatsFragment.StatsEntry();
        old.durationMs = 5400_000L;
        // Noon fourteen days back is floored to its day start, so the single entry lands fourteen
        // days before today.
        byDay.put(stats.dayStart(today - 14 * 86400_000L + 43200_000L), old);
        List<BarEntry> bars = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        List<StatsFragment.StatsEntry> entries = new ArrayList<>();
        stats.new HistoryLoadTask().fillBuckets(byDay, bars, labels, entries, 200);
        // Fourteen days back through today gives 15 bars, oldest first. Bar 0 holds 5400000 ms,
        // which shows as 1.5 hours; bar 14 is today, with x 14 and EMPTY_STATS because nothing was
        // logged.
        assertEquals(15, bars.size());
        assertEquals(1.5f, bars.get(0).getY(), 0);
        assertEquals(14f, bars.get(14).getX(), 0);
        assertSame(old, entries.get(0));
        assertSame(StatsFragment.EMPTY_STATS, entries.get(14));
        assertEquals(2, labels.get(0).split(" ").length);

        // The same lists are passed again and end with ten bars rather than 25, so fillBuckets
        // rebuilds them. Ten is the floor even when there are no entries at all.
        stats.new HistoryLoadTask().fillBuckets(new HashMap<>(), bars, labels, entries, 202);
        assertEquals(10, bars.size());
    }
}
