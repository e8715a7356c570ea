/*
 * A local HTTP server on port 8000 that answers every request with a canned JSON response, used to
 * test how clients handle service errors. getInstance hands out one lazily built instance; start()
 * raises the running flag and runs run() on a new thread, which binds the port and gives each
 * accepted socket to a ClientHandler on its own thread. Each handler reads the headers, then
 * Content-Length characters of body, optionally logs them, and picks a status from the shared
 * request counter and the test preferences read from AlexaClientManager.
 */
package com.amazon.alexa.vsk.clientlib;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

// Mock Alexa Service for testing error scenario
class AlexaClientEventMockAlexaService implements Runnable {
    private static final String TAG = AlexaClientEventMockAlexaService.class.getSimpleName();
    /**
     * Points at this server's own loopback address; its port must stay equal to PORT or requests
     * sent there won't reach this server.
     */
    static final String SERVICE_URL = "http://127.0.0.1:8000/v20160207/events"; // localhost
    static final int PORT = 8000;

    private static final String OK_RESPONSE = "{\"payload\":{\"description\":\"OK\"}}";
    private static final String AUTH_ERROR = "{\"payload\":{\"description\":\"Authentication Failed\"}}";
    private static final String INVALID_TOKEN_RESPONSE =
            "{\"header\":{\"namespace\":\"System\",\"name\":\"Exception\",\"messageId\":\"90c3fc62-4b2d-460c-9c8b-77251f1698a0\"},\"payload\":{\"code\":\"INVALID_ACCESS_TOKEN_EXCEPTION\",\"description\":\"Access Token is not valid\"}}";
    private static final String BAD_REQUEST_RESPONSE =
            "{\"header\":{\"namespace\":\"System\",\"name\":\"Exception\",\"messageId\":\"90c3fc62-4b2d-460c-9c8b-77251f1698a0\"},\"payload\":{\"code\":\"INVALID_REQUEST_EXCEPTION\",\"description\":\"The request was malformed\"}}";
    private static final String INTERNAL_SERVICE_ERROR_RESPONSE =
            "{\"header\":{\"namespace\":\"System\",\"name\":\"Exception\",\"messageId\":\"90c3fc62-4b2d-460c-9c8b-77251f1698a0\"},\"payload\":{\"code\":\"INTERNAL_SERVICE_EXCEPTION\",\"description\":\"Internal service exception\"}}";

    /**
     * Static so that numbering runs across all handler threads; the number a request gets decides
     * which error, if any, it receives.
     */
    private static final AtomicLong responseCount = new AtomicLong();
    private ServerSocket serverSocket;
    /**
     * Set by start() before the server thread runs, so isStarted() is true even before the socket
     * is bound.
     */
    private boolean isRunning = false;

    private AlexaClientEventMockAlexaService() {}

    void start() {
        isRunning = true;
        new Thread(this).start();
    }

    boolean isStarted() {
        return isRunning;
    }

    public void run() {
        Log.i(TAG, "Mocket HTTP Alexa Service is started.");
        try {
            // If the port is already taken this throws, the catch below logs it and run() returns
            // without serving.
            serverSocket = new ServerSocket(PORT);
            Socket client;
            while (isRunning) {
                // accept() blocks until a client connects; giving each socket its own thread lets
                // the loop accept the next client while a slow one is still being served.
                client = serverSocket.accept();
                new Thread(new AlexaClientEventMockAlexaService.ClientHandler(client)).start();
            }
        } catch (IOException e) {
            Log.e(TAG, "Exception from test HTTP server.", e);
        }
        Log.i(TAG, "Mocket HTTP Alexa Service is stopped.");
    }

    /**
     * The holder class is initialized, and the instance built, on the first call; JVM class
     * initialization makes that happen once even with concurrent callers.
     */
    public static AlexaClientEventMockAlexaService getInstance() {
        return AlexaClientEventMockAlexaService.AlexaClientEventMockAlexaServiceHolder.INSTANCE;
    }

    static class AlexaClientEventMockAlexaServiceHolder {
        static final AlexaClientEventMockAlexaService INSTANCE = new AlexaClientEventMockAlexaService();

        private AlexaClientEventMockAlexaServiceHolder() {}
    }

    static class ClientHandler implements Runnable {
        private int contentLength;
        private Socket socket;
        private long requestCount;

        ClientHandler(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                // responseCount is static and shared by every handler thread. Each handler takes its
                // own number from it before handling, so the first request counts as 1.
                requestCount = responseCount.incrementAndGet();
                this.handle();
                this.socket.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while processing HTTP request." + e);
            }
        }

        private void handle() throws IOException {
            PrintStream os = null;
            BufferedReader is = null;
            try {
                StringBuilder httpRequest = new StringBuilder();
                is = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
                // readHttpRequest must run first: it sets contentLength, which readPayload uses to
                // know how many characters of body follow the blank line.
                httpRequest.append(this.readHttpRequest(is)).append("\n");
                String payload = this.readPayload(is);
                httpRequest.append(payload);
                if (AlexaClientManager.isPreferenceSet(AlexaClientManager.PREFERENCE_SHOW_RECEIVED_PAYLOAD)) {
                    String msg = httpRequest.toString();
                    Log.i(TAG, "HTTTP request received:" + requestCount + "\n:" + msg);
                }
                os = new PrintStream(this.socket.getOutputStream());
                // Checked before the ChangeReport branch, so with both preferences set the 403
                // goes to requests 3, 6, 9 and so on, whatever the payload.
                if (AlexaClientManager.isPreferenceSet(AlexaClientManager.PREFERENCE_TEST_LWA_AUTH_ERROR) && requestCount % 3L == 0L) {
                    this.sendResponse(os, 403, "UNAUTHORIZED_REQUEST_EXCEPTION", AUTH_ERROR);
                } else if (AlexaClientManager.isPreferenceSet(AlexaClientManager.PREFERENCE_TEST_ASRLS_ERROR_RESPONSE) && this.isStateEvent(payload)) {
                    // The counter is shared with every other request, so the cycle advances on all
                    // traffic; e.g. ChangeReport requests numbered 5, 6, 7, 8 get 400, 401, 500
                    // and 200.
                    long cycle = requestCount % 4L;
                    if (cycle == 1L) {
                        this.sendResponse(os, 400, "BAD_REQUEST", BAD_REQUEST_RESPONSE);
                    } else if (cycle == 2L) {
                        this.sendResponse(os, 401, "INVALID_ACCESS_TOKEN", INVALID_TOKEN_RESPONSE);
                    } else if (cycle == 3L) {
                        this.sendResponse(os, 500, "INTERNAL_SERVICE_ERROR", INTERNAL_SERVICE_ERROR_RESPONSE);
                    } else {
                        this.sendResponse(os, 200, "OK", OK_RESPONSE);
                    }
                } else {
                    this.sendResponse(os, 200, "OK", OK_RESPONSE);
                }
                os.flush();
            } finally {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            }
        }

        private void sendResponse(PrintStream os, int statusCode, String statusStr, String respStr) throws IOException {
            // An HTTP/1.0 status line, headers, a blank line, then the body; the socket is closed
            // afterwards, so each connection carries one exchange.
            os.println("HTTP/1.0 " + statusCode + " " + statusStr);
            os.println("Content-Type: application/json");
            os.println("Content-Length: " + respStr.length());
            os.println();
            os.write(respStr.getBytes());
        }

        /**
         * Collects header lines until the blank line that ends them, or end of stream, since
         * readLine then returns null and TextUtils.isEmpty treats null as empty.
         */
        private String readHttpRequest(BufferedReader is) throws IOException {
            StringBuilder request = new StringBuilder();
            this.contentLength = 0;

            while(true) {
                String line = is.readLine();
                if (TextUtils.isEmpty(line)) {
                    return request.toString();
                }
                request.append(line);
                request.append("\n");
                // The header name is matched in any case and the number is taken after a fixed
                // 16-character prefix, so "Content-Length: 42" yields 42; without the header
                // contentLength stays 0 and no body is read.
                if (line.toLowerCase().startsWith("content-length:")) {
                    this.contentLength = Integer.parseInt(line.substring("content-length: ".length()));
                }
            }
        }

        private String readPayload(BufferedReader is) throws IOException {
            byte[] payloadBytes = new byte[this.contentLength];
            Arrays.fill(payloadBytes, (byte)0);

            // BufferedReader.read returns one character, and only its low 8 bits are kept in each
            // slot.
            for(int i = 0; i < this.contentLength; ++i) {
                payloadBytes[i] = (byte)is.read();
            }
            return new String(payloadBytes);
        }

        /**
         * True only when the payload's event.header has namespace "Alexa" and name "ChangeReport",
         * compared ignoring case; getJSONObject and getString throw on a missing key, so such
         * payloads and non-JSON text land in the catch and give false.
         */
        private boolean isStateEvent(String payload) {
                try {
                    JSONObject event = (new JSONObject(payload)).getJSONObject("event");
                    JSONObject header;
                    if (event != null) {
                        header = event.getJSONObject("header");
                        if (header != null) {
                            String namespace = header.getString("namespace");
                            String name = header.getString("name");
                            return namespace.equalsIgnoreCase(
                                    "Alexa") && name.equalsIgnoreCase("ChangeReport");
                        }
                    }

                } catch (Exception e) {
                    Log.e(TAG, "Error while parsing received payload", e);
                }

                return false;
        }
    }
}
