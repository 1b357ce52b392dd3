/*
 * Each field is read from the parcel in the same order writeToParcel writes it: the base id and
 * name first, then version, date and the two flags as bytes. Changing one side without the other
 * shifts every later field.
 */
package com.raltalor.purple.android.app.purple.connect.manager.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A version of a manager issue: its id and number, its date (milliseconds since the epoch) and
 * whether it is published as a release or for review.
 */
public class IssueVersion extends ManagerItem {

    public static final Creator<IssueVersion> CREATOR = new ModelCreator<>(IssueVersion.class, IssueVersion::new);

    @SerializedName("version")
    private int version;

    @SerializedName("date")
    private long date;

    @SerializedName("publishedRelease")
    private boolean publishedRelease;

    @SerializedName("publishedReview")
    private boolean publishedReview;

    private IssueVersion(final Parcel in) {
        super(in);
        version = in.readInt();
        date = in.readLong();
        publishedRelease = in.readByte() != 0;
        publishedReview = in.readByte() != 0;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Builds a new Date on each call from the stored milliseconds, so changing the returned Date
     * does not change the version.
     */
    public Date getDate() {
        return new Date(date);
    }

    public boolean isPublishedRelease() {
        return publishedRelease;
    }

    public boolean isPublishedReview() {
        return publishedReview;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(version);
        dest.writeLong(date);
        // Each flag takes one byte, 1 or 0; the constructor reads any non-zero byte as true.
        dest.writeByte((byte) (publishedRelease ? 1 : 0));
        dest.writeByte((byte) (publishedReview ? 1 : 0));
    }
}
