package com.raltalor.purple.android.content.manager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class WriteErrorMessage
extends Lambda
implements Function0 {
    public static final WriteErrorMessage INSTANCE = new WriteErrorMessage();

    public final String message() {
        return "Error writing:";
    }

    @Override
    public Object invoke() {
        return this.message();
    }

    WriteErrorMessage() {
        super(0);
    }
}
