/*
 * Holds one subscription offer of a publication as an entity that is written to and read from a
 * row and turned into JSON. Its id lives in subscription_id rather than in the product_id column
 * the parent class fills. getProductId is overridden so that code asking for a product id,
 * including the parent's toJson, gets the subscription id. The ContentValues constructor and
 * fillContentValues use the same keys, so both must change together.
 */
package com.raltalor.purple.android.kiosk.purple.model.entities;

import android.content.ContentValues;

import com.raltalor.purple.android.kiosk.purple.model.ContentValuesReader;
import com.raltalor.purple.android.kiosk.purple.model.SubscriptionPeriod;
import com.raltalor.purple.android.kiosk.purple.model.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A subscription offered for a publication.
 */
public class KioskSettings extends ProductDetails {

    protected String subscriptionId;

    protected Boolean unlocksAllContentDuringPeriod = false;

    protected Boolean hidden = false;

    protected Integer index = 0;

    protected SubscriptionPeriod subscriptionPeriod;

    /**
     * Not stored.
     */
    protected List<Property> properties = new ArrayList<>();

    public KioskSettings() {
        super();
    }

    public KioskSettings(ContentValues cv) {
        super(cv);
        subscriptionId = cv.getAsString("subscription_id");
        unlocksAllContentDuringPeriod = ContentValuesReader.getBoolean(cv, "unlocks_all_content", false);
        hidden = ContentValuesReader.getBoolean(cv, "hidden", false);
        index = ContentValuesReader.getInt(cv, "sort_index", 0);
        // A null column gives a null period. SubscriptionPeriod.valueOf throws
        // IllegalArgumentException for a stored name that matches no constant.
        String period = cv.getAsString("subscription_period");
        subscriptionPeriod = period != null ? SubscriptionPeriod.valueOf(period) : null;
    }

    @Override
    public void fillContentValues(ContentValues cv) {
        // Removing the key after super has put it means the productId field is never stored. When
        // the row is read back, the parent constructor finds no product_id and leaves the field
        // null, and only getProductId still yields the subscription id.
        super.fillContentValues(cv);
        // the product id is the subscription id
        cv.remove("product_id");
        cv.put("subscription_id", subscriptionId);
        // Booleans are stored as 1 or 0, and the boxed fields must not be null here.
        cv.put("unlocks_all_content", unlocksAllContentDuringPeriod ? 1 : 0);
        cv.put("hidden", hidden ? 1 : 0);
        cv.put("sort_index", index);
        cv.put("subscription_period", subscriptionPeriod != null ? subscriptionPeriod.name() : null);
    }

    /**
     * @return The subscription id, the product id of a subscription in the store.
     */
    @Override
    public String getProductId() {
        return subscriptionId;
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = super.toJson();
        JsonHelper.put(json, "subscriptionPeriod", subscriptionPeriod != null ? subscriptionPeriod.name() : null);
        JsonHelper.put(json, "hidden", hidden);
        return json;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public boolean isUnlocksAllContentDuringPeriod() {
        return unlocksAllContentDuringPeriod;
    }

    public void setUnlocksAllContentDuringPeriod(boolean unlocksAllContentDuringPeriod) {
        this.unlocksAllContentDuringPeriod = unlocksAllContentDuringPeriod;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * An offer the feed hides is no longer to be had.
     */
    public boolean isExpired() {
        // Expiry has no date of its own here: it is the hidden flag, so setHidden also changes it.
        return isHidden();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public SubscriptionPeriod getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public void setSubscriptionPeriod(SubscriptionPeriod subscriptionPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }
}
