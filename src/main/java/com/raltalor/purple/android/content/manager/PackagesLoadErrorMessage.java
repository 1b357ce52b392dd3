package com.raltalor.purple.android.content.manager;

import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

@Metadata(d1={"\0\b\n\0\n\u0002\u0010\u000e\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002"}, d2={"<anonymous>", "", "invoke"})
final class PackagesLoadErrorMessage
extends Lambda
implements Function0 {
    final Exception exception;

    public final String message() {
        String object;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Could not load packages.json: ");
        stringBuilder.append(this.exception.getMessage());
        object = stringBuilder.toString();
        return object;
    }

    @Override
    public Object invoke() {
        return this.message();
    }

    PackagesLoadErrorMessage(Exception exception) {
        super(0);
        this.exception = exception;
    }
}
