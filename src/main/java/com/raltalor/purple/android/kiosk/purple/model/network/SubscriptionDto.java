package com.raltalor.purple.android.kiosk.purple.model.network;

import com.raltalor.purple.android.kiosk.purple.model.SubscriptionPeriod;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@code <subscription>} element of a publication.
 */
@Root(name = "subscription", strict = false)
public class SubscriptionDto extends ProductBaseDto {

    @Attribute
    private String subscriptionId;

    @Attribute(required = false)
    private boolean unlocksAllContentDuringPeriod;

    @Attribute(required = false)
    private boolean hidden;

    @Attribute(required = false)
    private int index;

    @Attribute(required = false)
    private SubscriptionPeriod subscriptionPeriod;

    @ElementList(entry = "property", required = false)
    private List<PropertyDto> properties = new ArrayList<>();

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public boolean isUnlocksAllContentDuringPeriod() {
        return unlocksAllContentDuringPeriod;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getIndex() {
        return index;
    }

    public SubscriptionPeriod getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public List<PropertyDto> getProperties() {
        return properties;
    }
}
