/*
 * Launches MainActivity with no intent, with an action or "goto" extra, or with the intent a
 * NavigationUtils call started, then checks row texts, MusicPlayer's queue and position, and the
 * fragment in the container. The list, row and tap helpers address rows by adapter position inside
 * the shown fragment, and menu reads that fragment's toolbar, so which menu items exist depends on
 * the current tab. Sort tests compare the first row shown with the order that the loaders return
 * for the saved preference.
 */
package in.veltetix.amplifymusicpro;

import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import in.veltetix.amplifymusicpro.activities.MainActivity;
import in.veltetix.amplifymusicpro.activities.NowPlayingActivity;
import in.veltetix.amplifymusicpro.activities.SettingsActivity;
import in.veltetix.amplifymusicpro.dataloaders.ArtistLoader;
import in.veltetix.amplifymusicpro.dataloaders.PlaylistLoader;
import in.veltetix.amplifymusicpro.dataloaders.SongLoader;
import in.veltetix.amplifymusicpro.fragments.AlbumDetailFragment;
import in.veltetix.amplifymusicpro.fragments.ArtistFragment;
import in.veltetix.amplifymusicpro.fragments.FoldersFragment;
import in.veltetix.amplifymusicpro.fragments.MainFragment;
import in.veltetix.amplifymusicpro.fragments.PlaylistFragment;
import in.veltetix.amplifymusicpro.fragments.QueueFragment;
import in.veltetix.amplifymusicpro.fragments.SuggestedPlaylist;
import in.veltetix.amplifymusicpro.models.Artist;
import in.veltetix.amplifymusicpro.models.Song;
import in.veltetix.amplifymusicpro.utils.NavigationUtils;
import in.veltetix.amplifymusicpro.utils.PreferencesUtility;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library screens and the navigation of MainActivity (actions, goto extras, NavigationUtils). */
public class LibraryNavigationTest extends AppTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static RecyclerView list(MainActivity a) {
        // Searched inside the shown fragment's view, so after navigating it finds the new screen's
        // list.
        return shown(a).getView().findViewById(R.id.recyclerview);
    }

    /** The texts of the list's row at the position. */
    private static List<String> row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so positions must
        // be on screen.
        return texts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    private static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click's navigation or playback settles before the caller asserts.
        idle();
    }

    private static Menu menu(MainActivity a) {
        return ((Toolbar) shown(a).getView().findViewById(R.id.toolbar)).getMenu();
    }

    /** Starts MainActivity with the intent that the NavigationUtils call (from the application) asked for. */
    private static MainActivity follow() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // A start from an Application context needs FLAG_ACTIVITY_NEW_TASK, so NavigationUtils
        // must set it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return launch(MainActivity.class, intent);
    }

    private static <T> void assertSorted(List<T> list, Comparator<T> order) {
        List<T> sorted = new ArrayList<>(list);
        // List.sort is stable, so ties keep their places and only a real out-of-order pair fails.
        sorted.sort(order);
        assertEquals(sorted, list);
    }

    @Test
    public void eachSongSortItemReloadsTheSongsInItsOrder() {
        MainActivity a = launch(MainActivity.class, null);
        RecyclerView songs = list(a);
        // The songs tab's menu has no "number of albums" item, which shows the menu belongs to
        // that tab.
        assertNull(menu(a).findItem(R.id.menu_sort_by_number_of_albums));
        // Ranks each album by where its name appears in this string, so the year sort is checked
        // against that fixed album order.
        final String years = "Voltage City Verses Signal Fires Golden Hour Open Roads Late Night Sessions Winter Pieces";
        Comparator<Song> az = Comparator.comparing((Song s) -> s.title, String.CASE_INSENSITIVE_ORDER);
        int[] items = {R.id.menu_sort_by_artist, R.id.menu_sort_by_album, R.id.menu_sort_by_year, R.id.menu_sort_by_duration,
                R.id.menu_sort_by_az, R.id.menu_sort_by_za};
        String[] first = {"Aurora Chamber Ensemble", "MC Kestrel", "Pulse Theory", "Nocturne in Grey", "Afterglow", "Summer Radio"};
        List<Comparator<Song>> orders = Arrays.asList(Comparator.comparing((Song s) -> s.artistName),
                Comparator.comparing((Song s) -> s.albumName), Comparator.comparing((Song s) -> years.indexOf(s.albumName)),
                Comparator.comparing((Song s) -> -s.duration), az, az.reversed());
        for (int i = 0; i < items.length; i++) {
            menu(a).performIdentifierAction(items[i], 0);
            idle();
            assertTrue(first[i], row(songs, 0).contains(first[i]));
            // After each click, the loader's order must follow the saved preference.
            assertSorted(SongLoader.getAllSongs(a), orders.get(i));
        }
        // the artists tab's menu (the same ids for A-Z and Z-A) got none of the clicks
        assertEquals("artist_key", PreferencesUtility.getInstance(a).getArtistSortOrder());
        // "on" matches anywhere in the title, ignoring case ("Blue Monday Walk"); results come A-Z
        // and the limit of 2 keeps the first two.
        assertEquals(Arrays.asList("Blue Monday Walk", "Concrete Poetry", "Neon Circuits", "Rain on Lexington"),
                titles(SongLoader.searchSongs(a, "on", 20)));
        assertEquals(Arrays.asList("Blue Monday Walk", "Concrete Poetry"), titles(SongLoader.searchSongs(a, "ON", 2)));
    }

    private static List<String> titles(List<Song> songs) {
        List<String> out = new ArrayList<>();
        for (Song s : songs) out.add(s.title);
        return out;
    }

    @Test
    public void artistsTabSortsWithItsOwnMenuAndOpensTheArtist() {
        MainActivity a = launch(MainActivity.class, null);
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        RecyclerView artists = null;
        // The artists list lives in a child fragment of the shown fragment, picked out by type.
        for (Fragment f : shown(a).getChildFragmentManager().getFragments())
            if (f instanceof ArtistFragment) artists = f.getView().findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("Aurora Chamber Ensemble", "1 album | 2 songs"), row(artists, 0));
        assertNull(menu(a).findItem(R.id.menu_sort_by_duration));
        int[] items = {R.id.menu_sort_by_number_of_songs, R.id.menu_sort_by_az, R.id.menu_sort_by_number_of_albums, R.id.menu_sort_by_za};
        // A-Z compares MediaStore.Audio.keyFor of the names, the key form the "artist_key"
        // preference names.
        Comparator<Artist> az = Comparator.comparing((Artist t) -> MediaStore.Audio.keyFor(t.name));
        List<Comparator<Artist>> orders = Arrays.asList(Comparator.comparing((Artist t) -> -t.songCount), az,
                Comparator.comparing((Artist t) -> -t.albumCount), az.reversed());
        for (int i = 0; i < items.length; i++) {
            menu(a).performIdentifierAction(items[i], 0);
            idle();
            List<Artist> loaded = ArtistLoader.getAllArtists(a);
            assertSorted(loaded, orders.get(i));
            // Each attached row must show the loaded names in that same order.
            for (int j = 0; j < artists.getChildCount(); j++) assertEquals(loaded.get(j).name, row(artists, j).get(0));
        }
        // the songs tab's menu (the same ids for A-Z and Z-A) got none of the clicks
        assertEquals("title_key", PreferencesUtility.getInstance(a).getSongSortOrder());
        // After the final Z-A sort, row 0 opens that artist's detail.
        tap(artists, 0);
        assertEquals(Arrays.asList("Pulse Theory", "Voltage", "2 songs"),
                texts(shown(a).getView()).subList(0, 3));
    }

    @Test
    public void theStoragePromptShowsAndSortingMeanwhileCrashesNothing() {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on any thread are collected instead of ending the run; the old handler is put
        // back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            shadowOf(app()).denyPermissions(WRITE_EXTERNAL_STORAGE);
            // With the permission denied and a rationale due, the library shows the storage prompt
            // instead of the lists.
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
            MainActivity a = launch(MainActivity.class, null);
            assertTrue(texts(shown(a).getView()).toString().contains("requires external storage permission"));
            // Sorting is tried on both tabs while no list has loaded.
            menu(a).performIdentifierAction(R.id.menu_sort_by_za, 0);
            ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
            idle();
            menu(a).performIdentifierAction(R.id.menu_sort_by_za, 0);
            idle();
            // Comparing with "[]" prints any collected crash in the failure message.
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void aRowTappedWhileTheSortLoadsOpensTheRowShown() {
        MainActivity a = launch(MainActivity.class, null);
        RecyclerView songs = list(a);
        // The Z-A sort is still loading when row 0 is tapped, so the tap must play the row as
        // shown (A-Z), while after idling row 0 shows the Z-A order.
        runAndAwaitPost(() -> menu(a).performIdentifierAction(R.id.menu_sort_by_za, 0));
        tap(songs, 0);
        assertEquals("Afterglow", MusicPlayer.getTrackName());
        assertTrue(row(songs, 0).contains("Summer Radio"));
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        RecyclerView artists = null;
        for (Fragment f : shown(a).getChildFragmentManager().getFragments())
            if (f instanceof ArtistFragment) artists = f.getView().findViewById(R.id.recyclerview);
        runAndAwaitPost(() -> menu(a).performIdentifierAction(R.id.menu_sort_by_za, 0));
        tap(artists, 0);
        // The artists tap likewise opens the artist that row 0 showed before the sort landed.
        assertEquals("Aurora Chamber Ensemble", texts(shown(a).getView()).get(0));
    }

    @Test
    public void artistDetailOpensItsAlbumsAndPlaysItsSongs() {
        NavigationUtils.goToArtist(app(), 1);
        MainActivity a = follow();
        RecyclerView albums = shown(a).getView().findViewById(R.id.recycler_view_album);
        assertEquals(Arrays.asList("The Night Owls", "Open Roads", "2 songs", "Signal Fires", "1 song", "Midnight Highway"),
                texts(shown(a).getView()).subList(0, 6));
        // Tapping song row 1 queues the artist's songs 1 to 3 and starts at id 2.
        tap(list(a), 1);
        assertArrayEquals(new long[]{1, 2, 3}, MusicPlayer.getQueue());
        assertEquals(2, MusicPlayer.getCurrentAudioId());
        // Tapping album row 1 opens that album's detail.
        tap(albums, 1);
        assertTrue(shown(a) instanceof AlbumDetailFragment);
        assertEquals(Arrays.asList("Static Sky", "The Night Owls"), row(list(a), 0));
    }

    @Test
    public void albumDetailListsTheTracksInOrderAndPlaysTheAlbum() {
        NavigationUtils.goToAlbum(app(), 3);
        MainActivity a = follow();
        assertEquals(Arrays.asList("Golden Hour", "Maya Rivers", "Paper Lanterns", "Maya Rivers", "Summer Radio", "Maya Rivers",
                "Echoes of You"), texts(shown(a).getView()).subList(0, 7));
        tap(list(a), 2);
        assertArrayEquals(new long[]{4, 5, 6}, MusicPlayer.getQueue());
        // Queue position is zero-based, so tapping the third track gives 2.
        assertEquals(2, MusicPlayer.getQueuePosition());
    }

    @Test
    public void genresShowTheGenreNameAndItsSongs() {
        // Genre 2, named "Pop", is opened from the application context and followed.
        NavigationUtils.navigateToGenres(app(), 2, "Pop", null);
        assertEquals(Arrays.asList("Pop", "Echoes of You", "Golden Hour", "Paper Lanterns", "Golden Hour", "Summer Radio"),
                texts(shown(follow()).getView()).subList(0, 6));
    }

    @Test
    public void queueShowsTheQueueAndPlaysFromTheTappedSong() {
        // Tapping a song on a first launch fills the queue for the second launch.
        tap(list(launch(MainActivity.class, null)), 2);
        MainActivity a = launch(MainActivity.class, new Intent(app(), MainActivity.class).setAction("navigate_queue"));
        // All 14 library songs are queued.
        assertEquals(14, list(a).getAdapter().getItemCount());
        assertEquals(Arrays.asList("Afterglow", "Pulse Theory"), row(list(a), 0));
        tap(list(a), 3);
        assertEquals(3, MusicPlayer.getQueuePosition());
        assertEquals("Concrete Poetry", MusicPlayer.getTrackName());
    }

    @Test
    public void playlistsAreClearedOnlyOnTheFirstInstall() {
        Intent intent = new Intent(app(), MainActivity.class).setAction("navigate_playlist");
        // Not a first install, so both existing playlists stay.
        PreferencesUtility.getInstance(app()).setFirstInstall(false);
        assertEquals(Arrays.asList("Playlists", "Evening Calm", "3 songs", "Road Trip", "4 songs"),
                texts(shown(launch(MainActivity.class, intent)).getView()));
        PreferencesUtility.getInstance(app()).setFirstInstall(true);
        assertEquals(Arrays.asList("Playlists"), texts(shown(launch(MainActivity.class, intent)).getView()));
        // On a first install the launch deletes every playlist and clears the flag.
        assertEquals(0, PlaylistLoader.getPlaylists(app(), false).size());
        assertEquals(false, PreferencesUtility.getInstance(app()).isFirstInstall());
    }

    @Test
    public void foldersListTheirSongsAndPlayTheFolder() {
        MainActivity a = launch(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("goto", "folder"));
        assertEquals(Arrays.asList("Golden Hour", "3 songs"), row(list(a), 3));
        assertEquals(7, list(a).getAdapter().getItemCount());
        tap(list(a), 3);
        assertEquals(Arrays.asList("Golden Hour", "Echoes of You", "Maya Rivers", "Paper Lanterns"), texts(shown(a).getView()).subList(0, 4));
        tap(list(a), 1);
        // The folder's songs are queued in its listing order and play starts at row 1, id 4.
        assertArrayEquals(new long[]{6, 4, 5}, MusicPlayer.getQueue());
        assertEquals(4, MusicPlayer.getCurrentAudioId());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity a = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        Menu items = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        // The drawer is opened first so that closing it after the item can be checked.
        drawer.openDrawer(Gravity.START);
        idle();
        items.performIdentifierAction(R.id.nav_folders, 0);
        idle();
        assertEquals(FoldersFragment.class, shown(a).getClass());
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        items.performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachGotoAndActionOpensItsScreen() {
        // A null first column means the value is set as the action; otherwise it is the "goto"
        // extra. Unknown values fall back to MainFragment.
        Object[][] cases = {{"goto", "playlist", PlaylistFragment.class}, {"goto", "suggested_playlist", SuggestedPlaylist.class},
                {"goto", "queue", QueueFragment.class}, {"goto", "library", MainFragment.class}, {"goto", "nowhere", MainFragment.class},
                {null, "navigate_playlist", PlaylistFragment.class}, {null, "navigate_queue", QueueFragment.class},
                {null, "navigate_library", MainFragment.class}, {null, "navigate_nowplaying", MainFragment.class}};
        for (Object[] c : cases) {
            Intent intent = new Intent(app(), MainActivity.class);
            if (c[0] == null) intent.setAction((String) c[1]);
            else intent.putExtra("goto", (String) c[1]);
            // The case's value is the failure message.
            assertEquals(c[1].toString(), c[2], shown(launch(MainActivity.class, intent)).getClass());
        }
        // The navigate_nowplaying case also starts NowPlayingActivity while leaving MainFragment
        // in the container.
        assertEquals(NowPlayingActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
