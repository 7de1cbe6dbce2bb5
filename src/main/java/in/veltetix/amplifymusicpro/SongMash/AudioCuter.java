/*
 * Fills three labels for one song: the title straight from the intent, and the artist and album
 * from a media-store query on the song's id.
 */
package in.veltetix.amplifymusicpro.SongMash;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import in.veltetix.amplifymusicpro.R;

/**
 * Shows the song chosen in AudioSelector: extra "song" (its id) and "title", with its artist and
 * album read from the media store.
 */
public class AudioCuter extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_cuter);
        ((TextView) findViewById(R.id.cuter_title)).setText(getIntent().getStringExtra("title"));
        // -1 when the extra is absent, which matches no row, so only the title is shown.
        long songId = getIntent().getLongExtra("song", -1);
        // Only the two needed columns are requested, and they are read by index 0 and 1.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM},
                MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(songId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ((TextView) findViewById(R.id.cuter_artist)).setText(cursor.getString(0));
                ((TextView) findViewById(R.id.cuter_album)).setText(cursor.getString(1));
            }
            cursor.close();
        }
    }
}
