/*
 * Stand-in for Android's media store (the "media" content provider behind MediaStore's URIs and columns)
 * under Robolectric. An in-memory SQLite database, filled from a songs file (see songs.tsv), answers the
 * audio, artist, album, genre, playlist and video URIs of the "external" volume, so that the app's own
 * selections, parameters, projections and sort orders run for real. Artists and albums are views with
 * their counts; playlists and their members can be inserted and deleted; images that the app stores are
 * kept in its cache folder.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    private static final String AUDIO = "title TEXT, title_key TEXT, artist TEXT, artist_id INTEGER, artist_key TEXT,"
            + " album TEXT, album_id INTEGER, album_key TEXT, duration INTEGER, year INTEGER, track INTEGER, _data TEXT,"
            + " is_music INTEGER, mime_type TEXT, date_added INTEGER, _display_name TEXT, size INTEGER";
    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY, " + AUDIO + ")",
            "CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)",
            "CREATE TABLE genre_map (audio_id INTEGER, genre_id INTEGER)",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT, date_added INTEGER)",
            "CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY, audio_id INTEGER, playlist_id INTEGER, play_order INTEGER)",
            "CREATE TABLE video (_id INTEGER PRIMARY KEY, title TEXT, _display_name TEXT, _data TEXT, duration INTEGER,"
                    + " size INTEGER, date_added INTEGER, mime_type TEXT)",
            "CREATE TABLE images (_id INTEGER PRIMARY KEY, title TEXT, _display_name TEXT, _data TEXT, mime_type TEXT,"
                    + " date_added INTEGER, date_modified INTEGER, is_pending INTEGER)",
            "CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key, COUNT(DISTINCT album_id) AS number_of_albums,"
                    + " COUNT(*) AS number_of_tracks FROM audio WHERE is_music=1 GROUP BY artist_id",
            "CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, album_key, artist, artist_id, COUNT(*) AS numsongs,"
                    + " MIN(year) AS minyear, MAX(year) AS maxyear FROM audio WHERE is_music=1 GROUP BY album_id",
            "CREATE VIEW artist_albums AS SELECT a.*, s.artist_id AS for_artist, COUNT(*) AS numsongs_by_artist"
                    + " FROM albums a JOIN audio s ON s.album_id=a._id AND s.is_music=1 GROUP BY a._id, s.artist_id",
            "CREATE VIEW genre_members AS SELECT audio.*, audio._id AS audio_id, m.genre_id"
                    + " FROM audio JOIN genre_map m ON m.audio_id=audio._id",
            "CREATE VIEW playlist_members AS SELECT " + AUDIO.replaceAll("(\\w+) (TEXT|INTEGER)", "audio.$1")
                    + ", m._id, m.audio_id, m.playlist_id, m.play_order FROM playlist_map m JOIN audio ON audio._id=m.audio_id"};

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /** Per match: the table or view read, the column that the path's id (segment 3) filters, the table written. */
    private static final String[][] TABLES = {
            {"audio", null, "audio"}, {"audio", "_id", "audio"},
            {"artists", null, null}, {"artists", "_id", null}, {"artist_albums", "for_artist", null},
            {"albums", null, null}, {"albums", "_id", null},
            {"genres", null, null}, {"genres", "_id", null}, {"genre_members", "genre_id", null},
            {"playlists", null, "playlists"}, {"playlists", "_id", "playlists"},
            {"playlist_members", "playlist_id", "playlist_map"},
            {"video", null, "video"}, {"video", "_id", "video"}, {"images", null, "images"}, {"images", "_id", "images"}};

    static {
        String[] paths = {"audio/media", "audio/media/#", "audio/artists", "audio/artists/#", "audio/artists/#/albums",
                "audio/albums", "audio/albums/#", "audio/genres", "audio/genres/#", "audio/genres/#/members",
                "audio/playlists", "audio/playlists/#", "audio/playlists/#/members", "video/media", "video/media/#",
                "images/media", "images/media/#"};
        // Only the "external" volume is matched; URIs of other volumes, such as "internal", throw
        // IllegalArgumentException in table(), while the real media store answers them.
        for (int i = 0; i < paths.length; i++) MATCHER.addURI("media", "external/" + paths[i], i);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String sql : SCHEMA) db.execSQL(sql);
        return true;
    }

    private static String[] table(Uri uri) {
        int m = MATCHER.match(uri);
        if (m < 0) throw new IllegalArgumentException("Unknown URI " + uri);
        return TABLES[m];
    }

    private static String where(String[] t, String selection) {
        String w = t[1] == null ? null : t[1] + "=?";
        if (selection == null || selection.isEmpty()) return w;
        return w == null ? selection : w + " AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] t, String[] selectionArgs) {
        if (t[1] == null) return selectionArgs;
        List<String> l = new ArrayList<>();
        l.add(uri.getPathSegments().get(3));
        if (selectionArgs != null) l.addAll(Arrays.asList(selectionArgs));
        return l.toArray(new String[0]);
    }

    private static String writable(Uri uri, String[] t) {
        if (t[2] == null) throw new UnsupportedOperationException("Read-only URI " + uri);
        return t[2];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] t = table(uri);
        Cursor c = db.query(t[0], projection, where(t, selection), args(uri, t, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] t = table(uri);
        String table = writable(uri, t);
        ContentValues v = new ContentValues(values);
        if (t[1] != null) v.put(t[1], Long.parseLong(uri.getPathSegments().get(3)));
        if (!v.containsKey("date_added") && !table.equals("playlist_map"))
            v.put("date_added", System.currentTimeMillis() / 1000);
        long id = db.insert(table, null, v);
        if (id < 0) return null;
        changed(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] t = table(uri);
        int n = db.delete(writable(uri, t), where(t, selection), args(uri, t, selectionArgs));
        db.execSQL("DELETE FROM playlist_map WHERE playlist_id NOT IN (SELECT _id FROM playlists)"
                + " OR audio_id NOT IN (SELECT _id FROM audio)");
        db.execSQL("DELETE FROM genre_map WHERE audio_id NOT IN (SELECT _id FROM audio)");
        if (n > 0) changed(uri);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] t = table(uri);
        int n = db.update(writable(uri, t), values, where(t, selection), args(uri, t, selectionArgs));
        if (n > 0) changed(uri);
        return n;
    }

    /** Files of the images that the app stores (MediaStore.Images.Media.insertImage); no other file (album art) exists. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // TABLES.length - 1 is the match for images/media/#, so only a stored image opens; album
        // art and the song and video files throw FileNotFoundException here, unlike the real
        // store.
        if (MATCHER.match(uri) != TABLES.length - 1) throw new FileNotFoundException(uri.toString());
        File file = new File(getContext().getCacheDir(), "media/images/" + uri.getLastPathSegment());
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any URI, while the real media store names a type for each.
        return null;
    }

    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Fills the store from a songs file: tab-separated sections "[songs]", "[videos]" and "[playlists]", each
     * opened by a header line naming its columns; '#' starts a comment line. Songs get ids 1, 2, ... in file
     * order; artists, albums and genres get ids in order of first appearance; playlists list their songs' titles
     * separated by " | ".
     */
    public void load(Reader in) throws IOException {
        BufferedReader r = new BufferedReader(in);
        Map<String, Long> artists = new HashMap<>(), albums = new HashMap<>(), genres = new HashMap<>(), titles = new HashMap<>();
        String section = null, line;
        List<String> head = null;
        long now = System.currentTimeMillis() / 1000;
        db.beginTransaction();
        try {
            while ((line = r.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                if (line.startsWith("[")) {
                    section = line.substring(1, line.indexOf(']'));
                    head = null;
                    continue;
                }
                String[] f = line.split("\t");
                if (head == null) {
                    head = Arrays.asList(f);
                    continue;
                }
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < f.length && i < head.size(); i++) row.put(head.get(i), f[i].trim());
                if ("songs".equals(section)) {
                    // date_added steps back one day per song already loaded: the first song gets
                    // now, the second now - 86400, the third now - 172800.
                    ContentValues v = media(row, now - 86400L * titles.size());
                    String artist = row.get("artist"), album = row.get("album");
                    v.put("artist", artist);
                    v.put("artist_key", MediaStore.Audio.keyFor(artist));
                    v.put("artist_id", idFor(artists, artist));
                    v.put("album", album);
                    v.put("album_key", MediaStore.Audio.keyFor(album));
                    v.put("album_id", idFor(albums, album));
                    v.put("title_key", MediaStore.Audio.keyFor(row.get("title")));
                    v.put("year", Integer.parseInt(row.get("year")));
                    v.put("track", Integer.parseInt(row.get("track")));
                    v.put("is_music", 1);
                    long id = db.insert("audio", null, v);
                    titles.put(row.get("title"), id);
                    Long genre = genres.get(row.get("genre"));
                    if (genre == null) {
                        ContentValues g = new ContentValues();
                        g.put("name", row.get("genre"));
                        genres.put(row.get("genre"), genre = db.insert("genres", null, g));
                    }
                    ContentValues m = new ContentValues();
                    m.put("audio_id", id);
                    m.put("genre_id", genre);
                    db.insert("genre_map", null, m);
                } else if ("videos".equals(section)) {
                    db.insert("video", null, media(row, now));
                } else if ("playlists".equals(section)) {
                    ContentValues p = new ContentValues();
                    p.put("name", row.get("name"));
                    p.put("date_added", now);
                    long pid = db.insert("playlists", null, p);
                    String[] songs = row.get("songs").split("\\s*\\|\\s*");
                    for (int i = 0; i < songs.length; i++) {
                        ContentValues m = new ContentValues();
                        m.put("playlist_id", pid);
                        m.put("audio_id", titles.get(songs[i]));
                        m.put("play_order", i);
                        db.insert("playlist_map", null, m);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The file columns that songs and videos share: title, duration, path; size at 320 kbit/s. */
    private static ContentValues media(Map<String, String> row, long added) {
        ContentValues v = new ContentValues();
        String path = row.get("path"), ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        int duration = Integer.parseInt(row.get("duration_ms"));
        v.put("title", row.get("title"));
        v.put("duration", duration);
        v.put("_data", path);
        v.put("_display_name", path.substring(path.lastIndexOf('/') + 1));
        // The size is derived from the duration rather than read from a file: 320 kbit/s is 40
        // bytes per ms, so 180000 ms gives 7200000 bytes.
        v.put("size", duration * 40L);
        v.put("date_added", added);
        // The MIME type comes from the path's extension alone; for example, "flac" gives
        // "audio/flac".
        v.put("mime_type", ext.equals("mp3") ? "audio/mpeg" : ext.equals("mp4") ? "video/mp4"
                : ext.equals("m4a") ? "audio/mp4" : "audio/" + ext);
        return v;
    }

    private static long idFor(Map<String, Long> ids, String name) {
        Long id = ids.get(name);
        if (id == null) ids.put(name, id = ids.size() + 1L);
        return id;
    }
}
