/*
 * Stand-in for the app server's app status check and resources (part of the StubServer program),
 * backed by the data folder's app/<appId>.properties and app/<appId>/resources/:
 *
 *   minVersion=<version>          an older app version (query appVersion) must update: 426, whose
 *                                 body is the url of the update (updateUrl=<url>, may be empty)
 *   forbidden=true                the app may not run: 403
 *   blockedDevices=<id>,<id>      these installations (query deviceId) may not run: 403
 *   appUrl, issueUrlPrefix,
 *   sharing.app, sharing.issue    given back in the configuration
 *   settings.<name>=<value>       the settings of the configuration
 *
 * GET app/status?appId=..&appVersion=..&deviceId=.. answers 200 with the configuration as JSON:
 * its resourcesUrl is app/resources.zip, its resourcesLastModified the time of the newest file in
 * app/<appId>/resources/ (0 if there is none). An unknown appId answers 404.
 * GET app/resources.zip?appId=.. answers that folder zipped, made on each request.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class AppStatus {

    private final File appDir;
    private final String baseUrl;

    AppStatus(final File dataDir, final String baseUrl) {
        this.appDir = new File(dataDir, "app");
        this.baseUrl = baseUrl;
    }

    void handle(final HttpExchange exchange) throws IOException {
        Map<String, String> query = KioskFeed.parseQuery(exchange.getRequestURI().getRawQuery());
        String appId = query.getOrDefault("appId", "");
        File propertiesFile = new File(appDir, appId + ".properties");
        if (appId.isEmpty() || appId.contains("/") || appId.contains("..") || !propertiesFile.isFile()) {
            StubServer.send(exchange, 404, "Unknown app " + appId);
            return;
        }
        Properties app = new Properties();
        try (InputStream in = new FileInputStream(propertiesFile)) {
            app.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        File resources = new File(new File(appDir, appId), "resources");
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/app/resources.zip")) {
            sendZip(exchange, resources);
        } else if (!path.equals("/app/status")) {
            StubServer.send(exchange, 404, "Not found: " + path);
        } else if (olderThan(query.get("appVersion"), app.getProperty("minVersion"))) {
            StubServer.send(exchange, 426, app.getProperty("updateUrl", ""));
        } else if (Boolean.parseBoolean(app.getProperty("forbidden"))
                || Arrays.asList(app.getProperty("blockedDevices", "").split(",")).contains(query.get("deviceId"))) {
            StubServer.send(exchange, 403, "");
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            StubServer.send(exchange, 200, config(app, resources));
        }
    }

    private String config(final Properties app, final File resources) throws IOException {
        StringBuilder settings = new StringBuilder();
        for (String name : app.stringPropertyNames()) {
            if (name.startsWith("settings.")) {
                settings.append(settings.length() == 0 ? "" : ", ")
                        .append(json(name.substring("settings.".length()))).append(": ").append(json(app.getProperty(name)));
            }
        }
        return "{\"appUrl\": " + json(app.getProperty("appUrl"))
                + ", \"issueUrlPrefix\": " + json(app.getProperty("issueUrlPrefix"))
                + ", \"resourcesUrl\": " + json(baseUrl + "app/resources.zip")
                + ", \"resourcesLastModified\": " + lastModified(resources)
                + ", \"settings\": {" + settings + "}"
                + ", \"sharing\": {\"app\": " + json(app.getProperty("sharing.app", "")) + ", \"issue\": "
                + json(app.getProperty("sharing.issue", "")) + "}}";
    }

    private static long lastModified(final File dir) throws IOException {
        return files(dir).stream().mapToLong(File::lastModified).max().orElse(0);
    }

    private static List<File> files(final File dir) throws IOException {
        if (!dir.isDirectory()) {
            return List.of();
        }
        try (Stream<java.nio.file.Path> paths = Files.walk(dir.toPath())) {
            return paths.map(java.nio.file.Path::toFile).filter(File::isFile).sorted().collect(Collectors.toList());
        }
    }

    private static void sendZip(final HttpExchange exchange, final File dir) throws IOException {
        List<File> files = files(dir);
        if (files.isEmpty()) {
            StubServer.send(exchange, 404, "No resources");
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(dir.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, bytes.size());
        try (OutputStream out = exchange.getResponseBody()) {
            bytes.writeTo(out);
        }
    }

    /** Compares dotted versions ("1.10" is newer than "1.9"); a missing version is never older. */
    static boolean olderThan(final String version, final String minimum) {
        if (version == null || minimum == null) {
            return false;
        }
        String[] a = version.split("\\.");
        String[] b = minimum.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parse(a[i]) : 0;
            int y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static int parse(final String part) {
        try {
            return Integer.parseInt(part.replaceAll("\\D.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String json(final String value) {
        if (value == null) {
            return "null";
        }
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
