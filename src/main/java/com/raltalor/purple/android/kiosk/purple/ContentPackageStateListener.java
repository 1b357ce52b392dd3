package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.content.ContentManagerListenerAdapter;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;

import io.reactivex.FlowableEmitter;

import kotlin.jvm.internal.Intrinsics;

public final class ContentPackageStateListener
extends ContentManagerListenerAdapter {
    final FlowableEmitter emitter;

    @Override
    public void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState oldState, ContentPackageState newState, Object extra) {
        if (Intrinsics.areEqual(newState, ContentPackageState.DOWNLOAD_COMPLETE)) {
            KioskFragmentViewModel.Companion.getLogger().debug(IssueDownloadedMessage.INSTANCE);
            this.emitter.onNext(KioskFragmentViewModel.RefreshEvent.INSTANCE);
        }
    }

    ContentPackageStateListener(FlowableEmitter emitter) {
        this.emitter = emitter;
    }
}
