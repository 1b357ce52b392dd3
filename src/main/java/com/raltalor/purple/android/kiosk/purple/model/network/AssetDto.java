/*
 * Maps an asset element with a required assetId attribute, inheriting version, url and
 * contentLength from the shared issue-file fields.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * An {@code <asset>} element of an issue.
 */
@Root(name = "asset", strict = false)
public class AssetDto extends IssueContentDto {

    @Attribute
    private String assetId;

    public String getAssetId() {
        return assetId;
    }
}
