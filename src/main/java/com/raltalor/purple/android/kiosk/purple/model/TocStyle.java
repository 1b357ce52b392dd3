package com.raltalor.purple.android.kiosk.purple.model;

/**
 * How a publication's table of contents is laid out. The feed writes the names in lower case
 * (see {@link TocStyleConverter}).
 */
public enum TocStyle {
    LIST,
    GRID
}
