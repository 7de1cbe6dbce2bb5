/*
 * Lists every song on the device in a vertical list, and the options menu can re-sort it. When the
 * view is built, the loadSongs task loads the songs. Before Android M it starts at once; from M on
 * it waits until the storage permission is held or granted through Nammu, and a refusal finishes
 * the host activity. The fragment registers with the BaseActivity as its music-state listener, so
 * metadata changes redraw the list. Each sort choice is logged to Firebase Analytics, stored in
 * PreferencesUtility and applied by reloadAdapter, which refills the adapter the first load built.
 */
package in.veltetix.amplifymusicpro.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.activities.BaseActivity;
import in.veltetix.amplifymusicpro.adapters.SongsListAdapter;
import in.veltetix.amplifymusicpro.dataloaders.SongLoader;
import in.veltetix.amplifymusicpro.listeners.MusicStateListener;
import in.veltetix.amplifymusicpro.models.Song;
import in.veltetix.amplifymusicpro.permissions.Nammu;
import in.veltetix.amplifymusicpro.permissions.PermissionCallback;
import in.veltetix.amplifymusicpro.utils.PreferencesUtility;
import in.veltetix.amplifymusicpro.utils.TimberUtils;
import in.veltetix.amplifymusicpro.widgets.DividerItemDecoration;
import in.veltetix.amplifymusicpro.widgets.FastScroller;

import java.util.ArrayList;

public class SongsFragment extends Fragment implements MusicStateListener {
	private RecyclerView recyclerView;
	/**
	 * Stays null until loadSongs has built it, so every later user checks for null first.
	 */
	private SongsListAdapter mAdapter;
	/**
	 * context and activity hold the same host, both set in onCreateView before any load starts.
	 */
	private Context context;
	private Activity activity;
	/**
	 * Anchor for the permission rationale Snackbar.
	 */
	private RelativeLayout frame;
	private PreferencesUtility mPreferences;
	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreferences = PreferencesUtility.getInstance(activity);


	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
		activity = getActivity();
		context = getActivity();
		// This instance logs the "Clicked" events from the sort menu and the Snackbar action.
		// Collection is switched on each time the view is created.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
		mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
		recyclerView = rootView.findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		FastScroller fastScroller = rootView.findViewById(R.id.fastscroller);
		frame = rootView.findViewById(R.id.frame);
		fastScroller.setVisibility(View.GONE);
		// The load path depends on the API level. From Marshmallow on, storage access is a runtime
		// permission, so loading waits for checkPermissionAndThenLoad; on earlier releases it
		// starts directly. A thrown exception is only printed, and the view is still returned.
		try {
			if (TimberUtils.isMarshmallow()) {
				checkPermissionAndThenLoad();
			} else {
				new loadSongs().execute("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		((BaseActivity) activity).setMusicStateListenerListener(this);
		return rootView;
	}

	@Override
	public void onPlaylistChanged() {
	}

	@Override
	public void onMetaChanged() {
		// Redraws the bound rows from the adapter's current list without querying songs again.
		// Before the first load sets mAdapter there is nothing to redraw.
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public void restartLoader() {
	}


	/**
	 * The first load. doInBackground queries all songs and builds the adapter off the UI thread,
	 * and onPostExecute attaches it and a vertical divider on the UI thread. The String parameter
	 * and the "Executed" result carry no data.
	 */
	private class loadSongs extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// If the query throws, the exception is printed and mAdapter stays null, so
				// onPostExecute attaches no adapter.
				if (activity != null)
					mAdapter = new SongsListAdapter((AppCompatActivity) activity, SongLoader.getAllSongs(activity), false, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (mAdapter != null)
					recyclerView.setAdapter(mAdapter);
				if (activity != null)
					recyclerView.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.song_sort_by, menu);
	}

	/**
	 * Each sort item logs a "Clicked" event whose "SongsFragment" parameter names the item, stores
	 * a sort string and reloads. For example, A–Z stores "title_key" and Z–A stores "title_key
	 * DESC". Year and duration sort descending, so the newest or longest songs come first. Items
	 * not matched here go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Bundle params = new Bundle();
		int id = item.getItemId();
		switch (id) {
			case R.id.menu_sort_by_az:
				params.putString("SongsFragment", "menu_sort_by_az");
				mFirebaseAnalytics.logEvent("Clicked", params);
				try {
					mPreferences.setSongSortOrder("title_key");
					reloadAdapter();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			case R.id.menu_sort_by_za:
				params.putString("SongsFragment", "menu_sort_by_za");
				mFirebaseAnalytics.logEvent("Clicked", params);
				try {
					mPreferences.setSongSortOrder("title_key DESC");
					reloadAdapter();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			case R.id.menu_sort_by_artist:
				params.putString("SongsFragment", "menu_sort_by_artist");
				mFirebaseAnalytics.logEvent("Clicked", params);
				try {
					mPreferences.setSongSortOrder("artist");
					reloadAdapter();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			case R.id.menu_sort_by_album:
				params.putString("SongsFragment", "menu_sort_by_album");
				mFirebaseAnalytics.logEvent("Clicked", params);
				try {
					mPreferences.setSongSortOrder("album");
					reloadAdapter();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			case R.id.menu_sort_by_year:
				params.putString("SongsFragment", "menu_sort_by_year");
				mFirebaseAnalytics.logEvent("Clicked", params);
				try {
					mPreferences.setSongSortOrder("year DESC");
					reloadAdapter();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			case R.id.menu_sort_by_duration:
				params.putString("SongsFragment", "menu_sort_by_duration");
				mFirebaseAnalytics.logEvent("Clicked", params);
				try {
					mPreferences.setSongSortOrder("duration DESC");
					reloadAdapter();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The songs are queried on a worker thread; the list is replaced and redrawn on the UI thread.
	 * Before the first load has built the adapter there is nothing to update, and that load reads
	 * the order just stored.
	 */
	private void reloadAdapter() {
		new AsyncTask<Void, Void, ArrayList<Song>>() {
			@Override
			protected ArrayList<Song> doInBackground(Void... voids) {
				return SongLoader.getAllSongs(activity);
			}

			@Override
			protected void onPostExecute(ArrayList<Song> songList) {
				// The adapter's list is read by the RecyclerView on the UI thread, so it is swapped
				// there, together with notifyDataSetChanged.
				if (mAdapter != null) {
					mAdapter.updateDataSet(songList);
					mAdapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	private void checkPermissionAndThenLoad() {
		// Nammu is initialised with the context before any of its checks run.
		Nammu.init(context);
		// There are three paths. If the permission is already held, the songs load now. If the
		// system says a rationale should be shown, a Snackbar explains first and its OK button
		// asks. Otherwise the permission is requested directly. Both requests report to
		// storagePermissionCallback.
		if (Nammu.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			new loadSongs().execute("");

		} else if (Nammu.shouldShowRequestPermissionRationale(
				activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			// LENGTH_INDEFINITE keeps the message up until OK is tapped; the tap logs an event and
			// then asks for the permission.
			Snackbar
					.make(frame, "AMPLIFY requires external storage permission to display songs on your device.", Snackbar.LENGTH_INDEFINITE)
					.setAction("OK", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Bundle params = new Bundle();
							params.putString("SongsFragment", "checkPermissionAndThenLoad");
							mFirebaseAnalytics.logEvent("Clicked", params);
							try {
								Nammu.askForPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, storagePermissionCallback);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					})
					.show();
		} else {
			Nammu.askForPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, storagePermissionCallback);
		}
	}

	/**
	 * A grant starts the first load. A refusal finishes the host activity, so the screen closes
	 * without ever listing songs.
	 */
	final PermissionCallback storagePermissionCallback = new PermissionCallback() {
		@Override
		public void permissionGranted() {
			new loadSongs().execute("");
		}
		@Override
		public void permissionRefused() {
			activity.finish();
		}
	};

}
