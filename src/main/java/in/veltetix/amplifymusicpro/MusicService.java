/*
 * Plays local songs from a queue of media-store ids. Most commands end in playAt, which records
 * the position, looks the song up with readTrack, prepares its path with load and then starts it.
 * readTrack fills the cached id, title, artist and album. The end of a track re-enters playAt with
 * the next index through onCompletion. mLoaded and mPlaying mirror the MediaPlayer's state, so
 * queries never reach an unprepared player. stop resets both before every new source.
 */
package in.veltetix.amplifymusicpro;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import in.veltetix.amplifymusicpro.activities.NowPlayingActivity;
import in.veltetix.amplifymusicpro.utils.PreferencesUtility;

import java.io.File;
import java.util.ArrayList;

/**
 * Local player, bound by the screens through BaseActivity. It holds the queue of song ids, the
 * position in it and one MediaPlayer. Track details come from the media store. While a track
 * plays a notification shows it, and every track or play-state change is broadcast
 * (LocalBroadcastManager) as META_CHANGED or PLAYSTATE_CHANGED.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener {

    public static final String META_CHANGED = "in.veltetix.amplifymusicpro.metachanged";
    public static final String PLAYSTATE_CHANGED = "in.veltetix.amplifymusicpro.playstatechanged";
    private static final String TAG = "MusicService";
    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 1;
    /** Played longer than this (ms), previous restarts the track instead of going back. */
    private static final int RESTART_THRESHOLD = 3000;

    /** Shared with the radio screens, whose cancelAll calls also clear this service's notification. */
    public static NotificationManagerCompat mNotificationManager;

    private final IBinder mBinder = new LocalBinder();
    /**
     * Song ids in play order; mPos indexes into this list and is -1 when no song is selected.
     */
    private final ArrayList<Long> mQueue = new ArrayList<>();
    private MediaPlayer mPlayer;
    /**
     * -1 until a song is chosen; play() at -1 fails playAt's range check and only broadcasts the
     * play state.
     */
    private int mPos = -1;
    /**
     * True only between a successful prepare in load and the next stop. position, duration, seek
     * and the session id check it because those MediaPlayer calls are invalid in the idle state
     * that reset leaves.
     */
    private boolean mLoaded;
    private boolean mPlaying;
    private long mAudioId;
    private long mAlbumId;
    private String mTitle;
    private String mArtist;

    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything can call stop or pause, which cancel the notification through
        // it.
        mNotificationManager = NotificationManagerCompat.from(this);
        // Notification channels exist only from Android O; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.playback_channel),
                            NotificationManager.IMPORTANCE_LOW));
        }
        mPlayer = new MediaPlayer();
        // Completion drives the advance through the queue via onCompletion.
        mPlayer.setOnCompletionListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mNotificationManager.cancel(NOTIFICATION_ID);
        mPlayer.release();
        // MusicPlayer is unhooked only if it still points at this instance, so a newer service is
        // not cleared.
        if (MusicPlayer.mService == this) {
            MusicPlayer.mService = null;
        }
        super.onDestroy();
    }

    /** At the end of a track the next one plays; after the last one playback stops. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // playAt returns false past the queue's end (mPos 4 in a 5-song queue tries 5) or when the
        // next file fails to load. On the out-of-range path nothing else would clear mPlaying or
        // the notification.
        if (!playAt(mPos + 1)) {
            mPlaying = false;
            mNotificationManager.cancel(NOTIFICATION_ID);
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    /** Replaces the queue and plays it from position. */
    public void open(long[] list, int position) {
        mQueue.clear();
        // The ids are copied, so later changes to the caller's array do not reach the queue.
        for (long id : list) {
            mQueue.add(id);
        }
        playAt(position);
    }

    /**
     * Loads a file by its path without playing it. A media-store row with that path gives the
     * details and becomes the queue; otherwise the queue is empty and the file's name is the title.
     */
    public void openFile(String path) {
        mQueue.clear();
        mPos = -1;
        // readTrack clears the cached details first, so on a miss only the title is set, and the
        // id, album and artist stay 0 or null.
        if (readTrack(MediaStore.Audio.Media.DATA, path) != null) {
            mQueue.add(mAudioId);
            mPos = 0;
        } else {
            mTitle = new File(path).getName();
        }
        // load runs whether or not the row was found. No play follows, so a prepared file waits
        // with mLoaded set until play() starts it.
        load(path);
        notifyChange(META_CHANGED);
    }

    /** Adds songs right after the playing one (next) or at the end; an empty queue plays them. */
    public void enqueue(long[] list, boolean next) {
        if (mQueue.isEmpty()) {
            open(list, 0);
            return;
        }
        // Example: in a queue of 5 with mPos 2, next inserts 2 songs at 3 and 4, and the old
        // entries 3 and 4 move to 5 and 6. mPos is unchanged because the inserts come after it.
        int at = next ? mPos + 1 : mQueue.size();
        for (int i = 0; i < list.length; i++) {
            mQueue.add(at + i, list[i]);
        }
        notifyChange(META_CHANGED);
    }

    /** Stops playback and empties the queue; nothing is loaded afterwards. */
    public void clearQueue() {
        // The player is reset first, before the queue and details it was built from are cleared.
        stop();
        mQueue.clear();
        mPos = -1;
        clearTrack();
        notifyChange(META_CHANGED);
    }

    public void play() {
        // Not loaded means a reset or a failed load. The song at mPos is loaded again, and playAt
        // calls back into play once it is prepared.
        if (!mLoaded) {
            if (!playAt(mPos)) {
                notifyChange(PLAYSTATE_CHANGED); // nothing to play: the screens show it
            }
            return;
        }
        mPlayer.start();
        mPlaying = true;
        // Records the local player as the last one used; OnlineMusicPlayer.start writes its own
        // value to the same preference.
        PreferencesUtility.getInstance(this).setPlayer("offline_player");
        postNotification();
        notifyChange(PLAYSTATE_CHANGED);
    }

    public void pause() {
        // Guarded so a pause while nothing plays sends no broadcast.
        if (mPlaying) {
            mPlayer.pause();
            mPlaying = false;
            mNotificationManager.cancel(NOTIFICATION_ID);
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    public void playOrPause() {
        if (mPlaying) {
            pause();
        } else {
            play();
        }
    }

    public void next() {
        playAt(mPos + 1);
    }

    /** Restarts the track once it has played a few seconds (unless forced), else goes back one. */
    public void previous(boolean force) {
        // Example: 5 s into the song at pos 2, previous(false) restarts it; at 2 s, or with force,
        // it plays pos 1. At pos 0 it always restarts.
        if ((!force && position() > RESTART_THRESHOLD) || mPos <= 0) {
            seek(0);
        } else {
            playAt(mPos - 1);
        }
    }

    public void seek(long position) {
        if (mLoaded) {
            // MediaPlayer takes an int of milliseconds, so the long is narrowed.
            mPlayer.seekTo((int) position);
        }
    }

    public long position() {
        return mLoaded ? mPlayer.getCurrentPosition() : 0;
    }

    public long duration() {
        return mLoaded ? mPlayer.getDuration() : 0;
    }

    public int getAudioSessionId() {
        return mLoaded ? mPlayer.getAudioSessionId() : 0;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public long[] getQueue() {
        // A fresh array each call, so callers cannot change the queue through it.
        long[] queue = new long[mQueue.size()];
        for (int i = 0; i < queue.length; i++) {
            queue[i] = mQueue.get(i);
        }
        return queue;
    }

    public int getQueuePosition() {
        return mPos;
    }

    public long getAudioId() {
        return mAudioId;
    }

    public long getAlbumId() {
        return mAlbumId;
    }

    public String getTrackName() {
        return mTitle;
    }

    public String getArtistName() {
        return mArtist;
    }

    /** Loads and plays the queue's song at pos; false when pos is outside the queue or it fails to load. */
    private boolean playAt(int pos) {
        if (pos < 0 || pos >= mQueue.size()) {
            return false;
        }
        // mPos moves before loading, so a failed load still leaves the position on the song that
        // failed.
        mPos = pos;
        // The id is matched as text against the _ID column; a song with no row gives load a null
        // path.
        boolean loaded = load(readTrack(MediaStore.Audio.Media._ID, String.valueOf(mQueue.get(pos))));
        if (loaded) {
            play();
        } else {
            mNotificationManager.cancel(NOTIFICATION_ID);
        }
        // Sent on success and failure alike, so the screens also refresh after the details were
        // cleared.
        notifyChange(META_CHANGED);
        return loaded;
    }

    /** Reads the details of the media-store song matching column = value; returns its path or null. */
    private String readTrack(String column, String value) {
        // Cleared first so a lookup with no row never leaves the previous song's details behind.
        clearTrack();
        String path = null;
        // The projection order fixes the indexes 0 to 4 read below.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA},
                column + "=?", new String[]{value}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mAudioId = cursor.getLong(0);
                mTitle = cursor.getString(1);
                mArtist = cursor.getString(2);
                mAlbumId = cursor.getLong(3);
                path = cursor.getString(4);
            }
            cursor.close();
        }
        return path;
    }

    private void clearTrack() {
        mAudioId = 0;
        mAlbumId = 0;
        mTitle = null;
        mArtist = null;
    }

    private boolean load(String path) {
        // stop resets the player to idle, the state setDataSource needs.
        stop();
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mLoaded = true;
        } catch (Exception e) {
            Log.e(TAG, "Cannot open " + path, e);
            // reset returns a half-set player to idle so the next load can start over; mLoaded
            // stays false from stop.
            mPlayer.reset();
        }
        return mLoaded;
    }

    private void stop() {
        mPlayer.reset();
        mLoaded = false;
        mPlaying = false;
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    private void postNotification() {
        // Request code 0 with FLAG_UPDATE_CURRENT makes every song's notification share one
        // PendingIntent.
        PendingIntent open = PendingIntent.getActivity(this, 0,
                new Intent(this, NowPlayingActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // Ongoing, so the user cannot swipe it away; pause, stop and the end of the queue cancel
        // it.
        mNotificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(mTitle)
                .setContentText(mArtist)
                .setContentIntent(open)
                .setOngoing(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .build());
    }

    private void notifyChange(String what) {
        // The intent carries no extras, so receivers read the new state back through MusicPlayer.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(what));
    }
}
