package com.raltalor.purple.android.kiosk.purple;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PublicationNotFoundMessage
extends Lambda
implements Function0 {
    final String publicationId;

    public final String message() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Could not select publication with id ");
        stringBuilder.append(this.publicationId);
        return stringBuilder.toString();
    }

    @Override
    public Object invoke() {
        return this.message();
    }

    PublicationNotFoundMessage(String publicationId) {
        super(0);
        this.publicationId = publicationId;
    }
}
