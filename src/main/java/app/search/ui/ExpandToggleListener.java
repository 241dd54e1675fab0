/*
 * Cross-fades a word card between its sentence text and its expandable view on each tap. The
 * outgoing view fades out at once, and the incoming one starts only after a delay equal to the
 * fade length, so one fade ends before the next begins. The new state is then stored on the holder
 * and passed to the expandable view before it is toggled.
 */
package app.search.ui;

import android.view.View;
import android.view.ViewPropertyAnimator;

import app.player.ui.screens.summary.StatsFragment;

public class ExpandToggleListener implements View.OnClickListener {

    public final StatsFragment.StatsHolder.WordViewHolder holder;

    public ExpandToggleListener(StatsFragment.StatsHolder.WordViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.expandableView.isExpanded()) {
            ViewPropertyAnimator animator = holder.sentenceText.animate()
                    .alpha(1);
            // StatsFragment supplies one duration, used both as the delay and as the fade length,
            // so each swap takes twice that long in total.
            long duration = StatsFragment.getAnimDuration();
            animator
                    .setStartDelay(duration)
                    .setDuration(duration).start();
            holder.expandableView.animate()
                    .alpha(0)
                    .setDuration(duration).start();
            holder.expanded = false;
        } else {
            ViewPropertyAnimator animator = holder.sentenceText.animate()
                    .alpha(0);
            long duration = StatsFragment.getAnimDuration();
            animator
                    .setDuration(duration).start();
            holder.expandableView.animate()
                    .alpha(1)
                    .setStartDelay(duration)
                    .setDuration(duration).start();
            holder.expanded = true;
        }
        holder.expandableView.setExpanded(holder.expanded);
        holder.expandableView.toggle();
    }
}
