package com.raltalor.purple.android.kiosk.purple.model;

import org.simpleframework.xml.transform.Transform;

import java.util.Locale;

/**
 * Reads and writes a {@link TocStyle} as its lower-case name, e.g. {@code tocStyle="grid"}.
 */
public class TocStyleConverter implements Transform<TocStyle> {

    @Override
    public TocStyle read(final String value) {
        return TocStyle.valueOf(value.toUpperCase(Locale.ROOT));
    }

    @Override
    public String write(final TocStyle value) {
        return value.name().toLowerCase(Locale.ROOT);
    }
}
