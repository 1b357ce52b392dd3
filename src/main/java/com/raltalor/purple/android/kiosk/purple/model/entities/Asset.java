/*
 * Issue content identified by its asset id, which it reads from and writes to the asset_id column
 * after its parent's columns.
 */
package com.raltalor.purple.android.kiosk.purple.model.entities;

import android.content.ContentValues;

/**
 * An extra file of an issue besides its content bundles.
 */
public class Asset extends IssueContent {

    protected String assetId;

    public Asset() {
        super();
    }

    public Asset(ContentValues cv) {
        super(cv);
        assetId = cv.getAsString("asset_id");
    }

    @Override
    public void fillContentValues(ContentValues cv) {
        super.fillContentValues(cv);
        cv.put("asset_id", assetId);
    }

    @Override
    public String getId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    @Override
    public boolean equals(Object o) {
        // The cast below relies on super.equals returning false for null and for objects of
        // another class.
        if (!super.equals(o)) return false;
        Asset that = (Asset) o;
        return assetId != null ? assetId.equals(that.assetId) : that.assetId == null;
    }

    @Override
    public int hashCode() {
        // Folds the asset id's hash into the parent's with a multiplier of 31, a null id counting
        // as 0, so equal assets hash alike.
        return 31 * super.hashCode() + (assetId != null ? assetId.hashCode() : 0);
    }
}
