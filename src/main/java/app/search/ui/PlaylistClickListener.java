/*
 * Handles a tap on a playlist card by choosing, from the playlist's data, where to go. A url of
 * the form /watch?v=… opens in another app through a view intent when useYoutube is set, and
 * otherwise starts the player with that id. Any other url opens a web fragment on that address,
 * and no url opens a search fragment for the playlist's search text. Fragments replace the
 * container and go on the back stack, and every tap is logged as select_content.
 */
package app.search.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.player.ui.BaseActivity;
import app.player.VideoLauncher;

import com.sydarix.dingultube.R;

import androidx.fragment.app.FragmentTransaction;

public class PlaylistClickListener implements View.OnClickListener {

    public final HomeFragment.PlaylistAdapter.PlaylistViewHolder holder;

    public PlaylistClickListener(HomeFragment.PlaylistAdapter adapter, HomeFragment.PlaylistAdapter.PlaylistViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        WebSearchFragment fragment = null;
        if (holder.playlist.siteUrl != null) {
            // Only the path and a non-empty v are checked, so any host with /watch?v= takes this
            // branch.
            if ("/watch".equals(holder.playlist.siteUrl.getPath()) && !TextUtils.isEmpty(holder.playlist.siteUrl.getQueryParameter("v"))) {
                // "https://youtube.com/watch?v=Xx0HW9Hshdc"
                if (holder.playlist.useYoutube) {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, holder.playlist.siteUrl);
                    holder.adapter.fragment.getContext().startActivity(viewIntent);
                } else {
                    VideoLauncher.launch(
                            holder.adapter.fragment.getContext(),
                            holder.playlist.siteUrl.getQueryParameter("v"),
                            null, false, null,
                            null,
                            null,
                            false);
                }
            } else {
                fragment = WebSearchFragment.newInstance(
                        holder.playlist.siteUrl,
                        holder.playlist.title,
                        holder.adapter.fragment.ccToggle.isChecked(),
                        holder.playlist.useYoutube,
                        holder.playlist.ccOff);
            }
        } else {
            fragment = WebSearchFragment.newSearchInstance(
                    holder.playlist.searchString,
                    holder.playlist.title,
                    holder.adapter.fragment.ccToggle.isChecked(),
                    holder.playlist.useYoutube,
                    holder.playlist.ccOff);
        }
        // fragment stays null when a video was launched directly, so no transaction runs.
        if (fragment != null) {
            FragmentTransaction transaction
                    = holder.adapter.fragment.getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }

        Bundle params = new Bundle();
        // Spaces become underscores for the id: Kids Songs gives Kids_Songs.
        params.putString("item_id", holder.playlist.title.replace(' ', '_'));
        params.putString("item_name", holder.playlist.title);
        params.putString("content_type", "playlist");
        ((BaseActivity)holder.adapter.fragment.getContext()).getAnalytics().logEvent("select_content", params);
    }
}
