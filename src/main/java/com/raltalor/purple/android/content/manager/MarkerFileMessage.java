package com.raltalor.purple.android.content.manager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MarkerFileMessage
extends Lambda
implements Function0 {
    final int version;
    final VersionedContentPackage versionedContentPackage;
    final StoragePathPackages storagePathPackages;

    public final String message() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Found marker file for ");
        stringBuilder.append(this.versionedContentPackage);
        stringBuilder.append(" version ");
        stringBuilder.append(this.version);
        stringBuilder.append(", deleting files");
        return stringBuilder.toString();
    }

    @Override
    public Object invoke() {
        return this.message();
    }

    MarkerFileMessage(int version, VersionedContentPackage versionedContentPackage, StoragePathPackages storagePathPackages) {
        super(0);
        this.version = version;
        this.versionedContentPackage = versionedContentPackage;
        this.storagePathPackages = storagePathPackages;
    }
}
