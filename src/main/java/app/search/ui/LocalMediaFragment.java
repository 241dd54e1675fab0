/*
 * Shows each folder tree picked through the system document-tree picker as a row holding a
 * horizontal strip of that folder's video files. onCreate builds one TreeEntry per tree in the
 * shared store, and TreeAdapter binds those entries as rows. Each row's TreeMediaAdapter first
 * shows the media list cached in the store, then scans the folder on a background thread and swaps
 * in the result when the sorted URIs differ. A picked folder arrives through handleActivityResult
 * with request code 110. Every add, reorder or delete goes through saveTrees, which mirrors the
 * entry order into store.trees and persists it as JSON.
 */
package app.search.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.BaseFragment;
import app.store.LocalMediaStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.sydarix.dingultube.R;
import com.sydarix.dingultube.data.LocalMedia;
import com.sydarix.dingultube.data.LocalTree;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalMediaFragment extends BaseFragment
{
	/**
	 * Same list object that TreeAdapter holds, so changes made here show after saveTrees calls
	 * notifyDataSetChanged. The most recently picked tree is kept first.
	 */
	public final List<TreeEntry> entries = new ArrayList<TreeEntry>();
	public View rootView;
	public LocalMediaStore store;
	public RecyclerView recyclerView;
	public TreeAdapter adapter;
	public View noTreeView;

	public LocalMediaFragment()
	{}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Context context = getContext();
		// The store is created once with the application context and then shared, so it does not
		// keep this fragment's activity alive.
		if(LocalMediaStore.instance == null)
			LocalMediaStore.instance = new LocalMediaStore(context.getApplicationContext());
		store = LocalMediaStore.instance;
		// Each stored tree gets a fresh entry with no media and no adapter; both are filled in on
		// the first bind.
		for(LocalTree tree : Collections.unmodifiableList(store.trees)) {
			TreeEntry entry = new TreeEntry();
			entry.tree = tree;
			entries.add(entry);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.local_fragment, parent, false);
		recyclerView = rootView.findViewById(R.id.content_list);
		recyclerView.setHasFixedSize(true);
		recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
		Context context = getContext();
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
				context, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new TreeAdapter(entries);
		recyclerView.setAdapter(adapter);

		noTreeView = rootView.findViewById(R.id.no_tree);
		noTreeView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.INVISIBLE);

		FloatingActionButton fab = rootView.findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// Started on the activity, so the result reaches the activity with code 110, the
				// code handleActivityResult matches.
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
				getActivity().startActivityForResult(intent, 110);
			}
		});

		Toolbar toolbar = rootView.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.local_media_title);
		toolbar.setTitleTextColor(AppCompatResources.getColorStateList(getContext(), R.color.button_text));
		return rootView;
	}

	/**
	 * Returns true for code 110, including a cancelled pick, and false for any other code so the
	 * caller can keep looking for a handler.
	 */
	@Override
	public boolean handleActivityResult(int code, int result, Intent data)
	{
		switch(code)
		{
			case 110:
				if(result != Activity.RESULT_OK) return true;
				switch(code) {
					case 110:
						Uri uri = data.getData();
						DocumentFile documentFile = DocumentFile.fromTreeUri(getActivity(), uri);
						LocalTree tree = new LocalTree();
						tree.uri = uri.toString();
						tree.displayName = documentFile.getName();
						// search
						int existIndex = -1;
						for(int i = 0; i < entries.size(); i++) {
							if(entries.get(i).tree.uri.equals(tree.uri)) {
								existIndex = i;
								break;
							}
						}
						// A new tree takes a persistable read grant so its URI stays readable
						// after restart, and goes first. A known tree is moved to the front, e.g.
						// [A,B,C] with C picked gives existIndex 2 and [C,A,B]. A tree that is
						// already first changes nothing and saves nothing.
						if(existIndex < 0) {
							getActivity().getContentResolver().takePersistableUriPermission(
									uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
							TreeEntry entry = new TreeEntry();
							entry.tree = tree;
							entries.add(0, entry);
							saveTrees();
						}
						else if(existIndex != 0) {
							TreeEntry entry = entries.get(existIndex);
							entries.remove(existIndex);
							entries.add(0, entry);
							saveTrees();
						}
						break;
				}
				break;
			default:
				return false;
		}
		return true;
	}

	/**
	 * media is null until loaded and empty when the folder has no videos; adapter is created on
	 * the first bind and kept.
	 */
	public class TreeEntry
	{
		public LocalTree tree;
		public List<LocalMedia> media;
		public TreeMediaAdapter adapter;
	}

	/**
	 * Must follow every change to entries: it refreshes the list and the empty view, replaces the
	 * contents of store.trees in entry order, and writes the JSON under "tree_list" with an
	 * asynchronous apply.
	 */
	public final void saveTrees()
	{
		adapter.notifyDataSetChanged();
		ArrayList<LocalTree> trees = new ArrayList<>();
		for(TreeEntry entry : entries)
			trees.add(entry.tree);
		noTreeView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.INVISIBLE);
		store.trees.clear();
		store.trees.addAll(trees);
		String json = new Gson().toJson(store.trees);
		store.prefs.edit().putString("tree_list", json).apply();
	}

	public class TreeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		public List<TreeEntry> entries;

		@Override
		public int getItemCount()
		{
			return entries.size();
		}

		public TreeAdapter(List<TreeEntry> entries)
		{
			this.entries = entries;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.content_row, parent, false);
			return new TreeViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
		{
			TreeViewHolder holder = (TreeViewHolder)viewHolder;
			TreeEntry entry = entries.get(position);
			holder.entry = entry;
			holder.titleView.setText(entry.tree.displayName);
			// The adapter is built and loading starts once per entry. Later binds reuse both, and
			// restart a scan that a recycle cancelled.
			if(entry.adapter == null) {
				entry.adapter = new TreeMediaAdapter(entry);
				entry.adapter.loadMedia();
			}
			else if(entry.adapter.loadTask != null && entry.adapter.loadTask.isCancelled())
				entry.adapter.loadMedia();
			holder.deleteButton.setVisibility(View.VISIBLE);
			// The lambda captures the entry, not the position, so OK removes the right tree even
			// if rows shifted while the dialog was open.
			holder.deleteButton.setOnClickListener((v) -> {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.local_media_delete_dialog_title);
				builder.setMessage(R.string.local_media_delete_dialog_message);
				builder.setNegativeButton(android.R.string.cancel, NoOpClickListener.INSTANCE);
				builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					entries.remove(entry);
					saveTrees();
				});
				builder.create().show();
			});
			holder.playlistView.setAdapter(entry.adapter);
			// The observer keeps the loading and empty text in step with the media list.
			// onViewRecycled unregisters it, so each bind pairs with one recycle.
			entry.adapter.registerAdapterDataObserver(holder.observer);
			// Sets the initial state, since the observer only reacts to later changes.
			holder.updateLoadingState();
		}

		@Override
		public void onViewRecycled(RecyclerView.ViewHolder viewHolder)
		{
			TreeViewHolder holder = (TreeViewHolder)viewHolder;
			super.onViewRecycled(holder);
			// cancel(false) lets a running scan stop at its next isCancelled check. A cancelled
			// AsyncTask skips onPostExecute, so loadTask stays set and cancelled, which is what
			// onBindViewHolder checks to restart the scan.
			holder.entry.adapter.unregisterAdapterDataObserver(holder.observer);
			if(holder.entry.adapter.loadTask != null)
				holder.entry.adapter.loadTask.cancel(false);
		}

		public class TreeViewHolder extends RecyclerView.ViewHolder
		{
			public TreeEntry entry;
			public RecyclerView playlistView;
			public TextView titleView;
			public TextView loadingView;
			public ImageButton deleteButton;

			public TreeViewHolder(View itemView)
			{
				super(itemView);
				playlistView = itemView.findViewById(R.id.playlists);
				Context context = LocalMediaFragment.this.getContext();
				RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
						context, LinearLayoutManager.HORIZONTAL, false);
				playlistView.setLayoutManager(layoutManager);
				titleView = itemView.findViewById(R.id.category_title);
				loadingView = itemView.findViewById(R.id.loading_text);
				deleteButton = itemView.findViewById(R.id.delete_button);
			}

			/**
			 * Only onChanged is needed because the media adapter reports every change through
			 * notifyDataSetChanged.
			 */
			public RecyclerView.AdapterDataObserver observer
				= new RecyclerView.AdapterDataObserver() {
					@Override
					public void onChanged()
					{
						updateLoadingState();
					}
				};

			/**
			 * Three states: media null shows the loading text, a non-empty list shows the strip,
			 * and an empty list shows the no-videos text.
			 */
			public void updateLoadingState()
			{
				if(entry.media == null) {
					playlistView.setVisibility(View.GONE);
					loadingView.setVisibility(View.VISIBLE);
					loadingView.setText(R.string.local_media_loading);
				}
				else if(!entry.media.isEmpty()) {
					playlistView.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
				}
				else {
					playlistView.setVisibility(View.GONE);
					loadingView.setVisibility(View.VISIBLE);
					loadingView.setText(R.string.local_media_no_videos);
				}
			}
		}
	}

	public class TreeMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		public TreeEntry entry;
		/**
		 * Set while a scan is pending or after it was cancelled, and null once a scan completes.
		 */
		public AsyncTask loadTask;

		public TreeMediaAdapter(TreeEntry entry)
		{
			this.entry = entry;
		}

		@Override
		public int getItemCount()
		{
			// Zero while no list is loaded, so the strip stays empty until media is set.
			return entry.media == null ? 0 : entry.media.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.content_card, parent, false);
			return new MediaViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
		{
			MediaViewHolder holder = (MediaViewHolder)viewHolder;
			LocalMedia media = entry.media.get(position);
			holder.media = media;
			holder.titleView.setText(media.displayName);

			RequestBuilder<Drawable> request
					= Glide.with(holder.imageView).load(media.uri);
			request.centerCrop();
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			request.into(holder.imageView);

			// Each bind makes a new listener that reads holder.media at tap time, so a reused card
			// opens the video it currently shows.
			holder.cardView.setOnClickListener(new MediaClickListener(this, holder));
			holder.progressContainer.setVisibility(View.GONE);
		}

		public class MediaViewHolder extends RecyclerView.ViewHolder
		{
			public View cardView;
			public ImageView imageView;
			public TextView titleView;
			public View progressContainer;
			public LocalMedia media;

			public MediaViewHolder(View view)
			{
				super(view);
				cardView = view.findViewById(R.id.card_view);
				titleView = view.findViewById(R.id.card_title);
				imageView = view.findViewById(R.id.card_image);
				progressContainer = view.findViewById(R.id.media_progress_bar_container);
			}
		}

		public void loadMedia()
		{
			// Each call replaces loadTask. The thread-pool executor lets several folders scan at
			// once instead of queueing on AsyncTask's default serial executor.
			loadTask = new AsyncTask<Void, Void, Void>() {
				private List<LocalMedia> videos = new ArrayList<>();
				private List<LocalMedia> previousMedia;
				@Override
				protected void onPreExecute()
				{
					// Runs on the main thread before the scan; a cached list replaces the loading
					// text right away.
					previousMedia = TreeMediaAdapter.this
							.fragment().store.loadMedia(entry.tree.uri);
					if(previousMedia != null) {
						entry.media = previousMedia;
						TreeMediaAdapter.this.notifyDataSetChanged();
					}
				}
				@Override
				protected Void doInBackground(Void... params)
				{
					DocumentFile docu = DocumentFile.fromTreeUri(
							getActivity(), Uri.parse(entry.tree.uri));
					// Lists only the folder's direct children and keeps those whose MIME type
					// starts with "video". A null name becomes "" so the name sort never compares
					// null.
					for(DocumentFile child : docu.listFiles()) {
						if(child.getType() != null && child.getType().startsWith("video")) {
							LocalMedia m = new LocalMedia();
							m.uri = child.getUri().toString();
							m.displayName = child.getName();
							if(m.displayName == null)
								m.displayName = "";
							videos.add(m);
							// Checked after each added video, so a recycled row stops its scan
							// mid-folder.
							if(isCancelled())
								return null;
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result)
				{
					// Clearing the task marks the scan as done, so a later rebind does not start
					// another one.
					loadTask = null;
					// Sorting by name puts the scan in the same order as the saved list, so the
					// two can be compared index by index.
					Collections.sort(videos, new MediaNameComparator());
					boolean changed = true;
					// An equal size with the same URI at every index keeps the cached list and
					// skips saving and notifying. A cached [a,b] against a scanned [a,c] differs
					// at index 1, so the new list replaces it and is saved. With no cache, changed
					// stays true.
					if(previousMedia != null && previousMedia.size() == videos.size()) {
						changed = false;
						for(int i = 0; i < previousMedia.size(); i++)
							if(!previousMedia.get(i).uri.equals(videos.get(i).uri)) {
								changed = true;
								break;
							}
					}
					if(changed) {
						entry.media = videos;
						LocalMediaFragment.this.store.saveMedia(entry.tree.uri, entry.media);
						notifyDataSetChanged();
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		/**
		 * Gives the separate MediaClickListener class this adapter's outer fragment.
		 */
		final LocalMediaFragment fragment()
		{
			return LocalMediaFragment.this;
		}
	}
}
