/*
 * Stand-in for the entitlement server (part of the StubServer program), backed by the data
 * folder's users.properties:
 *
 *   <login>=<password>                  an empty password lets the login name alone sign in
 *   <login>.entitlements=<id>,<id>      the product ids the user is entitled to
 *
 * POST entitlement/login (login[, password]), entitlement/verify (accessToken) and
 * entitlement/logout (accessToken), as form fields. A login or verification answers a fresh token
 * {"accessToken": .., "entitlements": [..]}, also sent as the header "Authorization: Token ..".
 * Verify replaces the token it was given.
 * Refusals answer {"errorCode": n, "errorMessage": ..}: 401 with 2 (unknown login) or 5 (wrong
 * password), 403 with 4 for an unknown token, 400 with 8 for a missing field.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Entitlements {

    private final File usersFile;

    /** Token to login name, for the tokens handed out and not yet replaced or logged out. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    Entitlements(final File dataDir) {
        this.usersFile = new File(dataDir, "users.properties");
    }

    void handle(final HttpExchange exchange) throws IOException {
        Map<String, String> form = KioskFeed.parseQuery(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String action = exchange.getRequestURI().getPath().substring("/entitlement/".length());
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, error(8, "POST expected"));
        } else if (action.equals("login")) {
            login(exchange, form.get("login"), form.get("password"));
        } else if (!form.containsKey("accessToken")) {
            send(exchange, 400, error(8, "accessToken missing"));
        } else if (!tokens.containsKey(form.get("accessToken"))) {
            send(exchange, 403, error(4, "Unknown token"));
        } else if (action.equals("verify")) {
            grant(tokens.remove(form.get("accessToken")), exchange);
        } else if (action.equals("logout")) {
            tokens.remove(form.get("accessToken"));
            send(exchange, 204, "");
        } else {
            send(exchange, 404, error(8, "Unknown call " + action));
        }
    }

    private void login(final HttpExchange exchange, final String login, final String password) throws IOException {
        Properties users = new Properties();
        if (usersFile.isFile()) {
            try (InputStream in = new FileInputStream(usersFile)) {
                users.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        if (login == null) {
            send(exchange, 400, error(8, "login missing"));
        } else if (!users.containsKey(login)) {
            send(exchange, 401, error(2, "Unknown login"));
        } else if (!users.getProperty(login).equals(password == null ? "" : password)) {
            send(exchange, 401, error(5, "Wrong password"));
        } else {
            grant(login, exchange);
        }
    }

    /** Answers a fresh token for the login with its entitlements. */
    private void grant(final String login, final HttpExchange exchange) throws IOException {
        Properties users = new Properties();
        try (InputStream in = new FileInputStream(usersFile)) {
            users.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, login);
        StringBuilder entitlements = new StringBuilder();
        for (String id : users.getProperty(login + ".entitlements", "").split(",")) {
            if (!id.isEmpty()) {
                entitlements.append(entitlements.length() == 0 ? "" : ",").append(json(id));
            }
        }
        exchange.getResponseHeaders().set("Authorization", "Token " + token);
        send(exchange, 200, "{\"accessToken\":" + json(token) + ",\"entitlements\":[" + entitlements + "]}");
    }

    private static String error(final int code, final String message) {
        return "{\"errorCode\":" + code + ",\"errorMessage\":" + json(message) + "}";
    }

    static String json(final String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(final HttpExchange exchange, final int code, final String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        StubServer.send(exchange, code, body);
    }
}
