package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.model.entities.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskCategory;

import io.reactivex.Observable;

/**
 * The stored catalogue, seen from the kiosk's syncs.
 */
public interface KioskCacheStore {

    /**
     * Adds the publications and issues of a partial catalogue (an issue looked up on its own) to
     * the stored one.
     */
    void cache(Catalog kiosk);

    /**
     * Stores a new full catalogue in place of the old one.
     *
     * @return The old catalogue's publications, each with the issues the new one no longer lists.
     */
    Observable<KioskCategory> findRemovedIssues(Catalog kiosk);
}
