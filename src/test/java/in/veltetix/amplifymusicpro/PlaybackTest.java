/*
 * Robolectric tests for local playback through the static MusicPlayer methods: playing the song
 * list from a tapped row, quick controls and swipes, queue editing, NowPlayingActivity, files
 * opened with ACTION_VIEW, the service notification, the panel fade and trimming the image cache.
 * The helpers drive real views. playRow scrolls so the row has a view holder before it is clicked,
 * touch builds a down, move, up gesture, and slide supplies frames to the panel. Playback time
 * moves only when the main looper is idled, so positions, track ends and auto-advance follow
 * simulated time.
 */
package in.veltetix.amplifymusicpro;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.List;

import in.veltetix.amplifymusicpro.activities.MainActivity;
import in.veltetix.amplifymusicpro.activities.NowPlayingActivity;
import in.veltetix.amplifymusicpro.dataloaders.SongLoader;
import in.veltetix.amplifymusicpro.models.Song;
import in.veltetix.amplifymusicpro.slidinguppanel.SlidingUpPanelLayout;
import in.veltetix.amplifymusicpro.subfragments.QuickControlsFragment;
import in.veltetix.amplifymusicpro.utils.PreferencesUtility;
import in.veltetix.amplifymusicpro.widgets.PlayPauseButton;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Local playback: the songs list, quick controls, now playing, files from outside, notification, memory. */
public class PlaybackTest extends AppTest {

    /**
     * Without scrolling and an idle, findViewHolderForAdapterPosition returns null for rows off
     * screen. The second idle lets playback start after the click.
     */
    private static MainActivity playRow(Intent intent, int row) {
        MainActivity a = launch(MainActivity.class, intent);
        RecyclerView list = a.findViewById(R.id.fragment_container).findViewById(R.id.recyclerview);
        list.scrollToPosition(row);
        idle();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean played(Activity a) {
        return ((PlayPauseButton) a.findViewById(R.id.play_pause)).isPlayed();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Moves the main looper clock forward, which runs the progress and completion callbacks that
     * fall due in that span.
     */
    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Sends a down at x0, one move halfway, and an up at x1 after ms, all at y 20. With x0 equal
     * to x1 and a short ms this reads as a tap. Going from 250 to 20 in 100 ms is a leftward
     * swipe.
     */
    private static void touch(View v, float x0, float x1, long ms) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms / 2, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x1, 20, 0));
        idle();
    }

    /** The panel moves on drawn frames: computeScroll as each frame would call it. */
    private static void slide(View panel) {
        // 50 frames of 20 ms give the animation one simulated second to settle.
        for (int i = 0; i < 50; i++) {
            panel.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void tapOnASongPlaysTheShownListFromIt() {
        // Storing online_player first shows that tapping a local song switches the stored player
        // back to offline_player.
        PreferencesUtility.getInstance(RuntimeEnvironment.getApplication()).setPlayer("online_player");
        MainActivity a = playRow(null, 2);
        List<Song> shown = SongLoader.getAllSongs(a);
        // The queue holds the shown list's song ids in order, with position 2 as the tapped row.
        long[] queue = MusicPlayer.getQueue();
        assertEquals(shown.size(), queue.length);
        for (int i = 0; i < queue.length; i++) assertEquals(shown.get(i).id, queue[i]);
        assertEquals(2, MusicPlayer.getQueuePosition());
        assertTrue(MusicPlayer.isPlaying());
        assertEquals("offline_player", PreferencesUtility.getInstance(a).getPlayer());
        assertEquals(shown.get(2).title, text(a, R.id.title));
        assertEquals(shown.get(2).artistName, text(a, R.id.artist));
        assertTrue(played(a));
        ProgressBar progress = a.findViewById(R.id.song_progress_normal);
        // Progress must grow across one idle, and the bar's maximum is the song's duration.
        int before = progress.getProgress();
        idle();
        assertTrue(progress.getProgress() > before);
        assertEquals(shown.get(2).duration, progress.getMax());
        assertTrue(played(launch(MainActivity.class, null))); // started again while it plays
    }

    @Test
    public void quickControlsPauseSkipSeekAndSwipe() {
        MainActivity a = playRow(null, 2);
        click(a, R.id.play_pause_wrapper);
        assertFalse(MusicPlayer.isPlaying());
        assertFalse(played(a));
        click(a, R.id.play_pause_wrapper);
        assertTrue(MusicPlayer.isPlaying());
        click(a, R.id.next);
        assertEquals(3, MusicPlayer.getQueuePosition());
        assertEquals(MusicPlayer.getTrackName(), text(a, R.id.title));
        click(a, R.id.previous); // early in the song: back one
        assertEquals(2, MusicPlayer.getQueuePosition());
        // Four seconds in, previous restarts the song and no longer steps back. The new position
        // must be under 3 s.
        advance(4);
        click(a, R.id.previous); // later: the song restarts
        assertEquals(2, MusicPlayer.getQueuePosition());
        assertTrue(MusicPlayer.position() < 3000);

        SeekBar seekBar = a.findViewById(R.id.song_progress);
        // A tap at the bar's middle seeks to half the duration, within 10 s.
        touch(seekBar, seekBar.getWidth() / 2f, seekBar.getWidth() / 2f, 10);
        assertEquals(MusicPlayer.duration() / 2, MusicPlayer.position(), 10000);

        View panel = a.findViewById(R.id.root_view);
        // A leftward drag of 230 px over 100 ms skips to the next track.
        touch(panel, 250, 20, 100);
        assertEquals(3, MusicPlayer.getQueuePosition());
        advance(4);
        touch(panel, 20, 250, 100); // a swipe goes back even late in the song
        assertEquals(2, MusicPlayer.getQueuePosition());
        // A touch with no movement is a tap, and it opens NowPlayingActivity.
        touch(panel, 100, 100, 10);
        assertEquals(NowPlayingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void queueEndsAfterTheLastTrackAndTakesSongsNextOrLast() {
        // Row 12 of the 14 songs. One duration plus a second moves playback to 13. A second span
        // runs past the last track, where playback stops and the button shows play.
        MainActivity a = playRow(null, 12);
        long[] queue = MusicPlayer.getQueue();
        // Whole seconds, rounded down, plus one, so the looper always passes the track's end.
        advance((int) MusicPlayer.duration() / 1000 + 1);
        assertEquals(13, MusicPlayer.getQueuePosition());
        assertTrue(MusicPlayer.isPlaying());
        advance((int) MusicPlayer.duration() / 1000 + 1);
        assertFalse(MusicPlayer.isPlaying());
        assertFalse(played(a));

        // The queue starts at position 1. playNext inserts two ids right after it and addToQueue
        // appends one: 14 + 2 + 1 = 17. Indices 1 to 4 become queue[1], queue[5], queue[6],
        // queue[2], and index 16 is queue[7].
        MusicPlayer.playAll(a, queue, 1, -1, null, false);
        MusicPlayer.playNext(a, new long[]{queue[5], queue[6]}, -1, null);
        MusicPlayer.addToQueue(a, new long[]{queue[7]}, -1, null);
        long[] now = MusicPlayer.getQueue();
        assertEquals(17, now.length);
        assertArrayEquals(new long[]{queue[1], queue[5], queue[6], queue[2]}, java.util.Arrays.copyOfRange(now, 1, 5));
        assertEquals(queue[7], now[16]);
        MusicPlayer.next();
        assertEquals(queue[5], MusicPlayer.getCurrentAudioId());

        // Clearing empties the queue and also stops playback.
        MusicPlayer.clearQueue();
        assertEquals(0, MusicPlayer.getQueue().length);
        assertFalse(MusicPlayer.isPlaying());
    }

    @Test
    public void nowPlayingScreenControlsThePlayingTrack() {
        // The navigate_nowplaying action makes MainActivity start NowPlayingActivity. That intent
        // is then launched by hand.
        MainActivity a = playRow(new Intent("navigate_nowplaying"), 2);
        Intent started = shadowOf(a).getNextStartedActivity();
        NowPlayingActivity now = launch(NowPlayingActivity.class, started);
        assertEquals(MusicPlayer.getTrackName(), text(now, R.id.song_title));
        click(now, R.id.next);
        assertEquals(3, MusicPlayer.getQueuePosition());
        assertEquals(MusicPlayer.getTrackName(), text(now, R.id.song_title));
        click(now, R.id.playpausewrapper);
        assertFalse(MusicPlayer.isPlaying());
    }

    @Test
    public void fileOpenedFromOutsidePlaysOnTheNowPlayingScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // A file that the library lists plays as that library song, with a one-song queue, and
        // opens NowPlayingActivity.
        MainActivity a = launch(MainActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("file:///sdcard/Music/Pulse%20Theory/Voltage/02%20Afterglow.m4a"), app, MainActivity.class));
        assertEquals("Afterglow", MusicPlayer.getTrackName());
        assertEquals("Pulse Theory", MusicPlayer.getArtistName());
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(1, MusicPlayer.getQueue().length);
        assertEquals(NowPlayingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // A file the library does not list still plays. It is named by its file name and leaves
        // the queue empty.
        launch(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/Download/voice.ogg"), app, MainActivity.class));
        assertEquals("voice.ogg", MusicPlayer.getTrackName());
        assertEquals(0, MusicPlayer.getQueue().length);
        assertTrue(MusicPlayer.isPlaying());
    }

    @Test
    public void notificationShowsThePlayingTrackUntilTheScreenClearsIt() {
        // The controller is kept so the activity can be paused, stopped and destroyed. After
        // destroy no notification may remain.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        RecyclerView list = c.get().findViewById(R.id.fragment_container).findViewById(R.id.recyclerview);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertNotNull(MusicService.mNotificationManager);
        List<Notification> shown = notifications().getAllNotifications();
        assertEquals(1, shown.size());
        // The single notification's title extra must match the playing track's name.
        assertEquals(MusicPlayer.getTrackName(), shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        c.pause().stop().destroy();
        assertEquals(0, notifications().size());
    }

    @Test
    public void stateChangesReachTheScreensAndThePanelFadesTheMiniPlayer() {
        MainActivity a = playRow(null, 0);
        RecyclerView list = a.findViewById(R.id.fragment_container).findViewById(R.id.recyclerview);
        // An observer counts onChanged calls. A track change must notify the list adapter so the
        // playing row redraws.
        final int[] redraws = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        MusicPlayer.next();
        idle();
        assertTrue(redraws[0] > 0);
        assertEquals(MusicPlayer.getTrackName(), text(a, R.id.title));

        SlidingUpPanelLayout panel = a.findViewById(R.id.sliding_layout);
        // Expanding the panel fades the quick controls' top container to alpha 0. Back collapses
        // the panel and the alpha returns to 1.
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        slide(panel);
        assertEquals(0f, QuickControlsFragment.topContainer.getAlpha(), 0.01f);
        a.onBackPressed();
        slide(panel);
        assertFalse(panel.isPanelExpanded());
        assertEquals(1f, QuickControlsFragment.topContainer.getAlpha(), 0.01f);
    }

    @Test
    public void lowMemoryReleasesImagesWhileTheLibraryIsResumed() {
        // onTrimMemory(80), TRIM_MEMORY_COMPLETE, clears the image memory cache while the library
        // activity is resumed. After pause and stop, the same call leaves the cached entry in
        // place.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ImageLoader images = ImageLoader.getInstance();
        images.getMemoryCache().put("art", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        RuntimeEnvironment.getApplication().onTrimMemory(80);
        assertNull(images.getMemoryCache().get("art"));
        c.pause().stop();
        images.getMemoryCache().put("art", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        RuntimeEnvironment.getApplication().onTrimMemory(80);
        assertNotNull(images.getMemoryCache().get("art"));
    }

    @Test
    public void playerAnswersForThePlayingTrackAndNothingWhenEmpty() {
        MainActivity a = launch(MainActivity.class, null);
        // Before anything plays, the track name is null and the numeric getters add up to 0.
        assertNull(MusicPlayer.getTrackName());
        assertEquals(0, MusicPlayer.getAudioSessionId() + MusicPlayer.duration() + MusicPlayer.position() + MusicPlayer.getCurrentAlbumId());
        click(a, R.id.play_pause_wrapper); // nothing to play: the button stays on play
        assertFalse(played(a));
        RecyclerView list = a.findViewById(R.id.fragment_container).findViewById(R.id.recyclerview);
        // Tapping row 1 must fill every getter from that song's fields.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        Song song = SongLoader.getAllSongs(a).get(1);
        assertEquals(song.title, MusicPlayer.getTrackName());
        assertEquals(song.artistName, MusicPlayer.getArtistName());
        assertEquals(song.albumId, MusicPlayer.getCurrentAlbumId());
        assertEquals(song.duration, MusicPlayer.duration());
        assertTrue(MusicPlayer.position() > 0);
        assertNotEquals(0, MusicPlayer.getAudioSessionId());
    }
}
