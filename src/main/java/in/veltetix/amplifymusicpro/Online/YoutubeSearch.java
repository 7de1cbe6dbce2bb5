/*
 * Runs a YouTube Data API search for a keyword and writes the results to the debug log.
 * searchVideo builds a client, prepares a search request and stores it with the keyword in
 * instance fields, then starts SearchAPI. SearchAPI executes that request in the background and
 * hands the items back to prettyPrint on the main thread. The static youtube and context fields
 * are replaced on every call.
 */
package in.veltetix.amplifymusicpro.Online;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Thumbnail;

import in.veltetix.amplifymusicpro.models.OnlineSearch;
import in.veltetix.amplifymusicpro.utils.Auth;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YoutubeSearch {

    private static final long NUMBER_OF_VIDEOS_RETURNED = 25;

    private static YouTube youtube;

    private static final String TAG = "YoutubeSearch";
    public static Context context;

    YouTube.Search.List searchRequest;
    String query;

    /**
     * Errors raised while building the request are logged, not thrown. GoogleJsonResponseException
     * is a subclass of IOException, so its catch must come first.
     */
    public void searchVideo(String keyword, Context callerContext) {
        context = callerContext;

        try {
            youtube = new YouTube.Builder(Auth.HTTP_TRANSPORT, Auth.JSON_FACTORY, new HttpRequestInitializer() {
                @Override
                public void initialize(HttpRequest request) throws IOException {
                }
            }).setApplicationName("Amplify").build();
            query = keyword;

            // The "id,snippet" parts must include everything named in the field mask set below.
            searchRequest = youtube.search().list("id,snippet");
            searchRequest.setKey("YOUR_YOUTUBE_API_KEY");
            searchRequest.setQ(keyword);
            searchRequest.setType("video");
            // The field mask limits each returned item to its kind, video id, title and default
            // thumbnail URL, which are the only values prettyPrint reads.
            searchRequest.setFields("items(id/kind,id/videoId,snippet/title,snippet/thumbnails/default/url)");
            searchRequest.setMaxResults(NUMBER_OF_VIDEOS_RETURNED);
            // Restricts results to the API's medium duration category; together with the type and
            // limit above, at most 25 videos come back.
            searchRequest.setVideoDuration("medium");

            // searchRequest and query must be assigned before this point because the task reads
            // them from this instance.
            new SearchAPI().execute(new Void[0]);

        } catch (GoogleJsonResponseException e) {
            log("There was a service error: " + e.getDetails().getCode() + " : "
                    + e.getDetails().getMessage());
        } catch (IOException e) {
            log("There was an IO error: " + e.getCause() + " : " + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private static String getInputQuery() {
        System.out.print("Please enter a search term: ");

        return "YouTube Developers Live";
    }

    /**
     * Logs a header with the query, a notice when there are no items, and then each item.
     */
    private static void prettyPrint(Iterator<SearchResult> iteratorSearchResults, String query) {

        log("\n=============================================================");
        log(
                "   First 25 videos for search on \"" + query + "\".");
        log("=============================================================\n");

        if (!iteratorSearchResults.hasNext()) {
            log(" There aren't any results for your query.");
        }

        List<OnlineSearch> list = new ArrayList<>();

        while (iteratorSearchResults.hasNext()) {

            SearchResult singleVideo = iteratorSearchResults.next();
            ResourceId rId = singleVideo.getId();

            // Double checks the kind is video.
            if (rId.getKind().equals("youtube#video")) {
                Thumbnail thumbnail = singleVideo.getSnippet().getThumbnails().getDefault();

                log(" Video Id" + rId.getVideoId());
                log(" Title: " + singleVideo.getSnippet().getTitle());
                log(" Thumbnail: " + thumbnail.getUrl());
                log("\n-------------------------------------------------------------\n");

                list.add(new OnlineSearch());
            }
        }
    }

    /**
     * All output goes to the debug log under TAG.
     */
    private static void log(Object message) {
        Log.d(TAG, message.toString());
    }

    /**
     * Raw AsyncTask: doInBackground and onPostExecute only cast and forward to fetchResults and
     * showResults.
     */
    private class SearchAPI extends AsyncTask {

        List<SearchResult> searchResultList;

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchResults((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            showResults((Void) object);
        }

        /**
         * On an IOException the stack trace is printed and searchResultList stays null. The method
         * always returns null, so the result carries no data.
         */
        protected Void fetchResults(Void... params) {

            try {
                // Call the API.
                SearchListResponse searchResponse = searchRequest.execute();
                searchResultList = searchResponse.getItems();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void showResults(Void param) {

            super.onPostExecute(param);

            // A failed request leaves the list null, so nothing is printed, not even the header.
            if (searchResultList != null)
                prettyPrint(searchResultList.iterator(), query);

        }
    }
}
