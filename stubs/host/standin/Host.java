/*
 * Stand-in for the device around the app under Robolectric: the media store (MediaStoreProvider, filled from
 * songs.tsv or the file named by system property "songs"), media playback of any path (Robolectric's
 * MediaPlayer shadow, with the songs' durations), a frame in each video of the store (for thumbnails), the
 * manifest's permissions granted, MusicService reachable through its own bindService and no other service
 * (Robolectric runs no service by itself), the Last.fm API (LastFmServer) as the app's "lastfm_api_url"
 * setting and the YouTube search (YoutubeSearchServer) as its "youtube_api_url" setting, and the contacts
 * (ContactsProvider). Tests and AppStart call setUp().
 */
package standin;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import in.veltetix.amplifymusicpro.MusicService;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

    /** Duration (ms) that MediaPlayer reports for a path or address the songs file does not know. */
    public static final int DEFAULT_DURATION = 180000;

    private Host() {
    }

    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        String songs = System.getProperty("songs");
        try (InputStream in = songs != null ? new FileInputStream(songs) : Host.class.getResourceAsStream("songs.tsv");
             Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            store.load(r);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the songs file " + (songs != null ? songs : "songs.tsv"), e);
        }

        // MediaPlayer accepts any data source; the store's files (by path or content URI) keep their durations
        final Map<DataSource, Integer> durations = new HashMap<>();
        for (Uri base : new Uri[]{MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI}) {
            try (Cursor c = app.getContentResolver().query(base, new String[]{"_id", "_data", "duration"}, null, null, null)) {
                while (c.moveToNext()) {
                    durations.put(DataSource.toDataSource(c.getString(1)), c.getInt(2));
                    durations.put(DataSource.toDataSource(app, ContentUris.withAppendedId(base, c.getLong(0))), c.getInt(2));
                    if (base == MediaStore.Video.Media.EXTERNAL_CONTENT_URI) videoFrame(c.getString(1), c.getInt(2));
                }
            }
        }
        // Every data source opens: it reports its stored duration or DEFAULT_DURATION, while a
        // device fails to open a path that does not exist.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(
                durations.containsKey(ds) ? durations.get(ds) : DEFAULT_DURATION, 0));

        try {
            String[] permissions = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // Every requested permission is granted at once, with none of the user prompts a
            // device shows.
            if (permissions != null) shadowOf(app).grantPermissions(permissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }

        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lastfm_api_url", LastFmServer.start()).commit();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot start the Last.fm stand-in", e);
        }

        MusicService service = Robolectric.setupService(MusicService.class);
        // One MusicService is created here and its binder is handed to every bind, while a device
        // creates the service when it is first bound.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MusicService.class),
                new ComponentName(app, MusicService.class), service.onBind(null));
        // No store app here: its billing service does not bind (Robolectric would connect it to a null binder).
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("youtube_api_url", YoutubeSearchServer.root()).commit();
        ContactsProvider.setUp(app);
    }

    /** The video file's size, length and its middle frame (what ThumbnailUtils reads): a plain 320x180 picture. */
    private static void videoFrame(String path, int duration) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "180");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        Bitmap frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xff3f6e8c);
        // Every video gets the same picture at its midpoint in microseconds; for example, 60000 ms
        // gives 30000000 µs.
        ShadowMediaMetadataRetriever.addFrame(path, duration * 500L, frame);
    }
}
