/*
 * Content bundle entity that adds an ID and a page count to the shared issue-content fields. It
 * moves them to and from ContentValues under the keys "id" and "number_of_pages", alongside the
 * keys the parent writes. equals and hashCode extend the parent's result with both fields.
 */
package com.raltalor.purple.android.kiosk.purple.model.entities;

import android.content.ContentValues;

import com.raltalor.purple.android.kiosk.purple.model.ContentValuesReader;

/**
 * Content bundle of an issue.
 */
public class ContentBundle extends IssueContent {

    /**
     * ID of this content bundle.
     */
    protected String id;

    /**
     * Number of pages that are enclosed in this content bundle.
     */
    protected Integer numberOfPages = 0;

    public ContentBundle() {
        super();
    }

    /**
     * Reads the parent's columns first. A missing page count becomes 0, while a missing id stays
     * null.
     */
    public ContentBundle(ContentValues cv) {
        super(cv);
        id = cv.getAsString("id");
        numberOfPages = ContentValuesReader.getInt(cv, "number_of_pages", 0);
    }

    @Override
    public void fillContentValues(ContentValues cv) {
        super.fillContentValues(cv);
        cv.put("id", id);
        cv.put("number_of_pages", numberOfPages);
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }

    public void setNumberOfPages(int numberOfPages) {
        this.numberOfPages = numberOfPages;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ContentBundle that = (ContentBundle) o;

        // id must be non-null here and in hashCode, because both call methods on it directly.
        if (!id.equals(that.id)) return false;
        return numberOfPages != null ? numberOfPages.equals(that.numberOfPages) : that.numberOfPages == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + id.hashCode();
        result = 31 * result + (numberOfPages != null ? numberOfPages.hashCode() : 0);
        return result;
    }
}
