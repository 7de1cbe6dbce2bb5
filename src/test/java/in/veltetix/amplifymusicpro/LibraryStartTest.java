/*
 * Launches MainActivity with no intent and checks that the library opens with its tabs, song
 * titles and all 14 songs.
 */
package in.veltetix.amplifymusicpro;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import java.util.List;

import in.veltetix.amplifymusicpro.activities.MainActivity;
import in.veltetix.amplifymusicpro.widgets.PlayPauseButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LibraryStartTest extends AppTest {

    @Test
    public void startShowsTheLibraryWithTheSongs() {
        MainActivity activity = launch(MainActivity.class, null);
        View root = activity.findViewById(R.id.fragment_container);
        // Only texts of the fragment container are gathered.
        List<String> shown = texts(root);
        assertTrue(shown.containsAll(java.util.Arrays.asList("Library", "Songs", "Artists",
                "Afterglow", "Allegro for Strings", "Blue Monday Walk")));
        RecyclerView songs = root.findViewById(R.id.recyclerview);
        // The adapter's count covers all 14 songs, including rows not laid out.
        assertEquals(14, songs.getAdapter().getItemCount());
        // the quick controls panel shows that nothing plays
        assertFalse(((PlayPauseButton) activity.findViewById(R.id.play_pause)).isPlayed());
    }
}
