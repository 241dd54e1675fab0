/*
 * Handles a tap on a local video card: it opens the video through VideoLauncher with its tree URI
 * and logs a Firebase Analytics select-content event. The adapter supplies the fragment and tree,
 * and the holder supplies the media shown at tap time.
 */
package app.search.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.player.VideoLauncher;
import app.player.ui.BaseActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class MediaClickListener implements View.OnClickListener {
	private final LocalMediaFragment.TreeMediaAdapter adapter;
	public final LocalMediaFragment.TreeMediaAdapter.MediaViewHolder holder;
	@Override
	public void onClick(View v)
	{
		LocalMediaFragment fragment = adapter.fragment();
		VideoLauncher.launch(
			fragment.getContext(), Uri.encode(holder.media.uri),
			holder.media.displayName, true, adapter.entry.tree.uri,
			null, null, false);
		// The item id is the tree name with spaces turned into underscores, e.g. "My Videos" gives
		// "My_Videos". The context must be a BaseActivity for the cast below.
		Bundle analyticsParams = new Bundle();
		analyticsParams.putString(
			FirebaseAnalytics.Param.ITEM_ID, adapter.entry.tree.displayName.replace(' ', '_'));
		analyticsParams.putString(FirebaseAnalytics.Param.ITEM_NAME, holder.media.displayName);
		analyticsParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "local");
		((BaseActivity)fragment.getContext()).getAnalytics().logEvent(
			FirebaseAnalytics.Event.SELECT_CONTENT, analyticsParams);
	}

	public MediaClickListener(LocalMediaFragment.TreeMediaAdapter adapter,
			LocalMediaFragment.TreeMediaAdapter.MediaViewHolder holder)
	{
		this.adapter = adapter;
		this.holder = holder;
	}
}
