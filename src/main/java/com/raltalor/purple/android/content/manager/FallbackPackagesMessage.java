package com.raltalor.purple.android.content.manager;

import android.support.v4.util.AtomicFile;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class FallbackPackagesMessage
extends Lambda
implements Function0 {
    final AtomicFile file;

    public final String message() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Using fallback / new packages object, file exists: ");
        stringBuilder.append(this.file.getBaseFile().exists());
        return stringBuilder.toString();
    }

    @Override
    public Object invoke() {
        return this.message();
    }

    FallbackPackagesMessage(AtomicFile atomicFile) {
        super(0);
        this.file = atomicFile;
    }
}
