package com.raltalor.purple.android.kiosk.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raltalor.purple.android.kiosk.purple.model.entities.Catalog;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The kiosk's catalogue: synced from the kiosk service, stored, and loaded from the store first.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskLoadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new KioskFixture(folder.getRoot());
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void kioskIsSyncedStoredAndLoadedFromTheStoreFirst() throws Exception {
        fixture.issue("news", "i1", "pubDate=2020-01-01\n");
        fixture.issue("news", "i2", "pubDate=2020-02-01\n");
        fixture.start();
        fixture.awaitSync();

        assertEquals(Arrays.asList("invalidated", "started", "changed", "finished"), fixture.listenerCalls);
        assertNotNull(KioskIssueLookup.findByIdentifier(fixture.catalog(), "i2"));

        // the next start shows the stored catalogue, before its sync, which is not due yet
        fixture.server.stop();
        fixture.listenerCalls.clear();
        fixture.start();
        KioskFixture.await(() -> fixture.listenerCalls.contains("changed"));
        assertEquals(Arrays.asList("invalidated", "changed"), fixture.listenerCalls);
        assertEquals("i2", fixture.catalog().getLatestIssue().getId());
    }
}
