package com.raltalor.purple.android.content.manager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class IncompleteLocalFileMessage
extends Lambda
implements Function0 {
    final int version;
    final ContentPackageFile localFile;
    final StoragePathPackages storagePathPackages;
    final VersionedContentPackage versionedContentPackage;

    public final String message() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Local file ");
        stringBuilder.append(this.localFile);
        stringBuilder.append(" is not valid (e.g. missing), marking ");
        stringBuilder.append(this.versionedContentPackage.getPackageId());
        stringBuilder.append(':');
        stringBuilder.append(this.version);
        stringBuilder.append(" as incomplete");
        return stringBuilder.toString();
    }

    @Override
    public Object invoke() {
        return this.message();
    }

    IncompleteLocalFileMessage(ContentPackageFile contentPackageFile, int version, VersionedContentPackage versionedContentPackage, StoragePathPackages storagePathPackages) {
        super(0);
        this.localFile = contentPackageFile;
        this.version = version;
        this.versionedContentPackage = versionedContentPackage;
        this.storagePathPackages = storagePathPackages;
    }
}
