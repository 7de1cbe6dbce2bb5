/*
 * Shows one genre: the toolbar carries the genre name, and the list area is handed to a child
 * SuggestedPlaylistMusicFragment, which gets the genre id as text and the name.
 */
package in.veltetix.amplifymusicpro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.veltetix.amplifymusicpro.R;

/**
 * A genre's name over its songs; SuggestedPlaylistMusicFragment shows the songs.
 */
public class GenresDetailFragment extends Fragment {

    /** The transition flag and name of the callers are not used: the screen opens without one. */
    public static GenresDetailFragment newInstance(long genreId, String name, boolean useTransition, String transitionName) {
        GenresDetailFragment fragment = new GenresDetailFragment();
        Bundle args = new Bundle();
        args.putLong("genre_id", genreId);
        // The name is stored under "navigate_genres" and onCreateView reads it back with the same
        // key.
        args.putString("navigate_genres", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        String name = getArguments().getString("navigate_genres");
        MainFragment.setToolbar(this, rootView, name);
        // The layout's own list is hidden because the child fragment fills the container instead.
        rootView.findViewById(R.id.recyclerview).setVisibility(View.GONE);
        // The child is added with getChildFragmentManager so it lives and dies with this fragment;
        // the genre id goes in as a decimal string.
        getChildFragmentManager().beginTransaction().replace(R.id.container,
                SuggestedPlaylistMusicFragment.newInstance(String.valueOf(getArguments().getLong("genre_id")), name)).commit();
        return rootView;
    }
}
