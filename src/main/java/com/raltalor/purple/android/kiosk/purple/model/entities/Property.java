package com.raltalor.purple.android.kiosk.purple.model.entities;

/**
 * A free name/value pair the server attaches to a publication, issue or subscription.
 */
public class Property {

    private String name;

    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
