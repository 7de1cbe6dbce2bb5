/*
 * Lists the device's playlists from PlaylistLoader, one FoldersFragment.RowAdapter row per
 * playlist with its name and song count. The rows have no tap action.
 */
package in.veltetix.amplifymusicpro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.dataloaders.PlaylistLoader;
import in.veltetix.amplifymusicpro.models.Playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's playlists with their song counts.
 */
public class PlaylistFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        List<String[]> rows = new ArrayList<>();
        for (Playlist playlist : PlaylistLoader.getPlaylists(getActivity(), false)) {
            // The same plural string as the folder list turns the count into text, for example 1
            // song or 4 songs.
            rows.add(new String[]{playlist.name, getResources().getQuantityString(R.plurals.songs_count, playlist.songCount, playlist.songCount)});
        }
        // A null listener leaves the rows without a click handler.
        MainFragment.setList(this, rootView, getString(R.string.playlists), new FoldersFragment.RowAdapter(rows, R.drawable.playlist_play_white, null));
        return rootView;
    }
}
