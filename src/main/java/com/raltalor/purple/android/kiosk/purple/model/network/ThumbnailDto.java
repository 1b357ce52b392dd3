package com.raltalor.purple.android.kiosk.purple.model.network;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A {@code <thumbnail kind=".." url=".."/>} element.
 */
@Root(name = "thumbnail", strict = false)
public class ThumbnailDto {

    @Attribute(required = false)
    private String kind;

    @Attribute
    private String url;

    public String getKind() {
        return kind;
    }

    public String getUrl() {
        return url;
    }
}
