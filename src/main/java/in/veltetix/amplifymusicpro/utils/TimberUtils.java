/*
 * Small static helpers: platform version checks, the media-store album art URI for an album id,
 * and a share chooser for one song's content URI.
 */
package in.veltetix.amplifymusicpro.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

public class TimberUtils {

    /**
     * What a list of songs handed to the player came from.
     */
    public enum IdType {
        NA
    }

    public static boolean isMarshmallow() {
        // Each check is true on the named release and on every later one.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static Uri getAlbumArtUri(long albumId) {
        // The id is appended as the last path segment of the album art content URI.
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * Offers the song's media-store entry to the apps that take audio.
     */
    public static void shareTrack(Context context, long id) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        share.putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
        Intent chooser = Intent.createChooser(share, "Share");
        // A chooser started from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
