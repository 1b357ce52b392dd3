/*
 * Keeps the stored kiosk catalogue in step with new ones through CacheSource. cache merges a
 * catalogue into the stored one and blocks until it is written. findRemovedIssues compares the
 * stored publications with a new catalogue, saves the new catalogue and emits, per publication,
 * the issues it no longer lists.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.storage.BookmarkStorage;
import com.raltalor.purple.android.kiosk.categoryRepo.CacheSource;
import com.raltalor.purple.android.kiosk.purple.model.entities.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskCategory;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The stored catalogue in the kiosk's database ({@link CacheSource}).
 */
public class KioskCache implements KioskCacheStore {

    /**
     * All reads and writes go through this source.
     */
    private final CacheSource cacheSource;

    /** The app's per-issue store; the catalogue itself is all this cache keeps. */
    private final BookmarkStorage storage;

    public KioskCache(final CacheSource cacheSource, final BookmarkStorage storage) {
        this.cacheSource = cacheSource;
        this.storage = storage;
    }

    @Override
    public void cache(final Catalog kiosk) {
        // Blocks the calling thread for both the read and, below, the write.
        final Catalog stored = cacheSource.getKiosk().blockingGet();
        for (final KioskCategory publication : kiosk.getCategories()) {
            final KioskCategory storedPublication = KioskIssueLookup.findPublication(stored, publication.getId());
            if (storedPublication == null) {
                // A publication not yet stored is added whole.
                stored.getCategories().add(publication);
                continue;
            }
            // Works on a copy of the stored issues. Each incoming issue drops the stored issue
            // with the same id, searched across the whole stored catalogue, and is appended at the
            // end. For example, stored [1, 2] merged with [2, 3] gives [1, 2', 3]. An id with no
            // stored match removes nothing.
            final List<Issue> issues = new ArrayList<>(storedPublication.getIssues());
            for (final Issue issue : publication.getIssues()) {
                issues.remove(KioskIssueLookup.findByIdentifier(stored, issue.getId()));
                issues.add(issue);
            }
            storedPublication.setIssues(issues);
        }
        cacheSource.saveKiosk(stored).blockingAwait();
    }

    @Override
    public Observable<KioskCategory> findRemovedIssues(final Catalog kiosk) {
        // Reads all stored publications first, so the list of removed issues is taken before the
        // new catalogue overwrites them.
        return cacheSource.load()
                .toList()
                .flatMapObservable(storedPublications -> {
                    // Collects ids across all publications, so an issue that moved to another
                    // publication does not count as removed.
                    final Set<String> listed = new HashSet<>();
                    for (final KioskCategory publication : kiosk.getCategories()) {
                        for (final Issue issue : publication.getIssues()) {
                            listed.add(issue.getId());
                        }
                    }
                    final List<KioskCategory> removed = new ArrayList<>();
                    for (final KioskCategory publication : storedPublications) {
                        final List<Issue> removedIssues = new ArrayList<>();
                        for (final Issue issue : publication.getIssues()) {
                            if (!listed.contains(issue.getId())) {
                                removedIssues.add(issue);
                            }
                        }
                        if (!removedIssues.isEmpty()) {
                            // Reuses the loaded publication object, now holding only its removed
                            // issues. For example, stored A [1, 2, 3] against listed ids {1, 3}
                            // gives A [2]. A publication with no removed issues is left out.
                            publication.setIssues(removedIssues);
                            removed.add(publication);
                        }
                    }
                    // Saves the new catalogue in place of the stored one, and emits the removed
                    // issues only after the save completes.
                    return cacheSource.saveKiosk(kiosk).andThen(Observable.fromIterable(removed));
                });
    }
}
