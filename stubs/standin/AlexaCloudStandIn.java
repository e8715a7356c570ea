/*
 * Stand-in for Amazon's servers that the voice client library talks to (not reachable here): the
 * endpoint look-up and the event gateway, on loopback. See README.
 *
 * GET  /lookup                    answers the current realm and its base URL
 * POST /{realm}/v20160207/events  keeps the event, answers 200 or the next status given to failNext
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class AlexaCloudStandIn {
    /** One event the gateway received. */
    public static final class Event {
        public final String realm;
        public final String authorization;
        public final String eventTypeHeader;
        public final String body;
        public final int answeredStatus;

        Event(String realm, String authorization, String eventTypeHeader, String body, int answeredStatus) {
            this.realm = realm;
            this.authorization = authorization;
            this.eventTypeHeader = eventTypeHeader;
            this.body = body;
            this.answeredStatus = answeredStatus;
        }
    }

    private final HttpServer server;
    private final List<Event> events = new ArrayList<>();
    private final Queue<Integer> failures = new ConcurrentLinkedQueue<>();
    private volatile String realm = "NA";
    private volatile long ttlSeconds = 3600;

    public AlexaCloudStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/lookup", this::lookup);
        server.createContext("/", this::event);
        server.start();
    }

    public String lookupUrl() {
        return baseUrl() + "/lookup";
    }

    private String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public void setTtlSeconds(long ttlSeconds) {
        this.ttlSeconds = ttlSeconds;
    }

    /** The next event is answered with this status instead of 200. */
    public void failNext(int status) {
        failures.add(status);
    }

    public List<Event> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** Waits up to timeoutMillis until at least count events came, and returns them all. */
    public List<Event> awaitEvents(int count, long timeoutMillis) throws InterruptedException {
        long end = System.nanoTime() + timeoutMillis * 1_000_000;
        synchronized (events) {
            while (events.size() < count && System.nanoTime() < end) {
                events.wait(50);
            }
            return new ArrayList<>(events);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void lookup(HttpExchange exchange) throws IOException {
        String current = realm;
        answer(exchange, 200, "{\"realm\":\"" + current + "\",\"baseUrl\":\"" + baseUrl() + "/" + current
                + "\",\"ttlSeconds\":" + ttlSeconds + "}");
    }

    private void event(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (!"POST".equals(exchange.getRequestMethod()) || path.length != 4 || !path[3].equals("events")) {
            answer(exchange, 404, "{\"error\":{\"message\":\"Not found\"}}");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Integer failure = failures.poll();
        int status = failure == null ? 200 : failure;
        synchronized (events) {
            // Any Authorization header, or none, is taken and only recorded here, whereas the real
            // event gateway rejects requests that lack a valid access token.
            events.add(new Event(path[1], exchange.getRequestHeaders().getFirst("Authorization"),
                    exchange.getRequestHeaders().getFirst("x-amz-event-type"), body, status));
            events.notifyAll();
        }
        answer(exchange, status, status == 200 ? "{\"payload\":{\"description\":\"OK\"}}"
                : "{\"payload\":{\"description\":\"Answered " + status + "\"}}");
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
