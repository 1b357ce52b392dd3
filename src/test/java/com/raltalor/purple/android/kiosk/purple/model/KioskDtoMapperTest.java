/*
 * Checks how kiosk XML maps to the catalog model, parsing with the serializer the kiosk's XML
 * Retrofit gets and then passing the result through KioskDtoMapper. One test shows which absent or
 * unknown parts come out null or empty. The other shows that badly formed values make the parse
 * itself throw.
 */
package com.raltalor.purple.android.kiosk.purple.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.raltalor.purple.android.kiosk.purple.model.entities.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskCategory;
import com.raltalor.purple.android.kiosk.purple.model.network.IssueDto;
import com.raltalor.purple.android.kiosk.purple.model.network.KioskDto;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KioskDtoMapperTest {

    private static KioskDto read(String xml) throws Exception {
        return KioskFeedTest.serializer().read(KioskDto.class, xml);
    }

    @Test
    public void absentPartsMapToNullOrEmpty() throws Exception {
        // The feed leaves out tocSettings, issue groups and contents, and gives a subscription
        // period the app does not map.
        Catalog catalog = KioskDtoMapper.toKiosk(read("<kiosk><publications>"
                + "<publication publicationId='p'><subscriptions>"
                + "<subscription subscriptionId='s' subscriptionPeriod='P2W'/></subscriptions>"
                + "<issues><issue issueId='i' pubDate='2020-01-01T10:00:00+0100'/></issues>"
                + "</publication></publications></kiosk>"));

        KioskCategory publication = catalog.getCategories().get(0);
        assertNull(publication.getTocSettings());
        // a period the app does not know reads as none
        assertNull(publication.getSubscriptions().get(0).getSubscriptionPeriod());
        Issue issue = publication.getIssues().get(0);
        assertNull(issue.getIssueGroup());
        assertEquals(0, issue.getContents().size());
        // 2020-01-01T10:00 at +0100 is 09:00 UTC, which is 1577869200000 ms since the epoch.
        assertEquals(1577869200000L, issue.getPublicationDate().getTime());

        assertNull(KioskDtoMapper.toKiosk(null));
        // A null DTO maps to null rather than throwing, both for the whole kiosk and for each
        // element of an issue list.
        assertEquals(Arrays.asList((Issue) null), KioskDtoMapper.toIssues(Arrays.asList((IssueDto) null)));
    }

    @Test
    public void malformedValuesFailTheFeed() {
        // A pubDate with no time or offset does not fit the serializer's date pattern, and an
        // unknown tocStyle is rejected, so both feeds fail while being read.
        assertThrows(Exception.class, () -> read("<kiosk><publications><publication publicationId='p'>"
                + "<issues><issue issueId='i' pubDate='2020-01-01'/></issues></publication></publications></kiosk>"));
        assertThrows(Exception.class, () -> read("<kiosk><publications><publication publicationId='p'>"
                + "<tocSettings tocStyle='spiral'/></publication></publications></kiosk>"));
    }
}
