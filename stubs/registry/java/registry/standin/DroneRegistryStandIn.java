package registry.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the drone registry's server (a server that can't be had here), on 127.0.0.1: it
 * keeps the invoices that pilots upload for their drones and answers each drone's warranty status
 * from them. A drone with no invoice is PENDING; one whose invoice arrived is UNDER-REVIEW, with
 * its warranty starting at the purchase date that came with the invoice.
 *
 * GET  /api/users/{user}/drones/{ssid}/metadata  -> {"status", "warrantyStart", "warrantyEnd"}
 * POST /api/users/{user}/drones/{ssid}/invoices  (multipart: invoice file, metadata JSON)
 */
public class DroneRegistryStandIn implements Closeable {
    private static final Pattern PATH = Pattern.compile("^/api/users/([^/]+)/drones/([^/]+)/(metadata|invoices)$");
    private static final Pattern PURCHASE_DATE = Pattern.compile("\"purchaseDate\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer server;
    /** Purchase date of each drone whose invoice arrived, by user and SSID. */
    private final Map<String, String> invoices = new HashMap<>();

    public DroneRegistryStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/users/", this::handle);
        server.start();
    }

    /** The address that the app's droneServer setting takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized boolean hasInvoice(String user, String ssid) {
        return invoices.containsKey(user + "/" + ssid);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] request = exchange.getRequestBody().readAllBytes();
        Matcher path = PATH.matcher(exchange.getRequestURI().getRawPath());
        if (!path.matches()) {
            answer(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        String key = URLDecoder.decode(path.group(1), StandardCharsets.UTF_8) + "/"
                + URLDecoder.decode(path.group(2), StandardCharsets.UTF_8);
        boolean upload = path.group(3).equals("invoices");
        if (upload != exchange.getRequestMethod().equals("POST")) {
            answer(exchange, 405, "{\"error\":\"method not allowed\"}");
            return;
        }
        synchronized (this) {
            if (upload) {
                Matcher date = PURCHASE_DATE.matcher(new String(request, StandardCharsets.UTF_8));
                if (!date.find()) {
                    answer(exchange, 400, "{\"error\":\"no metadata\"}");
                    return;
                }
                invoices.put(key, date.group(1));
                answer(exchange, 200, "{\"status\":\"UNDER-REVIEW\"}");
            } else if (invoices.containsKey(key)) {
                answer(exchange, 200, "{\"status\":\"UNDER-REVIEW\",\"warrantyStart\":\"" + invoices.get(key)
                        + "\",\"warrantyEnd\":\"\"}");
            } else {
                answer(exchange, 200, "{\"status\":\"PENDING\",\"warrantyStart\":\"\",\"warrantyEnd\":\"\"}");
            }
        }
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
