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
        String string2 = stringBuilder.toString();
        return string2;
    }

    @Override
    public Object invoke() {
        return this.message();
    }

    IssueRemovedMessage(String string2) {
        super(0);
        this.issueId = string2;
    }
}
