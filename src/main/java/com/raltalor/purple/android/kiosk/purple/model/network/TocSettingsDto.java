package com.raltalor.purple.android.kiosk.purple.model.network;

import com.raltalor.purple.android.kiosk.purple.model.TocStyle;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The {@code <tocSettings>} element of a publication.
 */
@Root(name = "tocSettings", strict = false)
public class TocSettingsDto {

    @Attribute(required = false)
    private boolean tocPageLabelsEnabled;

    @Attribute(required = false)
    private TocStyle tocStyle;

    public boolean isTocPageLabelsEnabled() {
        return tocPageLabelsEnabled;
    }

    public TocStyle getTocStyle() {
        return tocStyle;
    }
}
