/*
 * Lists the songs of one or more genres inside the playlist detail screen. The comma-separated
 * genre id from the arguments is split, and each id's songs are loaded through GenresSongLoader
 * and appended into one list. A GenresSongAdapter shows that list with dividers. Loading runs on
 * the calling thread during onCreateView.
 */
package in.veltetix.amplifymusicpro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.adapters.GenresSongAdapter;
import in.veltetix.amplifymusicpro.dataloaders.GenresSongLoader;
import in.veltetix.amplifymusicpro.models.Song;
import in.veltetix.amplifymusicpro.utils.PreferencesUtility;
import in.veltetix.amplifymusicpro.widgets.DividerItemDecoration;

import java.util.ArrayList;

public class SuggestedPlaylistMusicFragment extends Fragment {
    GenresSongAdapter adapter;
    String genreId = "";
    String navigateGenres = "";
    public RecyclerView songsRecyclerview;

    public SuggestedPlaylistMusicFragment() {
    }

    public static SuggestedPlaylistMusicFragment newInstance(String genresId, String genreName) {
        SuggestedPlaylistMusicFragment fragment = new SuggestedPlaylistMusicFragment();
        Bundle args = new Bundle();

        args.putString("genre_id", genresId);
        args.putString("navigate_genres", genreName);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            genreId = getArguments().getString("genre_id");
            navigateGenres = getArguments().getString("navigate_genres");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_artist_music, container, false);

        songsRecyclerview = rootView.findViewById(R.id.recycler_view_songs);
        setUpSongs();
        return rootView;
    }

    private void setUpSongs() {
        songsRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));

        ArrayList<Song> songList = new ArrayList<>();
        // For "3,7" the songs of genre 3 come first, then those of 7, and a song in both genres
        // appears twice. A single id takes the else branch, and an empty string splits into one
        // empty part, so nothing loads. Every part must parse as a long, or NumberFormatException
        // is thrown.
        if (genreId.split(",").length > 1) {
            String[] parts = genreId.split(",");
            for (String part : parts) {
                songList.addAll(GenresSongLoader.getSongsForGenres(getActivity(), Long.parseLong(part)));
            }
        } else if (genreId.length() > 0) {
            songList.addAll(GenresSongLoader.getSongsForGenres(getActivity(), Long.parseLong(genreId)));
        }
        // With no songs no adapter is set and the list stays blank.
        if (songList.size() > 0) {

            adapter = new GenresSongAdapter(getActivity(), songList, -1L);
            // Each onCreateView builds a new RecyclerView, so the divider is added once per view
            // and does not pile up.
            songsRecyclerview.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

            songsRecyclerview.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferencesUtility.showBackground(getActivity());
    }

}
