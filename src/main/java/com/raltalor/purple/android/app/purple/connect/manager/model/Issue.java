package com.raltalor.purple.android.app.purple.connect.manager.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * An issue of a manager publication: its id and name, whether it is active and whether it has a
 * workspace.
 */
public class Issue extends ManagerItem {

    public static final Creator<Issue> CREATOR = new ModelCreator<>(Issue.class, Issue::new);

    @SerializedName("active")
    private boolean active;

    @SerializedName("hasWorkspace")
    private boolean workspace;

    private Issue(final Parcel in) {
        super(in);
        active = in.readByte() != 0;
        workspace = in.readByte() != 0;
    }

    public boolean isActive() {
        return active;
    }

    public boolean hasWorkspace() {
        return workspace;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeByte((byte) (workspace ? 1 : 0));
    }
}
