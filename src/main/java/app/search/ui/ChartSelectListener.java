/*
 * Handles taps on a stats chart value by using the value's x as an index into the owning
 * fragment's day, week or month list, choosing the list from the holder's current period. The
 * chosen entry becomes the holder's selected stats, the detail rows after position 2 are updated,
 * and the summary is refreshed.
 */
package app.search.ui;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import app.player.ui.screens.summary.StatsFragment;

import java.util.List;

public class ChartSelectListener implements OnChartValueSelectedListener {
	public final StatsFragment.StatsHolder owner;

	public ChartSelectListener(StatsFragment.StatsHolder owner) {
		this.owner = owner;
	}

	@Override
	public void onValueSelected(Entry e, Highlight h) {
		// x is cut to an int, so an x of 3.0 selects the fourth entry.
		int index = (int) e.getX();
		List<StatsFragment.StatsEntry> periodStats;
		if (owner.period == StatsFragment.StatsHolder.PERIOD_DAY) {
			periodStats = owner.fragment.dayStats;
		} else {
			periodStats = owner.period == StatsFragment.StatsHolder.PERIOD_WEEK
					? owner.fragment.weekStats
					: owner.fragment.monthStats;
		}
		StatsFragment.StatsEntry selected = periodStats.get(index);
		// Rows from position 2 on show the selected entry's details.
		if (owner.stats != null) {
			// getItemCount is read before owner.stats is replaced for the removal, and after it is
			// replaced for the insertion.
			owner.notifyItemRangeRemoved(2, owner.getItemCount() - 2);
		}
		owner.stats = selected;
		// A null entry leaves no detail rows, but the summary is still refreshed.
		if (selected != null) {
			owner.notifyItemRangeInserted(2, owner.getItemCount() - 2);
		}
		owner.refreshSummary();
	}

	@Override
	public void onNothingSelected() {
	}
}
