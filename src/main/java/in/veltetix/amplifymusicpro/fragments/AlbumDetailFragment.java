/*
 * Shows one album's songs in track order, with the album as the title and the artist as the action
 * bar subtitle. Tapping a row plays the album from that song through SongsListAdapter. Only the
 * album id is stored in the arguments, so the screen rebuilds from it whenever its view is
 * recreated.
 */
package in.veltetix.amplifymusicpro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.adapters.SongsListAdapter;
import in.veltetix.amplifymusicpro.dataloaders.SongLoader;
import in.veltetix.amplifymusicpro.models.Song;

import java.util.List;

/**
 * An album's songs in track order under its title and artist; a tap plays the album from that song.
 */
public class AlbumDetailFragment extends Fragment {

    /** The transition flag and name of the callers are not used: the screen opens without one. */
    public static AlbumDetailFragment newInstance(long albumId, boolean useTransition, String transitionName) {
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        Bundle args = new Bundle();
        args.putLong("album_id", albumId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        // The songs are reloaded every time the view is created, for example when the user comes
        // back from the back stack.
        List<Song> songs = SongLoader.getSongsForAlbum(getActivity(), getArguments().getLong("album_id"));
        // The fragment only has the album id, so the album name is taken from the first song. An
        // empty album gives an empty title.
        MainFragment.setList(this, rootView, songs.isEmpty() ? "" : songs.get(0).albumName,
                new SongsListAdapter((AppCompatActivity) getActivity(), songs, false, false));
        // The subtitle is set only when there is a first song to read the artist from.
        if (!songs.isEmpty())
            ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(songs.get(0).artistName);
        return rootView;
    }
}
