/*
 * Toggles one bookmarked entry row between its short sentence and its expanded details when the
 * row is tapped. The two views cross-fade, and the holder's expanded flag is flipped before it is
 * passed to the layout.
 */
package app.search.ui;

import android.view.View;

public class BookmarkExpandToggleListener implements View.OnClickListener {
    public final BookmarkFragment.BookmarkAdapter.WordViewHolder holder;

    public BookmarkExpandToggleListener(final BookmarkFragment.BookmarkAdapter.WordViewHolder holder) {
        this.holder = holder;
    }

    // Cross-fades the short sentence and the expandable details, then toggles the expansion.
    @Override
    public void onClick(View v) {
        // The view fading out starts at once, and the view fading in waits one animation duration
        // first; with 80 ms that is 0–80 ms out and then 80–160 ms in, so both are never fully
        // shown together.
        if (holder.expandableView.isExpanded()) {
            holder.sentenceView.animate().alpha(1f)
                .setStartDelay(BookmarkFragment.getAnimDuration())
                .setDuration(BookmarkFragment.getAnimDuration()).start();
            holder.expandableView.animate().alpha(0f).setDuration(BookmarkFragment.getAnimDuration()).start();
            holder.expanded = false;
        } else {
            holder.sentenceView.animate().alpha(0f).setDuration(BookmarkFragment.getAnimDuration()).start();
            holder.expandableView.animate().alpha(1f)
                .setStartDelay(BookmarkFragment.getAnimDuration())
                .setDuration(BookmarkFragment.getAnimDuration()).start();
            holder.expanded = true;
        }
        // holder.expanded now holds the state after this tap; onBindViewHolder clears it to false
        // whenever the row is bound again.
        holder.expandableView.setExpanded(holder.expanded);
        holder.expandableView.toggle();
    }
}
