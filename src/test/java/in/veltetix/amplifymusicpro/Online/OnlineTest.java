/*
 * Robolectric tests for the online side of the app: radio stations played through PlayRadio and
 * the shared OnlineMusicPlayer, the station and search-result lists, the quick controls on
 * MainActivity, the logging done by YoutubeSearch, and the settings screen. Every test uses the
 * same player and preference singletons. A call to init, pause or stopPlayer therefore changes
 * what later assertions read from player and prefs. The helpers build activities with intent
 * extras, turn the next started intent into one comparable string, and cut the network by clearing
 * the active network info. Station data comes from the default Realm and is queried again on each
 * use.
 */
package in.veltetix.amplifymusicpro.Online;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import in.veltetix.amplifymusicpro.AppTest;
import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.activities.EqualizerActivity;
import in.veltetix.amplifymusicpro.activities.MainActivity;
import in.veltetix.amplifymusicpro.activities.SettingsActivity;
import in.veltetix.amplifymusicpro.models.OnlineSearch;
import in.veltetix.amplifymusicpro.models.StationsModel;
import in.veltetix.amplifymusicpro.utils.Helpers;
import in.veltetix.amplifymusicpro.utils.PreferencesUtility;
import in.veltetix.amplifymusicpro.widgets.PlayPauseButton;
import io.realm.Realm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class OnlineTest extends AppTest {

    /**
     * The player and prefs are the app's singletons. Assertions compare player.mediaPlayer by
     * reference across calls, so they must all see this same instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final OnlineMusicPlayer player = OnlineMusicPlayer.getInstance();
    private final PreferencesUtility prefs = PreferencesUtility.getInstance(app);

    /**
     * Runs a new Realm query on every call, so the results show writes made by clicks such as the
     * favourite toggle. Tests rely on the result order, using get(i) and indexOf to match rows and
     * ids.
     */
    private static List<StationsModel> stations() {
        return Realm.getDefaultInstance().where(StationsModel.class).findAll();
    }

    /**
     * Puts the station id and the notification flag into the intent, then runs setup so the
     * activity is created, started and resumed. The controller is returned so a test can pause or
     * resume it later.
     */
    private ActivityController<PlayRadio> radio(int id, boolean notification) {
        return Robolectric.buildActivity(PlayRadio.class, new Intent(app, PlayRadio.class).putExtra("id", id).putExtra("notification", notification)).setup();
    }

    /**
     * With no active network info, the app's connectivity checks report offline for the rest of
     * the test. That is why each test cuts the network only at its end.
     */
    private void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Consumes the next started intent and reduces it to one string: the class name plus its int
     * extra "id" (or -1 when the extra is absent), the action when there is no component, or null
     * when nothing was started. PlayRadio started with id 4 gives the class name followed by "4",
     * and a chooser gives ACTION_CHOOSER.
     */
    private String started() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() + next.getIntExtra("id", -1) : next.getAction();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Only VISIBLE counts as shown. INVISIBLE and GONE both count as hidden.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void toasted(int message) {
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Puts the adapter in a bare RecyclerView that becomes MainActivity's content and lays it out.
     * After that, getChildAt(i) is the row at position i, as long as every row fits on screen.
     */
    private RecyclerView list(RecyclerView.Adapter<?> adapter) {
        Activity activity = launch(MainActivity.class, null);
        RecyclerView view = new RecyclerView(activity);
        view.setLayoutManager(new LinearLayoutManager(activity));
        view.setAdapter(adapter);
        activity.setContentView(view);
        idle();
        return view;
    }

    @Test
    public void theShippedStationsRunFromIdZeroAndNextWrapsToTheFirst() throws Exception {
        for (StationsModel s : stations())
            assertTrue(s.getId() == stations().indexOf(s) && s.getStream().startsWith("https://") && s.getImageUrl().startsWith("https://"));
        PlayRadio radio = radio(4, false).get();
        Method next = PlayRadio.class.getDeclaredMethod("callNext");
        next.setAccessible(true);
        next.invoke(radio);
        idle();
        assertEquals("Groove Salad", text(radio.findViewById(R.id.song_title)));
        assertTrue(player.isPlaying() && prefs.getLastPlayedId() == 0);
        // The elapsed text is read before and after one idle. A change shows the progress ticks
        // kept running after the switch to the new stream.
        String elapsed = text(radio.findViewById(R.id.song_elapsed_time));
        idle();
        assertNotEquals(elapsed, text(radio.findViewById(R.id.song_elapsed_time))); // the time follows the next station
    }

    @Test
    public void playRadioStreamsTheStationAndFollowsIt() {
        // streams take a second to prepare
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 1000));
        // MediaInfo(180000, 1000) describes a 3-minute stream that finishes preparing after a 1 s
        // delay. Right after setup the buffer view is shown and the controls are hidden. The idle
        // then runs past the delay.
        ActivityController<PlayRadio> controller = radio(1, false);
        PlayRadio radio = controller.get();
        assertEquals("Drone Zone", text(radio.findViewById(R.id.song_title)));
        assertTrue(shown(radio, R.id.buffer) && !shown(radio, R.id.playPauseArea));
        idle();
        assertTrue(player.isPlaying() && !shown(radio, R.id.buffer) && shown(radio, R.id.playPauseArea));
        // 180000 ms is 3 min 0 s, and the expected "3:0" shows the seconds are not zero-padded.
        assertEquals("3:0", text(radio.findViewById(R.id.song_duration)));
        SeekBar bar = radio.findViewById(R.id.song_progress);
        assertEquals(player.currentPosition(), bar.getProgress(), 200);
        // a drag held while the bar's ticks go on seeks where it was let go
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 90000, true);
        // Half a second of looper time lets the periodic progress updates run while the bar is
        // still held. Releasing the bar must then seek to the dragged 90000, within 1 s, and not
        // to a value those ticks wrote.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90000, player.currentPosition(), 1000);
        View floating = radio.findViewById(R.id.playpausefloating);
        floating.performClick();
        assertFalse(player.isPlaying());
        floating.performClick();
        assertTrue(player.isPlaying());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // While the activity is paused, exactly one notification stands for the playing stream.
        // Resuming removes it.
        controller.pause();
        assertEquals(1, shadowOf(notifications).size());
        controller.resume();
        assertEquals(0, shadowOf(notifications).size());

        // A transient loss of audio focus pauses the stream, and a later gain resumes it.
        radio.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isPlaying());
        radio.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());

        // from the notification: the controls, the same stream
        Object stream = player.mediaPlayer;
        // Opening with notification=true must show the controls at once and keep the same
        // MediaPlayer reference, without preparing the stream again.
        assertTrue(shown(radio(1, true).get(), R.id.playPauseArea) && stream == player.mediaPlayer);

        // Station 2 is left buffering. Pressing home finishes the activity and sets the player's
        // mediaPlayer to null.
        PlayRadio buffering = radio(2, false).get();
        shadowOf(buffering).clickMenuItem(android.R.id.home);
        assertTrue(buffering.isFinishing() && player.mediaPlayer == null);
    }

    @Test
    public void playRadioMenu() {
        PlayRadio radio = radio(0, false).get();
        // One ResolveInfo registered for a text/plain ACTION_SEND gives the package manager a
        // single share target. Its activity name is what the first menu item is expected to start.
        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.name = "com.whatsapp.ContactPicker";
        whatsapp.activityInfo.applicationInfo = app.getApplicationInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), whatsapp);
        // no app named facebook
        int[] items = {R.id.action_whatsapp, R.id.action_facebook, R.id.other_share, R.id.action_equalizer, R.id.action_settings};
        // The expected started() strings, paired with items by index. The first item gives the
        // target's activity name plus -1 because there is no id extra. The missing app gives null,
        // the other-share item gives a chooser, and the equalizer and settings items give their
        // class names with -1.
        String[] opened = {"com.whatsapp.ContactPicker-1", null, Intent.ACTION_CHOOSER, EqualizerActivity.class.getName() + -1, SettingsActivity.class.getName() + -1};
        for (int i = 0; i < items.length; i++) {
            shadowOf(radio).clickMenuItem(items[i]);
            assertEquals(opened[i], started());
        }
        // Lyrics toast not_available while online but internet_error once offline, so the
        // connectivity check runs first.
        shadowOf(radio).clickMenuItem(R.id.action_lyrics);
        toasted(R.string.not_available);
        offline();
        shadowOf(radio).clickMenuItem(R.id.action_lyrics);
        toasted(R.string.internet_error);
    }

    @Test
    public void theStationListShowsThePlayingStationAndFavourites() {
        // Station 2 is started before the adapter binds, so only row 2 shows the visualizer.
        player.init(stations().get(2).getStream(), app, 2);
        RecyclerView view = list(new StationAdapter(app, stations()));
        for (int i = 0; i < 5; i++) {
            assertEquals(stations().get(i).getName(), text(view.getChildAt(i).findViewById(R.id.radio_title)));
            assertEquals(i == 2, view.getChildAt(i).findViewById(R.id.visualizer).getVisibility() == View.VISIBLE);
        }
        // After a pause, rebinding must hide row 2's visualizer with GONE.
        player.pause(app);
        view.getAdapter().notifyDataSetChanged();
        idle();
        assertEquals(View.GONE, view.getChildAt(2).findViewById(R.id.visualizer).getVisibility());

        // The heart flips the station's favourite flag in Realm and swaps the drawable. Reading
        // the flag first keeps the test valid whichever way the data starts, and the second click
        // restores the original value.
        ImageView heart = view.getChildAt(3).findViewById(R.id.favourite);
        boolean was = stations().get(3).isFavorite();
        heart.performClick();
        assertEquals(!was, stations().get(3).isFavorite());
        assertEquals(was ? R.drawable.ic_heart_off : R.drawable.ic_heart_on, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertEquals(was, stations().get(3).isFavorite());

        // Online, a tap on row 4 opens PlayRadio with id 4. Offline, the same tap starts nothing
        // and shows a toast.
        view.getChildAt(4).performClick();
        assertEquals(PlayRadio.class.getName() + 4, started());
        offline();
        view.getChildAt(4).performClick();
        assertNull(started());
        toasted(R.string.internet_error);
    }

    @Test
    public void quickControlsDriveTheLastStation() {
        // Station 3 is playing before MainActivity launches, so the quick controls start from its
        // title.
        player.init(stations().get(3).getStream(), app, 3);
        idle();
        MainActivity main = launch(MainActivity.class, null);
        assertEquals("Secret Agent", text(main.findViewById(R.id.title)));
        View playPause = main.findViewById(R.id.play_pause_wrapper);
        // Pausing and then playing must keep the same MediaPlayer, so resuming does not open the
        // stream again.
        playPause.performClick();
        assertFalse(player.isPlaying());
        Object stream = player.mediaPlayer;
        playPause.performClick();
        assertTrue(player.isPlaying() && stream == player.mediaPlayer);

        SeekBar seek = main.findViewById(R.id.song_progress);
        // A user progress change here seeks at once, with no stop-tracking call.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 90000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90000, player.currentPosition(), 1000);
        // Next has nothing to move to for a station, so it toasts not_available.
        main.findViewById(R.id.next).performClick();
        toasted(R.string.not_available);

        View card = main.findViewById(R.id.root_view);
        // A down and an up 50 ms apart at the same point count as a tap on the card, which opens
        // PlayRadio for station 3.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(PlayRadio.class.getName() + 3, started());

        // After stopPlayer, the play button must start the last station again. The idle gives the
        // stream time to prepare before isPlaying is checked.
        player.stopPlayer(app);
        playPause.performClick();
        idle();
        assertTrue(player.isPlaying());
    }

    @Test
    public void quickControlsShowAPausedStationAsPaused() {
        player.init(stations().get(3).getStream(), app, 3);
        idle();
        player.pause(app);
        MainActivity main = launch(MainActivity.class, null);
        // Both play/pause buttons must start in the not-played state when the station is already
        // paused.
        assertFalse(((PlayPauseButton) main.findViewById(R.id.play_pause)).isPlayed());
        assertFalse(((PlayPauseButton) main.findViewById(R.id.playpause)).isPlayed());
    }

    @Test
    public void aSearchResultOpensAndPlays() {
        List<OnlineSearch> items = new ArrayList<>();
        for (String title : new String[]{"Evening Jazz Cafe", "Rainy Night Jazz Piano"}) {
            OnlineSearch item = new OnlineSearch();
            // This gives ids 71 and 72, because the list size is 0 and then 1. Each stream URL is
            // built from its id.
            item.setId(71 + items.size());
            item.setVideoTitle(title);
            item.setStream("https://media.example.org/" + item.getId() + ".mp3");
            items.add(item);
        }
        RecyclerView view = list(new OnlineVideoAdapter(app, items));
        assertEquals("Rainy Night Jazz Piano", text(view.getChildAt(1).findViewById(R.id.radio_title)));
        view.getChildAt(1).performClick();
        // Peeking keeps the intent so it can be launched later, while started() consumes it. 72 is
        // the second item's id.
        Intent open = shadowOf(app).peekNextStartedActivity();
        assertEquals(PlayOnline.class.getName() + 72, started());
        // Last-played id 3 is set before the launch, so any write that PlayOnline made would show
        // in the check below.
        prefs.setLastPlayedId(3);
        PlayOnline play = launch(PlayOnline.class, open);
        assertEquals("Rainy Night Jazz Piano", text(play.findViewById(R.id.online_title)));
        assertTrue(player.isPlaying());
        assertEquals(3, prefs.getLastPlayedId()); // the last station stays a station

        offline();
        view.getChildAt(0).performClick();
        assertNull(started());
        toasted(R.string.internet_error);
    }

    /**
     * Clears the log, starts a search, and idles up to 20 rounds until some YoutubeSearch-tagged
     * message appears. The messages are joined with newlines. If nothing is logged in 20 rounds
     * the result is "", which the failure case expects.
     */
    private static String search(String keyword) {
        ShadowLog.clear();
        new YoutubeSearch().searchVideo(keyword, RuntimeEnvironment.getApplication());
        StringBuilder log = new StringBuilder();
        for (int i = 0; i < 20 && log.length() == 0; i++) {
            idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YoutubeSearch")) log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    @Test
    public void youtubeSearchLogsTheVideosFoundOrNoneOrTheFailure() {
        // Each hit is logged as Video Id, Title and Thumbnail lines. The last condition checks
        // that a title outside the expected hits is not logged.
        String log = search("jazz");
        assertTrue(log, log.contains(" Video IdHb8kW1pZc4E\n Title: Rainy Night Jazz Piano\n Thumbnail: https://i.ytimg.com/vi/Hb8kW1pZc4E/default.jpg\n")
                && log.contains(" Title: Evening Jazz Cafe\n") && !log.contains("Covers"));
        assertTrue(search("polka").contains("There aren't any results"));

        // a path the stand-in does not serve
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        // Appending a path segment to the stored base URL makes the request fail.
        settings.edit().putString("youtube_api_url", settings.getString("youtube_api_url", "") + "gone/").commit();
        // The failure is printed to System.err, not to the log. Stderr is captured in a buffer and
        // restored before the assertion.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        log = search("jazz");
        System.setErr(err);
        assertTrue(log.isEmpty() && printed.toString().contains("404 Not Found"));
    }

    @Test
    public void settingsStoreTheThemeAndGestures() {
        // Clicking the first two rows of the settings fragment's ListView must leave the theme key
        // at dark_theme and gestures disabled.
        ListView list = launch(SettingsActivity.class, null).getFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(android.R.id.list);
        assertEquals("light_theme", Helpers.getATEKey(app));
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        assertEquals("dark_theme", Helpers.getATEKey(app));
        assertFalse(prefs.isGesturesEnabled());
    }
}
