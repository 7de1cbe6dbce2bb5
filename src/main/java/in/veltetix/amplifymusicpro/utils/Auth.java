/*
 * Holds the shared HTTP transport and JSON factory for the Google API clients. The transport's
 * connection factory rewrites every address that starts with API_ROOT, putting the
 * "youtube_api_url" setting in place of the root. The setting is read on every connection through
 * YoutubeSearch.context, so a changed setting applies to the next request.
 */
package in.veltetix.amplifymusicpro.utils;

import android.preference.PreferenceManager;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.ConnectionFactory;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;

import in.veltetix.amplifymusicpro.Online.YoutubeSearch;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The HTTP transport and JSON factory of the Google API clients. The transport sends what is
 * addressed to the public API root to the "youtube_api_url" setting (default: that root), read
 * with the context of the search.
 */
public class Auth {
    public static final String API_ROOT = "https://www.googleapis.com/";
    /**
     * Built once when the class loads; every connection the Google client opens passes through
     * openConnection below.
     */
    public static final HttpTransport HTTP_TRANSPORT = new NetHttpTransport.Builder().setConnectionFactory(new ConnectionFactory() {
        @Override
        public HttpURLConnection openConnection(URL url) throws IOException {
            String address = url.toString();
            // Addresses that do not start with the root pass through unchanged, as does every
            // address while YoutubeSearch.context is null.
            if (address.startsWith(API_ROOT) && YoutubeSearch.context != null) {
                // Only the root is replaced and the path and query are kept, so the setting must
                // end with a slash, as API_ROOT does.
                address = PreferenceManager.getDefaultSharedPreferences(YoutubeSearch.context)
                        .getString("youtube_api_url", API_ROOT) + address.substring(API_ROOT.length());
            }
            return (HttpURLConnection) new URL(address).openConnection();
        }
    }).build();
    /**
     * The shared Jackson-backed JSON factory for the same clients.
     */
    public static final JsonFactory JSON_FACTORY = new JacksonFactory();
}
