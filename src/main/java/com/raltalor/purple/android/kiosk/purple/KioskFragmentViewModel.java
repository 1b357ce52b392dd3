/*
 * Turns the kiosk manager's catalogue, the content manager's package events and the DAO's stored
 * publications into streams a fragment subscribes to. issues() combines catalogue updates with the
 * selected filter, filterSelection() combines the filter list with the same selection, and both
 * share the selectedFilter subject. selectFilter and selectPublication change the selection; the
 * subscriptions this class makes itself are disposed in onCleared.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.arch.lifecycle.ViewModel;

import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.purple.database.KioskDao;
import com.raltalor.purple.android.kiosk.purple.model.database.Publication;
import com.raltalor.purple.android.kiosk.purple.model.entities.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskCategory;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

import mu.KLogging;

/**
 * The kiosk's issue list: the catalogue's issues under the selected publication filter, the events on
 * which the list is shown anew (a sync, a finished download) and the kiosk's loading state.
 */
public class KioskFragmentViewModel extends ViewModel {

    public static final Companion Companion = new Companion();

    public static final class Companion extends KLogging {
        private Companion() {
        }
    }

    public static final class RefreshEvent {
        public static final RefreshEvent INSTANCE = new RefreshEvent();

        private RefreshEvent() {
        }
    }

    public static final class FilterSelection {
        private final List<IssueFilter> filters;
        private final IssueFilter selected;

        public FilterSelection(final List<IssueFilter> filters, final IssueFilter selected) {
            this.filters = filters;
            this.selected = selected;
        }

        public List<IssueFilter> getFilters() {
            return filters;
        }

        public IssueFilter getSelected() {
            return selected;
        }
    }

    private final KioskManagerImpl kioskManager;
    private final ContentManager contentManager;
    private final KioskDao kioskDao;
    /**
     * Starts at the Default filter, so both combined streams can emit before anything is selected.
     */
    private final BehaviorSubject<IssueFilter> selectedFilter = BehaviorSubject.createDefault((IssueFilter) IssueFilter.Default.INSTANCE);
    private final CompositeDisposable disposables = new CompositeDisposable();

    public KioskFragmentViewModel(final KioskManagerImpl kioskManager, final ContentManager contentManager, final KioskDao kioskDao) {
        this.kioskManager = kioskManager;
        this.contentManager = contentManager;
        this.kioskDao = kioskDao;
    }

    /**
     * Each subscriber registers its own listener, which cancellation removes; LATEST keeps only
     * the newest pending event when the subscriber is slow.
     */
    public Flowable<RefreshEvent> refreshIssueListEvents() {
        return Flowable.create(emitter -> {
            final ContentPackageStateListener contentManagerListener = new ContentPackageStateListener(emitter);
            contentManager.addListener(contentManagerListener);
            emitter.setCancellable(() -> contentManager.removeListener(contentManagerListener));
        }, BackpressureStrategy.LATEST);
    }

    /**
     * Each subscriber adds its own kiosk listener; disposing removes it again.
     */
    public Observable<Boolean> kioskLoadingState() {
        return Observable.create(emitter -> {
            final KioskLoadingListener listener = new KioskLoadingListener(emitter);
            kioskManager.addKioskListener(listener);
            emitter.setCancellable(() -> kioskManager.removeKioskListener(listener));
        });
    }

    /**
     * Emits once the filter list has been read; each new list or selection emits again, with the
     * current selection kept even if it is not in the list.
     */
    public Observable<FilterSelection> filterSelection() {
        return Observable.combineLatest(filters(), selectedFilter, new IssueSelectionCombiner<List<IssueFilter>, IssueFilter, FilterSelection>());
    }

    @SuppressWarnings("unchecked")
    public void selectFilter(final IssueFilter filter) {
        new IssueEmitterFunction(selectedFilter).invoke(filter);
    }

    @SuppressWarnings("unchecked")
    public void selectPublication(final String publicationId) {
        // Uses one read of the stored publications; when no publication has the id, the mapper
        // yields Default, a warning is logged and the full list is shown.
        disposables.add(publications().take(1)
                .map(new PublicationIssueMapper<List<Publication>, IssueFilter>(publicationId))
                .subscribe(filter -> {
                    if (filter == IssueFilter.Default.INSTANCE) {
                        Companion.getLogger().warn(new PublicationNotFoundMessage(publicationId));
                    }
                    selectFilter((IssueFilter) filter);
                }));
    }

    /** Deletes the issue's content; the list is shown anew as its state changes. */
    public void deleteIssue(final Issue issue) {
        // Runs on the io scheduler; the subscription is held until onCleared.
        disposables.add(kioskManager.deleteIssue(issue)
                .subscribeOn(Schedulers.io())
                .subscribe(() -> Companion.getLogger().debug(new IssueRemovedMessage(issue.getId())),
                        error -> Companion.getLogger().warn("Could not delete issue " + issue.getId(), error)));
    }

    /**
     * The issues of the catalogue under the selected filter, anew on each sync and finished download.
     */
    public Observable<List<Issue>> issues() {
        // switchMap drops a catalogue fetch still running when a newer refresh event arrives. For
        // a catalogue with publication A (2 issues) and B (3 issues), ByPublication A gives 2
        // issues and Default gives all 5.
        return Observable.combineLatest(
                Observable.merge(kioskManager.getKioskUpdates(),
                        refreshIssueListEvents().toObservable().switchMap(event -> kioskManager.getKiosk())),
                selectedFilter,
                KioskFragmentViewModel::filterIssues);
    }

    private static List<Issue> filterIssues(final Catalog catalog, final IssueFilter filter) {
        final List<Issue> issues = new ArrayList<>();
        for (final KioskCategory publication : catalog.getCategories()) {
            // Any filter that is not ByPublication keeps every publication's issues.
            if (!(filter instanceof IssueFilter.ByPublication) || publication.getId().equals(filter.getId())) {
                issues.addAll(publication.getIssues());
            }
        }
        return issues;
    }

    private Observable<List<Publication>> publications() {
        // Each subscription reads the DAO again, on the io scheduler.
        return Observable.fromCallable(kioskDao::publications).subscribeOn(Schedulers.io());
    }

    /** The filters of the stored publications, anew after each sync (which stores them). */
    private Observable<List<IssueFilter>> filters() {
        // startWith(false) makes one read before any sync has finished; after that, each switch of
        // the loading state to false reads again. The list always begins with Default, followed by
        // one filter per stored publication in the DAO's order.
        return kioskLoadingState().filter(busy -> !busy).startWith(false).switchMap(synced -> publications()).map(publications -> {
            final List<IssueFilter> filters = new ArrayList<>();
            filters.add(IssueFilter.Default.INSTANCE);
            for (final Publication publication : publications) {
                filters.add(new IssueFilter.ByPublication(publication.getPublicationId(), publication));
            }
            return filters;
        });
    }

    @Override
    protected void onCleared() {
        // Disposes only the subscriptions held here; streams returned to a fragment are disposed
        // by that fragment.
        disposables.clear();
    }
}
