package com.raltalor.purple.android.commons;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlMapper {

    /**
     * Exact-match table. Lookups use String equality, so case, a trailing slash or a query string
     * will miss the entry.
     */
    private static final Map<String, String> actionUrls = new HashMap<String, String>();

    /**
     * Keys are regexes with one capturing group. In each value, "(.*)" marks where the captured
     * text goes, and a ".*" after it is stripped.
     */
    private static final Map<String, String> patternUrls = new HashMap<String, String>();

    static {
        actionUrls.put("pkapp:action/openKiosk", "purple://kiosk/open");
        actionUrls.put("pkapp:action/openSubscriptions", "purple://kiosk/subscriptions/open");
        actionUrls.put("pkapp:action/openComposerConnect", "purple://app/composer/connect/open");
        actionUrls.put("pkapp:action/openPurpleManagerConnect", "purple://app/manager/connect/open");
        actionUrls.put("pkapp:action/openChannelFeed", "purple://kiosk/feed/open");
        actionUrls.put("pkapp:action/openBookmarks", "purple://app/bookmarks/open");
        actionUrls.put("pkapp:action/openFeedback", "purple://app/feedback/mail/open");
        actionUrls.put("pkapp:action/changeKioskCategory", "purple://kiosk/category/chooser/open");
        actionUrls.put("pkapp:action/openAppInformation", "purple://app/info/open");
        actionUrls.put("pkapp:action/openSettings", "purple://app/settings/open");
        actionUrls.put("pkapp:action/openTOC", "purple://content/toc/open");
        actionUrls.put("purple://app/share_app_or_issue_or_content", "purple://app/share_app_or_issue_or_page");

        patternUrls.put("pkapp:action/openIssueByID/(.*)", "purple://kiosk/issue/(.*)/open.*");
        patternUrls.put("pkapp:action/openIssueDetailByID/(.*)", "purple://kiosk/issue/(.*)/preview");
        patternUrls.put("pkapp:action/showDynamicContent/(.*)", "purple://app/resource/dynamic/(.*)");
        patternUrls.put("pkapp:action/purchase/(.*)", "purple://kiosk/products/(.*)/purchase");
        patternUrls.put("pkapp:action/shareContentPage/(.*)", "purple://content/page/alias/(.*)/share");
        patternUrls.put("pkapp:navigate/alias/(.*)", "purple://content/page/alias/(.*)/open");
        patternUrls.put("pkapp:navigate/index/(.*)", "purple://content/page/index/(.*)/open");
    }

    private UrlMapper() {
        // utility class
    }

    public static String mapUrl(final String url) {
        if (url == null) {
            return null;
        }

        String mappedUrl = actionUrls.get(url);
        if (mappedUrl != null) {
            return mappedUrl;
        }

        // HashMap iteration order is unspecified, so the winner would be undefined if two patterns
        // matched the same URL. The current keys have distinct literal prefixes. Each pattern is
        // compiled again on every call.
        for (Map.Entry<String, String> urlStringEntry : patternUrls.entrySet()) {
            Pattern pattern = Pattern.compile(urlStringEntry.getKey());
            Matcher matcher = pattern.matcher(url);
            if (matcher.matches()) {
                mappedUrl = urlStringEntry.getValue();
                mappedUrl = mappedUrl.replace("(.*)", matcher.group(1));
                // Drops the ".*" suffix from the templates, as for pkitem URLs below.
                mappedUrl = mappedUrl.replace(".*", "");
                return mappedUrl;
            }
        }

        // pkitem URLs are mapped to the open URL of an issue or of a page within it
        if (Pattern.compile("pkitem://purple/(.*)").matcher(url).matches()) {
            Uri uri = Uri.parse(url);
            List<String> pathSegments = uri.getPathSegments();
            int pathSegmentsSize = pathSegments.size();
            String issueId = pathSegmentsSize > 0 ? pathSegments.get(0) : null;
            // Without an issue segment there is nothing to map.
            if (issueId == null) {
                return url;
            }
            if ((!TextUtils.isEmpty(issueId) && "..".equalsIgnoreCase(issueId))) {
                issueId = "current";
            }
            String fragment = uri.getFragment();
            String query = uri.getQuery();

            if (pathSegmentsSize > 1) {
                String pageId = pathSegments.get(1);
                // replaceFirst takes a regex, so the literal "(.*)" is quoted. The two calls fill
                // the issue placeholder first and then the page placeholder.
                String quoted = Pattern.quote("(.*)");
                mappedUrl = "purple://kiosk/issue/(.*)/page/(.*)/open.*";
                mappedUrl = mappedUrl.replaceFirst(quoted, issueId);
                mappedUrl = mappedUrl.replaceFirst(quoted, pageId);
            } else {
                mappedUrl = "purple://kiosk/issue/(.*)/open.*".replace("(.*)", issueId);
            }
            mappedUrl = mappedUrl.replace(".*", "");

            if (!TextUtils.isEmpty(query)) {
                mappedUrl += "?" + query;
            }
            if (!TextUtils.isEmpty(fragment)) {
                mappedUrl += "#" + fragment;
            }

            return mappedUrl;
        }

        return url;
    }
}
