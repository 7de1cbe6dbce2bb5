/*
 * Drives MainActivity through intents and NavigationUtils into the suggested-playlist pager, a
 * mood's detail screen, a genre's song list and the genre cards, then checks the fragment in the
 * container, MusicPlayer's queue, the intents started, the dialogs and the MediaStore playlist
 * rows. Four helpers are shared by every test: main retargets an intent at MainActivity, shown
 * reads the container, started pops the next recorded start, and menu fires one item of a row's
 * popup. Work that finishes late, such as Last.fm answers and artwork, is waited for with await.
 * The Last.fm client and the blur in ImageUtils are also called directly.
 */
package in.veltetix.amplifymusicpro;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import in.veltetix.amplifymusicpro.activities.MainActivity;
import in.veltetix.amplifymusicpro.activities.NowPlayingActivity;
import in.veltetix.amplifymusicpro.adapters.GenresAdapter;
import in.veltetix.amplifymusicpro.dataloaders.GenresLoader;
import in.veltetix.amplifymusicpro.dataloaders.GenresSongLoader;
import in.veltetix.amplifymusicpro.dataloaders.PlaylistLoader;
import in.veltetix.amplifymusicpro.fragments.SuggestedPlaylist;
import in.veltetix.amplifymusicpro.fragments.SuggestedPlaylistDetailFragment;
import in.veltetix.amplifymusicpro.fragments.SuggestedPlaylistPagerFragment;
import in.veltetix.amplifymusicpro.lastfmapi.LastFmClient;
import in.veltetix.amplifymusicpro.lastfmapi.callbacks.ArtistInfoListener;
import in.veltetix.amplifymusicpro.lastfmapi.models.ArtistQuery;
import in.veltetix.amplifymusicpro.lastfmapi.models.Artwork;
import in.veltetix.amplifymusicpro.lastfmapi.models.LastfmArtist;
import in.veltetix.amplifymusicpro.models.Genres;
import in.veltetix.amplifymusicpro.models.Playlist;
import in.veltetix.amplifymusicpro.models.Song;
import in.veltetix.amplifymusicpro.utils.ImageUtils;
import in.veltetix.amplifymusicpro.utils.NavigationUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GenresTest extends AppTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static MainActivity main(Intent intent) {
        // setClass changes the caller's own Intent, so tests only need to supply an action or
        // extras.
        return launch(MainActivity.class, intent.setClass(app(), MainActivity.class));
    }

    private static Fragment shown(MainActivity a) {
        // Whatever fragment fills the container now; tests compare its type after navigating and
        // after back presses.
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static Intent started() {
        // Each call consumes one recorded start, so consecutive calls return consecutive starts.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Idles until done (the Last.fm answers and images come over HTTP). */
    private static void await(BooleanSupplier done) {
        // Stops early once done holds, and after at most 50 rounds; the assertion then fails the
        // test instead of letting it hang.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) idle();
        assertTrue(done.getAsBoolean());
    }

    private static Bitmap bitmap(View view) {
        // Throws ClassCastException unless the view is an ImageView that holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    @Test
    public void suggestedPlaylistsSpreadEveryGenreOverSixMoodsOnceEvenAfterReturning() {
        MainActivity a = main(new Intent().putExtra("goto", "suggested_playlist"));
        List<String> genres = new ArrayList<>();
        // Ids are kept as sorted strings because they are later compared with ids split from the
        // comma-joined "genre_id" arguments, sorted the same way.
        for (Genres g : GenresLoader.getAllGenres(a)) genres.add(String.valueOf(g.id));
        Collections.sort(genres);
        // Two rounds show that coming back with back presses rebuilds the same spread, with no
        // genre lost or doubled.
        for (int round = 0; round < 2; round++) {
            ViewPager pager = a.findViewById(R.id.playlistpager);
            pager.setCurrentItem(3, false);
            idle();
            List<String> names = new ArrayList<>(), moods = new ArrayList<>(), spread = new ArrayList<>();
            // Children 0 to 5 are read, so all six page views must be attached at this point.
            for (int i = 0; i < 6; i++) {
                View page = pager.getChildAt(i);
                names.add(((TextView) page.findViewById(R.id.number)).getText() + " " + ((TextView) page.findViewById(R.id.name)).getText());
                // Each page's foreground overlay must carry alpha 0x99 on its colour.
                assertEquals(0x99, Color.alpha(((ColorDrawable) page.findViewById(R.id.foreground).getBackground()).getColor()));
                // All six images are clicked before idling, so six detail fragments stack up and
                // the loop below sees them from the top down.
                page.findViewById(R.id.playlist_image).performClick();
            }
            idle();
            for (int i = 0; i < 6; i++) {
                // The top detail belongs to the last page clicked, hence names.get(5 - i); its "01
                // " style prefix plus the detail's mood name should rebuild that page's name,
                // which proves each page opened its own mood.
                moods.add(names.get(5 - i).substring(0, 3) + shown(a).getArguments().getString("navigate_genres"));
                String ids = shown(a).getArguments().getString("genre_id");
                // "".split(",") yields one empty string, so a mood with no genres is skipped
                // rather than adding a blank id.
                if (!ids.isEmpty()) spread.addAll(Arrays.asList(ids.split(",")));
                // Each back press pops one detail and exposes the one beneath it.
                a.onBackPressed();
                idle();
            }
            Collections.sort(names);
            Collections.sort(moods);
            Collections.sort(spread);
            assertEquals(6, pager.getAdapter().getCount());
            assertEquals(names, moods);
            // After sorting, the prefixes must run "01 " to "06 " (String.format("%02d ", 1) gives
            // "01 "), so each number appears exactly once.
            for (int i = 0; i < 6; i++) assertEquals(String.format("%02d ", i + 1), names.get(i).substring(0, 3));
            // All six moods together must hold every genre id exactly once; a duplicate or a
            // missing id would change the sorted list.
            assertEquals(genres, spread);
        }
        // Twelve back presses over two rounds leave the pager screen in place, not an emptied
        // container.
        assertTrue(shown(a) instanceof SuggestedPlaylist);
    }

    @Test
    public void aMoodPageOpensItsMoodAfterAnotherPagerMadeAPage() {
        MainActivity a = main(new Intent().putExtra("goto", "suggested_playlist"));
        View page = ((ViewPager) a.findViewById(R.id.playlistpager)).getChildAt(0);
        // The returned fragment is discarded; the factory only runs between building page 0 and
        // clicking it, and the page must still open its detail.
        SuggestedPlaylistPagerFragment.newInstance(new HashMap<>(), 0, "Party");
        page.findViewById(R.id.playlist_image).performClick();
        idle();
        assertTrue(shown(a) instanceof SuggestedPlaylistDetailFragment);
    }

    @Test
    public void moodDetailShowsItsNameTheLastFmArtAndTheSongsOfEachGenre() {
        MainActivity a = main(new Intent().putExtra("goto", "suggested_playlist"));
        List<Genres> genres = GenresLoader.getAllGenres(a);
        // Genre ids are joined in the order 3 then 0, and the mood is named "Gym".
        NavigationUtils.navigateToSuggestedPlaylistDetail(a, genres.get(3).id + "," + genres.get(0).id, "Gym");
        idle();
        assertEquals("Gym", ((CollapsingToolbarLayout) a.findViewById(R.id.collapsing_toolbar)).getTitle());
        View header = a.findViewById(R.id.artist_art);
        // Polls until the header's bitmap is the 174-pixel-wide one.
        await(() -> bitmap(header).getWidth() == 174);
        // The status bar takes the rgb of the vibrant swatch of that same header bitmap.
        assertEquals(Palette.from(bitmap(header)).generate().getVibrantSwatch().getRgb(), a.getWindow().getStatusBarColor());
        List<String> titles = new ArrayList<>();
        // Expected rows are genre 3's songs followed by genre 0's, matching the order of the ids
        // passed.
        for (int g : new int[]{3, 0})
            for (Song s : GenresSongLoader.getSongsForGenres(a, genres.get(g).id)) titles.add(s.title);
        assertEquals(titles, rowTitles(a));
        a.onBackPressed();
        idle();
        assertTrue(shown(a) instanceof SuggestedPlaylist);
    }

    private static List<String> rowTitles(MainActivity a) {
        // Only attached row views are read, in layout order, so rows not laid out are missed.
        RecyclerView rows = a.findViewById(R.id.recycler_view_songs);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) out.add(((TextView) rows.getChildAt(i).findViewById(R.id.song_title)).getText().toString());
        return out;
    }

    @Test
    public void genreSongRowsPlayAndTheirMenuActs() {
        // Opens the genre screen for genre 1 by action; main fills in the class.
        MainActivity a = main(new Intent("navigate_genres").putExtra("genre_id", 1L).putExtra("navigate_genres", "Rock"));
        List<Song> songs = GenresSongLoader.getSongsForGenres(a, 1);
        long s0 = songs.get(0).id, s1 = songs.get(1).id, s2 = songs.get(2).id;
        RecyclerView rows = a.findViewById(R.id.recycler_view_songs);
        rows.getChildAt(0).performClick();
        idle();
        assertEquals(NowPlayingActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(s0, MusicPlayer.getCurrentAudioId());
        // Tapping row 0 queued the genre's three songs in list order, started at s0 and launched
        // NowPlayingActivity.
        assertArrayEquals(new long[]{s0, s1, s2}, MusicPlayer.getQueue());
        // Queue [s0,s1,s2] playing s0: "play next" on row 2 inserts s2 after the current song,
        // giving [s0,s2,s1,s2], and "add to queue" on row 0 appends s0.
        menu(rows, 2, R.id.popup_song_play_next);
        menu(rows, 0, R.id.popup_song_addto_queue);
        assertArrayEquals(new long[]{s0, s2, s1, s2, s0}, MusicPlayer.getQueue());
        menu(rows, 2, R.id.popup_song_play);
        assertEquals(s2, MusicPlayer.getCurrentAudioId());

        menu(rows, 2, R.id.popup_song_goto_album);
        // A default of -1 makes a missing extra fail the comparison.
        assertEquals(songs.get(2).albumId, started().getLongExtra("album_id", -1));
        menu(rows, 0, R.id.popup_song_goto_artist);
        assertEquals(songs.get(0).artistId, started().getLongExtra("artist_id", -1));
        menu(rows, 0, R.id.popup_song_share);
        // The share start wraps an ACTION_SEND whose stream is the song's MediaStore content URI.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " " + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + s0,
                share.getAction() + " " + share.getParcelableExtra(Intent.EXTRA_STREAM));

        List<Playlist> playlists = PlaylistLoader.getPlaylists(a, false);
        menu(rows, 2, R.id.popup_song_addto_playlist);
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        // "New playlist" heads the picker, then existing playlists in loader order, so position 1
        // is playlists.get(0).
        assertEquals(Arrays.asList("New playlist", playlists.get(0).name, playlists.get(1).name), texts(pick.getListView()));
        pick.getListView().performItemClick(null, 1, 0);
        idle();
        List<Long> members = members(playlists.get(0).id);
        // Members are read in play_order, so the added song must come last.
        assertEquals(s2, (long) members.get(members.size() - 1));
        menu(rows, 0, R.id.popup_song_addto_playlist);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) name.findViewById(R.id.custom)).getChildAt(0)).setText("Workout");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After the two existing playlists, the new one is third in loader order.
        Playlist made = PlaylistLoader.getPlaylists(a, false).get(2);
        assertEquals("Workout", made.name);
        assertEquals(Collections.singletonList(s0), members(made.id));
    }

    @Test
    public void aGenreOfOneSongPlaysIt() {
        List<Song> jazz = GenresSongLoader.getSongsForGenres(app(), 3);
        // The genre's second song is deleted from MediaStore before launch, so the genre holds one
        // song.
        app().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{"" + jazz.get(1).id});
        MainActivity a = main(new Intent("navigate_genres").putExtra("genre_id", 3L).putExtra("navigate_genres", "Jazz"));
        ((RecyclerView) a.findViewById(R.id.recycler_view_songs)).getChildAt(0).performClick();
        idle();
        // The queue must hold only the song that remains.
        assertArrayEquals(new long[]{jazz.get(0).id}, MusicPlayer.getQueue());
        assertEquals(jazz.get(0).id, MusicPlayer.getCurrentAudioId());
    }

    private static void menu(RecyclerView rows, int row, int item) {
        // Clicks the row's overflow view, then calls the popup's listener directly with the item
        // found by id rather than clicking a menu view.
        rows.getChildAt(row).findViewById(R.id.popup_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        // Lets the work started by the item finish before the caller asserts.
        idle();
    }

    private static List<Long> members(long playlist) {
        List<Long> out = new ArrayList<>();
        // Audio ids of the playlist's rows, ordered by play_order; try-with-resources closes the
        // cursor.
        try (Cursor c = app().getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlist),
                new String[]{"audio_id"}, null, null, "play_order")) {
            while (c.moveToNext()) out.add(c.getLong(0));
        }
        return out;
    }

    @Test
    public void genreCardsShowTheLastFmArtInThePalettesColoursAndOpenTheGenre() {
        MainActivity a = main(new Intent());
        RecyclerView list = a.findViewById(R.id.recyclerview);
        List<Genres> genres = GenresLoader.getAllGenres(a);
        // A fresh adapter over every genre replaces whatever the list was showing.
        GenresAdapter adapter = new GenresAdapter(a, genres);
        list.setAdapter(adapter);
        idle();
        View card = list.getChildAt(0), footer = card.findViewById(R.id.footer);
        assertEquals("Classical", ((TextView) card.findViewById(R.id.artist_name)).getText().toString());
        // The scroll bubble shows the name's first letter, "Classical" giving "C".
        assertEquals("C", adapter.getTextToShowInBubble(0));
        // The footer has no background until the art has arrived and its colours are computed.
        await(() -> footer.getBackground() != null);
        Bitmap art = bitmap(card.findViewById(R.id.artistImage));
        // The footer takes the art's vibrant colour, with 0x66000000 as the fallback when there is
        // none.
        assertEquals(Palette.from(art).generate().getVibrantColor(0x66000000), ((ColorDrawable) footer.getBackground()).getColor());
        card.performClick();
        Intent genre = started();
        assertEquals(genres.get(0).id, genre.getLongExtra("genre_id", -1));
        // A card click starts the genre screen by action with the genre's id and name.
        assertEquals("navigate_genres Classical", genre.getAction() + " " + genre.getStringExtra("navigate_genres"));
    }

    @Test
    public void aGenreCardBoundToTheNextGenreTakesNoLateArtOfTheFirst() {
        MainActivity a = main(new Intent());
        GenresAdapter adapter = new GenresAdapter(a, GenresLoader.getAllGenres(a));
        GenresAdapter.ItemHolder card = adapter.onCreateViewHolder(new FrameLayout(a), 0);
        ImageView art = card.itemView.findViewById(R.id.artistImage);
        Drawable before = art.getDrawable();
        // Position 0 is bound and its answer left pending on the main looper; binding position 1
        // happens before that answer runs.
        runAndAwaitPost(() -> adapter.onBindViewHolder(card, 0));
        adapter.onBindViewHolder(card, 1);
        shadowOf(Looper.getMainLooper()).runOneTask(); // the first genre's answer
        assertSame(before, art.getDrawable());
    }

    private static String where() {
        // An empty suffix on the main thread, so answers only match the expected strings when
        // callbacks ran there.
        return Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread";
    }

    @Test
    public void lastFmAnswersOnTheMainThreadWithTheImagesSmallToLargeOrFails() {
        final List<String> answers = new ArrayList<>();
        ArtistInfoListener listener = new ArtistInfoListener() {
            @Override
            public void artistInfoSuccess(LastfmArtist artist) {
                for (Artwork image : artist.mArtwork) answers.add(image.mSize + where());
            }

            @Override
            public void artistInfoFailed() {
                answers.add("failed" + where());
            }
        };
        // "Rock" should yield four artwork sizes, smallest first.
        LastFmClient.getInstance(app()).getArtistInfo(new ArtistQuery("Rock"), listener);
        await(() -> answers.size() == 4);
        // Sent only after the first answer is in, so an empty query's failure is always the fifth
        // entry.
        LastFmClient.getInstance(app()).getArtistInfo(new ArtistQuery(""), listener);
        await(() -> answers.size() == 5);
        assertEquals(Arrays.asList("small", "medium", "large", "extralarge", "failed"), answers);
    }

    @Test
    public void blurringSpreadsAnEdgeOverTheSmallerImage() {
        Bitmap bitmap = Bitmap.createBitmap(120, 30, Bitmap.Config.ARGB_8888);
        // Left half black, right half white, with the edge at x = 60.
        for (int x = 0; x < 120; x++) for (int y = 0; y < 30; y++) bitmap.setPixel(x, y, x < 60 ? Color.BLACK : Color.WHITE);
        Bitmap blurred = ImageUtils.createBlurredImageFromBitmap(bitmap, app(), 3).getBitmap();
        // The scale of 3 shrinks 120x30 to 40x10, which moves the edge to x = 20.
        assertEquals("40x10", blurred.getWidth() + "x" + blurred.getHeight());
        int[] red = new int[40];
        // Red channel along the middle row, y = 5.
        for (int x = 0; x < 40; x++) red[x] = Color.red(blurred.getPixel(x, 5));
        // Dark at x = 0 and light at x = 39, with a graded step either side of x = 20: below half
        // at 17 and above half at 22, so the edge was blurred rather than kept sharp.
        assertTrue(red[0] < 30 && red[17] > 60 && red[17] < 128 && red[22] > 128 && red[22] < 195 && red[39] > 225);
    }
}
