/* Stand-in for the media service behind a post link, which can't be reached from here: a small HTTP
 * server on this machine that answers a post link's JSON from the files in a folder.
 * Start: java stubs/mediaserver/MediaServer.java FOLDER PORT
 * FOLDER holds one subfolder per post code; .jpg and .png files are images, .mp4 files videos, and a
 * subfolder with several files is a post with several items. Media URLs point back at this server. */
package mediaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaServer {
    private static final Pattern POST = Pattern.compile("^/(p|reel|tv)/([^/]+)/?$");
    private static final Pattern MEDIA = Pattern.compile("^/media/([^/]+)/([^/]+)$");

    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                Matcher post = POST.matcher(path);
                Matcher media = MEDIA.matcher(path);
                byte[] body = null;
                if (post.matches()) {
                    File[] items = items(new File(folder, post.group(2)));
                    String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/media/" + post.group(2) + "/";
                    if (items.length > 0) {
                        body = json(items, base).getBytes(StandardCharsets.UTF_8);
                        exchange.getResponseHeaders().set("Content-Type", "application/json");
                    }
                } else if (media.matches()) {
                    File file = new File(new File(folder, media.group(1)), media.group(2));
                    if (file.isFile()) {
                        body = Files.readAllBytes(file.toPath());
                    }
                }
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static File[] items(File post) {
        File[] files = post.listFiles();
        if (files == null) {
            return new File[0];
        }
        List<File> items = new ArrayList<>();
        for (File file : files) {
            if (file.getName().matches("(?i).+\\.(jpg|png|mp4)")) {
                items.add(file);
            }
        }
        Collections.sort(items);
        return items.toArray(new File[0]);
    }

    private static String node(File file, String base) {
        String url = base + URLEncoder.encode(file.getName(), StandardCharsets.UTF_8).replace("+", "%20");
        boolean video = file.getName().toLowerCase().endsWith(".mp4");
        return "{\"is_video\":" + video + ",\"display_url\":\"" + url + "\""
                + (video ? ",\"video_url\":\"" + url + "\"" : "") + "}";
    }

    /** The first item's fields stand at the top; a post with several items lists them all as edges. */
    private static String json(File[] items, String base) {
        String media = node(items[0], base);
        if (items.length > 1) {
            StringBuilder edges = new StringBuilder();
            for (File item : items) {
                edges.append(edges.length() == 0 ? "" : ",").append("{\"node\":").append(node(item, base)).append("}");
            }
            media = media.substring(0, media.length() - 1) + ",\"edge_sidecar_to_children\":{\"edges\":[" + edges + "]}}";
        }
        return "{\"graphql\":{\"shortcode_media\":" + media + "}}";
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " on port " + server.getAddress().getPort());
    }
}
