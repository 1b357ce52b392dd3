/*
 * The base of the manager models: each subclass calls super(in) first and super.writeToParcel
 * first, so the id and name always lead the parcel, followed by the subclass fields.
 */
package com.raltalor.purple.android.app.purple.connect.manager.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An item of the manager backend: its id and its name, where it has them.
 */
abstract class ManagerItem implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    ManagerItem(final Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }
}
