/*
 * Keeps the app's navigation menu as reactive state. A menu is loaded from the resource manager's
 * localized app_menu.xml, with the bundled raw resource as a fallback, and is pushed into a
 * BehaviorProcessor. Filter handlers, which include this class and wrapped item filters, hide
 * entries each time getAppMenu emits. The active entry is derived by combining the menu with the
 * last target URL, while the current-issue state and the menu enabled and shown flags are separate
 * processors. A change reported by the resource manager triggers a reload, and refreshAppMenu
 * re-emits the menu so the filters run again.
 */
package com.raltalor.purple.android.app.purple.menu;

import android.app.Application;

import com.google.common.base.Optional;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ResourceProvider;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.menu.AppMenu;
import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.menu.AppMenuItem;
import com.raltalor.purple.android.app.menu.CurrentIssueState;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.config.AppConfigurationManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.commons.bundle.Navigation;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import mu.KLogging;

import org.simpleframework.xml.Serializer;

public final class PurpleAppMenuManager implements ResourceProvider.ResourceListener, AppMenuManager,
        AppMenuManager.FilterHandler {
    public static final Companion Companion = new Companion();
    private final Application application;
    private final ResourceManager appResourcesManager;
    private final AppConfigurationManager appConfigurationManager;
    private final Serializer serializer;
    private final ErrorReporter errorReporter;
    /**
     * Holds the unfiltered menu last loaded or edited. It has no value until the first load
     * succeeds, which is why its readers check getValue for null.
     */
    private final BehaviorProcessor<AppMenu> appMenu;
    /**
     * The first constructor argument is the visibility and the second the availability, as the
     * setters below read them back with isVisible and isAvailable.
     */
    private final BehaviorProcessor<CurrentIssueState> currentIssueState;
    /**
     * Starts as absent so that combineLatest can emit as soon as the first menu arrives.
     */
    private final BehaviorProcessor<Optional<String>> activeMenuEntryUrl;
    /**
     * combineLatest emits nothing until appMenu has a value. It reads the unfiltered menu, so an
     * entry hidden by a filter can still be reported as active.
     */
    private final Flowable<Optional<AppMenuEntry>> activeMenuEntry;
    private final Set<AppMenuManager.FilterHandler> filterHandlers;
    private final boolean searchEnabled;

    public PurpleAppMenuManager(Application application, ResourceManager appResourcesManager,
            AppConfigurationManager appConfigurationManager, Serializer serializer, ErrorReporter errorReporter) {
        this.application = application;
        this.appResourcesManager = appResourcesManager;
        this.appConfigurationManager = appConfigurationManager;
        this.serializer = serializer;
        this.errorReporter = errorReporter;
        this.appMenu = BehaviorProcessor.create();
        this.currentIssueState = BehaviorProcessor.createDefault(new CurrentIssueState(false, false));
        this.activeMenuEntryUrl = BehaviorProcessor.createDefault(Optional.<String>absent());
        // the active entry is the menu entry whose url matches the active menu entry url
        this.activeMenuEntry = Flowable.combineLatest(appMenu, activeMenuEntryUrl,
                new BiFunction<AppMenu, Optional<String>, Optional<AppMenuEntry>>() {
                    @Override
                    public Optional<AppMenuEntry> apply(AppMenu menu, Optional<String> url) {
                        AppMenuEntry activeEntry = null;
                        for (AppMenuEntry entry : menu.getEntries()) {
                            // Kotlin's nullable equals treats two nulls as equal, so an absent URL
                            // matches an entry whose URL is null. The comparison ignores case, and
                            // the first match wins.
                            if (StringsKt.equals(entry.getUrl(), url.orNull(), true)) {
                                activeEntry = entry;
                                break;
                            }
                        }
                        return Optional.fromNullable(activeEntry);
                    }
                });
        // Iteration runs over a snapshot, so adding or removing handlers while isFiltered is
        // looping cannot throw, and a handler added twice is kept once.
        this.filterHandlers = new CopyOnWriteArraySet<>();
        // Read only once, so later configuration changes are not reflected.
        this.searchEnabled = this.appConfigurationManager.isSearchEnabled();
        this.appResourcesManager.addListener(this);
        // Registers this class as a handler so that its feature-based filtering applies to every
        // emission from getAppMenu.
        this.filterHandlers.add(this);
        // the menu of the resources at hand; each change of the resources loads it again
        loadMenu();
    }

    public final boolean getSearchEnabled() {
        return searchEnabled;
    }

    @Override
    public AppMenuEntry getMenuEntryForTargetUrl(String targetUrl) {
        // Searches the unfiltered menu and returns the first entry whose URL matches
        // case-insensitively. It returns null when no menu is loaded or nothing matches.
        AppMenu currentAppMenu = appMenu.getValue();
        if (currentAppMenu != null) {
            List<AppMenuEntry> entries = currentAppMenu.getEntries();
            if (entries != null) {
                Iterator<AppMenuEntry> iterator = entries.iterator();
                while (iterator.hasNext()) {
                    AppMenuEntry entry = iterator.next();
                    if (StringsKt.equals(entry.getUrl(), targetUrl, true)) {
                        return entry;
                    }
                }
                return null;
            }
        }
        return null;
    }

    public Flowable<AppMenu> getAppMenu() {
        // Filters run on every emission, so a handler added later only affects the next emission,
        // which refreshAppMenu can force. hide() keeps callers from pushing values into the
        // processor.
        return appMenu.hide().map(new Function<AppMenu, AppMenu>() {
            @Override
            public AppMenu apply(AppMenu it) {
                List<AppMenuEntry> visibleEntries = new ArrayList<>();
                for (AppMenuEntry entry : it.getEntries()) {
                    if (!isFiltered(entry)) {
                        visibleEntries.add(entry);
                    }
                }
                // The header and footer are kept from the source menu; only the entries are replaced.
                return new AppMenu(it.getHeader(), visibleEntries, it.getFooter());
            }
        });
    }

    @Override
    public void setActiveMenuEntry(String targetUrl) {
        // Choosing an entry keeps the current issue group's visibility and clears its
        // availability.
        currentIssueState.onNext(new CurrentIssueState(currentIssueState.getValue().isVisible(), false));
        // A null target becomes absent, which clears the active entry unless some entry has a null
        // URL.
        activeMenuEntryUrl.onNext(Optional.fromNullable(targetUrl));
    }

    @Override
    public void addFilterHandler(AppMenuManager.FilterHandler filterHandler) {
        filterHandlers.add(filterHandler);
    }

    @Override
    public void removeFilterHandler(AppMenuManager.FilterHandler filterHandler) {
        filterHandlers.remove(filterHandler);
    }

    @Override
    public void setCurrentIssueGroupVisible(boolean visible) {
        // Keeps the availability and sets only the visibility.
        currentIssueState.onNext(new CurrentIssueState(visible, currentIssueState.getValue().isAvailable()));
    }

    @Override
    public void setCurrentIssueItemActive() {
        currentIssueState.onNext(new CurrentIssueState(true, true));
    }

    public Flowable<CurrentIssueState> getCurrentIssueState() {
        return currentIssueState.hide();
    }

    public Flowable<Optional<AppMenuEntry>> getActiveMenuEntry() {
        return activeMenuEntry.hide();
    }

    @Override
    public void refreshAppMenu() {
        AppMenu currentAppMenu = appMenu.getValue();
        if (currentAppMenu != null) {
            // Re-emits the same instance so that getAppMenu re-applies the current filters and
            // activeMenuEntry recomputes.
            appMenu.onNext(currentAppMenu);
        }
    }

    @Override
    public void onSuccess(boolean changed) {
        // An unchanged resource set keeps the current menu without re-reading files.
        if (changed) {
            loadMenu();
        }
    }

    /**
     * Resource errors are ignored, and the menu keeps its last value.
     */
    @Override
    public void onError(Exception e) {
    }

    // Feedback, bookmarks and composer connect entries are hidden while their feature is disabled,
    // manager connect entries are always hidden.
    @Override
    public boolean filterAppMenuEntry(AppMenuEntry appMenuEntry) {
        // Starts as hidden, and the first matching pattern decides the result. For example, a
        // feedback URL with feedback disabled stays hidden, while a bookmarks URL with bookmarks
        // enabled becomes visible. A manager connect URL reaches the negated last branch and stays
        // hidden, and a URL matching none of the patterns becomes visible.
        boolean filtered = true;
        String url = appMenuEntry.getUrl();
        if (ActionUrlHandler.PATTERN_OPEN_FEEDBACK.matcher(url).matches()) {
            filtered = !appConfigurationManager.isFeedbackEnabled();
        } else if (ActionUrlHandler.PATTERN_OPEN_BOOKMARKS.matcher(url).matches()) {
            if (appConfigurationManager.isBookmarksEnabled()) {
                filtered = false;
            }
        } else if (ActionUrlHandler.PATTERN_OPEN_COMPOSER_CONNECT.matcher(url).matches()) {
            if (appConfigurationManager.isComposerConnectEnabled()) {
                filtered = false;
            }
        } else if (!ActionUrlHandler.PATTERN_OPEN_MANAGER_CONNECT.matcher(url).matches()) {
            filtered = false;
        }
        return filtered;
    }

    // Uses the downloaded menu if there is one, otherwise the bundled default menu.
    private void loadMenu() {
        // Errors in the dynamic source are turned into an empty result, so the default menu is
        // subscribed only when the dynamic one yields nothing, and firstOrError takes the single
        // menu produced. The 1500 ms timeout covers the whole chain, and a timeout or a
        // default-parse failure only logs, keeping the previous menu. File work runs on the io
        // scheduler, and the result is delivered on the main thread.
        dynamicAppMenuEntries().concatWith(defaultAppMenuEntries()).firstOrError().subscribeOn(Schedulers.io())
                .timeout(1500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AppMenu>() {
            @Override
            public void accept(AppMenu loadedAppMenu) {
                appMenu.onNext(loadedAppMenu);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(final Throwable t) {
                Companion.getLogger().error(t, new Function0<String>() {
                    @Override
                    public String invoke() {
                        return "Error loading app menu: " + t.getMessage();
                    }
                });
            }
        });
    }

    private Observable<AppMenu> dynamicAppMenuEntries() {
        return Observable.defer(new Callable<ObservableSource<AppMenuDto>>() {
            @Override
            public ObservableSource<AppMenuDto> call() throws Exception {
                // defer delays the file lookup and parse until subscription, so they run on the io
                // scheduler. A missing file or a non-file path gives an empty source, which leads
                // to the fallback.
                File file = appResourcesManager.getLocalizedFile("app_menu.xml");
                return file != null && file.isFile()
                        ? Observable.just(serializer.read(AppMenuDto.class, file))
                        : Observable.<AppMenuDto>empty();
            }
        }).map(new Function<AppMenuDto, AppMenu>() {
            @Override
            public AppMenu apply(AppMenuDto dto) {
                Navigation navigation = AppMenuDtoMapper.findNavigation(dto);
                List<AppMenuEntry> entries;
                // A missing navigation block or a null mapping gives an empty entry list, but the
                // header and footer are still kept.
                if (navigation == null || (entries = AppMenuDtoMapper.toAppMenuEntries(navigation)) == null) {
                    entries = CollectionsKt.emptyList();
                }
                return new AppMenu(dto.getNavigationHeader(), entries, dto.getNavigationFooter());
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                Companion.getLogger().warn("Failed to load appMenu: {}", e.getMessage(), e);
                // The error is logged and reported, then swallowed by onErrorResumeNext so that
                // the bundled default is used.
                errorReporter.reportError(new ErrorReporter.FailureEvent("app_menu.xml", e));
            }
        }).onErrorResumeNext(Observable.<AppMenu>empty());
    }

    private ObservableSource<AppMenu> defaultAppMenuEntries() {
        // Parse errors here are not caught locally and reach the error consumer in loadMenu.
        // try-with-resources closes the raw stream even when parsing throws.
        return Observable.fromCallable(new Callable<AppMenu>() {
            @Override
            public AppMenu call() throws Exception {
                try (InputStream stream = application.getResources().openRawResource(R.raw.app_menu_default)) {
                    AppMenuDto dto = serializer.read(AppMenuDto.class, stream);
                    Navigation navigation = AppMenuDtoMapper.findNavigation(dto);
                    List<AppMenuEntry> entries;
                    if (navigation == null || (entries = AppMenuDtoMapper.toAppMenuEntries(navigation)) == null) {
                        entries = CollectionsKt.emptyList();
                    }
                    return new AppMenu(dto.getNavigationHeader(), entries, dto.getNavigationFooter());
                }
            }
        });
    }

    private boolean isFiltered(AppMenuEntry appMenuEntry) {
        // With no handlers every entry is visible. Otherwise one handler returning true is enough
        // to hide an entry.
        if (filterHandlers.isEmpty()) {
            return false;
        }
        for (AppMenuManager.FilterHandler filterHandler : filterHandlers) {
            if (filterHandler.filterAppMenuEntry(appMenuEntry)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The filters of the {@link com.raltalor.purple.android.app.menu.MenuController}, each a filter
     * handler of the menu (both hide an entry they return true for).
     */
    private final Map<ItemFilter, AppMenuManager.FilterHandler> itemFilters = new ConcurrentHashMap<>();

    /** Whether the menu can be opened; the menu's screen follows it. */
    private final BehaviorProcessor<Boolean> menuEnabled = BehaviorProcessor.createDefault(true);

    /** Whether the menu is open; the menu's screen follows it. */
    private final BehaviorProcessor<Boolean> menuShown = BehaviorProcessor.createDefault(false);

    @Override
    public void addFilter(final ItemFilter filter) {
        // The lambda is stored in the map because removeFilter must pass the same instance to the
        // set, which compares lambdas by identity. putIfAbsent ensures that adding an equal filter
        // twice registers only one handler.
        final AppMenuManager.FilterHandler handler = filter::accepts;
        if (itemFilters.putIfAbsent(filter, handler) == null) {
            addFilterHandler(handler);
        }
    }

    @Override
    public void removeFilter(final ItemFilter filter) {
        // Removing a filter that was never added finds no handler and changes nothing.
        final AppMenuManager.FilterHandler handler = itemFilters.remove(filter);
        if (handler != null) {
            removeFilterHandler(handler);
        }
    }

    @Override
    public void setVisible(final boolean visible) {
        // Changes only whether the menu may be opened, not whether it is currently shown.
        menuEnabled.onNext(visible);
    }

    @Override
    public void showMenu() {
        menuShown.onNext(true);
    }

    @Override
    public void hideMenu() {
        menuShown.onNext(false);
    }

    public Flowable<Boolean> getMenuEnabled() {
        return menuEnabled.hide();
    }

    public Flowable<Boolean> getMenuShown() {
        return menuShown.hide();
    }

    /**
     * Removes the entries of the url from the current menu.
     */
    @Override
    public void removeItem(final String id) {
        // Drops every entry whose URL equals the id ignoring case, and emits a new menu with the
        // same header and footer. Without a loaded menu nothing happens. A later reload from
        // loadMenu replaces this edited menu.
        final AppMenu currentAppMenu = appMenu.getValue();
        if (currentAppMenu != null) {
            final List<AppMenuEntry> entries = new ArrayList<>();
            for (final AppMenuEntry entry : currentAppMenu.getEntries()) {
                if (!StringsKt.equals(entry.getUrl(), id, true)) {
                    entries.add(entry);
                }
            }
            appMenu.onNext(new AppMenu(currentAppMenu.getHeader(), entries, currentAppMenu.getFooter()));
        }
    }

    @Override
    public AppMenuItem findItem(final String id) {
        // Looks the item up by URL in the unfiltered menu, so it can return an entry that filters
        // currently hide.
        return getMenuEntryForTargetUrl(id);
    }

    /**
     * Supplies the logger used by loadMenu and by the dynamic loader through its single static
     * instance.
     */
    public static final class Companion extends KLogging {
        private Companion() {
        }
    }
}
