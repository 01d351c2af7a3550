// Stand-in for the Stark ad service: the strategy server and the offer server the SDK asks
// (StarkParameter's strategy and offer URLs). JDK HttpServer on loopback only.
package org.galvalor.stark.server;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Answers from a small JSON file: "strategies" maps a position id to its groups of sources (which
 * adapters serve it) and "offers" maps a position id to its offer groups. "${server}" in the file
 * stands for this server's base URL (e.g. for tracking URLs). Every request path with its query
 * is recorded and its answer logged. Paths: /strategy?adpos_id=..., /offer?adpos_id=... (event=impression records only),
 * anything else (tracking) answers 200.
 */
public class StarkAdServer {
    private final HttpServer server;
    private final JSONObject config;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public StarkAdServer(String configJson) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        config = new JSONObject(configJson.replace("${server}", "http://127.0.0.1:" + server.getAddress().getPort()));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public String getStrategyUrl() {
        return getBaseUrl() + "/strategy";
    }

    public String getOfferUrl() {
        return getBaseUrl() + "/offer";
    }

    private String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Path and query of every request so far, in arrival order.
     */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String request = query == null ? path : path + "?" + query;
        requests.add(request);
        Map<String, String> params = parse(query);
        String body = "";
        try {
            if (path.equals("/strategy")) {
                body = strategy(params.get("adpos_id"));
            } else if (path.equals("/offer")) {
                body = offers(params);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        Log.i("StarkAdServer", request + " answered " + body);
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        exchange.close();
    }

    /**
     * The position's strategy with a new session id; an unknown position gets code 1.
     */
    private String strategy(String adPositionId) throws Exception {
        JSONObject strategies = config.optJSONObject("strategies");
        JSONObject strategy = strategies == null || adPositionId == null ? null : strategies.optJSONObject(adPositionId);
        if (strategy == null) {
            return new JSONObject().put("code", 1).toString();
        }
        return new JSONObject(strategy.toString())
                .put("code", 0)
                .put("session_id", UUID.randomUUID().toString())
                .toString();
    }

    private String offers(Map<String, String> params) throws Exception {
        if ("impression".equals(params.get("event"))) {
            return new JSONObject().put("code", 0).toString();
        }
        JSONObject offers = config.optJSONObject("offers");
        String adPositionId = params.get("adpos_id");
        if (offers == null || adPositionId == null || !offers.has(adPositionId)) {
            return new JSONObject().put("code", 1).toString();
        }
        return new JSONObject().put("code", 0).put("groups", offers.getJSONArray(adPositionId)).toString();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return params;
    }
}
