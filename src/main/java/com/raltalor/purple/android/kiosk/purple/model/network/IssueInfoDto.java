/*
 * Gathers the attributes and child lists that an issue element carries beyond the product fields
 * inherited from ProductDto, for IssueDto to extend. Every attribute here is optional, so a
 * missing one leaves Java's default: 0, false or, for pubDate, null.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fields of an issue element, with its content bundles and assets.
 */
public abstract class IssueInfoDto extends ProductDto {

    @Attribute(required = false)
    private int index;

    @Attribute(required = false)
    private int version;

    @Attribute(required = false)
    private boolean comingSoon;

    @Attribute(required = false)
    private long contentLength;

    /**
     * Converted from the attribute text by Simple XML's built-in Date handling; an absent
     * attribute leaves null.
     */
    @Attribute(required = false)
    private Date pubDate;

    @Attribute(required = false)
    private int numberOfPages;

    @Attribute(required = false)
    private boolean filteredByTags;

    /**
     * Without inline = true, Simple XML expects the entries inside a wrapper element named after
     * the field, such as contentBundles. With no wrapper, the list keeps its initial empty value.
     */
    @ElementList(entry = "contentBundle", required = false)
    private List<ContentBundleDto> contentBundles = new ArrayList<>();

    @ElementList(entry = "asset", required = false)
    private List<AssetDto> assets = new ArrayList<>();

    public int getIndex() {
        return index;
    }

    public int getVersion() {
        return version;
    }

    public boolean isComingSoon() {
        return comingSoon;
    }

    public long getContentLength() {
        return contentLength;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }

    public boolean isFilteredByTags() {
        return filteredByTags;
    }

    public List<ContentBundleDto> getContentBundles() {
        return contentBundles;
    }

    public List<AssetDto> getAssets() {
        return assets;
    }
}
