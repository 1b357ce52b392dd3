package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.purple.model.entities.Catalog;

import io.reactivex.ObservableEmitter;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

/**
 * Emits true when a kiosk sync starts and false when it finishes or fails.
 */
@Metadata(d1={"\0)\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004*\u0001\0\b\n\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0006H\u0016J\b\u0010\u0007\u001a\u00020\u0004H\u0016J\b\u0010\b\u001a\u00020\u0004H\u0016J\"\u0010\t\u001a\u00020\u00042\u0006\u0010\n\u001a\u00020\u000b2\u0006\u0010\f\u001a\u00020\r2\b\u0010\u000e\u001a\u0004\u0018\u00010\u0006H\u0016J\b\u0010\u000f\u001a\u00020\u0004H\u0016J\b\u0010\u0010\u001a\u00020\u0004H\u0016\u00a8\u0006\u0011"}, d2={"com/raltalor/purple/android/kiosk/purple/KioskFragmentViewModel$kioskLoadingState$1$listener$1",
        "Lcom/raltalor/purple/android/kiosk/KioskManager$Listener;", "(Lio/reactivex/ObservableEmitter;)V",
        "onKioskAvailable", "", "kiosk", "Lcom/raltalor/purple/android/kiosk/purple/model/database/Kiosk;",
        "onKioskCategorySelectionNeeded", "onKioskLoading", "onKioskSyncError", "errorType",
        "Lcom/raltalor/purple/android/kiosk/KioskManager$ErrorType;", "error", "Ljava/lang/Exception;", "currentKiosk",
        "onKioskSyncFinished", "onKioskSyncStarted", "app-purple_release"})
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
