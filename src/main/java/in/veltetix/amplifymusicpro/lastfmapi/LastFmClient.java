/*
 * Fetches Last.fm image lists for artists and tags. getInstance keeps one client per application
 * context. getArtistInfo and getGenresInfo each run images on AsyncTask's shared pool and post
 * exactly one success or failure callback through a main-looper Handler. images builds the query
 * address, reads the whole JSON body and turns its "image" array into Artwork objects.
 */
package in.veltetix.amplifymusicpro.lastfmapi;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import in.veltetix.amplifymusicpro.lastfmapi.callbacks.ArtistInfoListener;
import in.veltetix.amplifymusicpro.lastfmapi.callbacks.GenresInfoListener;
import in.veltetix.amplifymusicpro.lastfmapi.models.ArtistQuery;
import in.veltetix.amplifymusicpro.lastfmapi.models.Artwork;
import in.veltetix.amplifymusicpro.lastfmapi.models.GenresQuery;
import in.veltetix.amplifymusicpro.lastfmapi.models.LastfmArtist;
import in.veltetix.amplifymusicpro.lastfmapi.models.LastfmGenres;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Asks the Last.fm web API for artist and tag (genre) info off the main thread and answers the
 * listener on the main thread. The address is the "lastfm_api_url" setting.
 */
public class LastFmClient {

    /**
     * The default service address when the "lastfm_api_url" setting is missing; the query string
     * is appended to it directly.
     */
    public static final String BASE_URL = "https://ws.audioscrobbler.com/2.0/";
    /**
     * Sent as api_key on every request.
     */
    private static final String API_KEY = "YOUR_LASTFM_API_KEY";
    /**
     * Replaced whenever getInstance sees a different application context.
     */
    private static LastFmClient sInstance;
    private final Context mContext;
    /**
     * Bound to the main looper, so listener methods always run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private LastFmClient(Context context) {
        mContext = context;
    }

    public static LastFmClient getInstance(Context context) {
        // A new application (e.g. a fresh process) gets its own instance.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            // Only the application context is kept, so the shared instance holds no activity.
            sInstance = new LastFmClient(context.getApplicationContext());
        }
        return sInstance;
    }

    public void getArtistInfo(final ArtistQuery query, final ArtistInfoListener listener) {
        // The network call runs on AsyncTask's shared thread pool, never on the caller's thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Any failure, whether network, HTTP status, an empty body or missing JSON fields,
                // ends in artistInfoFailed and never in a partial result.
                try {
                    // The artist name goes in as the "artist" parameter, and the answer's "artist"
                    // object holds the images.
                    final LastfmArtist artist = new LastfmArtist(images("artist.getinfo", "artist", query.mArtist));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.artistInfoSuccess(artist);
                        }
                    });
                } catch (Exception e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.artistInfoFailed();
                        }
                    });
                }
            }
        });
    }

    public void getGenresInfo(final GenresQuery query, final GenresInfoListener listener) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The same flow as getArtistInfo, with the "tag" parameter and object.
                    final LastfmGenres genres = new LastfmGenres(images("tag.getinfo", "tag", query.mGenres));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.genresInfoSuccess(genres);
                        }
                    });
                } catch (Exception e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.genresInfoFailed();
                        }
                    });
                }
            }
        });
    }

    /**
     * Calls method with key=name and returns the "image" list of the answer's key object, in the
     * API's order (small to large). An error answer has no such object and throws.
     */
    private List<Artwork> images(String method, String key, String name) throws Exception {
        // The setting replaces the whole address, so it must end where the "?method=" part can
        // follow.
        String base = PreferenceManager.getDefaultSharedPreferences(mContext).getString("lastfm_api_url", BASE_URL);
        // Only the name is URL-encoded, so a space becomes + and an apostrophe becomes %27; method
        // and key are used as given.
        URL url = new URL(base + "?method=" + method + "&" + key + "=" + URLEncoder.encode(name, "UTF-8")
                + "&api_key=" + API_KEY + "&format=json");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // For an HTTP error status getInputStream throws, which sends the caller to its
            // failure path.
            InputStream in = connection.getInputStream();
            // The \A delimiter makes next() return the whole stream as one token; an empty body
            // throws NoSuchElementException.
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            // getJSONObject and getJSONArray throw when the key object or its "image" array is
            // missing, as in an error answer.
            JSONArray array = new JSONObject(body).getJSONObject(key).getJSONArray("image");
            List<Artwork> artwork = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject image = array.getJSONObject(i);
                // "#text" is required and throws if missing; a missing "size" becomes an empty
                // string.
                artwork.add(new Artwork(image.getString("#text"), image.optString("size")));
            }
            return artwork;
        } finally {
            // Runs on success and on failure, so the connection is always released.
            connection.disconnect();
        }
    }
}
