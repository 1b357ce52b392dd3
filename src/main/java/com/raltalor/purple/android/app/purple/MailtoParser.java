package com.raltalor.purple.android.app.purple;

import android.net.Uri;

import com.google.common.base.Splitter;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;

/**
 * Reads the parts of a mailto URI. The recipient comes from the scheme-specific part, and cc, bcc,
 * subject and body come from the encoded query.
 */
public final class MailtoParser {
    private final Lazy headersDelegate;
    private final Uri mailtoUri;

    public MailtoParser(Uri mailtoUri) {
        Intrinsics.checkParameterIsNotNull(mailtoUri, "mailtoUri");
        this.mailtoUri = mailtoUri;
        // headers are parsed from the encoded query on first access
        this.headersDelegate = kotlin.LazyKt.lazy(() -> splitToMap$default(this, mailtoUri.getEncodedQuery(), "&", null, 2, null));
    }

    public final String getTo() {
        String schemeSpecificPart = this.mailtoUri.getSchemeSpecificPart();
        Intrinsics.checkExpressionValueIsNotNull(schemeSpecificPart, "mailtoUri.schemeSpecificPart");
        return kotlin.text.StringsKt.substringBefore(schemeSpecificPart, "?", schemeSpecificPart);
    }

    /**
     * Header names are matched exactly in lower case, so "CC" or "Subject" are not found. A
     * missing header gives Uri.decode(null).
     */
    public final String getCc() {
        return decode(getHeaders().get("cc"));
    }

    public final String getBcc() {
        return decode(getHeaders().get("bcc"));
    }

    public final String getSubject() {
        return decode(getHeaders().get("subject"));
    }

    public final String getBody() {
        return decode(getHeaders().get("body"));
    }

    private final String decode(String value) {
        return Uri.decode(value);
    }

    /**
     * Bit 2 of the mask means the caller left the value separator out. The constructor passes 2,
     * so "=" is used.
     */
    static Map splitToMap$default(MailtoParser mailtoParser, String query, String separator, String valueSeparator, int mask, Object unused) {
        if ((mask & 2) != 0) {
            valueSeparator = "=";
        }
        return mailtoParser.splitToMap(query, separator, valueSeparator);
    }

    /**
     * A null or empty query gives an empty map. Empty entries are skipped, an entry without '='
     * is a header with an empty value, and of a repeated header the first value is kept. For
     * example, "cc=a&cc=b&body&" gives cc "a" and body "".
     */
    private final Map<String, String> splitToMap(String query, String separator, String valueSeparator) {
        if (query == null || query.length() == 0) {
            return kotlin.collections.MapsKt.emptyMap();
        }
        Map<String, String> split = new LinkedHashMap<>();
        for (String entry : Splitter.on(separator).omitEmptyStrings().split(query)) {
            String key = kotlin.text.StringsKt.substringBefore(entry, valueSeparator, entry);
            if (!split.containsKey(key)) {
                split.put(key, kotlin.text.StringsKt.substringAfter(entry, valueSeparator, ""));
            }
        }
        return split;
    }

    private final Map<String, String> getHeaders() {
        return (Map<String, String>) this.headersDelegate.getValue();
    }
}
