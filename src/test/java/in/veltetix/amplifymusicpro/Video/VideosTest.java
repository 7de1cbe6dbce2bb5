/*
 * Robolectric tests for the video screens. VideoActivity lists recorded files from the
 * Amplify/Song Smash folder on external storage first, drawn with the bundled songmash picture.
 * After them come MediaStore video rows, each with a duration text and a frame thumbnail. With
 * fromRecorded set, only the folder is listed. Other tests cover VideoPlayer from launch to
 * completion, the row menu's delete and share, and HelpAdapter's expanding rows.
 */
package in.veltetix.amplifymusicpro.Video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowVideoView;

import at.blogc.android.views.ExpandableTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.veltetix.amplifymusicpro.AppTest;
import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.adapters.HelpAdapter;
import in.veltetix.amplifymusicpro.models.Help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideosTest extends AppTest {

    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "Amplify/Song Smash");
    }

    /** Two recorded videos and a note in the Song Smash folder; the videos' names as listFiles gives them, reversed. */
    private static List<String> recorded() throws Exception {
        File dir = folder();
        dir.mkdirs();
        // notes.txt is there to show that only .mp4 files are listed.
        for (String n : new String[]{"Take One.mp4", "Take Two.mp4", "notes.txt"}) new File(dir, n).createNewFile();
        List<String> names = new ArrayList<>();
        for (File f : dir.listFiles()) if (f.getName().endsWith(".mp4")) names.add(0, f.getName());
        return names;
    }

    private static RecyclerView list(boolean fromRecorded) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("fromRecorded", fromRecorded);
        return launch(VideoActivity.class, i).findViewById(R.id.video_recycle);
    }

    /**
     * Assumes the row's image has been set to a BitmapDrawable.
     */
    private static Bitmap art(RecyclerView list, int row) {
        return ((BitmapDrawable) ((ImageView) list.getChildAt(row).findViewById(R.id.video_art)).getDrawable()).getBitmap();
    }

    /**
     * Compares one middle pixel, which is enough to tell the bundled picture from a frame or an
     * icon.
     */
    private static int middle(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Picks the row's menu item. */
    private static void menu(RecyclerView list, int row, int item) {
        list.getChildAt(row).findViewById(R.id.iv_overflow).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the item, without clicking the shown menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        idle();
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Counts MediaStore video rows whose _data equals the path: 1 while the row exists, 0 after a
     * delete.
     */
    private static int stored(String path) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, "_data=?", new String[]{path}, null).getCount();
    }

    @Test
    public void listsTheRecordedThenTheStoredVideos() throws Exception {
        List<String> shown = recorded();
        VideoActivity a = launch(VideoActivity.class, null);
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        assertEquals("Videos", toolbar.getTitle().toString());
        RecyclerView list = a.findViewById(R.id.video_recycle);
        // Each stored row gives a name and then a duration text, such as "03:25".
        shown.addAll(Arrays.asList("Live at the Harbour.mp4", "30:34", "Golden Hour (Official Video).mp4", "03:25",
                "Studio Diary.mp4", "10:12"));
        assertEquals(shown, texts(list));
        // the bundled picture for the folder's files, a frame of the file (not the 24dp fallback icon) for the others
        assertEquals(middle(BitmapFactory.decodeResource(a.getResources(), R.drawable.songmash)), middle(art(list, 0)));
        // Row 2's thumbnail arrives asynchronously. The test waits until the bitmap is as wide as
        // the view, which the small fallback icon would not be.
        int width = list.getChildAt(2).findViewById(R.id.video_art).getWidth();
        for (int i = 0; i < 50 && art(list, 2).getWidth() != width; i++) idle();
        assertEquals(width, art(list, 2).getWidth());
        assertUnpaidAndBackArrowCloses(a, a.billingProcessor, toolbar);
    }

    @Test
    public void fromRecordedListsOnlyTheFolder() throws Exception {
        assertEquals(recorded(), texts(list(true)));
    }

    @Test
    public void aTappedVideoPlaysUntilItsEnd() {
        RecyclerView list = list(false);
        // Row 1 is Golden Hour. The intent carries its name, and the player loads its full path.
        list.getChildAt(1).performClick();
        Intent started = started();
        assertEquals(VideoPlayer.class.getName(), started.getComponent().getClassName());
        assertEquals("Golden Hour (Official Video).mp4", started.getStringExtra("name"));
        VideoPlayer player = launch(VideoPlayer.class, started);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_player));
        assertEquals("/sdcard/Movies/Golden Hour (Official Video).mp4", video.getVideoURIString());
        // Prepared starts the video, and completion finishes the player. Launched with no intent,
        // the player finishes at once.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertFalse(player.isFinishing());
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());

        assertTrue(launch(VideoPlayer.class, null).isFinishing());
    }

    @Test
    public void theRowMenuDeletesTheStoreRowOrTheFileAndShares() throws Exception {
        List<String> folder = recorded();
        RecyclerView list = list(false);
        // Row 3 is Golden Hour in the store, because the two folder files come first. Confirming
        // the delete removes only its MediaStore row, and the five rows drop to 4.
        menu(list, 3, R.id.menu_delete);
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getView()).contains("Are you sure you want to delete Golden Hour (Official Video).mp4 ?"));
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(0, stored("/sdcard/Movies/Golden Hour (Official Video).mp4"));
        assertEquals(1, stored("/sdcard/DCIM/Camera/Studio Diary.mp4"));
        assertFalse(texts(list).contains("Golden Hour (Official Video).mp4"));
        assertEquals(4, list.getAdapter().getItemCount());

        // Row 0 is a folder file. Deleting it removes the file from disk, and the other folder
        // file moves to the top.
        menu(list, 0, R.id.menu_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertFalse(new File(folder(), folder.get(0)).exists());
        assertTrue(new File(folder(), folder.get(1)).exists());
        assertEquals(folder.get(1), texts(list).get(0));

        menu(list, 0, R.id.menu_share);
        Intent chooser = started(), send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(new File(folder(), folder.get(1))), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void helpRowsShowTheHeadingAndTheHeadingTogglesTheDetails() {
        RecyclerView list = list(false);
        // Each help row shows its heading and then its details. Clicking the heading toggles only
        // that row's details, and the first row stays collapsed.
        list.setAdapter(new HelpAdapter(Arrays.asList(new Help("Playing", "Tap a song to play it."),
                new Help("Equalizer", "Open it from the menu.")), list.getContext()));
        idle();
        assertEquals(Arrays.asList("Playing", "Tap a song to play it.", "Equalizer", "Open it from the menu."), texts(list));
        ExpandableTextView details = list.getChildAt(1).findViewById(R.id.expandableTextView);
        for (boolean expanded : new boolean[]{true, false}) {
            list.getChildAt(1).findViewById(R.id.tv_heading).performClick();
            idle();
            assertEquals(expanded, details.isExpanded());
        }
        assertFalse(((ExpandableTextView) list.getChildAt(0).findViewById(R.id.expandableTextView)).isExpanded());
    }
}
