package com.raltalor.purple.android.kiosk.purple;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PurchasesRestoredMessage
extends Lambda
implements Function0 {
    public static final PurchasesRestoredMessage INSTANCE = new PurchasesRestoredMessage();

    public final String message() {
        return "Purchases restored, trigger refresh of list";
    }

    @Override
    public Object invoke() {
        return this.message();
    }

    PurchasesRestoredMessage() {
        super(0);
    }
}
