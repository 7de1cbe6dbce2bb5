/*
 * Returns one genre's songs by handing the members cursor to SongLoader.read. The query reuses
 * SongLoader's column set, so both loaders build Song objects the same way.
 */
package in.veltetix.amplifymusicpro.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import in.veltetix.amplifymusicpro.models.Song;

import java.util.ArrayList;

/**
 * Reads the songs of one genre from the media store.
 */
public class GenresSongLoader {

    /** The genre's songs by title; a member's song id is its audio_id. */
    public static ArrayList<Song> getSongsForGenres(Context context, long genreId) {
        // The id slot of the column set is replaced by audio_id, and read takes the song id from
        // that column. A null folder and Integer.MAX_VALUE mean no folder filter and no limit.
        return SongLoader.read(context.getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                SongLoader.columns("audio_id"), "is_music=1", null, "title_key"), "audio_id", null, Integer.MAX_VALUE);
    }
}
