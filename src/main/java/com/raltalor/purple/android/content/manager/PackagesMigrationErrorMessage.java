package com.raltalor.purple.android.content.manager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PackagesMigrationErrorMessage
extends Lambda
implements Function0 {
    final Exception exception;

    public final String message() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Error migrating contentPackages.json: ");
        stringBuilder.append(this.exception.getMessage());
        return stringBuilder.toString();
    }

    @Override
    public Object invoke() {
        return this.message();
    }

    PackagesMigrationErrorMessage(Exception exception) {
        super(0);
        this.exception = exception;
    }
}
