/*
 * Lists the device's playlists and deletes them by id. Each listed playlist costs one extra
 * members query for its count, so n playlists take n+1 queries.
 */
package in.veltetix.amplifymusicpro.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import in.veltetix.amplifymusicpro.models.Playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and deletes the device's playlists in the media store.
 */
public class PlaylistLoader {

    /**
     * The playlists by name, each with its song count. defaultIncluded is the callers' flag for
     * built-in playlists; the device's playlists are all there are here.
     */
    public static List<Playlist> getPlaylists(Context context, boolean defaultIncluded) {
        List<Playlist> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "name"}, null, null, "name");
        if (cursor == null) return list;
        while (cursor.moveToNext()) {
            // The count comes from a separate members query run while the outer cursor is still
            // open.
            list.add(new Playlist(cursor.getLong(0), cursor.getString(1), countSongs(context, cursor.getLong(0))));
        }
        cursor.close();
        return list;
    }

    /**
     * The count is the row count of the members cursor, and 0 when the provider returns none.
     */
    private static int countSongs(Context context, long playlistId) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{"audio_id"}, null, null, null);
        if (cursor == null) return 0;
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public static void deletePlaylists(Context context, long playlistId) {
        // The id is passed as a selection argument, so at most the row with that _id matches.
        context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "_id=?",
                new String[]{String.valueOf(playlistId)});
    }
}
