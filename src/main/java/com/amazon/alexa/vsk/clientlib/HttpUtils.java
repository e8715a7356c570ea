/*
 * Static helpers that set timeouts and a bearer Authorization header on a connection, and read a
 * response body as UTF-8 text.
 */
package com.amazon.alexa.vsk.clientlib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * HTTP helpers shared by the event posting and the endpoint look-up.
 */
final class HttpUtils {
    /**
     * Both values are in milliseconds, as setConnectTimeout and setReadTimeout expect: 15 s to
     * connect, and 30 s of silence while reading.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private HttpUtils() {}

    static void setDefaultConnectionTimeout(HttpURLConnection conn) {
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
    }

    static void setAuthorizationHeader(HttpURLConnection conn, String accessToken) {
        conn.setRequestProperty("Authorization", "Bearer " + accessToken);
    }

    static String readResponse(InputStream is) throws IOException {
        StringBuilder response = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        String line;
        // readLine strips line terminators, so the lines are joined with no separator. JSON parses
        // the same, but multi-line text loses its breaks.
        while ((line = reader.readLine()) != null) {
            response.append(line);
        }
        return response.toString();
    }
}
