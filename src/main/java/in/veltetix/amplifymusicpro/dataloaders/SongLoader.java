/*
 * Reads songs from the media store. Every public query goes through getSongs, which always adds
 * is_music=1 and passes the cursor to read. read builds Song objects, can filter by exact parent
 * folder and stops at a limit. GenresSongLoader also relies on read and columns, so COLUMNS,
 * columns and read have to stay in agreement.
 */
package in.veltetix.amplifymusicpro.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import in.veltetix.amplifymusicpro.models.Song;
import in.veltetix.amplifymusicpro.utils.PreferencesUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads songs (is_music=1) from the media store.
 */
public class SongLoader {
    /**
     * read looks up every column except the id by name. _data is included so the folder filter can
     * check each file's parent.
     */
    private static final String[] COLUMNS = {"_id", "album_id", "artist_id", "title", "artist", "album",
            "duration", "_data"};

    /** Every song, in the stored song sort order. */
    public static ArrayList<Song> getAllSongs(Context context) {
        return getSongs(context, null, null, PreferencesUtility.getInstance(context).getSongSortOrder(), null, Integer.MAX_VALUE);
    }

    /** At most limit songs whose title holds the query. */
    public static ArrayList<Song> searchSongs(Context context, String query, int limit) {
        // Wrapping the query in % turns it into a substring match; for example "love" matches
        // "Lovely Day".
        return getSongs(context, "title LIKE ?", new String[]{"%" + query + "%"}, "title_key", null, limit);
    }

    /** The album's songs in track order. */
    public static ArrayList<Song> getSongsForAlbum(Context context, long albumId) {
        return getSongs(context, "album_id=?", new String[]{String.valueOf(albumId)}, "track, title_key", null, Integer.MAX_VALUE);
    }

    /** The artist's songs, album by album in track order. */
    public static ArrayList<Song> getSongsForArtist(Context context, long artistId) {
        return getSongs(context, "artist_id=?", new String[]{String.valueOf(artistId)}, "album, track", null, Integer.MAX_VALUE);
    }

    /** The songs right in the folder (not in its subfolders), by title. */
    public static ArrayList<Song> getSongsForFolder(Context context, String folder) {
        // LIKE "folder/%" also matches subfolders, so the folder argument makes read drop every
        // file whose parent is not exactly folder. For example, with /music, /music/a.mp3 is kept,
        // while /music/x/b.mp3 matches the LIKE but is dropped.
        return getSongs(context, "_data LIKE ?", new String[]{folder + "/%"}, "title_key", folder, Integer.MAX_VALUE);
    }

    /** The songs of the ids, in the order of the ids; ids not found are left out. */
    public static ArrayList<Song> getSongsForIds(Context context, long[] ids) {
        ArrayList<Song> list = new ArrayList<>();
        if (ids == null || ids.length == 0) return list;
        String[] args = new String[ids.length];
        // The clause opens with one ? and adds ",?" for each id after the first. For example, ids
        // {5, 9, 2} give "_id IN (?,?,?)" with the arguments "5", "9" and "2".
        StringBuilder marks = new StringBuilder("_id IN (?");
        for (int i = 0; i < ids.length; i++) {
            args[i] = String.valueOf(ids[i]);
            if (i > 0) marks.append(",?");
        }
        Map<Long, Song> byId = new HashMap<>();
        // The query passes no sort order, so the results are keyed by id and the loop below
        // restores the caller's order. A duplicated id in the input yields the same Song twice.
        for (Song song : getSongs(context, marks.append(")").toString(), args, null, null, Integer.MAX_VALUE)) byId.put(song.id, song);
        for (long id : ids) if (byId.containsKey(id)) list.add(byId.get(id));
        return list;
    }

    /** The folders that hold songs, with the number of songs right in each, by path. */
    public static TreeMap<String, Integer> getFolders(Context context) {
        TreeMap<String, Integer> folders = new TreeMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data"}, "is_music=1", null, null);
        if (cursor == null) return folders;
        while (cursor.moveToNext()) {
            String folder = parent(cursor.getString(0));
            // Songs whose path has no parent are skipped. The TreeMap keeps the folders in string
            // order of their paths, and each count is the number of songs directly in that folder.
            if (folder != null) folders.put(folder, folders.containsKey(folder) ? folders.get(folder) + 1 : 1);
        }
        cursor.close();
        return folders;
    }

    private static String parent(String path) {
        // The parent is null when the path has no separator; getFolders and the folder filter both
        // treat that as "no folder".
        return path == null ? null : new File(path).getParent();
    }

    /**
     * Songs of the selection (values as parameters) in the order; with a folder, only the songs
     * whose file lies right in it; at most limit.
     */
    static ArrayList<Song> getSongs(Context context, String selection, String[] args, String order, String folder, int limit) {
        // The caller's selection is joined after is_music=1 with AND. For example, searchSongs
        // becomes "is_music=1 AND title LIKE ?".
        return read(context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMNS,
                "is_music=1" + (selection == null ? "" : " AND " + selection), args, order), "_id", folder, limit);
    }

    /** Songs of a cursor that has the columns of COLUMNS, the song id in idColumn. Closes it. */
    static ArrayList<Song> read(Cursor cursor, String idColumn, String folder, int limit) {
        ArrayList<Song> list = new ArrayList<>();
        if (cursor == null) return list;
        // The id column is resolved by name, so read works both with _id from the media table and
        // with audio_id from genre members.
        int id = cursor.getColumnIndex(idColumn);
        // The limit is checked before the cursor moves, so reading stops as soon as limit songs
        // are kept. Rows dropped by the folder filter do not count toward the limit.
        while (list.size() < limit && cursor.moveToNext()) {
            if (folder != null && !folder.equals(parent(cursor.getString(cursor.getColumnIndex("_data"))))) continue;
            list.add(new Song(cursor.getLong(id), cursor.getLong(cursor.getColumnIndex("album_id")),
                    cursor.getLong(cursor.getColumnIndex("artist_id")), cursor.getString(cursor.getColumnIndex("title")),
                    cursor.getString(cursor.getColumnIndex("artist")), cursor.getString(cursor.getColumnIndex("album")),
                    cursor.getInt(cursor.getColumnIndex("duration"))));
        }
        cursor.close();
        return list;
    }

    /** The column set of a song query, with the song id under idColumn. */
    static String[] columns(String idColumn) {
        // The clone leaves the shared COLUMNS unchanged; for example, columns("audio_id") gives
        // {"audio_id", "album_id", ...}.
        String[] columns = COLUMNS.clone();
        columns[0] = idColumn;
        return columns;
    }
}
