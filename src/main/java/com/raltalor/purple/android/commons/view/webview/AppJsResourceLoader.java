/*
 * Reads a raw resource as UTF-8 text inside an Observable, so the read runs once for each
 * subscription, on whatever scheduler the subscriber chooses.
 */
package com.raltalor.purple.android.commons.view.webview;

import android.content.Context;

import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a script from the raw resources.
 */
public class AppJsResourceLoader {

    private final Context context;

    public AppJsResourceLoader(final Context context) {
        this.context = context;
    }

    /**
     * @return The text of the raw resource, read on subscription.
     */
    public Observable<String> load(final int rawResId) {
        return Observable.fromCallable(() -> {
            try (InputStream in = context.getResources().openRawResource(rawResId)) {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final byte[] buffer = new byte[8192];
                // Copies in 8 KiB chunks until read reports the end of the stream. The
                // try-with-resources closes the stream even if a read throws, and that error then
                // reaches the subscriber.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        });
    }
}
