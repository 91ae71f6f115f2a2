/*
 * Stand-in, on this machine's port 443, for the servers that the app calls:
 * - www.googleapis.com: YouTube Data API v3 playlistItems, paging through the playlist files in
 *   stubs/playlists (one item a line: videoId, its thumbnails, title; "-" for none, as YouTube
 *   answers for a deleted video). The API key is not checked.
 * - i.ytimg.com: the thumbnails that those answers name.
 * - images.example: the gallery, stubs/list.txt and its images.
 * Images are placeholders of one solid colour each, a colour for each path.
 * Run: java stubs/StandIn.java KEYSTORE PASSWORD (stubs/serve.sh does).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIn {
    static final Path DIR = Path.of(System.getProperty("user.dir"), "stubs");
    static final Map<String, String> THUMBNAIL_FILES = Map.of("high", "hqdefault", "maxres", "maxresdefault");

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(args[0]), password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/youtube/v3/playlistItems", StandIn::playlistItems);
        server.createContext("/gallery/list.txt", exchange ->
                send(exchange, 200, "text/plain", Files.readAllBytes(DIR.resolve("list.txt"))));
        server.createContext("/gallery/", StandIn::image);
        server.createContext("/vi/", StandIn::image);
        server.start();
    }

    static void playlistItems(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
        }
        Path file = DIR.resolve("playlists").resolve(query.get("playlistId") + ".txt");
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, "application/json", "{\"error\":{\"code\":404,\"message\":\"playlistNotFound\"}}".getBytes());
            return;
        }
        List<String> lines = Files.readAllLines(file);
        int max = Integer.parseInt(query.getOrDefault("maxResults", "5"));
        // The page token is a plain item index here, whereas the real API hands out opaque tokens.
        int from = Integer.parseInt(query.getOrDefault("pageToken", "0"));
        int to = Math.min(lines.size(), from + max);
        StringBuilder json = new StringBuilder("{\"kind\":\"youtube#playlistItemListResponse\",");
        if (to < lines.size())
            json.append("\"nextPageToken\":\"").append(to).append("\",");
        json.append("\"pageInfo\":{\"totalResults\":").append(lines.size())
                .append(",\"resultsPerPage\":").append(max).append("},\"items\":[");
        for (int i = from; i < to; i++) {
            String[] item = lines.get(i).split(" ", 3);
            // Items carry only title, resourceId and thumbnails, far fewer snippet fields than the
            // real API returns.
            json.append(i > from ? "," : "").append("{\"kind\":\"youtube#playlistItem\",\"snippet\":{\"title\":\"")
                    .append(item[2]).append("\",\"resourceId\":{\"kind\":\"youtube#video\",\"videoId\":\"").append(item[0]).append("\"}");
            if (!item[1].equals("-")) {
                json.append(",\"thumbnails\":{");
                String[] kinds = item[1].split(",");
                for (int k = 0; k < kinds.length; k++)
                    json.append(k > 0 ? "," : "").append('"').append(kinds[k]).append("\":{\"url\":\"https://i.ytimg.com/vi/")
                            .append(item[0]).append('/').append(THUMBNAIL_FILES.get(kinds[k])).append(".jpg\"}");
                json.append('}');
            }
            json.append("}}");
        }
        send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    static void image(HttpExchange exchange) throws IOException {
        // Every path gets 480×270, whereas YouTube's hqdefault thumbnails are 480×360 and its
        // maxresdefault ones 1280×720.
        BufferedImage image = new BufferedImage(480, 270, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(exchange.getRequestURI().getPath().hashCode() & 0xFFFFFF));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        send(exchange, 200, "image/jpeg", jpeg.toByteArray());
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
