/*
 * Returns every genre, with its id and name, sorted by name. When the provider gives no cursor,
 * the result is an empty list.
 */
package in.veltetix.amplifymusicpro.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import in.veltetix.amplifymusicpro.models.Genres;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the media store's genres.
 */
public class GenresLoader {

    /** Every genre, by name. */
    public static List<Genres> getAllGenres(Context context) {
        List<Genres> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "name"}, null, null, "name");
        if (cursor == null) return list;
        while (cursor.moveToNext()) {
            // Index 0 is _id and index 1 is name, as in the projection.
            list.add(new Genres(cursor.getLong(0), cursor.getString(1)));
        }
        cursor.close();
        return list;
    }
}
