/*
 * Stand-in for the kiosk feed server (part of the StubServer program): GET /kiosk.xml builds the
 * feed from the data folder on every request.
 *
 *   kiosk/<publicationId>/publication.properties  name, displayName, description, index, version,
 *                                                 tocStyle, tocPageLabels, subscription.<id>=<period>
 *   kiosk/<publicationId>/<issueId>/issue.properties  name, displayName, description, pubDate
 *                                                 (yyyy-MM-dd), index, version, productId, paid,
 *                                                 comingSoon, alias, externalId, pages, tags, listed,
 *                                                 preview (node id)
 *   kiosk/<publicationId>/<issueId>/<file>        the issue's content bundles, served under /files/
 *
 * Query: tags=a,b leaves out issues tagged with none of them; entityId=<id|externalId|alias|name>
 * lists that issue even when it is unlisted or filtered out.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeSet;

final class KioskFeed {

    private final File kioskDir;

    KioskFeed(final File dataDir) {
        this.kioskDir = new File(dataDir, "kiosk");
    }

    void handle(final HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String baseUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/kiosk/";
        List<String> tags = query.containsKey("tags") ? Arrays.asList(query.get("tags").split(",")) : null;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kiosk>\n<publications>\n");
        for (File publicationDir : sortedDirs(kioskDir)) {
            appendPublication(xml, publicationDir, baseUrl, tags, query.get("entityId"));
        }
        xml.append("</publications>\n</kiosk>\n");
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
        StubServer.send(exchange, 200, xml.toString());
    }

    private void appendPublication(final StringBuilder xml, final File dir, final String baseUrl,
                                   final List<String> tags, final String entityId) throws IOException {
        Properties publication = load(new File(dir, "publication.properties"));
        StringBuilder issues = new StringBuilder();
        String currentIssueId = null;
        String currentDate = "";
        for (File issueDir : sortedDirs(dir)) {
            Properties issue = load(new File(issueDir, "issue.properties"));
            String id = issueDir.getName();
            String externalId = issue.getProperty("externalId", dir.getName() + "/" + id);
            boolean requested = entityId != null && (entityId.equals(id) || entityId.equals(externalId)
                    || entityId.equals(issue.getProperty("alias")) || entityId.equals(issue.getProperty("name")));
            List<String> issueTags = issue.containsKey("tags") ? Arrays.asList(issue.getProperty("tags").split(",")) : null;
            boolean tagged = tags == null || issueTags == null || !Collections.disjoint(tags, issueTags);
            if (!requested && (!tagged || "false".equals(issue.getProperty("listed")))) {
                continue;
            }
            String pubDate = issue.getProperty("pubDate", "1970-01-01");
            if (pubDate.compareTo(currentDate) >= 0) {
                currentDate = pubDate;
                currentIssueId = id;
            }
            appendIssue(issues, issueDir, issue, id, externalId, baseUrl + dir.getName() + "/" + id + "/",
                    tags != null && issueTags != null);
        }
        xml.append("<publication").append(attr("publicationId", dir.getName()))
                .append(productAttrs(publication))
                .append(attr("index", publication.getProperty("index", "0")))
                .append(attr("version", publication.getProperty("version", "1")))
                .append(attr("currentIssueId", currentIssueId)).append(">\n");
        if (publication.containsKey("tocStyle")) {
            xml.append("<tocSettings").append(attr("tocStyle", publication.getProperty("tocStyle")))
                    .append(attr("tocPageLabelsEnabled", publication.getProperty("tocPageLabels", "false"))).append("/>\n");
        }
        xml.append("<issues>\n").append(issues).append("</issues>\n<subscriptions>\n");
        for (String key : new TreeSet<>(publication.stringPropertyNames())) {
            if (key.startsWith("subscription.")) {
                String subscriptionId = key.substring("subscription.".length());
                xml.append("<subscription").append(attr("subscriptionId", subscriptionId))
                        .append(attr("name", subscriptionId))
                        .append(attr("subscriptionPeriod", publication.getProperty(key))).append("/>\n");
            }
        }
        xml.append("</subscriptions>\n</publication>\n");
    }

    void appendIssue(final StringBuilder xml, final File dir, final Properties issue, final String id,
                             final String externalId, final String filesUrl, final boolean filteredByTags)
            throws IOException {
        String version = issue.getProperty("version", "1");
        StringBuilder bundles = new StringBuilder();
        long contentLength = 0;
        for (File file : sortedFiles(dir)) {
            if (file.isFile() && !file.getName().equals("issue.properties")) {
                contentLength += file.length();
                bundles.append("<contentBundle").append(attr("contentBundleId", file.getName()))
                        .append(attr("version", version))
                        .append(attr("url", filesUrl + URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20")))
                        .append(attr("contentLength", String.valueOf(file.length()))).append("/>\n");
            }
        }
        xml.append("<issue").append(attr("issueId", id)).append(attr("externalIssueId", externalId))
                .append(productAttrs(issue))
                .append(attr("productId", issue.getProperty("productId")))
                .append(attr("alias", issue.getProperty("alias")))
                .append(attr("index", issue.getProperty("index", "0")))
                .append(attr("version", version))
                .append(attr("pubDate", formatDate(issue.getProperty("pubDate", "1970-01-01"))))
                .append(attr("paidContent", issue.getProperty("paid", "false")))
                .append(attr("comingSoon", issue.getProperty("comingSoon", "false")))
                .append(attr("numberOfPages", issue.getProperty("pages", "0")))
                .append(attr("filteredByTags", String.valueOf(filteredByTags)))
                .append(attr("contentLength", String.valueOf(contentLength))).append(">\n");
        xml.append("<contentBundles>\n").append(bundles).append("</contentBundles>\n");
        if (issue.containsKey("preview")) {
            xml.append("<previewIssue").append(attr("nodeId", issue.getProperty("preview")))
                    .append(attr("name", issue.getProperty("name", id) + " (preview)")).append("/>\n");
        }
        xml.append("</issue>\n");
    }

    private static String productAttrs(final Properties properties) {
        return attr("name", properties.getProperty("name")) + attr("displayName", properties.getProperty("displayName"))
                + attr("displayDescription", properties.getProperty("description"));
    }

    /** The feed's date form: the day at midnight UTC, in the app's pattern. */
    private static String formatDate(final String day) {
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
            out.setTimeZone(TimeZone.getTimeZone("UTC"));
            return out.format(in.parse(day));
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("pubDate must be yyyy-MM-dd: " + day, e);
        }
    }

    private static String attr(final String name, final String value) {
        if (value == null) {
            return "";
        }
        return " " + name + "=\"" + value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") + "\"";
    }

    static Properties load(final File file) throws IOException {
        Properties properties = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        return properties;
    }

    static List<File> sortedFiles(final File dir) {
        File[] files = dir.listFiles();
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        Collections.sort(list);
        return list;
    }

    static List<File> sortedDirs(final File dir) {
        List<File> dirs = new ArrayList<>();
        for (File file : sortedFiles(dir)) {
            if (file.isDirectory()) {
                dirs.add(file);
            }
        }
        return dirs;
    }

    static Map<String, String> parseQuery(final String raw) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }
}
