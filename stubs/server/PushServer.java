// Stand-in for the push server, which cannot be had.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the push server, on loopback. Its base URL is url("/v1/"); it takes JSON POSTs
 * with a client_id to <base>NAME: "bind" binds the token to the client; "messages" serves the client's messages
 * stored by send() that are not shown yet and younger than "days"; "shown" marks message "id"
 * shown. It answers {"retcode":0,"appdata":{...}}, retcode 1 when a field is missing, and 404 for
 * any other path. It keeps every request for await().
 */
public class PushServer {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final HttpServer server;
    private final Map<String, List<String>> tokens = new HashMap<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private final List<String[]> received = new ArrayList<>();

    public PushServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public String url(String path) {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + path;
    }

    /**
     * Stores a message for the client, sent now by FCM (trigger "fcm"); returns its id.
     */
    public synchronized long send(String clientId, int type, String data) throws JSONException {
        long id = messages.size() + 1;
        messages.add(new JSONObject().put("id", id).put("client_id", clientId).put("type", type)
                .put("trigger", "fcm").put("data", data).put("time", System.currentTimeMillis())
                .put("shown", false));
        return id;
    }

    /**
     * The tokens bound to the client, in the order of their binds.
     */
    public synchronized List<String> tokens(String clientId) {
        List<String> bound = tokens.get(clientId);
        return bound == null ? new ArrayList<String>() : new ArrayList<>(bound);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = AnalyticsServer.read(exchange.getRequestBody());
        String answer;
        try {
            answer = answer(path.startsWith("/v1/") ? path.substring(4) : "", new JSONObject(body));
        } catch (JSONException e) {
            answer = "{\"retcode\":1}";
        }
        synchronized (received) {
            received.add(new String[]{path, body});
            received.notifyAll();
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized String answer(String name, JSONObject request) throws JSONException {
        String clientId = request.getString("client_id");
        JSONObject appdata = new JSONObject();
        if (name.equals("bind")) {
            String token = request.getString("token");
            if (!tokens.containsKey(clientId)) {
                tokens.put(clientId, new ArrayList<String>());
            }
            tokens.get(clientId).add(token);
        } else if (name.equals("messages")) {
            long oldest = System.currentTimeMillis() - request.getInt("days") * DAY;
            JSONArray list = new JSONArray();
            for (JSONObject message : messages) {
                if (message.getString("client_id").equals(clientId)
                        && !message.getBoolean("shown") && message.getLong("time") >= oldest) {
                    list.put(message);
                }
            }
            appdata.put("messages", list);
        } else if (name.equals("shown")) {
            long id = request.getLong("id");
            for (JSONObject message : messages) {
                if (message.getString("client_id").equals(clientId) && message.getLong("id") == id) {
                    message.put("shown", true);
                }
            }
        } else {
            return null;
        }
        return new JSONObject().put("retcode", 0).put("appdata", appdata).toString();
    }

    /**
     * Waits at most timeoutMillis for a request on path; its body, or null if none came.
     */
    public String await(String path, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            while (true) {
                for (String[] request : received) {
                    if (request[0].equals(path)) {
                        return request[1];
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(left);
            }
        }
    }

    public void stop() {
        server.stop(0);
    }
}
