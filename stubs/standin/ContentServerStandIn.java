/*
 * Stand-in for the app's content server (not reachable here), on loopback. It serves the
 * documents it is given: those in a folder, where GET or POST /a/b answers the file a/b.json, or
 * a/b itself (an image), and those put in by path, which take the place of the folder's.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ContentServerStandIn {
    private final HttpServer server;
    private final Path root;
    private final Map<String, String> documents = new ConcurrentHashMap<>();

    public ContentServerStandIn(Path root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** Serves this JSON document at the path from now on. */
    public void put(String path, String json) {
        documents.put(path, json);
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json";
        Path json = root.resolve(path.substring(1) + ".json").normalize();
        Path file = root.resolve(path.substring(1)).normalize();
        if (documents.containsKey(path)) {
            body = documents.get(path).getBytes(StandardCharsets.UTF_8);
        } else if (json.startsWith(root) && Files.isRegularFile(json)) {
            body = Files.readAllBytes(json);
        } else if (file.startsWith(root) && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
            type = "image/png";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
