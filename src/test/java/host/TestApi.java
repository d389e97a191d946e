/*
 * Serves the app's list requests in tests from the JDK's built-in HTTP server, on the host and
 * port of api_base_url. Tests swap reply and read requests from their own thread while the server
 * answers on its threads.
 */
package host;

import android.net.Uri;

import com.melrevan.up7723.tools.painoscore.ymzx.R;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * A score API for tests at the app's api_base_url: records each request's form fields and answers
 * with reply (by default a full page of rows).
 */
public final class TestApi implements AutoCloseable {
    /**
     * Copy-on-write since the server thread adds while the test thread reads.
     */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    /**
     * Volatile since tests set it on their thread and the server reads it on its own.
     */
    public volatile Function<Map<String, String>, String> reply = form -> rows(21);
    private final HttpServer server;

    public TestApi() throws IOException {
        Uri base = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url));
        // Backlog 0 takes the system default. Binding the base URL's own port means one TestApi at
        // a time; close frees it.
        server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            // Splits on & and then on the first =: "page=2&search_word=score+2" gives page "2" and
            // search_word "score 2".
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] parts = pair.split("=", 2);
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
            requests.add(form);
            // Runs on the server thread, which a blocking reply holds until it returns.
            byte[] body = reply.apply(form).getBytes(StandardCharsets.UTF_8);
            // Always status 200; an error is sent as a JSON code in the body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** A list reply of count rows titled "score 1".., each with content "1|2|3". */
    public static String rows(int count) {
        StringBuilder list = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            list.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"title\":\"score ").append(i)
                    .append("\",\"content\":\"1|2|3\"}");
        }
        // rows(2) lists ids 1 and 2 titled "score 1" and "score 2"; share_tool and more_tool are
        // what the panel's share and download buttons send.
        return "{\"code\":0,\"data\":{\"list\":[" + list + "],\"share_tool\":\"share me\",\"more_tool\":\"http://more.example/\"}}";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
