/*
 * Keeps one MediaPlayer for a streamed address behind a singleton made on first use. init releases
 * the old player, builds a new one and starts preparation. The prepared callback sets prepared and
 * calls start, which records the online player and the id in the preferences and begins playback.
 * The prepared flag gates every query and seek, because the MediaPlayer cannot be used until
 * preparation ends.
 */
package in.veltetix.amplifymusicpro.Online;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import in.veltetix.amplifymusicpro.utils.PreferencesUtility;

import java.util.concurrent.TimeUnit;

/**
 * Streams one online address at a time. init prepares the stream asynchronously and it starts by
 * itself once prepared; start resumes a paused stream.
 */
public class OnlineMusicPlayer {

    /**
     * True from init until stopPlayer: a stream is loaded, so start can resume it.
     */
    public static boolean INIT = false;
    private static OnlineMusicPlayer instance;
    public MediaPlayer mediaPlayer;
    private boolean prepared;

    public static OnlineMusicPlayer getInstance() {
        if (instance == null) {
            instance = new OnlineMusicPlayer();
        }
        return instance;
    }

    /**
     * Replaces any current stream with url and prepares it off the main thread. Throws an
     * unchecked exception when the address cannot be set.
     */
    public void init(String url, final Context context, final int id) {
        // The previous player is released first, so only one stream exists at a time.
        stopPlayer(context);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(url);
        } catch (Exception e) {
            stopPlayer(context);
            // stopPlayer has already released the new player and cleared INIT, so the caller gets
            // the exception with nothing loaded.
            throw new IllegalArgumentException(e);
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Set before start, which does not play while prepared is false.
                prepared = true;
                start(context, id);
            }
        });
        INIT = true;
        mediaPlayer.prepareAsync();
    }

    /**
     * Stores the online player and the id as the last played, then plays once the stream is
     * prepared and tells PlayRadio.
     */
    public void start(Context context, int id) {
        PreferencesUtility.getInstance(context).setPlayer("online_player");
        PreferencesUtility.getInstance(context).setLastPlayedId(id);
        // Before preparation only the preferences are written, and the prepared callback calls
        // start again to play. The isPlaying check keeps PlayRadio.playButton from firing while
        // the stream already plays.
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            PlayRadio.playButton();
        }
    }

    public void pause(Context context) {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stopPlayer(Context context) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Reset even with no player, so the flags match a fresh instance.
        prepared = false;
        INIT = false;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * A stream is loading and not yet prepared.
     */
    public boolean buffering() {
        // True from init until onPrepared, and false again after stopPlayer.
        return mediaPlayer != null && !prepared;
    }

    public int getLength() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public long getMinutes() {
        // Example: a length of 185000 ms gives 3 minutes, and getSeconds gives 185 % 60 = 5.
        return TimeUnit.MILLISECONDS.toMinutes(getLength());
    }

    /**
     * The seconds past the whole minutes of the length.
     */
    public long getSeconds() {
        return TimeUnit.MILLISECONDS.toSeconds(getLength()) % 60;
    }

    public int currentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(int position) {
        if (prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    public int getAudioSessionId() {
        // Unlike the other queries this needs only an existing player, not a prepared one.
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }
}
