/*
 * Runs the whole kiosk feed path against a stub server serving a folder tree written into a
 * temporary folder: a publication folder with its properties, and issue folders with properties
 * and zip bundles. The request goes through an OkHttp client carrying QueryParamsInterceptor. The
 * test checks both the query that was sent and the catalog KioskDtoMapper builds from the parsed
 * body. serializer() is shared with KioskDtoMapperTest, so both tests read XML the same way.
 */
package com.raltalor.purple.android.kiosk.purple.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.raltalor.purple.android.kiosk.purple.KioskConfig;
import com.raltalor.purple.android.kiosk.purple.KioskModule;
import com.raltalor.purple.android.kiosk.purple.ResourceKioskConfig;
import com.raltalor.purple.android.kiosk.purple.model.entities.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.entities.ContentBundle;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskCategory;
import com.raltalor.purple.android.kiosk.purple.model.network.KioskDto;
import com.raltalor.purple.android.kiosk.purple.service.QueryParamsInterceptor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.Serializer;

import retrofit2.Response;
import retrofit2.Retrofit;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class KioskFeedTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    /** The serializer the kiosk's XML Retrofit is given. */
    static Serializer serializer() {
        // Built from the module's own date pattern, so tests parse dates exactly as the app's XML
        // Retrofit does.
        return KioskModule.createSerializer(KioskModule.getDatePattern());
    }

    private void write(String path, String content) throws Exception {
        File file = new File(folder.getRoot(), path);
        // Creates the nested publication and issue folders first, since Files.write does not
        // create parent directories.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        // The server is started inside the test, so teardown must skip it if the test failed
        // before that point.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void feedIsFetchedParsedAndMapped() throws Exception {
        // The subscription key names the product, and P1M is the period asserted as ONE_MONTH
        // below.
        write("kiosk/news/publication.properties", "displayName=News\ntocStyle=grid\ntocPageLabels=true\n"
                + "subscription.news.monthly=P1M\n");
        write("kiosk/news/i1/issue.properties", "name=issue-1\npubDate=2020-01-01\n");
        write("kiosk/news/i1/page1.zip", "abc");
        write("kiosk/news/i2/issue.properties", "name=issue-2\npubDate=2020-02-01\npaid=true\n"
                + "productId=com.example.i2\npreview=n2\n");
        write("kiosk/news/i2/a.zip", "abcde");
        server = StubServer.start(folder.getRoot(), 0);
        // The anonymous subclass fixes the three search flags, so the values the interceptor adds
        // are known in advance.
        KioskConfig config = new ResourceKioskConfig(RuntimeEnvironment.getApplication().getResources()) {
            public boolean isFuzzySearch() { return true; }
            public boolean isSortPages() { return false; }
            public boolean isFindAll() { return true; }
        };
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new QueryParamsInterceptor(config)).build();
        KioskAPI api = KioskModule.provideKioskApi(KioskModule.provideXmlRetrofit(client, serializer(), HttpUrl.parse(server.getBaseUrl())));

        // The caller passes only tags; fuzzy, sortPages and findAll in the sent URL come from the
        // interceptor reading the config.
        Response<KioskDto> response = api.getKiosk(Collections.singletonMap("tags", "sport")).execute();
        HttpUrl sent = response.raw().request().url();
        assertEquals("sport", sent.queryParameter("tags"));
        assertEquals("true", sent.queryParameter("fuzzy"));
        assertEquals("false", sent.queryParameter("sortPages"));
        assertEquals("true", sent.queryParameter("findAll"));

        Catalog catalog = KioskDtoMapper.toKioskModel(response.body()).blockingFirst();
        KioskCategory news = catalog.getCategories().get(0);
        assertEquals("news", news.getId());
        assertEquals("News", news.getDisplayName());
        assertEquals("i2", news.getCurrentIssueId());
        assertEquals(TocStyle.GRID, news.getTocSettings().getTocStyle());
        assertTrue(news.getTocSettings().isPageLabelsEnabled());
        assertEquals(SubscriptionPeriod.ONE_MONTH, news.getSubscriptions().get(0).getSubscriptionPeriod());

        Issue first = news.getIssues().get(0);
        Issue second = news.getIssues().get(1);
        assertFalse(first.isPaid());
        assertNull(first.getIssueGroup());
        assertTrue(second.isPaid());
        assertEquals("com.example.i2", second.getProductId());
        // The date-only pubDate 2020-02-01 comes back as midnight UTC of that day, 1580515200000
        // ms.
        assertEquals(1580515200000L, second.getPublicationDate().getTime());
        // Issues link back to their category and their issue group, and the group links back to
        // the issue, by identity.
        assertSame(news, second.getCategory());
        assertEquals("news/i2", second.getPath());
        assertEquals("n2", second.getIssueGroup().getId());
        assertSame(second, second.getIssueGroup().getIssue());
        assertSame(second, catalog.getLatestIssue());

        ContentBundle bundle = second.getContentBundles().get(0);
        assertEquals("a.zip", bundle.getId());
        // The bundle's length is the 5 bytes of "abcde". With one bundle, the issue's length is
        // the same 5.
        assertEquals(5, bundle.getContentLength());
        assertEquals(5, second.getContentLength());
        // Fetching the bundle's URL with the same client checks that the mapped URL points at the
        // served file.
        String bundleFile = client.newCall(new Request.Builder().url(bundle.getUrl()).build()).execute().body().string();
        assertEquals("abcde", bundleFile);
    }
}
