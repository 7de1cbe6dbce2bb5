/*
 * Starts the app's screens. Most methods build an explicit Intent, either for MainActivity with an
 * action string and an id extra or for another activity, and pass it to start, which adds
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. The suggested-playlist method
 * instead swaps a fragment into the current activity, which must be a FragmentActivity or the cast
 * fails.
 */
package in.veltetix.amplifymusicpro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.View;

import in.veltetix.amplifymusicpro.R;
import in.veltetix.amplifymusicpro.activities.EqualizerActivity;
import in.veltetix.amplifymusicpro.activities.MainActivity;
import in.veltetix.amplifymusicpro.activities.NowPlayingActivity;
import in.veltetix.amplifymusicpro.activities.SettingsActivity;
import in.veltetix.amplifymusicpro.fragments.SuggestedPlaylistDetailFragment;

public class NavigationUtils {

    /**
     * Shows a suggested playlist (its genre ids, comma separated, and its name) in MainActivity's
     * fragment container; back returns to the list.
     */
    public static void navigateToSuggestedPlaylistDetail(Activity activity, String genreIds, String name) {
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, SuggestedPlaylistDetailFragment.newInstance(genreIds, name, false, null))
                .addToBackStack(null)
                .commit();
    }

    /**
     * Opens the genre's songs in MainActivity. The shared-element pair is not used: the genre opens
     * in a new MainActivity.
     */
    public static void navigateToGenres(Context context, long genreId, String name, Pair<View, String> transitionViews) {
        // The action names the screen. "genre_id" holds the id, and the extra keyed by the
        // action's own name, "navigate_genres", holds the genre's name.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("navigate_genres");
        intent.putExtra("genre_id", genreId);
        intent.putExtra("navigate_genres", name);
        start(context, intent);
    }

    public static void navigateToNowplaying(Context context, boolean withAnimations) {
        start(context, new Intent(context, NowPlayingActivity.class));
    }

    /**
     * Album and artist both open MainActivity; only the action and the extra key tell them apart.
     */
    public static void goToAlbum(Context context, long albumId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("navigate_album");
        intent.putExtra("album_id", albumId);
        start(context, intent);
    }

    public static void goToArtist(Context context, long artistId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("navigate_artist");
        intent.putExtra("artist_id", artistId);
        start(context, intent);
    }

    public static void navigateToEqualizer(Context context) {
        start(context, new Intent(context, EqualizerActivity.class));
    }

    public static void navigateToSettings(Context context) {
        start(context, new Intent(context, SettingsActivity.class));
    }

    private static void start(Context context, Intent intent) {
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context outside any
        // task, such as the application context or a service. An Activity context starts it in its
        // own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
