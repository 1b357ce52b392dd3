/*
 * Maps a content bundle element. contentBundleId must be present, while a missing numberOfPages
 * attribute leaves 0. Version, url and size come from the shared issue-file base class.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A {@code <contentBundle>} element of an issue.
 */
@Root(name = "contentBundle", strict = false)
public class ContentBundleDto extends IssueContentDto {

    @Attribute
    private String contentBundleId;

    @Attribute(required = false)
    private int numberOfPages;

    public String getContentBundleId() {
        return contentBundleId;
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }
}
