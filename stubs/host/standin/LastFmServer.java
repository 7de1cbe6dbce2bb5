/*
 * Stand-in for the Last.fm web API (method artist.getinfo and tag.getinfo, format json) on this machine: an HTTP
 * server on the loopback that answers both for any name with four images, small to extralarge, which it also
 * serves: PNGs drawn from the name (its hash gives the colours). A missing name or another method gets Last.fm's
 * error answer. Host.setUp() starts it once per JVM and points the app's "lastfm_api_url" setting at it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class LastFmServer {

    private static final String[] SIZES = {"small", "medium", "large", "extralarge"};
    private static final int[] PIXELS = {34, 64, 174, 300};
    private static final String PROPERTY = "standin.lastfm.url";

    private LastFmServer() {
    }

    /** Starts the server unless it runs already; returns the API's address. */
    public static synchronized String start() throws IOException {
        if (System.getProperty(PROPERTY) == null) {
            System.setProperty("java.awt.headless", "true");
            InetAddress loopback = InetAddress.getLoopbackAddress();
            HttpServer server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            final String base = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort() + "/";
            server.createContext("/2.0/", exchange -> api(exchange, base));
            server.createContext("/i/", LastFmServer::image);
            server.start();
            System.setProperty(PROPERTY, base + "2.0/");
        }
        return System.getProperty(PROPERTY);
    }

    private static void api(HttpExchange exchange, String base) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String method = String.valueOf(query.get("method"));
        // Only these two methods are known, and no api_key or format parameter is checked, so
        // every answer is JSON, unlike the real API.
        String key = method.equals("artist.getinfo") ? "artist" : method.equals("tag.getinfo") ? "tag" : null;
        String name = key == null ? null : query.get(key);
        String body;
        if (key == null) {
            body = "{\"error\":3,\"message\":\"Invalid Method - No method with that name in this package\"}";
        } else if (name == null || name.isEmpty()) {
            body = "{\"error\":6,\"message\":\"" + key + " param missing\"}";
        } else {
            StringBuilder images = new StringBuilder();
            for (int i = 0; i < SIZES.length; i++) {
                images.append(i == 0 ? "" : ",").append("{\"#text\":").append(JSONObject.quote(base + "i/" + PIXELS[i] + "/"
                        + URLEncoder.encode(name, "UTF-8") + ".png")).append(",\"size\":\"").append(SIZES[i]).append("\"}");
            }
            // The answer holds only the name and the images, none of Last.fm's other fields such
            // as bio or stats.
            body = "{\"" + key + "\":{\"name\":" + JSONObject.quote(name) + ",\"image\":[" + images + "]}}";
        }
        send(exchange, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    /** /i/<pixels>/<name>.png: a square in the name's colour with a disc in its complement. */
    private static void image(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getRawPath().split("/");
        int size = Integer.parseInt(parts[2]);
        String name = URLDecoder.decode(parts[3].replaceAll("\\.png$", ""), "UTF-8");
        float hue = (name.hashCode() & 0xffff) / 65536f;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(hue, 0.75f, 0.85f));
        g.fillRect(0, 0, size, size);
        g.setColor(Color.getHSBColor(hue + 0.5f, 0.6f, 0.95f));
        g.fillOval(size / 4, size / 4, size / 2, size / 2);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
