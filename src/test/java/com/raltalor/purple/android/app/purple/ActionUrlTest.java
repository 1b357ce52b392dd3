/*
 * Checks under Robolectric how the ActionUrlManager routes action urls. A web url leaves the app
 * as a view intent. The legacy scheme and the package's own scheme both reach the app's feedback
 * mail. A handler added later takes a url before the built-in one, and null is refused. Two more
 * tests read mailto links into their headers with MailtoParser.
 */
package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.raltalor.purple.android.app.ActionUrl;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionUrlTest {

    @Test
    public void urlsAreMappedAndGoOutsideOrToTheNewestHandlerThatTakesThem() {
        final PurpleApplication app = AppFixture.app();
        final ActionUrlManager urls = app.kioskContext.getActionUrlManager();

        // The leading space is dropped and the scheme is lower-cased in the intent's data, as the
        // next assertions show.
        assertTrue(urls.handleActionUrl(" HTTPS://localhost/page"));
        final Intent outside = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://localhost/page", outside.getDataString());

        // a legacy url, and the app's own scheme, reach the app's handler: a mail to the feedback address
        assertTrue(urls.handleActionUrl("pkapp:action/openFeedback"));
        assertTrue(urls.handleActionUrl("purple-" + app.getPackageName() + "://app/feedback/mail/open"));
        // Two mail intents, one for each of the two urls just handled, each with the same
        // recipient and subject.
        for (int i = 0; i < 2; i++) {
            final Intent mail = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertArrayEquals(new String[]{"feedback@localhost"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        }

        final List<String> taken = new ArrayList<>();
        urls.addActionUrlHandler(new ActionUrlHandler() {
            @Override
            public boolean handleActionUrl(final ActionUrl actionUrl) {
                // List.add returns true, so this handler reports every ActionUrl as handled; the
                // payload of a url with no parameters prints as "{}".
                return taken.add(actionUrl.toString() + actionUrl.getPayload());
            }

            @Override
            public boolean handleActionUrl(final Uri uri) {
                // The Uri form is declined, so only the ActionUrl form can take the url.
                return false;
            }
        });
        assertTrue(urls.handleActionUrl("purple://app/feedback/mail/open"));
        // Only this single entry: the added handler took the url before the built-in feedback
        // handler, so no mail activity is started.
        assertEquals("[purple://app/feedback/mail/open{}]", taken.toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A null url yields false rather than an exception.
        assertFalse(urls.handleActionUrl(null));
    }

    @Test
    public void mailtoLinkIsReadIntoItsParts() {
        // The percent escapes are decoded ("%20" becomes a space), and a header the link does not
        // give reads as null.
        final MailtoParser mail = new MailtoParser(Uri.parse("mailto:a@localhost?cc=b@localhost&subject=Hello%20you&body=Line%201"));
        assertEquals("a@localhost", mail.getTo());
        assertEquals("b@localhost", mail.getCc());
        assertNull(mail.getBcc());
        assertEquals("Hello you", mail.getSubject());
        assertEquals("Line 1", mail.getBody());
    }

    @Test
    public void mailtoLinkWithARepeatedHeaderABareOneAndATrailingAmpersandIsRead() {
        final MailtoParser mail = new MailtoParser(Uri.parse("mailto:a@localhost?cc=b@localhost&cc=c@localhost&body&subject=Hi&"));
        // With cc given twice, the first value is kept. A bare "body" reads as the empty string,
        // and the trailing ampersand adds nothing.
        assertEquals("b@localhost", mail.getCc());
        assertEquals("", mail.getBody());
        assertEquals("Hi", mail.getSubject());
    }
}
