package com.raltalor.purple.android.kiosk.purple;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class IssueRemovedMessage
extends Lambda
implements Function0 {
    final String issueId;

    public final String message() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Issue ");
        stringBuilder.append(this.issueId);
        stringBuilder.append(" removed, trigger refresh of list");
        return stringBuilder.toString();
    }

    @Override
    public Object invoke() {
        return this.message();
    }

    IssueRemovedMessage(String issueId) {
        super(0);
        this.issueId = issueId;
    }
}
