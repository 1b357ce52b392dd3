package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.content.ContentManagerListenerAdapter;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;

import io.reactivex.FlowableEmitter;

import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

@Metadata(d1={"\0'\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\0\n\0*\u0001\0\b\n\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J0\u0010\u0003\u001a\u00020\u00042\b\u0010\u0005\u001a\u0004\u0018\u00010\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\b2\b\u0010\t\u001a\u0004\u0018\u00010\b2\b\u0010\n\u001a\u0004\u0018\u00010\u000bH\u0016\u00a8\u0006\f"}, d2={"com/raltalor/purple/android/kiosk/purple/KioskFragmentViewModel$refreshIssueListEvents$1$contentManagerListener$1",
        "Lcom/raltalor/purple/android/content/ContentManagerListenerAdapter;", "(Lio/reactivex/FlowableEmitter;)V",
        "onContentPackageStateChanged", "", "contentPackage", "Lcom/raltalor/purple/android/content/ContentPackage;",
        "oldState", "Lcom/raltalor/purple/android/content/ContentPackageState;", "newState", "extra", "",
        "app-purple_release"})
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
