// Stand-in for the crash report ("hera") upload server, which cannot be had.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the crash upload server, on loopback. An upload is a POST whose query p is the
 * URL-safe Base64 of its parameters (sp, o, i, v, c, t, n) and whose body is the URL-safe Base64
 * of the report and of its id, joined by '@'. Each upload is stored as a text file in the given
 * directory, named by its report name n and time t: the parameters, then the report, then its id.
 * A well-formed upload is answered 200, any other 400.
 */
public class CrashServer {

    private final HttpServer server;
    private final File dir;

    public CrashServer(File dir) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int code = store(exchange) ? 200 : 400;
                exchange.sendResponseHeaders(code, -1);
                exchange.close();
            }
        });
        server.start();
    }

    public String url(String path) {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + path;
    }

    private boolean store(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = AnalyticsServer.read(exchange.getRequestBody());
        int at = body.indexOf('@');
        if (!"POST".equals(exchange.getRequestMethod()) || query == null
                || !query.startsWith("p=") || at < 0) {
            return false;
        }
        try {
            String params = decode(query.substring(2));
            String name = param(params, "n") + "_" + param(params, "t");
            String text = params + "\n\n" + decode(body.substring(0, at)) + "\n\n"
                    + decode(body.substring(at + 1)) + "\n";
            synchronized (this) {
                try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".txt"))) {
                    out.write(text.getBytes(StandardCharsets.UTF_8));
                }
                notifyAll();
            }
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static String decode(String text) {
        return new String(Base64.getUrlDecoder().decode(text), StandardCharsets.UTF_8);
    }

    private static String param(String params, String key) {
        for (String pair : params.split("&")) {
            if (pair.startsWith(key + "=")) {
                return pair.substring(key.length() + 1);
            }
        }
        throw new IllegalArgumentException("no " + key);
    }

    /**
     * The stored uploads, waiting at most timeoutMillis until there are count of them.
     */
    public synchronized File[] await(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        File[] files = dir.listFiles();
        while (files.length < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
            files = dir.listFiles();
        }
        return files;
    }

    public void stop() {
        server.stop(0);
    }
}
