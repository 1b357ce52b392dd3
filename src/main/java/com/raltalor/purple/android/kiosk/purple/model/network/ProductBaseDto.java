/*
 * Declares the display attributes and thumbnail list shared by publication, preview and product
 * elements. All of them are optional, so a missing attribute reads as null.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields every product element of the kiosk feed carries, as attributes, plus its thumbnails.
 */
public abstract class ProductBaseDto {

    @Attribute(required = false)
    private String displayDescription;

    @Attribute(required = false)
    private String displayName;

    @Attribute(required = false)
    private String name;

    @Attribute(required = false)
    private String locale;

    /**
     * A single thumbnail URL attribute, separate from the thumbnail child elements below; either,
     * both or neither may be present.
     */
    @Attribute(required = false)
    private String thumbnailUrl;

    /**
     * The thumbnail entries sit inside a wrapper element named after this field; without it the
     * list stays empty.
     */
    @ElementList(entry = "thumbnail", required = false)
    private List<ThumbnailDto> thumbnails = new ArrayList<>();

    public String getDisplayDescription() {
        return displayDescription;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getName() {
        return name;
    }

    public String getLocale() {
        return locale;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public List<ThumbnailDto> getThumbnails() {
        return thumbnails;
    }
}
