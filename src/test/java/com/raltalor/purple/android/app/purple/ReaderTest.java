/*
 * Drives the reader inside the running app. setUp writes kiosk files for the publications news and
 * plain, runs the splash and kiosk activities, and registers this test on every storytelling
 * presenter's event bus, so opened and load-error events collect in events. Most tests download an
 * issue through the issue manager, open it by action url, and build PurplePresenterActivity from
 * the intent this starts. read waits until the presenter container holds a KioskContentFragment
 * whose child container holds a fragment with a view, and texts flattens the visible TextViews
 * into strings for comparison. Other tests build drawables or a text layout directly and compare
 * pixels or line text under native graphics.
 */
package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bluejamesbond.text.LollipopSpannableDocumentLayout;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.KioskBaseFragment;
import com.raltalor.purple.android.kiosk.purple.AccessDeniedScreen;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;
import com.raltalor.purple.android.presenter.storytelling.StorytellingContentPresenter;
import com.raltalor.purple.android.presenter.storytelling.StorytellingFragment;
import com.raltalor.purple.android.presenter.storytelling.kiosk.KioskContentFragment;
import com.raltalor.purple.android.presenter.storytelling.tracking.event.content.ContentLoadErrorEvent;
import com.raltalor.purple.android.presenter.storytelling.tracking.event.content.ContentOpenedEvent;
import com.raltalor.purple.storytellingengine.android.graphics.CutoutColorDrawable;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowDrawable;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowLayerDrawable;
import com.raltalor.purple.storytellingengine.android.widget.style.ShadowConfig;
import com.raltalor.purple.storytellingengine.android.widget.text.DocumentContent;
import com.squareup.otto.Subscribe;
import com.steadystate.css.parser.CSSOMParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.w3c.css.sac.InputSource;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The reader, from the app's start: an issue downloaded from the kiosk is opened by its link.
 */
@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReaderTest {

    @Rule
    public final AppFixture fixture = new AppFixture();

    /**
     * Filled by the two subscribers in arrival order and asserted as one whole string, so any
     * extra event, such as a second open, breaks the comparison.
     */
    private final List<Object> events = new ArrayList<>();
    private PurpleApplication app;

    @Subscribe
    public void onOpened(final ContentOpenedEvent event) {
        // Produces, for example, "opened n1 news/n1": the content id followed by the issue's path.
        events.add("opened " + event.getContentId() + " " + event.getIssueInfo().getPath());
    }

    @Subscribe
    public void onLoadError(final ContentLoadErrorEvent event) {
        // Produces, for example, "error n2 second": the content id followed by the alias from n2's
        // issue.properties.
        events.add("error " + event.getContentId() + " " + event.getContentAlias());
    }

    @Before
    public void setUp() throws Exception {
        // Only news sets tocStyle; plain has no TOC settings, which is what the p1 test exercises.
        fixture.write("kiosk/news/publication.properties", "displayName=News\ntocStyle=GRID\n");
        // n1 has a storytelling document but no issue.properties, yet it is still opened as
        // news/n1 with the pages Cover and Story.
        fixture.write("kiosk/news/n1/storytelling.xml", "<storytelling><page name=\"Cover\"/><page name=\"Story\"/></storytelling>");
        fixture.write("kiosk/news/n2/issue.properties", "name=n2\ndisplayName=Tuesday\nalias=second\n");
        // n2 has a PDF in place of a storytelling document, which produces the load error the
        // error test waits for.
        fixture.write("kiosk/news/n2/pages.pdf", "no storytelling document");
        // paid=true together with a product id: opening this issue must lead to the access-denied
        // screen rather than the reader.
        fixture.write("kiosk/news/paid/issue.properties", "name=paid\ndisplayName=Paid\npaid=true\nproductId=com.example.paid\n");
        fixture.write("kiosk/news/paid/storytelling.xml", "<storytelling/>");
        fixture.write("kiosk/news/n3/issue.properties", "name=n3\ndisplayName=Wednesday\n");
        // The durations mix units (0.5s, 100ms, a bare 200, 300ms). The transitions test expects
        // all of them in milliseconds (500, 100, 200, 300), so a bare number counts as
        // milliseconds.
        fixture.write("kiosk/news/n3/storytelling.xml", "<storytelling>"
                + "<page name=\"Cover\" class=\"title\"><activate><crossFadeTransition duration=\"0.5s\" offset=\"100ms\"/></activate>"
                + "<deactivate><fadeThroughColorTransition color=\"#000000\" fadeOutTime=\"200\" fadeInTime=\"300ms\"/></deactivate></page>"
                + "<page name=\"Story\"><activate>\n<parallaxTransition duration=\"1s\"/><switchTransition/></activate></page>"
                + "<page name=\"End\"/></storytelling>");
        // Cover has the class title, so the page.title rule applies to it as well as the page
        // rule: this gives the Serif font warning, the cutout 0xff336699 and a shadow. No page has
        // the class note.
        fixture.write("kiosk/news/n3/styles.css", "page { font-family: Plain; }\npage.title { font-family: Serif; background-color: #336699; shadow-color: black; shadow-opacity: 0.5; shadow-offset-x: 4px; shadow-offset-y: 6px }\npage.note { color: red; }");
        fixture.write("kiosk/news/n4/issue.properties", "name=n4\ndisplayName=Thursday\n");
        fixture.write("kiosk/news/n4/storytelling.xml", "<storytelling><page name=\"Text\">" + "word word word word word word word word ex\u00adtra\u00ador\u00addi\u00adnary and more words</page></storytelling>");
        fixture.write("kiosk/plain/publication.properties", "displayName=Plain\n");
        fixture.write("kiosk/plain/p1/issue.properties", "name=p1\ndisplayName=Friday\n");
        fixture.write("kiosk/plain/p1/storytelling.xml", "<storytelling><page name=\"Cover\"/></storytelling>");
        app = AppFixture.app();
        // Splash starts the kiosk, whose intent is taken and used to build the kiosk activity; the
        // kiosk in turn starts its home, which is only taken off the queue.
        Robolectric.buildActivity(SplashActivity.class).setup();
        final Intent kiosk = AppFixture.nextStartedActivity();
        Robolectric.buildActivity(PurpleKioskActivity.class, kiosk).setup();
        AppFixture.nextStartedActivity(); // the kiosk home
        // Registering on each presenter's bus is what lets the Subscribe methods receive events,
        // so it must happen before any issue is opened.
        for (final Object presenter : app.getProvider().getPresenterManager().getPresenters()) {
            ((StorytellingContentPresenter) presenter).getComponent().getEventBus().register(this);
        }
    }

    /** Downloads the issue as the kiosk does, then opens it by its link: the reader's intent. */
    private Intent open(final String issueId) throws Exception {
        final IssueInfo issue = issue(issueId);
        app.kioskContext.getIssueManager().downloadIssue(issue);
        // Opening is delayed until the issue state is CURRENT, so the action url finds a
        // downloaded issue.
        AppFixture.await(() -> app.kioskContext.getIssueManager().getIssueState(issue) == IssueState.CURRENT);
        // Clears activities started earlier, so nextStartedActivity returns the one started by the
        // action url.
        shadowOf(app).clearNextStartedActivities();
        app.kioskContext.getActionUrlManager().handleActionUrl("purple://kiosk/issue/" + issueId + "/open");
        return AppFixture.nextStartedActivity();
    }

    private IssueInfo issue(final String issueId) throws InterruptedException {
        final AtomicReference<IssueInfo> issue = new AtomicReference<>();
        // firstElement takes only the first emission, and the reference may be set after subscribe
        // returns, so the value is waited for instead of being read at once.
        app.kioskContext.getKioskManager().getIssueInfo(issueId).firstElement().subscribe(issue::set);
        AppFixture.await(() -> issue.get() != null);
        return issue.get();
    }

    private static KioskContentFragment screen(final PurplePresenterActivity reader) {
        // Returns null until the presenter has added a fragment, and throws ClassCastException if
        // another fragment type replaced it; screenOrOther avoids that cast.
        return (KioskContentFragment) reader.getSupportFragmentManager().findFragmentById(R.id.presenter_container);
    }

    private static List<String> texts(final View view, final List<String> texts) {
        // Walks depth first in child order. A visible TextView adds its text. Visibility is
        // checked only on TextViews, so the children of a GONE group are still collected; other
        // views add nothing.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    @Test
    public void downloadedIssueOpensInTheReaderShowingItsPages() throws Exception {
        final Intent intent = open("n1");
        assertEquals(PurplePresenterActivity.class.getName(), intent.getComponent().getClassName());
        // The content id is publication/issue: "news/n1".
        assertEquals("news/n1", intent.getStringExtra(PurplePresenterActivity.EXTRA_CONTENT_ID));

        final PurplePresenterActivity reader = Robolectric.buildActivity(PurplePresenterActivity.class, intent).setup().get();
        // The top fragment, its view and the nested content fragment appear asynchronously, so all
        // three are required before the nested fragment is read.
        AppFixture.await(() -> screen(reader) != null && screen(reader).getView() != null
                && screen(reader).getChildFragmentManager().findFragmentById(R.id.container_fragment) != null);
        final Fragment content = screen(reader).getChildFragmentManager().findFragmentById(R.id.container_fragment);
        assertTrue(content instanceof StorytellingFragment);
        AppFixture.await(() -> content.getView() != null);
        // The page names are the only visible texts of n1's content view.
        assertEquals("[Cover, Story]", texts(content.getView(), new ArrayList<>()).toString());
        assertEquals(View.GONE, screen(reader).getView().findViewById(R.id.progress_loading).getVisibility());
        // Exactly one opened event is expected, carrying n1's id and its path.
        assertEquals("[opened n1 news/n1]", events.toString());
    }

    /** Starts the reader with the intent and waits for its content fragment's view. */
    private static StorytellingFragment read(final ActivityController<PurplePresenterActivity> reader) throws Exception {
        // setup runs create through resume. The wait also requires the nested fragment's view, so
        // callers can inspect or click the returned fragment's view at once.
        reader.setup();
        AppFixture.await(() -> screen(reader.get()) != null && screen(reader.get()).getView() != null
                && screen(reader.get()).getChildFragmentManager().findFragmentById(R.id.container_fragment) != null
                && screen(reader.get()).getChildFragmentManager().findFragmentById(R.id.container_fragment).getView() != null);
        return (StorytellingFragment) screen(reader.get()).getChildFragmentManager().findFragmentById(R.id.container_fragment);
    }

    /** Starts the reader with the intent: the texts of the pages it shows. */
    static String pages(final Intent intent) throws Exception {
        return texts(read(Robolectric.buildActivity(PurplePresenterActivity.class, intent)).getView(), new ArrayList<>()).toString();
    }

    @Test
    public void issuesPresenterGivesTheReaderItsIssueAndTheMenuPresentsItAgainWhileResumed() throws Exception {
        final ActivityController<PurplePresenterActivity> reader = Robolectric.buildActivity(PurplePresenterActivity.class, open("n1"));
        read(reader);
        // The presenter's loading view must be gone once the content is shown.
        assertEquals(View.GONE, reader.get().findViewById(R.id.presenter_loading).getVisibility());
        // Replacing the presenter container through the back stack takes the issue off screen, so
        // the next step can check that the menu action brings it back.
        reader.get().getSupportFragmentManager().beginTransaction().replace(R.id.presenter_container, new Fragment()).addToBackStack(null).commit();
        AppFixture.await(() -> screenOrOther(reader.get()) != null && !(screenOrOther(reader.get()) instanceof KioskContentFragment));
        // While the activity is resumed, the action is handled (true) and a KioskContentFragment
        // returns to the container.
        assertTrue(app.kioskContext.getActionUrlManager().handleActionUrl("pkapp:action/presentCurrentIssue"));
        AppFixture.await(() -> screenOrOther(reader.get()) instanceof KioskContentFragment);
        reader.pause();
        // After pause the same action is no longer handled and returns false.
        assertFalse(app.kioskContext.getActionUrlManager().handleActionUrl("pkapp:action/presentCurrentIssue"));

        // an issue key the kiosk does not hold: the empty state closes the reader
        final PurplePresenterActivity missing = Robolectric.buildActivity(PurplePresenterActivity.class,
                new Intent(open("n1")).putExtra(PurplePresenterActivity.EXTRA_CONTENT_ID, "news/none")).setup().get();
        // The activity finishes by itself; the loading view must still end up hidden.
        AppFixture.await(missing::isFinishing);
        assertEquals(View.GONE, missing.findViewById(R.id.presenter_loading).getVisibility());
    }

    private static Fragment screenOrOther(final PurplePresenterActivity reader) {
        return reader.getSupportFragmentManager().findFragmentById(R.id.presenter_container);
    }

    @Test
    public void readingStateIsSavedOnStopAndRestoredOnTheNextOpenExceptForPreviews() throws Exception {
        final Intent intent = open("n1");
        final ActivityController<PurplePresenterActivity> first = Robolectric.buildActivity(PurplePresenterActivity.class, intent);
        ((ViewGroup) read(first).getView()).getChildAt(1).performClick();
        // The activity goes through the full pause, stop and destroy sequence before reopening,
        // because the state is expected to be saved on stop.
        first.pause().stop().destroy();
        assertEquals(1, read(Robolectric.buildActivity(PurplePresenterActivity.class, intent)).getState().getData());

        // a preview's reading state is not saved
        final ActivityController<PurplePresenterActivity> preview = Robolectric.buildActivity(PurplePresenterActivity.class,
                new Intent(intent).putExtra("EXTRA_PREVIEW_CONTENT", true));
        ((ViewGroup) read(preview).getView()).getChildAt(0).performClick();
        preview.pause().stop().destroy();
        assertEquals(1, read(Robolectric.buildActivity(PurplePresenterActivity.class, intent)).getState().getData());
    }

    @Test
    public void issueOfAPublicationWithoutTocSettingsOpensToo() throws Exception {
        // p1 belongs to plain, whose publication.properties has no tocStyle.
        assertEquals("[Cover]", pages(open("p1")));
    }

    @Test
    public void shareParametersAreTheContentsWithTheShareName() throws Exception {
        final ActivityController<PurplePresenterActivity> reader = Robolectric.buildActivity(PurplePresenterActivity.class, open("n1"));
        read(reader);
        // The TreeMap sorts the keys so the string does not depend on map order. PAGE_NAME is the
        // first page, and SHARE_NAME keeps its placeholders unresolved.
        assertEquals("{PAGE_NAME=Cover, SHARE_NAME={{PUBLICATION_NAME}} - {{CONTENT_NAME}}}",
                new TreeMap<>(screen(reader.get()).getShareParams()).toString());
    }

    @Test
    public void contentFragmentParsesThePagesAndTheirTransitions() throws Exception {
        final StorytellingFragment content = read(Robolectric.buildActivity(PurplePresenterActivity.class, open("n3")));
        // Each page name is followed by its activate and deactivate lists; Story has an empty
        // deactivate list, while End, which has no transitions, adds only its name.
        assertEquals("[Cover, activate [crossFade 500ms after 100ms], deactivate [fadeThrough #000000 out 200ms in 300ms], "
                + "Story, activate [parallax 1000ms, switch], deactivate [], End]", texts(content.getView(), new ArrayList<>()).toString());
    }

    @Test
    public void pagesTakeTheFontOfTheirStyleRuleByTagAndClassOrByTagAlone() throws Exception {
        final StorytellingFragment content = read(Robolectric.buildActivity(PurplePresenterActivity.class, open("n3")));
        // Neither font family exists, so the storytelling log holds exactly these two warnings,
        // Serif before Plain.
        assertEquals("[WARN Font: Unknown font 'Serif', WARN Font: Unknown font 'Plain']", content.getStorytellingLog().getMessages().toString());
    }

    @Test
    public void pagesBoxIsPaintedWithTheShadowAndCutoutColorOfItsStyleRule() throws Exception {
        final ViewGroup pages = (ViewGroup) read(Robolectric.buildActivity(PurplePresenterActivity.class, open("n3"))).getView();
        // Child 0 is Cover's box: the title rule's background #336699 becomes the cutout color
        // with alpha ff, and its shadow settings produce a shadow.
        final ShadowLayerDrawable cover = (ShadowLayerDrawable) pages.getChildAt(0).getBackground();
        assertEquals(Arrays.asList(0xff336699, true), Arrays.asList(cover.getCutoutColor(), cover.getShadow() != null));
        // a rule that gives neither: a clear box without a shadow
        final ShadowLayerDrawable end = (ShadowLayerDrawable) pages.getChildAt(4).getBackground();
        assertEquals(Arrays.asList(Color.TRANSPARENT, null), Arrays.asList(end.getCutoutColor(), end.getShadow()));
    }

    /** The box of a style rule with these declarations. */
    private static ShadowConfig box(final String declarations) throws Exception {
        // Parses bare declarations without a selector, so a drawable can be built from a style
        // without loading a page.
        return new ShadowConfig(new CSSOMParser().parseStyleDeclaration(new InputSource(new StringReader(declarations))));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundedCutoutColorKeepsItsOpacityWhenDrawnAgain() throws Exception {
        // Uses a color with alpha 128 and a corner radius of 8px.
        final CutoutColorDrawable cutout = CutoutColorDrawable.create(null, box("background-color: rgba(51, 102, 153, 128); corner-radius: 8px"));
        cutout.setBounds(0, 0, 100, 100);
        final Bitmap first = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        final Bitmap again = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cutout.draw(new Canvas(first));
        cutout.draw(new Canvas(again));
        // The centre pixel must match between two draws into fresh bitmaps, so drawing must leave
        // the paint's opacity unchanged for the next draw.
        assertEquals(first.getPixel(50, 50), again.getPixel(50, 50));
    }

    /** The shadow of its content's alpha: content larger than the shadow's bitmap, away from the origin. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void realShadowCoversItsWholeContentWhereItIs() throws Exception {
        final StorytellingFragment content = read(Robolectric.buildActivity(PurplePresenterActivity.class, open("n1")));
        // The opened n1 fragment is passed to create; the shadow is fully opaque black with a 2px
        // blur.
        final ShadowDrawable shadow = ShadowDrawable.create(content, box("background-color: black; shadow-color: black; shadow-opacity: 1; shadow-blur: 2px"));
        shadow.setShadowMode(ShadowDrawable.ShadowMode.REAL);
        shadow.setContent(new ColorDrawable(Color.BLACK));
        // Bounds 100 to 1300 on a 1400 px bitmap. Pixels (150, 150) and (1250, 1250) lie 50 px
        // inside opposite corners, so both must be covered wherever the content is placed.
        shadow.setBounds(100, 100, 1300, 1300);
        shadow.setVisible(true, false);
        final Bitmap screen = Bitmap.createBitmap(1400, 1400, Bitmap.Config.ARGB_8888);
        // The draw is repeated inside the wait, so a shadow that is ready only after some draws
        // still passes once both pixels are fully opaque.
        AppFixture.await(() -> {
            shadow.draw(new Canvas(screen));
            return Color.alpha(screen.getPixel(150, 150)) == 255 && Color.alpha(screen.getPixel(1250, 1250)) == 255;
        });
    }

    /** Text is measured and broken into lines with the graphics of a device. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageTextIsLaidOutWithTheSoftHyphenThatStillFitsTheLineShownAsHyphen() throws Exception {
        // n4 holds eight "word"s followed by the soft-hyphenated word, so the line has to break
        // inside that word or before it.
        final StorytellingFragment content = read(Robolectric.buildActivity(PurplePresenterActivity.class, open("n4")));
        // "-" at the last soft hyphen whose part of the word still fits the line above; the platform's line breaker
        // (Android 15) breaks after no hyphen while hyphenation is off, as the layout sets it: the word stays below
        assertEquals("[Text, word word word word word word word word\nex\u00adtra-or\u00addi\u00adnary and more words]",
                texts(content.getView(), new ArrayList<>()).toString());
    }

    /** Below Android 6: a line without a space that the word's visible hyphen would overflow. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wordWhoseHyphenDoesNotFitMovesWholeToTheNextLine() {
        // Uses a 20 px text and a width of 84: "abcdefgh" plus a visible hyphen does not fit after
        // "word ", so the whole word moves to the next line. The expected text contains no soft
        // hyphen at all.
        final TextPaint paint = new TextPaint();
        paint.setTextSize(20);
        final AtomicReference<Layout> laidOut = new AtomicReference<>();
        // Uses the app from setUp as context; the callback receives the finished Layout, which is
        // read right after layout returns.
        new LollipopSpannableDocumentLayout(app, paint, new DocumentContent("word abcdefgh\u00adijklmnop"), laidOut::set).layout(84);
        assertEquals("word \nabcdefghijklmnop\n", laidOut.get().getText().toString());
    }

    @Test
    public void packageWithoutBundleShowsTheErrorWhoseOkClosesTheReader() throws Exception {
        final PurplePresenterActivity reader = Robolectric.buildActivity(PurplePresenterActivity.class, open("n2")).setup().get();
        // The load error arrives asynchronously; the test waits for any event, then asserts the
        // exact list.
        AppFixture.await(() -> !events.isEmpty());
        assertEquals("[error n2 second]", events.toString());
        final List<String> texts = texts(reader.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.storytelling_error_message)));
        // The error is shown in a snackbar whose action is the OK; clicking it must finish the
        // reader.
        final View ok = reader.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action);
        ok.performClick();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void contentWithoutAccessIsNotOpenedButDenied() throws Exception {
        // Only waits until the kiosk has the paid issue's info, without downloading it, before
        // opening by content id.
        issue("paid");
        app.openContent(null, "news/paid", null, null, null, null);
        final Intent denied = AppFixture.nextStartedActivity();
        // The started activity carries AccessDeniedScreen as its target fragment class instead of
        // opening the reader.
        assertEquals(AccessDeniedScreen.class.getName(), denied.getStringExtra(KioskBaseFragment.EXTRA_TARGET_FRAGMENT_CLASSNAME));
    }
}
