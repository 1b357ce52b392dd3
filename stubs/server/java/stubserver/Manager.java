/*
 * Stand-in for the manager backend and its preview kiosk (part of the StubServer program), under
 * /manager/, computed from the data folder's manager/ folder on each request:
 *
 *   manager/users.properties            <email>=<password>, <email>.accounts=<accountId>,<accountId>
 *   manager/<account>/account.properties                  name
 *   manager/<account>/<publication>/publication.properties  name
 *   manager/<account>/<publication>/<issue>/issue.properties  name, active
 *   .../<issue>/versions/<n>/issue.properties             version n: date (yyyy-MM-dd),
 *                                                         publishedRelease, publishedReview; the
 *                                                         folder's other files are its content
 *   .../<issue>/workspace/                                the workspace (the issue has one if the
 *                                                         folder exists): its files are the current
 *                                                         version, each sub-folder a tagged version
 *                                                         (issue.properties: date)
 *
 * POST auth/login (email, password, permanent) answers {"sessionID": ..} or 401. The GET calls
 * take the session (sessionID) and answer JSON: account/list, account/publications (id),
 * publication/listissues (publicationId), issue/listversions (issueId), collaboration/tags/list
 * (issueID); version/kiosk.xml (versionId = <issue>:<n>) and collaboration/preview/kiosk.xml
 * (issueID, versionTag, empty for the current version) answer a kiosk feed of the version alone,
 * its files served under /files/. An unknown session answers 403, an id outside the user's
 * accounts 404.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Manager {

    private final File dataDir;
    private final File managerDir;

    /** Session id to email, for the sessions handed out. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    Manager(final File dataDir) {
        this.dataDir = dataDir;
        this.managerDir = new File(dataDir, "manager");
    }

    void handle(final HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring("/manager/".length());
        Map<String, String> params = KioskFeed.parseQuery("POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery());
        Properties users = KioskFeed.load(new File(managerDir, "users.properties"));
        if (call.equals("auth/login")) {
            String email = params.get("email");
            if (email == null || !users.containsKey(email) || !users.getProperty(email).equals(params.get("password"))) {
                send(exchange, 401, "{\"error\":\"Wrong email or password\"}");
                return;
            }
            String session = UUID.randomUUID().toString();
            sessions.put(session, email);
            send(exchange, 200, "{\"sessionID\":" + Entitlements.json(session) + "}");
            return;
        }
        String email = sessions.get(String.valueOf(params.get("sessionID")));
        if (email == null) {
            send(exchange, 403, "{\"error\":\"Unknown session\"}");
            return;
        }
        List<File> accounts = new ArrayList<>();
        for (String id : users.getProperty(email + ".accounts", "").split(",")) {
            if (!id.isEmpty() && new File(managerDir, id).isDirectory()) {
                accounts.add(new File(managerDir, id));
            }
        }
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String answer = answer(call, params, accounts, host);
        if (answer == null) {
            send(exchange, 404, "{\"error\":\"Not found\"}");
        } else if (answer.startsWith("<")) {
            exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
            StubServer.send(exchange, 200, answer);
        } else {
            send(exchange, 200, answer);
        }
    }

    /** @return The answer to the call, null if it or its item is unknown. */
    private String answer(final String call, final Map<String, String> params, final List<File> accounts, final String host)
            throws IOException {
        switch (call) {
            case "account/list":
                return list(accounts, dir -> "\"name\":" + name(dir, "account"));
            case "account/publications": {
                File account = find(accounts, 0, params.get("id"));
                return account == null ? null : list(KioskFeed.sortedDirs(account), dir -> "\"name\":" + name(dir, "publication")
                        + ",\"issuesText\":" + Entitlements.json(KioskFeed.sortedDirs(dir).size() + " issues"));
            }
            case "publication/listissues": {
                File publication = find(accounts, 1, params.get("publicationId"));
                return publication == null ? null : list(KioskFeed.sortedDirs(publication), dir -> "\"name\":" + name(dir, "issue")
                        + ",\"active\":" + "true".equals(properties(dir).getProperty("active"))
                        + ",\"hasWorkspace\":" + new File(dir, "workspace").isDirectory());
            }
            case "issue/listversions": {
                File issue = find(accounts, 2, params.get("issueId"));
                if (issue == null) {
                    return null;
                }
                StringBuilder json = new StringBuilder();
                for (File dir : KioskFeed.sortedDirs(new File(issue, "versions"))) {
                    Properties version = properties(dir);
                    json.append(json.length() == 0 ? "" : ",").append("{\"id\":").append(Entitlements.json(issue.getName() + ":" + dir.getName()))
                            .append(",\"version\":").append(Integer.parseInt(dir.getName()))
                            .append(",\"date\":").append(time(version))
                            .append(",\"publishedRelease\":").append("true".equals(version.getProperty("publishedRelease")))
                            .append(",\"publishedReview\":").append("true".equals(version.getProperty("publishedReview"))).append("}");
                }
                return "[" + json + "]";
            }
            case "collaboration/tags/list": {
                File issue = find(accounts, 2, params.get("issueID"));
                if (issue == null) {
                    return null;
                }
                StringBuilder json = new StringBuilder();
                for (File dir : tags(issue)) {
                    json.append(json.length() == 0 ? "" : ",").append("{\"name\":").append(Entitlements.json(dir.getName()))
                            .append(",\"timestamp\":").append(time(properties(dir))).append("}");
                }
                return "{\"versions\":[" + json + "]}";
            }
            case "version/kiosk.xml": {
                String[] id = String.valueOf(params.get("versionId")).split(":");
                File issue = id.length == 2 ? find(accounts, 2, id[0]) : null;
                File version = issue == null ? null : new File(issue, "versions/" + id[1]);
                return version == null || !version.isDirectory() ? null : kiosk(issue, version, issue.getName(), Integer.parseInt(id[1]), host);
            }
            case "collaboration/preview/kiosk.xml": {
                File issue = find(accounts, 2, params.get("issueID"));
                if (issue == null || !new File(issue, "workspace").isDirectory()) {
                    return null;
                }
                List<File> tags = tags(issue);
                String tag = params.getOrDefault("versionTag", "");
                int index = tag.isEmpty() ? tags.size() : tags.indexOf(new File(issue, "workspace/" + tag));
                File version = tag.isEmpty() ? new File(issue, "workspace") : new File(issue, "workspace/" + tag);
                return index < 0 ? null : kiosk(issue, version, issue.getName() + "-workspace", index + 1, host);
            }
            default:
                return null;
        }
    }

    /** The kiosk feed of one version: the issue's publication with the version as its one issue. */
    private String kiosk(final File issue, final File version, final String id, final int number, final String host) throws IOException {
        Properties properties = properties(version);
        properties.setProperty("version", String.valueOf(number));
        properties.setProperty("name", properties(issue).getProperty("name", issue.getName()));
        properties.setProperty("displayName", properties.getProperty("name"));
        properties.setProperty("pubDate", properties.getProperty("date", "1970-01-01"));
        String path = dataDir.toPath().relativize(version.toPath()).toString().replace(File.separatorChar, '/');
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kiosk>\n<publications>\n<publication publicationId=\"")
                .append(issue.getParentFile().getName()).append("\" index=\"0\" version=\"1\">\n<issues>\n");
        new KioskFeed(dataDir).appendIssue(xml, version, properties, id, id, host + "/files/" + path + "/", false);
        return xml.append("</issues>\n<subscriptions>\n</subscriptions>\n</publication>\n</publications>\n</kiosk>\n").toString();
    }

    /** The workspace's tagged versions, oldest first. */
    private static List<File> tags(final File issue) throws IOException {
        List<File> tags = KioskFeed.sortedDirs(new File(issue, "workspace"));
        tags.sort((first, second) -> Long.compare(time(properties(first)), time(properties(second))));
        return tags;
    }

    /** @return The account, publication (depth 1) or issue (depth 2) of the id in the accounts. */
    private static File find(final List<File> accounts, final int depth, final String id) {
        List<File> dirs = new ArrayList<>(accounts);
        for (int level = 0; level < depth; level++) {
            List<File> children = new ArrayList<>();
            for (File dir : dirs) {
                children.addAll(KioskFeed.sortedDirs(dir));
            }
            dirs = children;
        }
        for (File dir : dirs) {
            if (dir.getName().equals(id)) {
                return dir;
            }
        }
        return null;
    }

    private interface Fields {
        String of(File dir) throws IOException;
    }

    private static String list(final List<File> dirs, final Fields fields) throws IOException {
        StringBuilder json = new StringBuilder();
        for (File dir : dirs) {
            json.append(json.length() == 0 ? "" : ",").append("{\"id\":").append(Entitlements.json(dir.getName()))
                    .append(",").append(fields.of(dir)).append("}");
        }
        return "[" + json + "]";
    }

    private static String name(final File dir, final String kind) throws IOException {
        return Entitlements.json(KioskFeed.load(new File(dir, kind + ".properties")).getProperty("name", dir.getName()));
    }

    private static Properties properties(final File dir) {
        try {
            return KioskFeed.load(new File(dir, "issue.properties"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return The property date (yyyy-MM-dd, UTC) in milliseconds, 0 without one. */
    private static long time(final Properties properties) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(properties.getProperty("date", "1970-01-01")).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("date must be yyyy-MM-dd", e);
        }
    }

    private static void send(final HttpExchange exchange, final int code, final String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        StubServer.send(exchange, code, body);
    }
}
