/*
 * Shows one artist's songs in the shared list layout, with a horizontal strip of the artist's
 * albums. The songs and albums come from two separate queries on the same artist id. Tapping a
 * song plays the artist's songs from there, and tapping an album opens AlbumDetailFragment in the
 * fragment container.
 */
package in.veltetix.amplifymusicpro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.adapters.ArtistAlbumAdapter;
import in.veltetix.amplifymusicpro.adapters.SongsListAdapter;
import in.veltetix.amplifymusicpro.dataloaders.ArtistAlbumLoader;
import in.veltetix.amplifymusicpro.dataloaders.SongLoader;
import in.veltetix.amplifymusicpro.models.Song;

import java.util.List;

/**
 * An artist's albums (a strip of cards; a tap opens the album) over the artist's songs (a tap plays
 * them from that song).
 */
public class ArtistDetailFragment extends Fragment {

    /** The transition flag and name of the callers are not used: the screen opens without one. */
    public static ArtistDetailFragment newInstance(long artistId, boolean useTransition, String transitionName) {
        ArtistDetailFragment fragment = new ArtistDetailFragment();
        Bundle args = new Bundle();
        args.putLong("artist_id", artistId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        long artistId = getArguments().getLong("artist_id");
        // The songs come album by album in track order, so the play order follows the albums.
        List<Song> songs = SongLoader.getSongsForArtist(getActivity(), artistId);
        // The fragment only has the artist id, so the title is taken from the first song's artist
        // name. No songs gives an empty title.
        MainFragment.setList(this, rootView, songs.isEmpty() ? "" : songs.get(0).artistName,
                new SongsListAdapter((AppCompatActivity) getActivity(), songs, false, false));
        // This fragment uses the layout's second RecyclerView for the albums and sets it visible.
        // AlbumDetailFragment leaves it as the layout declares it.
        RecyclerView albums = rootView.findViewById(R.id.recycler_view_album);
        albums.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The album adapter uses this fragment's activity to open album screens in
        // R.id.fragment_container.
        albums.setAdapter(new ArtistAlbumAdapter(getActivity(), ArtistAlbumLoader.getAlbumsForArtist(getActivity(), artistId)));
        albums.setVisibility(View.VISIBLE);
        return rootView;
    }
}
