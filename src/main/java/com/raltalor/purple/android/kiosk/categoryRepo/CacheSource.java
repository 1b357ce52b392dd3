package com.raltalor.purple.android.kiosk.categoryRepo;

import com.raltalor.purple.android.kiosk.purple.model.entities.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskCategory;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskSettings;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * The stored catalogue. Each call reads or writes when subscribed, on the subscriber's thread.
 */
public interface CacheSource {

    /**
     * The stored catalogue; an empty one when none is stored.
     */
    Single<Catalog> getKiosk();

    /**
     * The subscriptions offered by the stored publications.
     */
    Observable<KioskSettings> getSubscriptions();

    /**
     * The stored publications, each with its issues.
     */
    Observable<KioskCategory> load();

    /**
     * Replaces the stored catalogue with the given one.
     */
    Completable saveKiosk(Catalog catalog);
}
