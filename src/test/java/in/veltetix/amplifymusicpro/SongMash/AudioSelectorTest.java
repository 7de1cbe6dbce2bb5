/*
 * Robolectric tests for AudioSelector. Opening it stops both the local queue and the online
 * stream. It lists the library's songs as title and artist texts and filters them by a search. Its
 * button opens VideoActivity for recorded videos, and the toolbar's up button closes it. Tapping a
 * row opens AudioCuter for that song.
 */
package in.veltetix.amplifymusicpro.SongMash;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import in.veltetix.amplifymusicpro.AppTest;
import in.veltetix.amplifymusicpro.MusicPlayer;
import in.veltetix.amplifymusicpro.Online.OnlineMusicPlayer;
import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.Video.VideoActivity;
import in.veltetix.amplifymusicpro.activities.MainActivity;
import in.veltetix.amplifymusicpro.dataloaders.SongLoader;
import in.veltetix.amplifymusicpro.utils.TimberUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AudioSelectorTest extends AppTest {

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void listsAndSearchesTheSongsAndStopsPlayback() {
        launch(MainActivity.class, null);
        // Both players are running before the launch, so the assertions after it show that
        // AudioSelector stops both.
        MusicPlayer.playAll(RuntimeEnvironment.getApplication(), new long[]{1, 2}, 0, 0, TimberUtils.IdType.NA, false);
        OnlineMusicPlayer.getInstance().init("http://localhost/radio", RuntimeEnvironment.getApplication(), 1);
        idle();
        assertTrue(MusicPlayer.isPlaying());
        assertTrue(OnlineMusicPlayer.getInstance().isPrepared());

        AudioSelector a = launch(AudioSelector.class, null);
        assertFalse(MusicPlayer.isPlaying());
        assertFalse(OnlineMusicPlayer.getInstance().isPrepared());
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        assertEquals("Song Selection", toolbar.getTitle().toString());
        RecyclerView list = a.findViewById(R.id.recyclerview);
        // 14 songs. Each row gives its title text and then its artist text.
        assertEquals(14, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Afterglow", "Pulse Theory", "Allegro for Strings", "Aurora Chamber Ensemble"),
                texts(list).subList(0, 4));
        // the store has no album art: the app image
        ImageView art = list.getChildAt(0).findViewById(R.id.albumArt);
        // Art loads asynchronously, so the loop idles up to 50 times until a drawable is set. With
        // no album art in the store, the row shows the app's mipmap.
        for (int i = 0; i < 50 && art.getDrawable() == null; i++) idle();
        assertEquals(R.mipmap.amplify, shadowOf(art.getDrawable()).getCreatedFromResId());

        ((EditText) a.findViewById(R.id.search_text)).setText("night");
        // The search button applies the typed text. "night" keeps only the two matching titles.
        a.findViewById(R.id.search).performClick();
        idle();
        assertEquals(Arrays.asList("Midnight Highway", "The Night Owls"), texts(list));
        assertEquals(2, SongLoader.searchSongs(a, "e", 2).size());

        a.findViewById(R.id.recorded).performClick();
        Intent videos = started();
        assertEquals(VideoActivity.class.getName(), videos.getComponent().getClassName());
        assertTrue(videos.getBooleanExtra("fromRecorded", false));

        // The toolbar's up arrow is its ImageButton child, and clicking it finishes the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aTappedSongOpensTheCutterOnIt() {
        RecyclerView list = launch(AudioSelector.class, null).findViewById(R.id.recyclerview);
        // Row 2 is "Blue Monday Walk". The cutter gets it as the "title" extra and shows its
        // texts.
        list.getChildAt(2).findViewById(R.id.row).performClick();
        Intent cut = started();
        assertEquals(AudioCuter.class.getName(), cut.getComponent().getClassName());
        assertEquals("Blue Monday Walk", cut.getStringExtra("title"));
        AudioCuter cuter = launch(AudioCuter.class, cut);
        assertEquals(Arrays.asList("Blue Monday Walk", "Blue Quarter Trio", "Late Night Sessions"),
                texts(cuter.findViewById(android.R.id.content)));
    }
}
