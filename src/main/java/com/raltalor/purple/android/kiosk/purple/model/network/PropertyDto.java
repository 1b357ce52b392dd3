/*
 * Maps a property element. Parsing fails without a name attribute, while a missing value leaves
 * value null.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A {@code <property name=".." value=".."/>} element.
 */
@Root(name = "property", strict = false)
public class PropertyDto {

    @Attribute
    private String name;

    @Attribute(required = false)
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
