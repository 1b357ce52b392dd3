package com.raltalor.purple.android.kiosk.purple;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class IssueDownloadedMessage
extends Lambda
implements Function0 {
    public static final IssueDownloadedMessage INSTANCE = new IssueDownloadedMessage();

    public final String message() {
        return "Issue downloaded, trigger refresh of list";
    }

    @Override
    public Object invoke() {
        return this.message();
    }

    IssueDownloadedMessage() {
        super(0);
    }
}
