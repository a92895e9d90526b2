package categoryserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the URL category server, the outside service that CategoryClient posts its
 * {@code Check} request to. A local HTTP server on 127.0.0.1 that looks the requested URL's host up
 * in its own table of host → category ids and answers {@code {"Status":"0000","Category":[ids]}}
 * (an empty list for a host it does not know); a request it cannot read gets HTTP 400.
 * Point CategoryClient at it with the system property {@code category.server.url} = {@link #url()}.
 */
public final class CategoryServer {

    private final Map<String, List<String>> categories;
    private final HttpServer server;

    /** Starts serving on a free port of 127.0.0.1. */
    public CategoryServer(Map<String, List<String>> categories) throws IOException {
        this.categories = categories;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] body = check(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
        if (body == null || !"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(400, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The answer to a Check request, or null when the request is not one. */
    private byte[] check(String request) {
        try {
            JSONObject json = new JSONObject(request);
            if (!"Check".equals(json.getString("Command"))) {
                return null;
            }
            String host = new URL(json.getString("Url")).getHost();
            JSONObject answer = new JSONObject();
            answer.put("Status", "0000");
            answer.put("Category", new JSONArray(categories.getOrDefault(host, List.of())));
            return answer.toString().getBytes(UTF_8);
        } catch (JSONException | MalformedURLException e) {
            return null;
        }
    }
}
