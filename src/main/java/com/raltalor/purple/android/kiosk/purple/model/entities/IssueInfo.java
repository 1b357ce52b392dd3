/*
 * Base for issue entities, keeping ordering, version, size, date and page data plus lists of
 * content bundles and assets. The ContentValues constructor and fillContentValues mirror each
 * other over the same column keys, storing booleans as 1 and 0 and the date as epoch milliseconds,
 * so a saved row reads back to equal fields. The two lists are not stored there and are set only
 * through their setters. compareTo orders issues newest first. Subclasses supply the ID, name and
 * path and may override the defaults given here.
 */
package com.raltalor.purple.android.kiosk.purple.model.entities;

import android.content.ContentValues;

import com.google.common.collect.Lists;
import com.google.common.collect.Iterables;

import com.raltalor.purple.android.kiosk.purple.model.ContentValuesReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Abstract base class for an issue.
 */
public abstract class IssueInfo extends ProductDetails implements Comparable {
    /**
     * Index that is used to sort elements.
     */
    protected Integer sortIndex = 0;
    /**
     * Version of this object on the server.
     */
    protected Integer version = 0;
    /**
     * True if the issue is coming soon, false otherwise.
     */
    protected Boolean comingSoon = false;
    /**
     * Content length of the whole issue.
     */
    protected Long contentLength = (long) 0;
    /**
     * Date of publication. Used to sort issues.
     */
    protected Date publicationDate;
    /**
     * Number of pages of this issue.
     */
    protected Integer numberOfPages = 0;
    /**
     * Either <code>false</code> or <code>true</code>, indicating whether or not
     * the contents are filtered by tags.
     */
    protected Boolean filteredByTags = false;

    /**
     * Not written to ContentValues and not part of equals or hashCode.
     */
    protected List<ContentBundle> contentBundles = new ArrayList<>();

    protected List<Asset> assets = new ArrayList<>();

    public IssueInfo() {
        super();
    }

    public IssueInfo(ContentValues cv) {
        super(cv);
        // Each missing column falls back to the same default as the field initializers, so a
        // sparse row gives the state of a fresh object.
        sortIndex = ContentValuesReader.getInt(cv, "sort_index", 0);
        version = ContentValuesReader.getInt(cv, "version", 0);
        comingSoon = ContentValuesReader.getBoolean(cv, "coming_soon", false);
        contentLength = ContentValuesReader.getLong(cv, "content_length", 0);
        // Read directly rather than through ContentValuesReader, so that a missing date becomes
        // null instead of a default.
        Long publicationDateInMillis = cv.getAsLong("publication_date");
        publicationDate = publicationDateInMillis != null ? new Date(publicationDateInMillis) : null;
        numberOfPages = ContentValuesReader.getInt(cv, "number_of_pages", 0);
        filteredByTags = ContentValuesReader.getBoolean(cv, "filtered_by_tags", false);
    }

    @Override
    public void fillContentValues(ContentValues cv) {
        super.fillContentValues(cv);
        cv.put("sort_index", sortIndex);
        cv.put("version", version);
        // Booleans go in as 1 or 0, which ContentValuesReader.getBoolean reads back as true or
        // false, even when the value comes back as a string.
        cv.put("coming_soon", comingSoon ? 1 : 0);
        cv.put("content_length", contentLength);
        if (publicationDate != null) {
            cv.put("publication_date", publicationDate.getTime());
        } else {
            // Writes an explicit null rather than omitting the key, so an update also clears a
            // stored date.
            cv.putNull("publication_date");
        }
        cv.put("number_of_pages", numberOfPages);
        cv.put("filtered_by_tags", filteredByTags ? 1 : 0);
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException for anything that is not an IssueInfo.
        return compareWith((IssueInfo) o);
    }

    /**
     * Orders by publication date and sort index, both descending, then by display name.
     */
    public int compareWith(IssueInfo other) {
        // Both issues need a non-null publication date, and on a tie both display names must be
        // non-null too. Negating turns the order descending: a later date compares positive and is
        // returned negative, so the later issue sorts first. With equal dates, sort index 5
        // against 2 gives 1, returned as -1, which puts index 5 first.
        int i = publicationDate.compareTo(other.publicationDate);
        if (i != 0) {
            return -i;
        } else {
            i = Integer.valueOf(sortIndex).compareTo(other.sortIndex);
            if (i != 0) {
                return -i;
            } else {
                return displayName.compareTo(other.displayName);
            }
        }
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isComingSoon() {
        return comingSoon;
    }

    public void setComingSoon(boolean comingSoon) {
        this.comingSoon = comingSoon;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public Date getPublicationDate() {
        return publicationDate;
    }

    public void setPublicationDate(Date publicationDate) {
        this.publicationDate = publicationDate;
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }

    public void setNumberOfPages(int numberOfPages) {
        this.numberOfPages = numberOfPages;
    }

    public abstract String getId();

    public abstract String getIssueName();

    public String getDescription() {
        return null;
    }

    public boolean isArchived() {
        return false;
    }

    public abstract String getPath();

    /**
     * The ID comes from subclasses through getId, so setting it has no effect unless a subclass
     * overrides this method.
     */
    public void setId(String id) {
        // ignored by default
    }

    public boolean isExternal() {
        return false;
    }

    public boolean isPaid() {
        return false;
    }

    public String getAlias() {
        return null;
    }

    public boolean isFilteredByTags() {
        return filteredByTags;
    }

    public void setFilteredByTags(boolean filteredByTags) {
        this.filteredByTags = filteredByTags;
    }

    /**
     * Builds a new list with content bundles first, then assets, so changing it leaves the issue's
     * own lists untouched.
     */
    public List<IssueContent> getContents() {
        return Lists.newArrayList(Iterables.concat(contentBundles, assets));
    }

    /**
     * The kiosk feed brings no add-ons, so an issue has none.
     */
    public List<AddOnContent> getAddOnContents() {
        return Collections.emptyList();
    }

    /**
     * An issue downloaded without being asked for; see {@link Issue#isAutoDownload()}.
     */
    public boolean isAutoDownload() {
        return false;
    }

    public List<ContentBundle> getContentBundles() {
        // Hands out a read-only snapshot: later changes to the issue don't show in it, and callers
        // can't change the issue through it.
        return Collections.unmodifiableList(new ArrayList<>(contentBundles));
    }

    public void setContentBundles(List<ContentBundle> contentBundles) {
        // Stores a copy, so the caller's list can change afterwards without affecting the issue; a
        // null list is not accepted here.
        this.contentBundles = new ArrayList<>(contentBundles);
    }

    public List<Asset> getAssets() {
        return Collections.unmodifiableList(new ArrayList<>(assets));
    }

    public void setAssets(List<Asset> assets) {
        this.assets = new ArrayList<>(assets);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        IssueInfo issueInfo = (IssueInfo) o;

        // Compares the stored column fields only, so content bundles and assets don't count.
        // Because of the getClass check, instances of two different subclasses are always unequal.
        if (sortIndex != null ? !sortIndex.equals(issueInfo.sortIndex) : issueInfo.sortIndex != null)
            return false;
        if (version != null ? !version.equals(issueInfo.version) : issueInfo.version != null)
            return false;
        if (comingSoon != null ? !comingSoon.equals(issueInfo.comingSoon) : issueInfo.comingSoon != null)
            return false;
        if (contentLength != null ? !contentLength.equals(issueInfo.contentLength) : issueInfo.contentLength != null)
            return false;
        if (publicationDate != null ? !publicationDate.equals(issueInfo.publicationDate) : issueInfo.publicationDate != null)
            return false;
        if (numberOfPages != null ? !numberOfPages.equals(issueInfo.numberOfPages) : issueInfo.numberOfPages != null)
            return false;
        return filteredByTags != null ? filteredByTags.equals(issueInfo.filteredByTags) : issueInfo.filteredByTags == null;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields as equals on top of the parent's hash, which keeps equal issues at
        // equal hashes.
        int result = super.hashCode();
        result = 31 * result + (sortIndex != null ? sortIndex.hashCode() : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        result = 31 * result + (comingSoon != null ? comingSoon.hashCode() : 0);
        result = 31 * result + (contentLength != null ? contentLength.hashCode() : 0);
        result = 31 * result + (publicationDate != null ? publicationDate.hashCode() : 0);
        result = 31 * result + (numberOfPages != null ? numberOfPages.hashCode() : 0);
        result = 31 * result + (filteredByTags != null ? filteredByTags.hashCode() : 0);
        return result;
    }
}
