package com.raltalor.purple.android.kiosk.purple;

import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

@Metadata(d1={"\0\b\n\0\n\u0002\u0010\u000e\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002"}, d2={"<anonymous>", "", "invoke"})
final class PublicationNotFoundMessage
extends Lambda
implements Function0 {
    final String publicationId;

    public final String message() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Could not select publication with id ");
        stringBuilder.append(this.publicationId);
        String string2 = stringBuilder.toString();
        return string2;
    }

    @Override
    public Object invoke() {
        return this.message();
    }

    PublicationNotFoundMessage(String string2) {
        super(0);
        this.publicationId = string2;
    }
}
