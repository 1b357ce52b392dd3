package com.raltalor.purple.android.content.manager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RenameFailureMessage
extends Lambda
implements Function0 {
    public static final RenameFailureMessage INSTANCE = new RenameFailureMessage();

    public final String message() {
        return "Could not rename contentPackages.json";
    }

    @Override
    public Object invoke() {
        return this.message();
    }

    RenameFailureMessage() {
        super(0);
    }
}
