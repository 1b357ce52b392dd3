package com.raltalor.purple.android.kiosk.purple.model.entities;

/**
 * A thumbnail image of a product in one kind (size or use).
 */
public class Thumbnail {

    private String kind;

    private String url;

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
