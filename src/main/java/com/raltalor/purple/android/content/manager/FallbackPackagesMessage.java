package com.raltalor.purple.android.content.manager;

import android.support.v4.util.AtomicFile;

import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

@Metadata(d1={"\0\b\n\0\n\u0002\u0010\u000e\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002"}, d2={"<anonymous>", "", "invoke"})
final class FallbackPackagesMessage
extends Lambda
implements Function0 {
    final AtomicFile file;

    public final String message() {
        String object;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Using fallback / new packages object, file exists: ");
        stringBuilder.append(this.file.getBaseFile().exists());
        object = stringBuilder.toString();
        return object;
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
