package com.raltalor.purple.android.content.manager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class IncompleteLocalFileMessage
extends Lambda
implements Function0 {
    final int index;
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
        stringBuilder.append(this.index);
        stringBuilder.append(" as incomplete");
        String string2 = stringBuilder.toString();
        return string2;
    }

    @Override
    public Object invoke() {
        return this.message();
    }

    IncompleteLocalFileMessage(ContentPackageFile contentPackageFile, int n, VersionedContentPackage versionedContentPackage, StoragePathPackages storagePathPackages) {
        super(0);
        this.localFile = contentPackageFile;
        this.index = n;
        this.versionedContentPackage = versionedContentPackage;
        this.storagePathPackages = storagePathPackages;
    }
}
