/*
 * Builds and runs a PurpleKioskContext for Robolectric tests. The constructor creates an
 * AndroidDownloadService and routes binds to it, initializes the shared ContentPackageStore, and
 * starts a StubServer on the data folder. write and issue put feed files into that folder; start()
 * builds a new kiosk from the current config and appType, wires every app service to the recording
 * fields and objects below, and waits until loading succeeds. The tests read the lists it records,
 * such as events, listenerCalls, actionUrls, flags and roles. Use it in this order: construct,
 * write files, adjust config or appType, start, awaitSync once per sync, and stop at teardown.
 */
package com.raltalor.purple.android.kiosk.purple;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.raltalor.purple.android.app.ActionUrl;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AppStatusProvider;
import com.raltalor.purple.android.app.IdentityManager;
import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.menu.AppMenuItem;
import com.raltalor.purple.android.app.menu.MenuController;
import com.raltalor.purple.android.app.purple.DelegatingActionHandler;
import com.raltalor.purple.android.app.purple.settings.SettingsManager;
import com.raltalor.purple.android.app.push.PushListener;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.settings.SettingsProvider;
import com.raltalor.purple.android.commons.preferences.PlainPreferences;
import com.raltalor.purple.android.content.manager.AndroidDownloadService;
import com.raltalor.purple.android.content.manager.ContentPackageStore;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.purple.model.entities.Catalog;

import android.net.Uri;

import com.github.jberkel.pay.me.IabHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import io.reactivex.Completable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

/**
 * Starts the kiosk as the app does: a {@link PurpleKioskContext} given the app's services,
 * initialized and loaded, against the stubs/ server. The app's services it has no class of yet
 * are small recording ones.
 */
class KioskFixture {

    final Application app = RuntimeEnvironment.getApplication();
    final File data;
    final StubServer server;
    /**
     * Created once per fixture; the constructor routes bindService calls for its start intent to
     * this instance.
     */
    final ServiceController<AndroidDownloadService> service;
    final ContentPackageStore store;

    /**
     * Every event the kiosk posts to its event bus, in order.
     */
    final List<Object> events = new ArrayList<>();
    /**
     * "started", "finished", "changed", "invalidated", "error <type>" (with " with catalog" when a
     * catalogue is passed) and "category needed", in call order.
     */
    final List<String> listenerCalls = new ArrayList<>();
    final List<String> actionUrls = new ArrayList<>();
    /**
     * Insertion order lets handleActionUrl try the most recently added handler first; a handler
     * that is added twice is kept once.
     */
    final Set<ActionUrlHandler> handlers = new LinkedHashSet<>();
    final List<MenuController.ItemFilter> menuFilters = new ArrayList<>();
    final List<String> roles = new ArrayList<>();
    /**
     * Flag values stored as "true" or "false".
     */
    final Map<String, String> flags = new HashMap<>();
    final DelegatingActionHandler accessChecker = new DelegatingActionHandler();

    /** The config the next {@link #start()} uses; tests override its flags. */
    KioskConfig config;
    /**
     * The app type the next start() uses.
     */
    AppType appType = AppType.KIOSK;
    /**
     * Replaced by every start().
     */
    PurpleKioskContext kiosk;

    KioskFixture(final File data) throws Exception {
        this.data = data;
        IabHelper.resetTestStore();
        service = Robolectric.buildService(AndroidDownloadService.class).create();
        final Intent intent = AndroidDownloadService.createStartIntent(app);
        // Makes the application's bindService with this intent connect to the binder of the
        // service created above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, AndroidDownloadService.class), service.get().onBind(intent));
        store = ContentPackageStore.getInstance(app);
        // Blocks until the store is initialized, so the kiosk never sees it uninitialized.
        store.initialize().blockingAwait();
        // The config gets the actual address from getBaseUrl rather than from the port passed
        // here.
        server = StubServer.start(data, 0);
        // Resource values everywhere except the service URL, which points at the stub server.
        config = new ResourceKioskConfig(app.getResources()) {
            @Override
            public String getServiceUrl() {
                return server.getBaseUrl();
            }
        };
    }

    void stop() {
        server.stop();
        service.destroy();
    }

    /**
     * Paths are relative to data; parent directories are created and an existing file is
     * overwritten.
     */
    void write(final String path, final String content) throws Exception {
        final File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** An issue of the feed, with one content file. */
    void issue(final String publication, final String id, final String properties) throws Exception {
        // For example, issue("news", "i1", "version=1\n") writes news/publication.properties with
        // "displayName=news", news/i1/issue.properties with
        // "name=i1\ndisplayName=i1\nversion=1\n", and news/i1/pages.pdf with "pages of i1".
        write("kiosk/" + publication + "/publication.properties", "displayName=" + publication + "\n");
        write("kiosk/" + publication + "/" + id + "/issue.properties", "name=" + id + "\ndisplayName=" + id + "\n" + properties);
        write("kiosk/" + publication + "/" + id + "/pages.pdf", "pages of " + id);
    }

    /** Creates, initializes and loads the kiosk; waits for the load. */
    PurpleKioskContext start() throws Exception {
        // Copied to locals, so the anonymous kiosk keeps the values of this call; later changes to
        // config or appType only affect the next start.
        final KioskConfig startConfig = config;
        final AppType type = appType;
        kiosk = new PurpleKioskContext(app) {
            @Override
            protected void initComponent() {
                // Builds the component from the application, this context and the copied config,
                // then injects it into the context.
                kioskComponent = KioskComponentImpl.builder().application(application).kioskContext(this).kioskConfig(startConfig).build();
                kioskComponent.inject(this);
            }

            @Override
            protected AppType getAppType() {
                return type;
            }
        };
        kiosk.setKioskActivityClass(Activity.class);
        kiosk.setContentManager(() -> store);
        kiosk.setKioskEventBus(() -> new KioskEventBus() {
            @Override
            public void post(final Object event) {
                events.add(event);
            }

            @Override
            public void setFlag(final String name, final boolean value) {
                flags.put(name, String.valueOf(value));
            }
        });
        kiosk.setActionUrlManager(() -> actionUrlManager);
        kiosk.setPreferenceStore(() -> new SettingsManager(app, new PlainPreferences(app.getResources(),
                PreferenceManager.getDefaultSharedPreferences(app))));
        kiosk.setMenuController(() -> menuController);
        kiosk.setContentAccessChecker(() -> accessChecker);
        kiosk.setSettingsProvider(() -> settings);
        // Names resolve to files under the data folder.
        kiosk.setAppStatusProvider(() -> (AppStatusProvider) name -> new File(data, name));
        kiosk.setPushManager(() -> new PushManager() {
            @Override
            public void setRoles(final Iterable<String> roles) {
                KioskFixture.this.roles.clear();
                // Replaces the recorded roles with the ones given, in the same order.
                roles.forEach(KioskFixture.this.roles::add);
            }

            @Override
            public void registerPushListener(final PushListener listener) {
            }

            @Override
            public void onTokenRefresh() {
            }

            @Override
            public void onMessageReceived(final Map<String, String> data) {
            }
        });
        kiosk.setIdentityManager(() -> new IdentityManager() {
            @Override
            public Completable runInitialization() {
                return Completable.complete();
            }

            @Override
            public String getDeviceId() {
                return "kiosk test device";
            }
        });
        kiosk.setBookmarkManager(() -> new BookmarkManager() {
        });
        // Called before either initialize.
        kiosk.validate();
        kiosk.initialize();
        // The listener is added before loading begins, so any sync the load starts is recorded for
        // awaitSync.
        manager().addKioskListener(listener);
        // An array, so the callback can set the value.
        final boolean[] loaded = new boolean[1];
        kiosk.initialize(new KioskContext.KioskCallback() {
            @Override
            public void onSuccess() {
                loaded[0] = true;
            }

            @Override
            public void onError(final Exception exception) {
                // A load error fails the test with the cause attached.
                throw new AssertionError(exception);
            }
        });
        await(() -> loaded[0]);
        return kiosk;
    }

    /**
     * The cast gives access to triggerKioskSync, handleActionUrl and the addKioskListener used in
     * start().
     */
    KioskManagerImpl manager() {
        return (KioskManagerImpl) kiosk.getKioskManager();
    }

    /** Waits for the end (finish or failure) of the next sync not yet waited for. */
    void awaitSync() throws InterruptedException {
        // syncsAwaited rises by one per call, and the wait lasts until as many sync ends
        // ("finished" or "error…") are recorded; for example, after start the first call waits for
        // 1, and after triggerKioskSync the next waits for 2.
        final long target = ++syncsAwaited;
        await(() -> listenerCalls.stream().filter(call -> call.equals("finished") || call.startsWith("error")).count() >= target);
    }

    private long syncsAwaited;

    Catalog catalog() {
        // blockingFirst gives the catalogue the kiosk stream currently holds.
        return manager().getKiosk().blockingFirst();
    }

    /** Runs the main looper until the condition holds. */
    static void await(final BooleanSupplier condition) throws InterruptedException {
        // The loop idles the main looper and sleeps 5 ms per round, for at most 20 s; a condition
        // that already holds returns at once, and one never reached fails with "condition not
        // reached".
        final long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    static AppMenuItem menuItem(final String actionUrl) {
        // The lambda supplies only the action URL, which is all the filters read in these tests.
        return () -> actionUrl;
    }

    final KioskManager.KioskListener listener = new KioskManager.KioskListener() {
        @Override
        public void onKioskSyncStarted() {
            listenerCalls.add("started");
        }

        @Override
        public void onKioskSyncFinished() {
            listenerCalls.add("finished");
        }

        @Override
        public void onKioskChanged(final Catalog catalog) {
            listenerCalls.add("changed");
        }

        @Override
        public void onKioskInvalidated() {
            listenerCalls.add("invalidated");
        }

        @Override
        public void onKioskSyncError(final KioskManager.ErrorType errorType, final Exception error, final Catalog catalog) {
            // awaitSync counts these entries as sync ends, just like "finished".
            listenerCalls.add("error " + errorType + (catalog != null ? " with catalog" : ""));
        }

        @Override
        public void onCategorySelectionNeeded() {
            listenerCalls.add("category needed");
        }
    };

    final ActionUrlManager actionUrlManager = new ActionUrlManager() {
        @Override
        public void addActionUrlHandler(final ActionUrlHandler handler) {
            handlers.add(handler);
        }

        @Override
        public void removeActionUrlHandler(final ActionUrlHandler handler) {
            handlers.remove(handler);
        }

        @Override
        public boolean handleActionUrl(final String url, final Map<String, String> payload) {
            // Each URL is recorded before the handlers run, even if none handles it.
            actionUrls.add(url);
            // Tries a reversed copy, newest handler first, and stops at the first handler that
            // returns true.
            final List<ActionUrlHandler> latestFirst = new ArrayList<>(handlers);
            Collections.reverse(latestFirst);
            for (final ActionUrlHandler handler : latestFirst) {
                if (handler.handleActionUrl(new ActionUrl(Uri.parse(url), payload))) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean handleActionUrl(final String url) {
            return handleActionUrl(url, Collections.emptyMap());
        }
    };

    /**
     * Records the added filters; the other menu calls do nothing, and findItem returns null.
     */
    final MenuController menuController = new MenuController() {
        @Override
        public void addFilter(final ItemFilter filter) {
            menuFilters.add(filter);
        }

        @Override
        public void removeFilter(final ItemFilter filter) {
            menuFilters.remove(filter);
        }

        @Override
        public void setVisible(final boolean visible) {
        }

        @Override
        public void showMenu() {
        }

        @Override
        public void hideMenu() {
        }

        @Override
        public void removeItem(final String id) {
        }

        @Override
        public AppMenuItem findItem(final String id) {
            return null;
        }
    };

    final SettingsProvider settings = new SettingsProvider() {
        private final Set<SettingsListener> listeners = new LinkedHashSet<>();

        @Override
        public String getValue(final String name) {
            // This name gets a fixed value before any listener is asked.
            if ("secure_preferences_password".equals(name)) {
                return "kiosk test password";
            }
            // Listeners are asked in the order they were added, and the first non-null answer
            // wins.
            for (final SettingsListener listener : listeners) {
                if (listener.resolve(name) != null) {
                    return listener.resolve(name);
                }
            }
            return null;
        }

        @Override
        public Map<String, String> getAllValues() {
            final Map<String, String> values = new HashMap<>();
            // For a key given by several listeners, the last one added wins.
            listeners.forEach(listener -> values.putAll(listener.getValues()));
            return values;
        }

        @Override
        public void addListener(final SettingsListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeListener(final SettingsListener listener) {
            listeners.remove(listener);
        }
    };
}
