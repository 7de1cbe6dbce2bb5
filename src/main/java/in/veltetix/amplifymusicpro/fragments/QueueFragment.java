/*
 * Shows the play queue and keeps it current. onCreateView loads the songs for MusicPlayer.getQueue
 * ids into a SongsListAdapter and registers this fragment with the host BaseActivity as its
 * MusicStateListener. Each onMetaChanged reloads the queue into the same adapter.
 */
package in.veltetix.amplifymusicpro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.veltetix.amplifymusicpro.MusicPlayer;
import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.activities.BaseActivity;
import in.veltetix.amplifymusicpro.adapters.SongsListAdapter;
import in.veltetix.amplifymusicpro.dataloaders.SongLoader;
import in.veltetix.amplifymusicpro.listeners.MusicStateListener;

/**
 * The play queue's songs in queue order; a tap plays the queue from that song. The list follows
 * the player's changes.
 */
public class QueueFragment extends Fragment implements MusicStateListener {
    /**
     * Kept so onMetaChanged can refill the list already on screen.
     */
    private SongsListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        // The songs follow the order of the queue's ids.
        mAdapter = new SongsListAdapter((AppCompatActivity) getActivity(), SongLoader.getSongsForIds(getActivity(), MusicPlayer.getQueue()), false, false);
        MainFragment.setList(this, rootView, getString(R.string.queue), mAdapter);
        ((BaseActivity) getActivity()).setMusicStateListenerListener(this);
        return rootView;
    }

    /**
     * Left empty: the queue only refreshes on onMetaChanged.
     */
    @Override
    public void restartLoader() {
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void onMetaChanged() {
        // The adapter is null before the view exists, and isAdded guards against callbacks after
        // the fragment left its activity, when getActivity would be null.
        if (mAdapter != null && isAdded()) {
            // The queue is read again in full, and notifyDataSetChanged redraws every row.
            mAdapter.updateDataSet(SongLoader.getSongsForIds(getActivity(), MusicPlayer.getQueue()));
            mAdapter.notifyDataSetChanged();
        }
    }
}
