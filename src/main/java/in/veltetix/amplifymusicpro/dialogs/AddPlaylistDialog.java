/*
 * Lets the user add one song to a playlist. The dialog lists "New playlist" first and then the
 * device's playlists, loaded once when the dialog is created. Choosing a playlist calls
 * addToPlaylist directly. "New playlist" first calls askName, which inserts the playlist row and
 * then calls addToPlaylist with the new id.
 */
package in.veltetix.amplifymusicpro.dialogs;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Toast;

import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.dataloaders.PlaylistLoader;
import in.veltetix.amplifymusicpro.models.Playlist;
import in.veltetix.amplifymusicpro.models.Song;

import java.util.List;

/**
 * Lists "New playlist" and the device's playlists. Choosing a playlist adds the song to it in the
 * media store; "New playlist" asks a name, makes that playlist and adds the song.
 */
public class AddPlaylistDialog extends DialogFragment {

    /**
     * Only the song id goes into the arguments, so the dialog can be rebuilt from its bundle.
     */
    public static AddPlaylistDialog newInstance(Song song) {
        AddPlaylistDialog dialog = new AddPlaylistDialog();
        Bundle args = new Bundle();
        args.putLong("song_id", song.id);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        final long songId = getArguments().getLong("song_id");
        // names is shifted by one against this list: index 0 is "New playlist", and index i+1 is
        // playlist i.
        final List<Playlist> playlists = PlaylistLoader.getPlaylists(context, false);
        String[] names = new String[playlists.size() + 1];
        names[0] = getString(R.string.new_playlist);
        for (int i = 0; i < playlists.size(); i++) names[i + 1] = playlists.get(i).name;
        return new AlertDialog.Builder(context).setTitle(R.string.add_to_playlist)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is an index into names, so which - 1 maps back to the list; for
                        // example, which 2 is playlists.get(1).
                        if (which == 0) askName(context, songId);
                        else addToPlaylist(context, playlists.get(which - 1).id, playlists.get(which - 1).name, songId);
                    }
                }).create();
    }

    private static void askName(final Context context, final long songId) {
        final EditText input = new EditText(context);
        input.setHint(R.string.playlist_name);
        new AlertDialog.Builder(context).setTitle(R.string.new_playlist).setView(input)
                .setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().trim();
                        // A blank or whitespace-only name creates nothing, and the dialog simply
                        // closes.
                        if (name.isEmpty()) return;
                        ContentValues values = new ContentValues();
                        values.put("name", name);
                        // The insert returns the new row's URI, and parseId takes the id from its
                        // last segment. With a null URI, nothing is added.
                        Uri playlist = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                        if (playlist != null) addToPlaylist(context, ContentUris.parseId(playlist), name, songId);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Adds the song after the playlist's last one (play_order one past the highest). */
    private static void addToPlaylist(Context context, long playlistId, String name, long songId) {
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // An empty playlist, or one whose query returns no cursor, gets play_order 1.
        int order = 1;
        // Sorting descending puts the highest play_order first. For example, orders 1, 2 and 5
        // give 6, because gaps are not filled.
        Cursor cursor = context.getContentResolver().query(members, new String[]{"play_order"}, null, null, "play_order DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) order = cursor.getInt(0) + 1;
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("audio_id", songId);
        values.put("play_order", order);
        context.getContentResolver().insert(members, values);
        Toast.makeText(context, context.getString(R.string.added_to, name), Toast.LENGTH_SHORT).show();
    }
}
