/*
 * Returns every artist with album and track counts, in the order the user chose. When the provider
 * gives no cursor, the result is an empty list rather than null.
 */
package in.veltetix.amplifymusicpro.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import in.veltetix.amplifymusicpro.models.Artist;
import in.veltetix.amplifymusicpro.utils.PreferencesUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the media store's artists with their album and song counts.
 */
public class ArtistLoader {

    /** Every artist, in the stored artist sort order. */
    public static List<Artist> getAllArtists(Context context) {
        List<Artist> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "artist", "number_of_albums", "number_of_tracks"}, null, null,
                PreferencesUtility.getInstance(context).getArtistSortOrder());
        if (cursor == null) return list;
        while (cursor.moveToNext()) {
            // The indexes follow the projection: id, name, number_of_albums, number_of_tracks.
            list.add(new Artist(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3)));
        }
        cursor.close();
        return list;
    }
}
