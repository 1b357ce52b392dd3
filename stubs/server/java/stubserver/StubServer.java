/*
 * Stand-in for the app's servers (JDK only; kept out of the app's compile, built with the tests).
 * It serves the files of a data folder under /files/ (with byte ranges, so interrupted downloads
 * can resume); the server APIs the app calls are added to it as they are joined: the kiosk feed
 * (KioskFeed), the entitlement API (Entitlements), the app status check and the resources archive
 * (AppStatus), the push registration (PushRegistrations) and the manager backend with its preview
 * kiosk (Manager).
 *
 * Start: mvn -q test-compile && java -cp target/test-classes stubserver.StubServer <data folder> [port]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final HttpServer server;
    private final File dataDir;

    private StubServer(final File dataDir, final int port) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        this.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/files/", this::serveFile);
        server.createContext("/kiosk.xml", new KioskFeed(this.dataDir)::handle);
        server.createContext("/entitlement/", new Entitlements(this.dataDir)::handle);
        server.createContext("/app/", new AppStatus(this.dataDir, getBaseUrl())::handle);
        server.createContext("/push/register", new PushRegistrations(this.dataDir)::handle);
        server.createContext("/manager/", new Manager(this.dataDir)::handle);
    }

    /** Starts a server for the data folder; port 0 takes a free one. */
    public static StubServer start(final File dataDir, final int port) throws IOException {
        StubServer stub = new StubServer(dataDir, port);
        stub.server.start();
        return stub;
    }

    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public File getDataDir() {
        return dataDir;
    }

    public void stop() {
        server.stop(0);
    }

    private void serveFile(final HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/files/".length()),
                StandardCharsets.UTF_8.name());
        File file = new File(dataDir, path).getCanonicalFile();
        if (!file.getPath().startsWith(dataDir.getPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, "Not found: " + path);
            return;
        }
        long start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher matcher = range == null ? null : RANGE.matcher(range);
        if (matcher != null && matcher.matches()) {
            start = Math.min(Long.parseLong(matcher.group(1)), file.length());
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + start + "-" + (file.length() - 1) + "/" + file.length());
        }
        long length = file.length() - start;
        exchange.sendResponseHeaders(start > 0 ? 206 : 200, length == 0 ? -1 : length);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    static void send(final HttpExchange exchange, final int code, final String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(final String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StubServer <data folder> [port]");
            System.exit(2);
        }
        StubServer stub = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving " + stub.getDataDir() + " at " + stub.getBaseUrl());
    }
}
