/*
 * Passes a tap on a recently watched card to its view holder, which launches the stored video at
 * its saved position.
 */
package app.search.ui;

import android.view.View;

public class HistoryCardClickListener implements View.OnClickListener {

    public final HomeFragment.HistoryAdapter.HistoryViewHolder holder;

    public HistoryCardClickListener(HomeFragment.HistoryAdapter adapter, HomeFragment.HistoryAdapter.HistoryViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.openHistoryItem();
    }
}
