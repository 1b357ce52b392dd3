/*
 * Maps an issue element of a publication. It combines the identifying attributes here, the shared
 * issue fields and file lists from IssueInfoDto, an optional preview element and a list of
 * properties. strict = false makes Simple XML skip attributes and elements not declared in the
 * class hierarchy.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@code <issue>} element of a publication.
 */
@Root(name = "issue", strict = false)
public class IssueDto extends IssueInfoDto {

    /**
     * The only required attribute declared here; an issue without it fails to parse.
     */
    @Attribute
    private String issueId;

    @Attribute(required = false)
    private String externalIssueId;

    @Attribute(required = false)
    private String alias;

    @Attribute(required = false)
    private boolean paidContent;

    @Attribute(required = false)
    private boolean lockedContent;

    /**
     * Null when the issue has no previewIssue element.
     */
    @Element(required = false)
    private PreviewIssueDto previewIssue;

    @ElementList(entry = "property", required = false)
    private List<PropertyDto> properties = new ArrayList<>();

    public String getIssueId() {
        return issueId;
    }

    public String getExternalIssueId() {
        return externalIssueId;
    }

    public String getAlias() {
        return alias;
    }

    public boolean isPaidContent() {
        return paidContent;
    }

    public boolean isLockedContent() {
        return lockedContent;
    }

    public PreviewIssueDto getPreviewIssue() {
        return previewIssue;
    }

    public List<PropertyDto> getProperties() {
        return properties;
    }
}
