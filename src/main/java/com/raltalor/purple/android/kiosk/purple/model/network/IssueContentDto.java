/*
 * Declares the attributes that both asset and content bundle elements share. Simple XML reads each
 * one from an attribute named after its field.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

import org.simpleframework.xml.Attribute;

/**
 * Fields of a downloadable file of an issue.
 */
public abstract class IssueContentDto {

    @Attribute(required = false)
    private int version;

    /**
     * Required: an element without a url attribute fails to parse.
     */
    @Attribute
    private String url;

    @Attribute(required = false)
    private long contentLength;

    public int getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public long getContentLength() {
        return contentLength;
    }
}
