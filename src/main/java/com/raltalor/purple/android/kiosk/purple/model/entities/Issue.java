/*
 * Catalogue issue that adds its ids, its alias and its paid and locked flags to IssueInfo. It
 * moves them to and from an issues row through ContentValues, and out as JSON. The preview issue,
 * properties and publication live in memory only: the row constructor leaves them unset and
 * fillContentValues writes none of them. setPreviewIssue and setCategory also update the other
 * side of their link. equals and hashCode use the same stored fields, so the in-memory links never
 * affect equality.
 */
package com.raltalor.purple.android.kiosk.purple.model.entities;

import android.content.ContentValues;

import com.raltalor.purple.android.kiosk.purple.model.ContentValuesReader;
import com.raltalor.purple.android.kiosk.purple.model.SlashKeys;
import com.raltalor.purple.android.kiosk.purple.model.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * An issue of a publication. Its preview issue (the issue group) and its publication are linked
 * back to it when they are set.
 */
public class Issue extends IssueInfo {

    protected String issueId;

    protected String publicationId;

    /**
     * The id of this issue in the publisher's own system (the alternate id).
     */
    protected String externalIssueId;

    protected String alias;

    /**
     * Both flags default to false, so a new issue counts as free and unlocked until they are set.
     */
    protected Boolean paidContent = false;

    protected Boolean lockedContent = false;

    /**
     * Not stored in the issue's row: the database keeps preview issues in their own table.
     */
    protected KioskIssueGroup previewIssue;

    /**
     * Not stored.
     */
    protected List<Property> properties = new ArrayList<>();

    /**
     * The publication listing this issue, set by {@link KioskCategory#setIssues(List)}.
     */
    protected KioskCategory category;

    public Issue() {
        super();
    }

    public Issue(ContentValues cv) {
        // The parent reads its columns first; previewIssue, properties and category keep their
        // defaults, since the row holds none of them.
        super(cv);
        issueId = cv.getAsString("issue_id");
        publicationId = cv.getAsString("publication_id");
        externalIssueId = cv.getAsString("external_issue_id");
        alias = cv.getAsString("alias");
        paidContent = ContentValuesReader.getBoolean(cv, "paid_content", false);
        lockedContent = ContentValuesReader.getBoolean(cv, "locked_content", false);
    }

    @Override
    public void fillContentValues(ContentValues cv) {
        super.fillContentValues(cv);
        cv.put("issue_id", issueId);
        cv.put("publication_id", publicationId);
        cv.put("external_issue_id", externalIssueId);
        cv.put("alias", alias);
        // Written as 1 or 0 to match the integer column Room keeps for a boolean.
        cv.put("paid_content", paidContent ? 1 : 0);
        cv.put("locked_content", lockedContent ? 1 : 0);
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = super.toJson();
        JsonHelper.put(json, "id", getId());
        JsonHelper.put(json, "publicationId", getPublicationId());
        JsonHelper.put(json, "alias", getAlias());
        // Dates go out as epoch milliseconds. A null date passes null, and JSONObject.put with a
        // null value removes the key, so publicationDate is left out.
        JsonHelper.put(json, "publicationDate", getPublicationDate() != null ? getPublicationDate().getTime() : null);
        JsonHelper.put(json, "numberOfPages", getNumberOfPages());
        JsonHelper.put(json, "comingSoon", isComingSoon());
        return json;
    }

    @Override
    public String getId() {
        return issueId;
    }

    /**
     * setId and setIssueId both write issueId, the value getId returns.
     */
    @Override
    public void setId(String id) {
        this.issueId = id;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    @Override
    public String getIssueName() {
        return name;
    }

    /**
     * The slash key of this issue: publication id, slash, issue id.
     */
    @Override
    public String getPath() {
        return SlashKeys.join(publicationId, issueId);
    }

    public String getPublicationId() {
        return publicationId;
    }

    public void setPublicationId(String publicationId) {
        this.publicationId = publicationId;
    }

    public String getExternalIssueId() {
        return externalIssueId;
    }

    public void setExternalIssueId(String externalIssueId) {
        this.externalIssueId = externalIssueId;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public boolean isPaid() {
        return paidContent;
    }

    public void setPaidContent(boolean paidContent) {
        this.paidContent = paidContent;
    }

    public boolean isLockedContent() {
        return lockedContent;
    }

    public void setLockedContent(boolean lockedContent) {
        this.lockedContent = lockedContent;
    }

    /**
     * True when the issue's "autoDownload" property is "true".
     */
    @Override
    public boolean isAutoDownload() {
        // The first autoDownload property decides, case-insensitively: "TRUE" gives true, while
        // "yes" or a null value gives false. No such property, or a null list, also gives false.
        if (properties != null) {
            for (Property property : properties) {
                if ("autoDownload".equals(property.getName())) {
                    return Boolean.parseBoolean(property.getValue());
                }
            }
        }
        return false;
    }

    public KioskIssueGroup getIssueGroup() {
        return previewIssue;
    }

    public void setPreviewIssue(KioskIssueGroup previewIssue) {
        this.previewIssue = previewIssue;
        // Sets the back link so the group points to this issue; passing null leaves any earlier
        // group's link to this issue in place.
        if (previewIssue != null) {
            previewIssue.setIssue(this);
        }
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public KioskCategory getCategory() {
        return category;
    }

    /**
     * Also takes the publication's id as this issue's publication id.
     */
    public void setCategory(KioskCategory category) {
        this.category = category;
        // A null category throws here. Any publication id set earlier is replaced: an issue with
        // publication "a" given a category with id "b" then reports publication "b".
        this.publicationId = category.getId();
    }

    @Override
    public boolean equals(Object o) {
        // Relies on super.equals to reject null and other classes before the cast. It compares the
        // ids, the alias and both flags, but not the preview issue, properties or category.
        if (!super.equals(o)) return false;
        Issue that = (Issue) o;
        if (issueId != null ? !issueId.equals(that.issueId) : that.issueId != null) return false;
        if (publicationId != null ? !publicationId.equals(that.publicationId) : that.publicationId != null)
            return false;
        if (externalIssueId != null ? !externalIssueId.equals(that.externalIssueId) : that.externalIssueId != null)
            return false;
        if (alias != null ? !alias.equals(that.alias) : that.alias != null) return false;
        return paidContent.equals(that.paidContent) && lockedContent.equals(that.lockedContent);
    }

    @Override
    public int hashCode() {
        // Folds in the same fields as equals with a multiplier of 31, null strings counting as 0,
        // so equal issues hash alike.
        int result = super.hashCode();
        result = 31 * result + (issueId != null ? issueId.hashCode() : 0);
        result = 31 * result + (publicationId != null ? publicationId.hashCode() : 0);
        result = 31 * result + (externalIssueId != null ? externalIssueId.hashCode() : 0);
        result = 31 * result + (alias != null ? alias.hashCode() : 0);
        result = 31 * result + paidContent.hashCode();
        result = 31 * result + lockedContent.hashCode();
        return result;
    }
}
