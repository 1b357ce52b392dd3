package com.raltalor.purple.android.app.purple.connect.manager.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * A tagged version of an issue workspace: its tag name and time (milliseconds since the epoch).
 */
public class WorkspaceVersion extends ManagerItem {

    public static final Creator<WorkspaceVersion> CREATOR = new ModelCreator<>(WorkspaceVersion.class, WorkspaceVersion::new);

    @SerializedName("timestamp")
    private long timestamp;

    private WorkspaceVersion(final Parcel in) {
        super(in);
        timestamp = in.readLong();
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(timestamp);
    }
}
