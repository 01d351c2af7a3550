// Stand-in for the account server (the register call of the Facebook login), which cannot be had.
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the account server, on loopback. POST /v2/user/register takes a form holding a
 * Facebook access_token: with a token it answers error_code "0", the account's client_id, app_id
 * and account_type as data, and a Set-Cookie each for the token and the client id; without one
 * error_code "1". It keeps every form it receives. Plain HTTP/1.1 on a socket, because the JDK's
 * HttpServer sends header names recased ("Set-cookie").
 */
public class AccountServer {

    private final ServerSocket socket;
    private final List<String> received = new ArrayList<>();

    public AccountServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try (Socket client = socket.accept()) {
                        answer(client.getInputStream(), client.getOutputStream());
                    } catch (IOException | JSONException ignored) {
                    }
                }
            }
        }, "account-server");
        thread.setDaemon(true);
        thread.start();
    }

    public String url(String path) {
        return "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort()
                + path;
    }

    private void answer(InputStream in, OutputStream out) throws IOException, JSONException {
        String request = line(in);
        int length = 0;
        for (String header = line(in); !header.isEmpty(); header = line(in)) {
            if (header.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(header.substring(15).trim());
            }
        }
        String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
        if (!request.startsWith("POST /v2/user/register ")) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
            return;
        }
        synchronized (received) {
            received.add(body);
            received.notifyAll();
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            form.put(pair.substring(0, Math.max(eq, 0)),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String token = form.get("access_token");
        JSONObject answer = new JSONObject();
        String cookies = "";
        if (token == null || token.isEmpty()) {
            answer.put("error_code", "1").put("error_msg", "no access token");
        } else {
            answer.put("error_code", "0").put("data", new JSONObject()
                    .put("client_id", form.get("client_id")).put("app_id", form.get("app_id"))
                    .put("account_type", form.get("account_type")));
            cookies = "Set-Cookie: fb_token=" + token + "\r\nSet-Cookie: client_id="
                    + form.get("client_id") + "\r\n";
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: "
                + bytes.length + "\r\nConnection: close\r\n" + cookies + "\r\n")
                .getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    /**
     * Waits at most timeoutMillis for a register form that contains text; null if none.
     */
    public String await(String text, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            while (true) {
                for (String body : received) {
                    if (body.contains(text)) {
                        return body;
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
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
