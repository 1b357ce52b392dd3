package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.purple.model.entities.Catalog;

import io.reactivex.ObservableEmitter;

import kotlin.jvm.internal.Intrinsics;

/**
 * Emits true when a kiosk sync starts and false when it finishes or fails.
 */
public final class KioskLoadingListener
implements KioskManager.KioskListener {
    final ObservableEmitter emitter;

    @Override
    public void onKioskSyncError(KioskManager.ErrorType errorType, Exception exception, Catalog currentKiosk) {
        Intrinsics.checkParameterIsNotNull(errorType, "errorType");
        Intrinsics.checkParameterIsNotNull(exception, "error");
        this.emitter.onNext(Boolean.valueOf(false));
    }

    @Override
    public void onKioskChanged(Catalog kiosk) {
        Intrinsics.checkParameterIsNotNull(kiosk, "kiosk");
    }

    @Override
    public void onKioskSyncFinished() {
        this.emitter.onNext(Boolean.valueOf(false));
    }

    @Override
    public void onKioskInvalidated() {
    }

    @Override
    public void onCategorySelectionNeeded() {
    }

    @Override
    public void onKioskSyncStarted() {
        this.emitter.onNext(Boolean.valueOf(true));
    }

    KioskLoadingListener(ObservableEmitter emitter) {
        this.emitter = emitter;
    }
}
