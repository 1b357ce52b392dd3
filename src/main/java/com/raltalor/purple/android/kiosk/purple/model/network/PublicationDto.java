/*
 * Maps a publication element of the kiosk feed: its own attributes, an optional TOC settings
 * element, and lists of issue, subscription and property children. Only publicationId is required.
 * Optional attributes absent from the element keep 0 or false, and optional string and element
 * fields stay null. As with the other feed types, strict = false lets the feed carry attributes
 * and elements this class does not declare.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@code <publication>} element of the kiosk feed with its issues and subscriptions.
 */
@Root(name = "publication", strict = false)
public class PublicationDto extends ProductBaseDto {

    @Attribute
    private String publicationId;

    @Attribute(required = false)
    private int index;

    @Attribute(required = false)
    private int version;

    @Attribute(required = false)
    private String currentIssueId;

    @Attribute(required = false)
    private boolean printSubscriptionEnabled;

    @Attribute(required = false)
    private boolean freeConsumable;

    @Attribute(required = false)
    private int freeConsumptionDays;

    /**
     * Null when the publication has no tocSettings element.
     */
    @Element(required = false)
    private TocSettingsDto tocSettings;

    /**
     * Each list expects its entries inside a wrapper element named after the field, such as issues
     * or subscriptions; without one, the list stays empty.
     */
    @ElementList(entry = "issue", required = false)
    private List<IssueDto> issues = new ArrayList<>();

    @ElementList(entry = "subscription", required = false)
    private List<SubscriptionDto> subscriptions = new ArrayList<>();

    @ElementList(entry = "property", required = false)
    private List<PropertyDto> properties = new ArrayList<>();

    public String getPublicationId() {
        return publicationId;
    }

    public int getIndex() {
        return index;
    }

    public int getVersion() {
        return version;
    }

    public String getCurrentIssueId() {
        return currentIssueId;
    }

    public boolean isPrintSubscriptionEnabled() {
        return printSubscriptionEnabled;
    }

    public boolean isFreeConsumable() {
        return freeConsumable;
    }

    public int getFreeConsumptionDays() {
        return freeConsumptionDays;
    }

    public TocSettingsDto getTocSettings() {
        return tocSettings;
    }

    public List<IssueDto> getIssues() {
        return issues;
    }

    public List<SubscriptionDto> getSubscriptions() {
        return subscriptions;
    }

    public List<PropertyDto> getProperties() {
        return properties;
    }
}
