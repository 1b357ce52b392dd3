package com.raltalor.purple.android.kiosk.purple.model;

import org.simpleframework.xml.transform.Transform;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads and writes feed dates in the given SimpleDateFormat pattern. A format is made per call,
 * as SimpleDateFormat is not thread-safe.
 */
public class DateConverter implements Transform<Date> {

    private final String pattern;

    public DateConverter(final String pattern) {
        this.pattern = pattern;
    }

    @Override
    public Date read(final String value) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.US).parse(value);
    }

    @Override
    public String write(final Date value) {
        return new SimpleDateFormat(pattern, Locale.US).format(value);
    }
}
