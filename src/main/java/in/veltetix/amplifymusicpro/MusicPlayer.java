/*
 * Gives the screens one static way into the local player. Each command is passed to the
 * MusicService held in mService, and each query reads from it, so callers need no binding of their
 * own. BaseActivity's service connection sets and clears the field, and the service clears it when
 * destroyed. Every method therefore checks the field before using it.
 */
package in.veltetix.amplifymusicpro;

import android.content.Context;

import in.veltetix.amplifymusicpro.utils.TimberUtils;

/**
 * Static front of the bound MusicService (BaseActivity sets mService when it binds). With no
 * service every question answers 0, null or false and every command does nothing.
 */
public class MusicPlayer {

    /**
     * Shared by every screen and written by BaseActivity's connection callbacks and by
     * MusicService.onDestroy. A call made before the first bind completes is dropped.
     */
    public static MusicService mService;

    /** Replaces the queue with list and plays it from position; every caller passes forceShuffle false. */
    public static void playAll(Context context, long[] list, int position, long sourceId,
                               TimberUtils.IdType type, boolean forceShuffle) {
        // A null or empty list returns before the service is touched, so the current queue keeps
        // playing. The service's open would otherwise clear the queue and then find nothing to
        // play.
        if (mService == null || list == null || list.length == 0) {
            return;
        }
        mService.open(list, position);
    }

    /** Puts the songs right after the playing one. */
    public static void playNext(Context context, long[] list, long sourceId, TimberUtils.IdType type) {
        if (mService != null) {
            // With an empty queue the service opens the list and starts its first song instead of
            // inserting.
            mService.enqueue(list, true);
        }
    }

    /** Puts the songs at the end of the queue. */
    public static void addToQueue(Context context, long[] list, long sourceId, TimberUtils.IdType type) {
        if (mService != null) {
            mService.enqueue(list, false);
        }
    }

    public static void clearQueue() {
        if (mService != null) {
            mService.clearQueue();
        }
    }

    public static void openFile(String path) {
        if (mService != null) {
            mService.openFile(path);
        }
    }

    public static void playOrPause(Context context) {
        if (mService != null) {
            mService.playOrPause();
        }
    }

    public static void next() {
        if (mService != null) {
            mService.next();
        }
    }

    /** Restarts a song that has played a few seconds unless force, else goes back one. */
    public static void previous(Context context, boolean force) {
        if (mService != null) {
            mService.previous(force);
        }
    }

    public static void seek(long position) {
        if (mService != null) {
            mService.seek(position);
        }
    }

    public static long position() {
        return mService != null ? mService.position() : 0;
    }

    public static long duration() {
        return mService != null ? mService.duration() : 0;
    }

    public static boolean isPlaying() {
        return mService != null && mService.isPlaying();
    }

    public static int getAudioSessionId() {
        return mService != null ? mService.getAudioSessionId() : 0;
    }

    public static String getTrackName() {
        return mService != null ? mService.getTrackName() : null;
    }

    public static String getArtistName() {
        return mService != null ? mService.getArtistName() : null;
    }

    public static long getCurrentAlbumId() {
        return mService != null ? mService.getAlbumId() : 0;
    }

    public static long getCurrentAudioId() {
        return mService != null ? mService.getAudioId() : 0;
    }

    public static long[] getQueue() {
        // An empty array rather than null, so callers can loop over it without a check.
        return mService != null ? mService.getQueue() : new long[0];
    }

    /** The playing song's index in the queue; -1 with nothing queued. */
    public static int getQueuePosition() {
        return mService != null ? mService.getQueuePosition() : -1;
    }
}
