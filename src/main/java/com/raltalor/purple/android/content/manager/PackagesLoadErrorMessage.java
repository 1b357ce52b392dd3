package com.raltalor.purple.android.content.manager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PackagesLoadErrorMessage
extends Lambda
implements Function0 {
    final Exception exception;

    public final String message() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Could not load packages.json: ");
        stringBuilder.append(this.exception.getMessage());
        return stringBuilder.toString();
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
