/*
 * Holds the two TOC display options a publication carries. A new instance has the LIST style and
 * page labels off, which is what a category created without a database row uses.
 */
package com.raltalor.purple.android.kiosk.purple.model.entities;

import com.raltalor.purple.android.kiosk.purple.model.TocStyle;

/**
 * How the table of contents of a publication's issues is shown.
 */
public class TocSettings {

    private boolean tocPageLabelsEnabled;

    private TocStyle tocStyle = TocStyle.LIST;

    public boolean isPageLabelsEnabled() {
        return tocPageLabelsEnabled;
    }

    public void setTocPageLabelsEnabled(boolean tocPageLabelsEnabled) {
        this.tocPageLabelsEnabled = tocPageLabelsEnabled;
    }

    public TocStyle getTocStyle() {
        return tocStyle;
    }

    public void setTocStyle(TocStyle tocStyle) {
        this.tocStyle = tocStyle;
    }
}
