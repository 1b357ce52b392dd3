/*
 * Holds one publication as an entity that moves between a database row, JSON and in-memory links
 * to its issues. The ContentValues constructor and fillContentValues mirror each other key by key,
 * on top of whatever the base class reads and writes, so a field added to one must be added to the
 * other under the same key. TOC settings travel as two columns, toc_style and
 * toc_page_labels_enabled. Neither the constructor nor fillContentValues touches issues,
 * subscriptions or properties, and setIssues is where each issue is pointed back at this category.
 */
package com.raltalor.purple.android.kiosk.purple.model.entities;

import android.content.ContentValues;

import com.raltalor.purple.android.kiosk.purple.model.ContentValuesReader;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;
import com.raltalor.purple.android.kiosk.purple.model.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A publication of the kiosk with its issues and subscriptions. Its TOC settings are kept in its
 * own row; issues and subscriptions have their own tables.
 */
public class KioskCategory extends ProductBase {

    protected String publicationId;

    /**
     * Position among publications, kept in the sort_index column.
     */
    protected Integer index = 0;

    protected Integer version = 0;

    protected String currentIssueId;

    /**
     * Boxed, but every setter takes a primitive, and the getters and fillContentValues unbox it,
     * so it must not be null when those run.
     */
    protected Boolean printSubscriptionEnabled = false;

    protected Boolean freeConsumable = false;

    protected Integer freeConsumptionDays = 0;

    /** A publication built in the app (a preview's) shows its contents as a list; one from the feed or the database as they say. */
    protected TocSettings tocSettings = new TocSettings();

    protected List<Issue> issues = new ArrayList<>();

    protected List<KioskSettings> subscriptions = new ArrayList<>();

    /**
     * Not stored.
     */
    protected List<Property> properties = new ArrayList<>();

    public KioskCategory() {
        super();
    }

    /**
     * A row without a TOC style has no TOC settings.
     */
    public KioskCategory(ContentValues cv) {
        super(cv);
        publicationId = cv.getAsString("publication_id");
        index = ContentValuesReader.getInt(cv, "sort_index", 0);
        version = ContentValuesReader.getInt(cv, "version", 0);
        currentIssueId = cv.getAsString("current_issue_id");
        printSubscriptionEnabled = ContentValuesReader.getBoolean(cv, "print_subscription_enabled", false);
        freeConsumable = ContentValuesReader.getBoolean(cv, "free_consumable", false);
        freeConsumptionDays = ContentValuesReader.getInt(cv, "free_consumption_days", 0);
        String tocStyle = cv.getAsString("toc_style");
        // A null toc_style column leaves tocSettings null, replacing the default LIST settings the
        // field starts with. TocStyle.valueOf throws IllegalArgumentException for a stored name
        // that matches no constant.
        tocSettings = tocStyle != null ? new TocSettings() : null;
        if (tocStyle != null) {
            tocSettings.setTocStyle(TocStyle.valueOf(tocStyle));
            tocSettings.setTocPageLabelsEnabled(ContentValuesReader.getBoolean(cv, "toc_page_labels_enabled", false));
        }
    }

    @Override
    public void fillContentValues(ContentValues cv) {
        super.fillContentValues(cv);
        cv.put("publication_id", publicationId);
        cv.put("sort_index", index);
        cv.put("version", version);
        cv.put("current_issue_id", currentIssueId);
        // Booleans are stored as 1 or 0.
        cv.put("print_subscription_enabled", printSubscriptionEnabled ? 1 : 0);
        cv.put("free_consumable", freeConsumable ? 1 : 0);
        cv.put("free_consumption_days", freeConsumptionDays);
        // With no settings or no style, toc_style is written as null and page labels as 0. Reading
        // that row back gives null tocSettings, so a category whose settings hold a null style
        // comes back with no settings at all, even if page labels were on.
        boolean hasStyle = tocSettings != null && tocSettings.getTocStyle() != null;
        cv.put("toc_style", hasStyle ? tocSettings.getTocStyle().name() : null);
        cv.put("toc_page_labels_enabled", hasStyle && tocSettings.isPageLabelsEnabled() ? 1 : 0);
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = super.toJson();
        // The JSON id is the publication id, the same value getId returns.
        JsonHelper.put(json, "id", getId());
        JsonHelper.put(json, "currentIssueId", currentIssueId);
        return json;
    }

    public String getId() {
        return publicationId;
    }

    public void setPublicationId(String publicationId) {
        this.publicationId = publicationId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getCurrentIssueId() {
        return currentIssueId;
    }

    public void setCurrentIssueId(String currentIssueId) {
        this.currentIssueId = currentIssueId;
    }

    public boolean isPrintSubscriptionEnabled() {
        return printSubscriptionEnabled;
    }

    public void setPrintSubscriptionEnabled(boolean printSubscriptionEnabled) {
        this.printSubscriptionEnabled = printSubscriptionEnabled;
    }

    public boolean isFreeConsumable() {
        return freeConsumable;
    }

    public void setFreeConsumable(boolean freeConsumable) {
        this.freeConsumable = freeConsumable;
    }

    public int getFreeConsumptionDays() {
        return freeConsumptionDays;
    }

    public void setFreeConsumptionDays(int freeConsumptionDays) {
        this.freeConsumptionDays = freeConsumptionDays;
    }

    public TocSettings getTocSettings() {
        return tocSettings;
    }

    public void setTocSettings(TocSettings tocSettings) {
        this.tocSettings = tocSettings;
    }

    public List<Issue> getIssues() {
        return issues;
    }

    /**
     * Each issue is linked back to this publication.
     */
    public void setIssues(List<Issue> issues) {
        this.issues = issues;
        // The given list is kept itself, not copied, and null entries are skipped. A null list
        // throws NullPointerException here, and issues added later through getIssues() are not
        // linked back.
        for (Issue issue : issues) {
            if (issue != null) {
                issue.setCategory(this);
            }
        }
    }

    public List<KioskSettings> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(List<KioskSettings> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }
}
