package com.raltalor.purple.android.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlMapperTest {

    @Test
    public void legacyActionUrlsMapToPurpleUrls() {
        assertEquals("purple://kiosk/open", UrlMapper.mapUrl("pkapp:action/openKiosk"));
        assertEquals("purple://app/settings/open", UrlMapper.mapUrl("pkapp:action/openSettings"));
        // The trailing segment 42 is carried into the issue path as is, and the action name picks
        // the final verb: openIssueByID gives open, openIssueDetailByID gives preview.
        assertEquals("purple://kiosk/issue/42/open", UrlMapper.mapUrl("pkapp:action/openIssueByID/42"));
        assertEquals("purple://kiosk/issue/42/preview", UrlMapper.mapUrl("pkapp:action/openIssueDetailByID/42"));
        assertEquals("purple://kiosk/products/com.example.sub/purchase",
                UrlMapper.mapUrl("pkapp:action/purchase/com.example.sub"));
        assertEquals("purple://content/page/index/3/open", UrlMapper.mapUrl("pkapp:navigate/index/3"));
    }

    @Test
    public void itemUrlsOpenTheIssueOrItsPage() {
        assertEquals("purple://kiosk/issue/abc/open", UrlMapper.mapUrl("pkitem://purple/abc"));
        // The segment after the issue id becomes the page number. The query "?x=1" and fragment
        // "#top" are appended after "open".
        assertEquals("purple://kiosk/issue/abc/page/7/open?x=1#top",
                UrlMapper.mapUrl("pkitem://purple/abc/7?x=1#top"));
        // ".." in the issue position is mapped to the word "current", not treated as a path step.
        assertEquals("purple://kiosk/issue/current/page/7/open", UrlMapper.mapUrl("pkitem://purple/../7"));
    }

    @Test
    public void otherUrlsStayAsTheyAre() {
        assertEquals("https://example.com/a", UrlMapper.mapUrl("https://example.com/a"));
        assertEquals("purple://kiosk/open", UrlMapper.mapUrl("purple://kiosk/open"));
        // Null input yields null rather than an exception.
        assertNull(UrlMapper.mapUrl(null));
    }
}
