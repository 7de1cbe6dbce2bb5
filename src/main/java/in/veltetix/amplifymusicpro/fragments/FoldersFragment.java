/*
 * Builds the folder browser on the shared fragment_list layout through MainFragment.setList. With
 * no "folder" argument it reads SongLoader.getFolders and shows one RowAdapter row per folder; a
 * tap pushes a new instance of this fragment carrying that folder's full path. With the argument
 * it shows the songs SongLoader finds for that path instead. RowAdapter is a plain row adapter for
 * a name, a second line and a fixed icon, and PlaylistFragment reuses it.
 */
package in.veltetix.amplifymusicpro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.adapters.SongsListAdapter;
import in.veltetix.amplifymusicpro.dataloaders.SongLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Without a folder argument: the folders that hold songs, with their song counts; a tap opens that
 * folder (back returns). With one: the folder's songs; a tap plays them from that song.
 */
public class FoldersFragment extends Fragment {

    /**
     * The path goes into the arguments so the fragment keeps it when it is rebuilt; passing null
     * gives the folder list.
     */
    public static FoldersFragment newInstance(String folder) {
        FoldersFragment fragment = new FoldersFragment();
        Bundle args = new Bundle();
        args.putString("folder", folder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        // Missing arguments and a missing or null "folder" both lead to the folder list below.
        String folder = getArguments() == null ? null : getArguments().getString("folder");
        if (folder != null) {
            // Only the last path segment becomes the title, so a folder path ending in Music is
            // titled Music.
            MainFragment.setList(this, rootView, new File(folder).getName(),
                    new SongsListAdapter((AppCompatActivity) getActivity(), SongLoader.getSongsForFolder(getActivity(), folder), false, false));
            return rootView;
        }
        // paths and rows are filled in the same loop, so index i of paths is the folder shown at
        // row i; the click handler relies on this.
        final List<String> paths = new ArrayList<>();
        List<String[]> rows = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : SongLoader.getFolders(getActivity()).entrySet()) {
            paths.add(entry.getKey());
            // The plural string gets the count twice, once to pick the quantity form and once as
            // the number, so 1 and 3 give the singular and plural wording.
            rows.add(new String[]{new File(entry.getKey()).getName(), getResources().getQuantityString(R.plurals.songs_count, entry.getValue(), entry.getValue())});
        }
        MainFragment.setList(this, rootView, getString(R.string.folders), new RowAdapter(rows, R.drawable.ic_folder_open_white_24dp, new OnRowClickListener() {
            @Override
            public void onRowClick(int position) {
                // replace with addToBackStack(null) lets back pop the folder's song list and
                // restore this list.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, newInstance(paths.get(position))).addToBackStack(null).commit();
            }
        }));
        return rootView;
    }

    /**
     * Gets the adapter position of the tapped row.
     */
    interface OnRowClickListener {
        void onRowClick(int position);
    }

    /** Rows of a name over a second line (item_artist) with an icon; a tap goes to the listener, if any. */
    static class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Each entry holds the first line at [0] and the second line at [1]; the list is used as
         * given, not copied.
         */
        private final List<String[]> rows;
        private final int icon;
        private final OnRowClickListener listener;

        RowAdapter(List<String[]> rows, int icon, OnRowClickListener listener) {
            this.rows = rows;
            this.icon = icon;
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // inflated item_artist view.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.artist_name)).setText(rows.get(position)[0]);
            ((TextView) holder.itemView.findViewById(R.id.album_song_count)).setText(rows.get(position)[1]);
            ((ImageView) holder.itemView.findViewById(R.id.artistImage)).setImageResource(icon);
            // With a null listener no click handler is set, so rows cannot be tapped
            // (PlaylistFragment passes null).
            if (listener != null) holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, not bind time, so it stays correct after
                    // moves; NO_POSITION (row being removed) is ignored.
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                        listener.onRowClick(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
