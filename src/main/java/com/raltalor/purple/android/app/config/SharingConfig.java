package com.raltalor.purple.android.app.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Contains sharing related values.
 */
public class SharingConfig implements Parcelable, Serializable {

    /**
     * Changing this id breaks deserialization of instances serialized before the change.
     */
    private static final long serialVersionUID = -1883921930419905659L;
    /**
     * The base app url.
     */
    @SerializedName("app")
    private String app;
    /**
     * The issue url prefix.
     */
    @SerializedName("issue")
    private String issue;

    /**
     * Creates a new instance.
     */
    public SharingConfig() {
        // Fields start as empty strings rather than null. Gson builds instances through this
        // constructor, so a missing "app" or "issue" key stays "".
        super();
        app = "";
        issue = "";
    }

    /**
     * Constructs a new instance from the given parcel
     *
     * @param in the parcel to get data from
     */
    private SharingConfig(final Parcel in) {
        // Must read in the same order that writeToParcel writes: app, then issue.
        app = in.readString();
        issue = in.readString();
    }

    /**
     * Get the base app url.
     *
     * @return the base app url.
     */
    public String getApp() {
        return app;
    }

    /**
     * Get the issue url prefix
     *
     * @return the issue url prefix
     */
    public String getIssue() {
        return issue;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order here must match the order read in the parcel constructor.
        dest.writeString(app);
        dest.writeString(issue);
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances from a
     * parcel.
     */
    public static final Creator<SharingConfig> CREATOR = new Creator<SharingConfig>() {
        @Override
        public SharingConfig createFromParcel(final Parcel source) {
            return new SharingConfig(source);
        }

        @Override
        public SharingConfig[] newArray(final int size) {
            return new SharingConfig[size];
        }
    };

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final SharingConfig that = (SharingConfig) o;

        // Null-safe comparison. Two null values count as equal.
        if (app != null ? !app.equals(that.app) : that.app != null) {
            return false;
        }
        if (issue != null ? !issue.equals(that.issue) : that.issue != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = app != null ? app.hashCode() : 0;
        result = 31 * result + (issue != null ? issue.hashCode() : 0);
        return result;
    }
}
