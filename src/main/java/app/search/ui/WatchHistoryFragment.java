/*
 * Lists up to 100 records from the shared watch-history store, each with a thumbnail, title, date
 * line, watched minutes and a progress bar. onCreate fetches the store, onCreateView fills the
 * adapter, and onResume fetches the list again so returning to the screen shows new records and
 * updates the empty-text view. Tapping a row opens that video again through VideoLauncher.
 */
package app.search.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.BaseFragment;
import app.player.VideoLauncher;
import app.store.WatchHistoryStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.sydarix.dingultube.R;
import com.sydarix.dingultube.data.WatchHistory;

import java.util.List;

public class WatchHistoryFragment extends BaseFragment
{
	public WatchHistoryStore store;
	public WatchHistoryAdapter adapter;
	public View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.bookmark_fragment, parent, false);
		RecyclerView historyList = rootView.findViewById(R.id.word_history_list);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
		historyList.setLayoutManager(layoutManager);
		adapter = new WatchHistoryAdapter();
		// histories must be set before the list lays out, since getItemCount calls size() on it.
		adapter.histories = store.getRecent(100);
		historyList.setAdapter(adapter);
		return rootView;
	}

	public static WatchHistoryFragment newInstance()
	{
		return new WatchHistoryFragment();
	}

	@Override
	public boolean onBackPressed()
	{
		// Never consumes the back press.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so store is ready when the adapter is filled.
		store = WatchHistoryStore.getInstance(getContext());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Refetches and redraws the whole list on every resume. getView is non-null here because
		// onCreateView returned the root view.
		adapter.histories = store.getRecent(100);
		adapter.notifyDataSetChanged();
		getView().findViewById(R.id.no_text).setVisibility(adapter.getItemCount() > 0
				? View.GONE : View.VISIBLE);
	}

	public class WatchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		public List<WatchHistory> histories;
		public WatchHistoryAdapter()
		{
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.video_history_item, parent, false);
			return new WatchHistoryViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
		{

			WatchHistoryViewHolder holder = (WatchHistoryViewHolder)viewHolder;
			WatchHistory history = histories.get(position);
			holder.titleView.setText(history.videoName);
			// Watched time is shown in whole minutes using integer division, e.g. 150000 ms gives
			// 150 seconds and then 2 minutes.
			holder.dateView.setText(
					getResources().getString(R.string.video_date,
						VideoLauncher.formatDate(history.watchedTimeMs),
						history.watchedDurationMs / 1000 / 60));
			holder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			RequestBuilder<Drawable> request
					= Glide.with(holder.thumbnailView).load(history.getThumbnailUri());
			request.centerCrop();
			request.into(holder.thumbnailView);
			// The record's own fields relaunch it, including whether it is local media, its tree
			// URI and its playlist.
			holder.itemView.setOnClickListener((view) -> {
				VideoLauncher.launch(
					getContext(), history.vid, history.videoName, history.isLocalMedia,
					history.treeUri, history.playlist, null, false);
			});
			// Progress is position times 10000 over duration, computed in float and then
			// truncated, e.g. 30 of 120 seconds gives 2500. A duration of zero or less sets 0 and
			// avoids the division.
			if(history.videoDurationSec > 0) {
				holder.progressBar.setProgress((int)(history.watchedPositionSec
							* 10000.0F / history.videoDurationSec));
			}
			else
				holder.progressBar.setProgress(0);
		}

		@Override
		public int getItemCount()
		{
			return histories.size();
		}

		public class WatchHistoryViewHolder extends RecyclerView.ViewHolder
		{
			public ImageView thumbnailView;
			public TextView titleView;
			public TextView dateView;
			public ProgressBar progressBar;

			public WatchHistoryViewHolder(View itemView)
			{
				super(itemView);
				thumbnailView = itemView.findViewById(R.id.thumbnail);
				titleView = itemView.findViewById(R.id.title);
				dateView = itemView.findViewById(R.id.marked_date);
				progressBar = itemView.findViewById(R.id.media_progress_bar);
			}
		}
	}
}
