package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.content.ContentManagerListenerAdapter;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;

import io.reactivex.FlowableEmitter;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ContentPackageStateListener
extends ContentManagerListenerAdapter {
    final FlowableEmitter emitter;

    @Override
    public void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState contentPackageState, ContentPackageState contentPackageState2, Object object) {
        if (Intrinsics.areEqual((Object)contentPackageState2, (Object)ContentPackageState.DOWNLOAD_COMPLETE)) {
            KioskFragmentViewModel.Companion.getLogger().debug((Function0)IssueDownloadedMessage.INSTANCE);
            this.emitter.onNext((Object)KioskFragmentViewModel.RefreshEvent.INSTANCE);
        }
    }

    ContentPackageStateListener(FlowableEmitter emitter) {
        this.emitter = emitter;
    }
}
