/*
 * Returns one artist's albums, sorted by album key, with each album's song count. When the
 * provider returns no cursor, the result is an empty list.
 */
package in.veltetix.amplifymusicpro.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import in.veltetix.amplifymusicpro.models.Album;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads one artist's albums from the media store.
 */
public class ArtistAlbumLoader {

    /** The artist's albums by name, each with its song count. */
    public static List<Album> getAlbumsForArtist(Context context, long artistId) {
        List<Album> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.Albums.getContentUri("external", artistId),
                new String[]{"_id", "album", "numsongs"}, null, null, "album_key");
        if (cursor == null) return list;
        while (cursor.moveToNext()) {
            // The indexes follow the projection: 0 is _id, 1 is album and 2 is numsongs.
            list.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getInt(2)));
        }
        cursor.close();
        return list;
    }
}
