/*
 * Stand-in for the app server's push registration (part of the StubServer program): POST
 * push/register with the form fields token and roles (comma separated), the installation named by
 * the query's deviceId and appId. The registration is written to the data folder as
 * push/<deviceId>.properties (appId, token, roles); a new installation answers 201, a known one 200.
 * A missing token or deviceId answers 400.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

final class PushRegistrations {

    private final File pushDir;

    PushRegistrations(final File dataDir) {
        this.pushDir = new File(dataDir, "push");
    }

    void handle(final HttpExchange exchange) throws IOException {
        Map<String, String> query = KioskFeed.parseQuery(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = KioskFeed.parseQuery(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String deviceId = query.get("deviceId");
        String token = form.get("token");
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.send(exchange, 405, "POST expected");
        } else if (deviceId == null || deviceId.isEmpty() || deviceId.contains("/") || deviceId.contains("..")
                || token == null || token.isEmpty()) {
            StubServer.send(exchange, 400, "token and deviceId expected");
        } else {
            File file = new File(pushDir, deviceId + ".properties");
            boolean known = file.isFile();
            Properties registration = new Properties();
            registration.setProperty("appId", query.getOrDefault("appId", ""));
            registration.setProperty("token", token);
            registration.setProperty("roles", form.getOrDefault("roles", ""));
            pushDir.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                registration.store(out, null);
            }
            StubServer.send(exchange, known ? 200 : 201, "");
        }
    }
}
