package in.veltetix.amplifymusicpro.listeners;

/**
 * Screens and fragments that follow the player implement this and register with their host
 * BaseActivity, which passes the service's track and play-state changes on to them.
 */
public interface MusicStateListener {

    void restartLoader();

    void onPlaylistChanged();

    void onMetaChanged();
}
