/*
 * Stand-in for the Newton server (outside code, not to be had): a small JDK-only HTTP server for
 * local runs. It checks each request's iPawn signature as com.mileren.newton.http.IPawn builds it,
 * keeps and prints the tracked events, answers LOGIN_OAUTH with tokens it makes, prints crash
 * reports, and answers errors with the JSON body that NewtonEndpoint reads.
 *
 * Run: java stubs/server/NewtonServer.java [port] [key file]
 * (defaults: 8080 and the mother app's newton.key in src/main/assets)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class NewtonServer {

    private static final Pattern AUTHORIZATION = Pattern.compile(
            "iPawn application_id=\"([^\"]*)\", platform=\"([^\"]*)\", (?:group=\"[^\"]*\", )?signature=\"([^\"]*)\", version=\"([^\"]*)\", timestamp=\"([^\"]*)\"");
    private static final Pattern ACCESS_TOKEN = Pattern.compile("\"access_token\"\\s*:\\s*\"([^\"]+)\"");

    private final String secret;
    private final List<String> events = new ArrayList<>();

    NewtonServer(String secret) {
        this.secret = secret;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String keyFile = args.length > 1 ? args[1] : "src/main/assets/kim/com.mileren.kim.app/newton.key";
        NewtonServer newton = new NewtonServer(new String(Files.readAllBytes(Paths.get(keyFile)), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", newton::handle);
        server.start();
        System.out.println("Newton server stand-in on http://127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, error("METHOD_NOT_ALLOWED", "only POST is served", path));
            } else if (path.equals("/crash/report")) {
                System.out.println("crash report:");
                for (String pair : body.split("&")) {
                    if (!pair.isEmpty()) {
                        String[] field = pair.split("=", 2);
                        System.out.println("  " + field[0] + " = " + URLDecoder.decode(field.length > 1 ? field[1] : "", "UTF-8"));
                    }
                }
                answer(exchange, 200, "{}");
            } else if (!signed(exchange, body)) {
                answer(exchange, 401, error("INVALID_SIGNATURE", "the iPawn signature does not match", path));
            } else if (path.equals("/events/track/bulk")) {
                synchronized (events) {
                    events.add(body);
                    System.out.println("events (" + events.size() + " bulk requests so far): " + body);
                }
                answer(exchange, 200, "{}");
            } else if (path.equals("/login/oauth")) {
                Matcher token = ACCESS_TOKEN.matcher(body);
                if (!token.find()) {
                    answer(exchange, 400, error("MISSING_TOKEN", "access_token is missing", path));
                } else {
                    System.out.println("login of access token " + token.group(1));
                    answer(exchange, 200, "{\"session_token\":\"" + UUID.randomUUID() + "\",\"autologin_token\":\""
                            + hmac("autologin|" + token.group(1)) + "\"}");
                }
            } else {
                answer(exchange, 404, error("NOT_FOUND", "no such endpoint", path));
            }
        } catch (Exception e) {
            answer(exchange, 500, error("INTERNAL", String.valueOf(e), path));
        }
    }

    /** Recomputes the signature: host + path | POST | body | query | timestamp, HMAC-SHA1 with the secret. */
    private boolean signed(HttpExchange exchange, String body) throws Exception {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher auth = AUTHORIZATION.matcher(header == null ? "" : header);
        if (!auth.matches()) return false;
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String query = exchange.getRequestURI().getRawQuery();
        String plain = host + exchange.getRequestURI().getPath() + "|POST|" + body + "|" + (query == null ? "" : query) + "|" + auth.group(5);
        return hmac(plain).equals(auth.group(3));
    }

    private String hmac(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static String error(String code, String message, String details) {
        return "{\"code\":\"" + code + "\",\"message\":\"" + message.replace("\"", "'") + "\",\"details\":\"" + details + "\"}";
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
