/*
 * Shows the device's artists in a RecyclerView and lets the user change their sort order from the
 * options menu. onCreateView binds the views and sets a one-column layout. Before Marshmallow it
 * loads at once; from Marshmallow on it goes through checkPermissionAndThenLoad, which asks for
 * external storage access through Nammu and loads once it is granted. The loadArtists task builds
 * mAdapter off the main thread, then attaches it with a divider. Picking a sort item logs an
 * analytics event, saves the order in PreferencesUtility and calls reloadAdapter to refresh the
 * existing adapter's data.
 */
package in.veltetix.amplifymusicpro.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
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
import in.veltetix.amplifymusicpro.adapters.ArtistAdapter;
import in.veltetix.amplifymusicpro.dataloaders.ArtistLoader;
import in.veltetix.amplifymusicpro.models.Artist;
import in.veltetix.amplifymusicpro.permissions.Nammu;
import in.veltetix.amplifymusicpro.permissions.PermissionCallback;
import in.veltetix.amplifymusicpro.utils.PreferencesUtility;
import in.veltetix.amplifymusicpro.utils.TimberUtils;
import in.veltetix.amplifymusicpro.widgets.DividerItemDecoration;
import in.veltetix.amplifymusicpro.widgets.FastScroller;

import java.util.List;

public class ArtistFragment extends Fragment {

    /**
     * Created on loadArtists' background thread and attached in its onPostExecute; it stays null
     * until then, and reloadAdapter checks for that before updating.
     */
    private ArtistAdapter mAdapter;
    private RecyclerView recyclerView;
    private RelativeLayout frame;
    private PreferencesUtility mPreferences;
    /**
     * Both this and activity hold the host activity, assigned in onCreateView; the load and
     * permission paths check activity for null before starting a load.
     */
    private Context context;
    private Activity activity;
    private GridLayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * Read from preferences in onCreate, before onCreateView uses it through setLayoutManager and
     * later setItemDecoration.
     */
    private boolean isGrid;
    private FastScroller fastScroller;
    private FirebaseAnalytics mFirebaseAnalytics;

    public ArtistFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = PreferencesUtility.getInstance(activity);
        isGrid = mPreferences.isArtistsInGrid();
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        activity = getActivity();
        context = getActivity();
        // Set up here because onOptionsItemSelected logs through mFirebaseAnalytics; collection is
        // switched on explicitly each time the view is created.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        fastScroller = rootView.findViewById(R.id.fastscroller);
        frame = rootView.findViewById(R.id.frame);
        // Must follow the findViewById calls, since setLayoutManager uses both recyclerView and
        // fastScroller.
        setLayoutManager();

        try {
            // From Marshmallow on, storage access is a runtime permission, so loading waits for
            // checkPermissionAndThenLoad. Exceptions from either path are printed and the inflated
            // view is still returned.
            if (TimberUtils.isMarshmallow()) {
                checkPermissionAndThenLoad();
            } else {
                if (activity != null) {
                    new loadArtists().execute("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    private void setLayoutManager() {
        // Both values of isGrid give a one-column GridLayoutManager and hide the fast scroller, so
        // the list shows as a single column either way.
        if (isGrid) {
            layoutManager = new GridLayoutManager(getActivity(), 1);
            fastScroller.setVisibility(View.GONE);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 1);
            fastScroller.setVisibility(View.GONE);
        }
        recyclerView.setLayoutManager(layoutManager);

    }

    private void setItemDecoration() {
        // Either value of isGrid gives a vertical DividerItemDecoration, kept in itemDecoration so
        // the same instance can be passed to removeItemDecoration.
        if (isGrid) {
            itemDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        } else {
            itemDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        }
        recyclerView.addItemDecoration(itemDecoration);
    }


    private void updateLayoutManager(int count) {
        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.setAdapter(new ArtistAdapter(getActivity(), ArtistLoader.getAllArtists(activity)));
        layoutManager.setSpanCount(count);
        layoutManager.requestLayout();
        setItemDecoration();
    }

    /**
     * Re-queries artists using the sort order just saved in preferences, then hands them to the
     * adapter and notifies it on the main thread in onPostExecute. Before loadArtists has set
     * mAdapter there is nothing to update, and that load reads the order just saved.
     */
    private void reloadAdapter() {
        new AsyncTask<Void, Void, List<Artist>>() {

            @Override
            protected List<Artist> doInBackground(Void... voids) {
                return loadInBackground(voids);
            }

            protected List<Artist> loadInBackground(Void... voids) {
                return ArtistLoader.getAllArtists(activity);
            }

            @Override
            protected void onPostExecute(List<Artist> artists) {
                notifyAdapter(artists);
            }

            protected void notifyAdapter(final List<Artist> artists) {
                if (mAdapter != null) {
                    mAdapter.updateDataSet(artists);
                    mAdapter.notifyDataSetChanged();
                }
            }

        }.execute();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called, so the sort menu would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.artist_sort_by, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Each sort item logs a Clicked event whose bundle maps the key ArtistFragment to the
        // item's name, saves a sort-order string, then reloads. For example, Z to A stores
        // artist_key DESC. Failures while saving or reloading are printed, and the item still
        // counts as handled. Any other id goes to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_sort_by_az:
                Bundle bundle = new Bundle();
                bundle.putString("ArtistFragment", "menu_sort_by_az");
                mFirebaseAnalytics.logEvent("Clicked", bundle);
                try {
                    mPreferences.setArtistSortOrder("artist_key");
                    reloadAdapter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.menu_sort_by_za:
                bundle = new Bundle();
                bundle.putString("ArtistFragment", "menu_sort_by_za");
                mFirebaseAnalytics.logEvent("Clicked", bundle);
                try {
                    mPreferences.setArtistSortOrder("artist_key DESC");
                    reloadAdapter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.menu_sort_by_number_of_albums:
                bundle = new Bundle();
                bundle.putString("ArtistFragment", "menu_sort_by_number_of_albums");
                mFirebaseAnalytics.logEvent("Clicked", bundle);
                try {
                    mPreferences.setArtistSortOrder("number_of_albums DESC");
                    reloadAdapter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.menu_sort_by_number_of_songs:
                bundle = new Bundle();
                bundle.putString("ArtistFragment", "menu_sort_by_number_of_songs");
                mFirebaseAnalytics.logEvent("Clicked", bundle);
                try {
                    mPreferences.setArtistSortOrder("number_of_tracks DESC");
                    reloadAdapter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the adapter, including the artist query, in doInBackground so the main thread is not
     * blocked. It then attaches the adapter in onPostExecute, which runs on the main thread, where
     * touching recyclerView is allowed.
     */
    private class loadArtists extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            loadInBackground(strings);
            return "Executed";
        }

        protected String loadInBackground(String... strings) {
            if (activity != null) {
                // Assigned only when activity is set; otherwise mAdapter keeps whatever value it
                // had before.
                mAdapter = new ArtistAdapter(activity, ArtistLoader.getAllArtists(activity));
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String s) {
            updateAdapterView(s);
        }

        protected void updateAdapterView(String s) {
            // Skips the attach when no adapter was built; when both are present, the adapter is
            // set first and then a divider is added to recyclerView.
            if (activity != null && mAdapter != null) {
                recyclerView.setAdapter(mAdapter);
                setItemDecoration();
            }
        }
    }

    /**
     * Receives the answer to the Nammu permission request. A grant starts the same load as the
     * already-granted path in checkPermissionAndThenLoad. A refusal finishes the host activity, so
     * the user leaves the screen.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            if (activity != null) {
                new loadArtists().execute("");
            }
        }

        @Override
        public void permissionRefused() {
            activity.finish();
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkPermissionAndThenLoad() {
        Nammu.init(context);
        if (Nammu.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //Has permission, load data
            if (activity != null) {
                new loadArtists().execute("");
            }
        } else {
            // Bad news, no permission
            if (Nammu.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar.make(frame, "AMPLIFY requires external storage permission to display songs on your device.",
                        Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Nammu.askForPermission(activity,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    permissionCallback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).show();
            } else {
                Nammu.askForPermission(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionCallback);
            }
        }
    }

    /**
     * Insets every item by the same number of pixels on all four sides. With space 8, two
     * neighbouring items end up 16 pixels apart, because each one adds its own 8.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            outRect.left = space;
            outRect.top = space;
            outRect.right = space;
            outRect.bottom = space;
        }
    }

}
