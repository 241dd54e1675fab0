package app.search.ui;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class ChartSelectListener implements OnChartValueSelectedListener {
	public final SummaryFragment.SummaryAdapter owner;

	public ChartSelectListener(SummaryFragment.SummaryAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onValueSelected(Entry e, Highlight h) {
		// The entry's x value, truncated, indexes the current period's stats. It must lie within
		// that list, or get throws.
		int index = (int) e.getX();
		e.getY();
		List<SummaryFragment.DayStats> periodStats;
		// Any code other than 200 or 201 reads month stats.
		if (owner.period == 200) {
			periodStats = SummaryFragment.getDayStats(owner.fragment);
		} else {
			periodStats = owner.period == 201
					? SummaryFragment.getWeekStats(owner.fragment)
					: SummaryFragment.getMonthStats(owner.fragment);
		}
		SummaryFragment.DayStats day = periodStats.get(index);
		// Rows from position 2 on show the selected entry's details.
		if (owner.selectedStats != null) {
			owner.b_4.b(2, owner.getItemCount() - 2);
		}
		owner.selectedStats = day;
		// A null entry leaves the detail rows removed.
		if (day != null) {
			owner.b_4.a(2, owner.getItemCount() - 2);
		}
		owner.refreshSummary();
	}

	@Override
	public void onNothingSelected() {
	}
}
