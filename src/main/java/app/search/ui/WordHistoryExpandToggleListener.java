/*
 * Crossfades a word-history row between its sentence line and its expandable part. The view being
 * hidden fades out over getAnimDuration, and the view being shown waits that long and then fades
 * in. The holder's expanded flag and the layout's state are switched to match.
 */
package app.search.ui;

import android.view.View;

public class WordHistoryExpandToggleListener implements View.OnClickListener {
  public final WordHistoryFragment.WordHistoryAdapter.WordViewHolder holder;

  public WordHistoryExpandToggleListener(WordHistoryFragment.WordHistoryAdapter.WordViewHolder holder) {
    this.holder = holder;
  }

  @Override
  public void onClick(View view) {
    // The current state is read from the layout rather than from holder.expanded.
    if (holder.expandableView.isExpanded()) {
      holder.sentenceView.animate().alpha(1.0f).setStartDelay(WordHistoryFragment.getAnimDuration()).setDuration(WordHistoryFragment.getAnimDuration()).start();
      holder.expandableView.animate().alpha(0.0f).setDuration(WordHistoryFragment.getAnimDuration()).start();
      holder.expanded = false;
    } else {
      holder.sentenceView.animate().alpha(0.0f).setDuration(WordHistoryFragment.getAnimDuration()).start();
      holder.expandableView.animate().alpha(1.0f).setStartDelay(WordHistoryFragment.getAnimDuration()).setDuration(WordHistoryFragment.getAnimDuration()).start();
      holder.expanded = true;
    }

    // The new state is passed to the layout before toggle runs.
    holder.expandableView.setExpanded(holder.expanded);
    holder.expandableView.toggle();

  }


}
