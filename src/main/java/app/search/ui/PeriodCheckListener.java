/*
 * Sets the stats holder's period when the day, week or month button is checked, clears the
 * selected entry, then refreshes the summary and all rows.
 */
package app.search.ui;

import android.widget.RadioGroup;

import app.player.ui.screens.summary.StatsFragment;

import com.sydarix.dingultube.R;

public class PeriodCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final StatsFragment.StatsHolder owner;

    public PeriodCheckListener(StatsFragment.StatsHolder owner) {
        this.owner = owner;
    }

    // Period codes: 200 day, 201 week, 202 month.
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.day) {
            owner.period = StatsFragment.StatsHolder.PERIOD_DAY;
        } else if (checkedId == R.id.week) {
            owner.period = StatsFragment.StatsHolder.PERIOD_WEEK;
        } else {
            owner.period = StatsFragment.StatsHolder.PERIOD_MONTH;
        }
        // The old selection indexed the previous period's list, so it is cleared before the rows
        // are rebuilt.
        owner.stats = null;
        owner.refreshSummary();
        owner.notifyDataSetChanged();
    }
}
