package com.tellalio.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own backend server, which can't be had: a small HTTP server on this
 * machine with an in-memory {@link Store}; what is written reads back. Each area of the API is one
 * {@link Area} class, registered in {@link #AREAS}. Start it with {@link #start(int)} (0 = a free
 * port) and point the app at {@link #getAddress()} (system property "tellalio.server"), or run
 * {@code main [port] [settings.json]}.
 */
public class BackendServer {
    /** The API's areas; add yours here. */
    static final List<Area> AREAS = Arrays.asList(
            new AccountArea(),
            new SettingsArea(),
            new CheckInsArea(),
            new MealPlansArea(),
            new SoundscapesArea(),
            new BlogArea(),
            new SupportArea(),
            new SocialArea(),
            new ReferralsArea(),
            new CommunityArea()
    );

    static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer mServer;
    private final Store mStore = new Store();
    private final List<Route> mRoutes = new ArrayList<>();

    private BackendServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-server");
            thread.setDaemon(true);
            return thread;
        }));
        mServer.createContext("/", this::handle);
        for (Area area : AREAS) {
            area.register(this);
        }
    }

    /** Starts a server on the port (0: any free one). */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.mServer.start();
        return server;
    }

    public String getAddress() {
        return "http://localhost:" + mServer.getAddress().getPort();
    }

    public Store getStore() {
        return mStore;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Adds an endpoint; {name} segments of the path are handed to the handler as path parameters. */
    public void on(String method, String path, Handler handler) {
        mRoutes.add(new Route(method, path.split("/"), handler));
    }

    /** Answers one call: an object (written as JSON), byte[] (as is), a String (an HTML page), or null (204). */
    public interface Handler {
        Object handle(Call call) throws IOException;
    }

    /** One part of the API. */
    public interface Area {
        void register(BackendServer server);
    }

    /** An error answer: the status and {"error": message}. */
    public static class HttpError extends RuntimeException {
        final int mStatus;

        public HttpError(int status, String message) {
            super(message);
            mStatus = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] answer;
        String contentType = "application/json";
        try {
            Call call = route(exchange);
            Object result = call == null ? null : call.mHandler.handle(call);
            if (call == null) {
                throw new HttpError(404, "No endpoint " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            } else if (result instanceof String) {
                answer = ((String) result).getBytes(StandardCharsets.UTF_8);
                contentType = "text/html; charset=utf-8";
            } else if (result instanceof byte[]) {
                answer = (byte[]) result;
                contentType = "application/octet-stream";
            } else {
                answer = result == null ? new byte[0] : MAPPER.writeValueAsBytes(result);
                status = result == null ? 204 : 200;
            }
        } catch (HttpError e) {
            status = e.mStatus;
            answer = MAPPER.writeValueAsBytes(MAPPER.createObjectNode().put("error", e.getMessage()));
        } catch (RuntimeException | IOException e) {
            status = 500;
            answer = MAPPER.writeValueAsBytes(MAPPER.createObjectNode().put("error", String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private Call route(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        for (Route route : mRoutes) {
            Map<String, String> parameters = route.match(exchange.getRequestMethod(), parts);
            if (parameters != null) {
                return new Call(this, exchange, route.mHandler, parameters, readAll(exchange.getRequestBody()));
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static class Route {
        final String mMethod;
        final String[] mParts;
        final Handler mHandler;

        Route(String method, String[] parts, Handler handler) {
            mMethod = method;
            mParts = parts;
            mHandler = handler;
        }

        Map<String, String> match(String method, String[] parts) {
            if (!mMethod.equals(method) || parts.length != mParts.length) {
                return null;
            }
            Map<String, String> parameters = new java.util.HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (mParts[i].startsWith("{")) {
                    parameters.put(mParts[i].substring(1, mParts[i].length() - 1), Call.decode(parts[i]));
                } else if (!mParts[i].equals(parts[i])) {
                    return null;
                }
            }
            return parameters;
        }
    }
}
