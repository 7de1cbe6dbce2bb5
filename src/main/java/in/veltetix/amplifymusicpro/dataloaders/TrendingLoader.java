/*
 * Reads the trending list bundled as an asset and picks the entries of one language. Any failure
 * is logged and ends the read, and the method never throws to its caller.
 */
package in.veltetix.amplifymusicpro.dataloaders;

import android.content.Context;

import in.veltetix.amplifymusicpro.models.Trending;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Reads the trending entries shipped with the app (assets/trending.json: for each language a list
 * of entries with a name and an image address).
 */
public class TrendingLoader {

    /** The entries of the language ("hindi" or "english"); none if the file cannot be read. */
    public static List<Trending> getTrendings(Context context, String language) {
        List<Trending> list = new ArrayList<>();
        try {
            InputStream in = context.getAssets().open("trending.json");
            // The "\\A" delimiter makes the Scanner return the whole stream as a single token. A
            // language key that is not in the file throws here and is caught below.
            JSONArray entries = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray(language);
            in.close();
            for (int i = 0; i < entries.length(); i++) {
                list.add(new Trending(entries.getJSONObject(i).getString("name"), entries.getJSONObject(i).getString("image")));
            }
        } catch (Exception e) {
            // A missing asset, bad JSON or an entry without a name or image all end up here. The
            // list keeps whatever entries were added before the failure.
            e.printStackTrace();
        }
        return list;
    }
}
