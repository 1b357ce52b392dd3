package com.raltalor.purple.android.kiosk.purple.model.entities;

import android.content.ContentValues;
import android.net.Uri;

import com.raltalor.purple.android.kiosk.purple.model.ContentValuesReader;

/**
 * A downloadable file of an issue: a content bundle or an asset.
 */
public abstract class IssueContent extends BaseEntity {

    /**
     * Version of the file on the server.
     */
    protected Integer version = 0;

    /**
     * Download URL of the file.
     */
    protected String url;

    /**
     * Size of the file in bytes.
     */
    protected Long contentLength = (long) 0;

    public IssueContent() {
        super();
    }

    public IssueContent(ContentValues cv) {
        super(cv);
        version = ContentValuesReader.getInt(cv, "version", 0);
        url = cv.getAsString("url");
        contentLength = ContentValuesReader.getLong(cv, "content_length", 0);
    }

    @Override
    public void fillContentValues(ContentValues cv) {
        super.fillContentValues(cv);
        cv.put("version", version);
        cv.put("url", url);
        cv.put("content_length", contentLength);
    }

    public abstract String getId();

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Contents of higher priority are downloaded first; all have the same, so the feed's order is
     * kept.
     */
    public int getPriority() {
        return 0;
    }

    /**
     * @return The name the file is stored under: the last segment of its url.
     */
    public String getFileName() {
        return url == null ? null : Uri.parse(url).getLastPathSegment();
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IssueContent that = (IssueContent) o;
        if (!version.equals(that.version)) return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        return contentLength.equals(that.contentLength);
    }

    @Override
    public int hashCode() {
        int result = version.hashCode();
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + contentLength.hashCode();
        return result;
    }
}
