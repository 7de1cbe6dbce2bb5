/*
 * Callbacks from the host activity about player state. QueueFragment reacts only to onMetaChanged
 * and leaves the other two methods empty.
 */
package in.veltetix.amplifymusicpro.listeners;

/**
 * Fragments that follow the player implement this and register with their host BaseActivity,
 * which calls onMetaChanged on each of the service's track and play-state changes.
 */
public interface MusicStateListener {

    void restartLoader();

    void onPlaylistChanged();

    void onMetaChanged();
}
