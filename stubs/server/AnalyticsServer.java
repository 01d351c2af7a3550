// Stand-in for the analytics ("alex"), cloud attribute and Odin servers, which cannot be had.
package server;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics, cloud attribute and Odin servers, on loopback. It keeps every body
 * it receives, by path, and logs each answer. A request whose body names "groups" (the cloud
 * attribute fetch) is answered with those of the groups the attributes file (JSON: group to
 * key/value map) holds; every other request with {"code":0}.
 */
public class AnalyticsServer {

    private final HttpServer server;
    private final File attributes;
    private final List<String[]> received = new ArrayList<>();

    public AnalyticsServer(File attributes) throws IOException {
        this.attributes = attributes;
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

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        synchronized (received) {
            received.add(new String[]{path, body});
            received.notifyAll();
        }
        String answer = "{\"code\":0}";
        try {
            JSONObject request = new JSONObject(body);
            JSONArray groups = request.optJSONArray("groups");
            if (groups != null) {
                JSONObject all = attributes.isFile()
                        ? new JSONObject(new String(Files.readAllBytes(attributes.toPath()),
                        StandardCharsets.UTF_8))
                        : new JSONObject();
                JSONObject result = new JSONObject();
                for (int i = 0; i < groups.length(); i++) {
                    String group = groups.getString(i);
                    if (all.has(group)) {
                        result.put(group, all.getJSONObject(group));
                    }
                }
                answer = result.toString();
            }
        } catch (Exception e) {
            answer = "{\"code\":1}";
        }
        Log.i("AnalyticsServer", path + " answered " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            data.write(buffer, 0, n);
        }
        return data.toString("UTF-8");
    }

    /**
     * Waits at most timeoutMillis for a body received on path that contains text; null if none.
     */
    public String await(String path, String text, long timeoutMillis) throws InterruptedException {
        return await(path, timeoutMillis, text);
    }

    /**
     * Waits at most timeoutMillis for a body received on path that contains each of texts; null if
     * none.
     */
    public String await(String path, long timeoutMillis, String... texts) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            while (true) {
                for (String[] request : received) {
                    boolean all = request[0].equals(path);
                    for (String text : texts) {
                        all &= request[1].contains(text);
                    }
                    if (all) {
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
        server.stop(1); // lets a request in flight finish
    }
}
