/*
 * Builds a pager of mood playlists out of the device's genres. Each time the view is made,
 * GenresLoader's genres are each given at random to one of six moods, and each mood's value in
 * suggestedPlaylist becomes a comma-separated list of genre ids. initPager makes one page per mood
 * and passes the whole map, the page index and the mood name to SuggestedPlaylistPagerFragment.
 * The toolbar becomes the activity's action bar with up navigation, and the theme and background
 * follow stored preferences. A result with request code 111 and RESULT_OK reloads the genres and
 * rebuilds the pager.
 */
package in.veltetix.amplifymusicpro.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.appthemeengine.ATE;

import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.adapters.GenresAdapter;
import in.veltetix.amplifymusicpro.dataloaders.GenresLoader;
import in.veltetix.amplifymusicpro.models.Genres;
import in.veltetix.amplifymusicpro.utils.PreferencesUtility;
import in.veltetix.amplifymusicpro.widgets.DividerItemDecoration;
import in.veltetix.amplifymusicpro.widgets.MultiViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SuggestedPlaylist extends Fragment {
/**
 * Number of genres from the latest load.
 */
int playlistCount;
    MultiViewPager playlistPager;
    FragmentStatePagerAdapter pagerAdapter;
    /**
     * True when the stored playlist view setting equals 2.
     */
    private boolean isGrid;
    private GenresAdapter mAdapter;
    private PreferencesUtility mPreferences;
    private GridLayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;
    private List<Genres> playlists = new ArrayList<>();
    /**
     * Maps a mood name to its comma-separated genre ids, or to "" while the mood has none. Its six
     * keys, set in onCreate, also give the pager its page count.
     */
    private HashMap<String,String> suggestedPlaylist=new HashMap<>();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = PreferencesUtility.getInstance(getActivity());
        isGrid = mPreferences.getPlaylistView() == 2;
        // Each mood starts with "" so the isEmpty checks in onCreateView always find a value; get
        // on a missing key would return null.
        suggestedPlaylist.put("Romantic","");
        suggestedPlaylist.put("Gym","");
        suggestedPlaylist.put("Sad","");
        suggestedPlaylist.put("Rebel","");
        suggestedPlaylist.put("Dance","");
        suggestedPlaylist.put("Party","");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playlist, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        playlistPager=rootView.findViewById(R.id.playlistpager);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.suggested_playlist);
        // Genres are read on the UI thread while the view is being created.
        playlists = GenresLoader.getAllGenres(getActivity());
        playlistCount=playlists.size();
        // A view made again (e.g. back from a mood) spreads the genres anew, not on top of the last spread.
        for (String mood : suggestedPlaylist.keySet()) suggestedPlaylist.put(mood, "");
        // Each genre draws nextInt(6), a value from 0 to 5, from a new Random: 0 is Dance, 1
        // Romantic, 2 Gym, 3 Sad, 4 Rebel and 5 Party. The first id for a mood is stored as is and
        // later ones are appended after a comma. For example, genres 4, 9 and 12 drawing 1, 0 and
        // 1 give Romantic "4,12" and Dance "9", and moods never drawn stay "".
        for(Genres genres:playlists)
        {
            switch (new Random().nextInt(6))
            {
                case 0:
                {
                    if(suggestedPlaylist.get("Dance").isEmpty())
                    {
                        suggestedPlaylist.put("Dance",String.valueOf(genres.id));
                    }
                    else
                    {
                        suggestedPlaylist.put("Dance",suggestedPlaylist.get("Dance")+","+genres.id);
                    }
                    break;
                }
                case 1:
                {
                    if(suggestedPlaylist.get("Romantic").isEmpty())
                    {
                        suggestedPlaylist.put("Romantic",String.valueOf(genres.id));
                    }
                    else
                    {
                        suggestedPlaylist.put("Romantic",suggestedPlaylist.get("Romantic")+","+genres.id);
                    }
                    break;
                }
                case 2:
                {
                    if(suggestedPlaylist.get("Gym").isEmpty())
                    {
                        suggestedPlaylist.put("Gym",String.valueOf(genres.id));
                    }
                    else
                    {
                        suggestedPlaylist.put("Gym",suggestedPlaylist.get("Gym")+","+genres.id);
                    }
                    break;
                }
                case 3:
                {
                    if(suggestedPlaylist.get("Sad").isEmpty())
                    {
                        suggestedPlaylist.put("Sad",String.valueOf(genres.id));
                    }
                    else
                    {
                        suggestedPlaylist.put("Sad",suggestedPlaylist.get("Sad")+","+genres.id);
                    }
                    break;
                }
                case 4:
                {
                    if(suggestedPlaylist.get("Rebel").isEmpty())
                    {
                        suggestedPlaylist.put("Rebel",String.valueOf(genres.id));
                    }
                    else
                    {
                        suggestedPlaylist.put("Rebel",suggestedPlaylist.get("Rebel")+","+genres.id);
                    }
                    break;
                }
                case 5: case 6:
                {
                    if(suggestedPlaylist.get("Party").isEmpty())
                    {
                        suggestedPlaylist.put("Party",String.valueOf(genres.id));
                    }
                    else
                    {
                        suggestedPlaylist.put("Party",suggestedPlaylist.get("Party")+","+genres.id);
                    }
                    break;
                }
            }
        }
        // The pager is built only after the map is filled, because every page receives the map.
        initPager();
        PreferencesUtility.showBackground(getActivity());
        return rootView;
    }


    /**
     * Puts the same gap on all four sides of each item, so two neighbouring items end up twice
     * space apart.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        public SpacesItemDecoration(int space) {
            this.space = space;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.top = space;
            outRect.right = space;
            outRect.bottom = space;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The theme key comes from the default shared preference "dark_theme". When it is absent
        // it reads false, and "light_theme" is applied.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("dark_theme", false)) {
            ATE.apply(this, "dark_theme");
        } else {
            ATE.apply(this, "light_theme");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The background is applied again on every resume as well as at view creation.
        PreferencesUtility.showBackground(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Pages are child fragments of this one, and FragmentStatePagerAdapter keeps only saved state
     * for pages it drops. A new call replaces the adapter and so rebuilds every page.
     */
    private void initPager() {
        playlistPager.setVisibility(View.VISIBLE);
        pagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return   suggestedPlaylist.size();
            }

            @Override
            public Fragment getItem(int p) {
                int i=0;
                String playlistTitle="";
                for (Map.Entry<String, String> entry : suggestedPlaylist.entrySet())
                {
                    if(i==p)
                    {
                        playlistTitle=entry.getKey();
                    }
                    i++;
                }
                return SuggestedPlaylistPagerFragment.newInstance(suggestedPlaylist,p,playlistTitle);
            }
        };
        playlistPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive.
        playlistPager.setOffscreenPageLimit(3);
    }

    /**
     * Two columns in grid mode, one otherwise.
     */
    private void setLayoutManager() {
        if (isGrid) {
            layoutManager = new GridLayoutManager(getActivity(), 2);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 1);
        }
    }

    /**
     * Grid mode spaces cards by the spacing_card_album_grid dimension, and list mode uses a
     * vertical divider instead.
     */
    private void setItemDecoration() {
        if (isGrid) {
            int spacingInPixels = getActivity().getResources().getDimensionPixelSize(R.dimen.spacing_card_album_grid);
            itemDecoration = new SpacesItemDecoration(spacingInPixels);
        } else {
            itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        }
    }

    /**
     * Requires setLayoutManager to have run first, since layoutManager is otherwise null. Changes
     * the column count, requests a new layout and rebuilds itemDecoration to match the mode.
     */
    private void updateLayoutManager(int columns)
    {
        layoutManager.setSpanCount(columns);
        layoutManager.requestLayout();
        setItemDecoration();
    }

    /**
     * Reloads the genres and passes them to mAdapter, which must be non-null; playlistId is not
     * read.
     */
    public void updatePlaylists(long playlistId) {
        playlists = GenresLoader.getAllGenres(getActivity());
        playlistCount=playlists.size();
        mAdapter.updateDataSet(playlists);
    }

    /**
     * Refreshes the genre list and count, then builds a new pager. The mood map is not shuffled
     * again here, so the pages keep their current genre assignment.
     */
    public void reloadPlaylists() {
        playlists = GenresLoader.getAllGenres(getActivity());
        playlistCount=playlists.size();
        initPager();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 111 triggers the reload; every other result is
        // ignored.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            reloadPlaylists();
        }
    }
}
