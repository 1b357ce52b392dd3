/*
 * Common product data: description, display name, name, locale, a custom thumbnail URL and a list
 * of thumbnails. The ContentValues constructor and fillContentValues mirror each other over the
 * same column keys for the text fields, while the thumbnails list is never written there. toJson
 * exposes a subset of the fields to web pages. equals and hashCode cover the same text fields as
 * the ContentValues mapping.
 */
package com.raltalor.purple.android.kiosk.purple.model.entities;

import android.content.ContentValues;

import com.raltalor.purple.android.kiosk.purple.model.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Contains the common structure which is shared between products.
 */
public abstract class ProductBase extends BaseEntity {
    /**
     * Description of the product as shown to users.
     */
    protected String displayDescription;

    /**
     * Display name shown to users; IssueInfo.compareWith sorts by it when date and sort index tie.
     */
    protected String displayName;

    /**
     * Name of product.
     */
    protected String name;

    /**
     * Locale of the product.
     */
    protected String locale;

    /**
     * Thumbnails of the product.
     *
     * @see #thumbnailUrl
     * @see Thumbnail
     */
    protected List<Thumbnail> thumbnails = new ArrayList<>();

    /**
     * Custom thumbnail image url.
     *
     * @see #thumbnails
     */
    protected String thumbnailUrl;

    protected ProductBase() {
        super();
    }

    /**
     * Any missing column leaves its field null, and thumbnails start empty.
     */
    protected ProductBase(ContentValues cv) {
        super(cv);
        displayDescription = cv.getAsString("display_description");
        displayName = cv.getAsString("display_name");
        name = cv.getAsString("name");
        locale = cv.getAsString("locale");
        thumbnailUrl = cv.getAsString("thumbnail_url");
    }

    @Override
    public void fillContentValues(ContentValues cv) {
        super.fillContentValues(cv);
        // The keys match those read in the constructor, so a filled row rebuilds the same text
        // fields; a null field is written as a null value.
        cv.put("display_description", displayDescription);
        cv.put("display_name", displayName);
        cv.put("name", name);
        cv.put("locale", locale);
        cv.put("thumbnail_url", thumbnailUrl);
    }

    /**
     * @return The product as the pages of the web views read it.
     */
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        JsonHelper.put(json, "name", name);
        JsonHelper.put(json, "displayName", displayName);
        JsonHelper.put(json, "description", displayDescription);
        // Goes through the getter, so a subclass that overrides getThumbnailUrl has its value in
        // the JSON. Locale is left out.
        JsonHelper.put(json, "thumbnailUrl", getThumbnailUrl());
        return json;
    }

    public String getDisplayDescription() {
        return displayDescription;
    }

    public void setDisplayDescription(String displayDescription) {
        this.displayDescription = displayDescription;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public List<Thumbnail> getThumbnails() {
        // Returns the stored list itself, so changes made by callers affect this product.
        return thumbnails;
    }

    public void setThumbnails(List<Thumbnail> thumbnails) {
        // Keeps the given list as is, without copying, unlike the list setters of IssueInfo.
        this.thumbnails = thumbnails;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check limits equality to the same concrete class. BaseEntity fields and
        // thumbnails are not compared.
        if (o == null || getClass() != o.getClass()) return false;

        ProductBase that = (ProductBase) o;

        if (displayDescription != null ? !displayDescription.equals(that.displayDescription) : that.displayDescription != null)
            return false;
        if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (locale != null ? !locale.equals(that.locale) : that.locale != null) return false;
        return thumbnailUrl != null ? thumbnailUrl.equals(that.thumbnailUrl) : that.thumbnailUrl == null;
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal products hash equally.
        int result = displayDescription != null ? displayDescription.hashCode() : 0;
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (locale != null ? locale.hashCode() : 0);
        result = 31 * result + (thumbnailUrl != null ? thumbnailUrl.hashCode() : 0);
        return result;
    }
}
