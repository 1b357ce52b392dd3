/*
 * Maps the preview element of an issue. It extends ProductBaseDto rather than ProductDto, so it
 * has no productId attribute, and its nodeId is required.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The {@code <previewIssue>} element of an issue.
 */
@Root(name = "previewIssue", strict = false)
public class PreviewIssueDto extends ProductBaseDto {

    @Attribute
    private String nodeId;

    public String getNodeId() {
        return nodeId;
    }
}
