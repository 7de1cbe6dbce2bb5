/*
 * Stand-in for the YouTube Data API's search.list (GET <root>youtube/v3/search): a small HTTP server on the
 * loopback, on a free port, with a small catalogue of its own. It answers the videos whose titles hold every
 * word of q, at most maxResults (default 5) of them, cut to the fields asked for in the partial-response
 * syntax (e.g. items(id/videoId,snippet/title)); any other path answers 404 with an error body. Host.setUp()
 * starts it once and points the app's "youtube_api_url" setting at root().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class YoutubeSearchServer {

    /** video id, title, channel */
    private static final String[][] CATALOGUE = {
            {"Qx3nR7tLm2A", "Lo-fi Beats to Study and Relax", "Quiet Room"},
            {"Hb8kW1pZc4E", "Rainy Night Jazz Piano", "Blue Hour"},
            {"Tz5yF9dVq1M", "Morning Acoustic Guitar Mix", "Open Strings"},
            {"Ld2gS6hXw8K", "Deep Focus Ambient Piano", "Blue Hour"},
            {"Pn7vB3jRk5U", "Summer Pop Hits Live", "Stage Lights"},
            {"Wc1mY4tHs9O", "Evening Jazz Cafe", "Quiet Room"},
            {"Fr6qN8eGa3I", "Piano Covers of Pop Songs", "Open Strings"},
    };
    private static String root;

    private YoutubeSearchServer() {
    }

    /** The server's API root (http://<loopback>:<port>/); starts the server on the first call. */
    public static synchronized String root() {
        if (root == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", YoutubeSearchServer::answer);
                server.start();
                root = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return root;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        int status = 200;
        String body;
        try {
            if (exchange.getRequestURI().getPath().equals("/youtube/v3/search")) {
                body = search(params).toString();
            } else {
                status = 404;
                body = new JSONObject().put("error", new JSONObject().put("code", 404).put("message", "Not Found")).toString();
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = "{\"error\":{\"code\":400,\"message\":\"Bad Request\"}}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Object search(Map<String, String> params) throws JSONException {
        // Only q, maxResults and fields are read. The part and key parameters, which YouTube's
        // search.list requires, are ignored here, and requests without them are still answered.
        String q = params.containsKey("q") ? params.get("q").toLowerCase(Locale.ROOT).trim() : "";
        // maxResults is not checked against the 0 to 50 range that YouTube allows. A negative
        // value never equals items.length(), so every match is listed.
        int max = params.containsKey("maxResults") ? Integer.parseInt(params.get("maxResults")) : 5;
        JSONArray items = new JSONArray();
        int total = 0;
        for (String[] video : CATALOGUE) {
            boolean match = true;
            for (String word : q.split("\\s+")) match &= video[1].toLowerCase(Locale.ROOT).contains(word);
            if (!match) continue;
            total++;
            if (items.length() == max) continue;
            JSONObject thumbnail = new JSONObject().put("url", "https://i.ytimg.com/vi/" + video[0] + "/default.jpg")
                    .put("width", 120).put("height", 90);
            items.put(new JSONObject().put("kind", "youtube#searchResult")
                    .put("id", new JSONObject().put("kind", "youtube#video").put("videoId", video[0]))
                    .put("snippet", new JSONObject().put("title", video[1]).put("channelTitle", video[2])
                            .put("thumbnails", new JSONObject().put("default", thumbnail))));
        }
        // YouTube's response also carries etag, regionCode and nextPageToken. This one has no
        // paging, so matches past max cannot be fetched.
        JSONObject answer = new JSONObject().put("kind", "youtube#searchListResponse")
                .put("pageInfo", new JSONObject().put("totalResults", total).put("resultsPerPage", max)).put("items", items);
        return params.containsKey("fields") ? cut(answer, fields(params.get("fields"), new int[]{0})) : answer;
    }

    /** A fields expression as a tree of names (a/b is a with child b; a(b,c) is a with b and c); a leaf selects the whole value. */
    private static Map<String, Map> fields(String s, int[] at) {
        Map<String, Map> tree = new LinkedHashMap<>();
        Map<String, Map> node = tree;
        StringBuilder name = new StringBuilder();
        while (at[0] < s.length()) {
            char c = s.charAt(at[0]++);
            if (c == '/' || c == '(') {
                Map<String, Map> child = node.computeIfAbsent(name.toString(), k -> new LinkedHashMap<>());
                name.setLength(0);
                node = child;
                if (c == '(') node.putAll(fields(s, at));
            } else if (c == ',' || c == ')') {
                if (name.length() > 0) node.computeIfAbsent(name.toString(), k -> new LinkedHashMap<>());
                name.setLength(0);
                node = tree;
                if (c == ')') return tree;
            } else {
                name.append(c);
            }
        }
        if (name.length() > 0) node.computeIfAbsent(name.toString(), k -> new LinkedHashMap<>());
        return tree;
    }

    private static Object cut(Object value, Map<String, Map> tree) throws JSONException {
        if (tree.isEmpty()) return value;
        if (value instanceof JSONArray) {
            JSONArray out = new JSONArray();
            for (int i = 0; i < ((JSONArray) value).length(); i++) out.put(cut(((JSONArray) value).get(i), tree));
            return out;
        }
        if (!(value instanceof JSONObject)) return value;
        JSONObject out = new JSONObject();
        for (Map.Entry<String, Map> e : tree.entrySet()) {
            if (((JSONObject) value).has(e.getKey())) out.put(e.getKey(), cut(((JSONObject) value).get(e.getKey()), e.getValue()));
        }
        return out;
    }
}
