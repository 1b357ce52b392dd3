package com.raltalor.purple.android.app.purple.connect.manager.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * A publication of a manager account: its id, name and a text about its issues.
 */
public class Publication extends ManagerItem {

    public static final Creator<Publication> CREATOR = new ModelCreator<>(Publication.class, Publication::new);

    @SerializedName("issuesText")
    private String issuesText;

    private Publication(final Parcel in) {
        super(in);
        issuesText = in.readString();
    }

    public String getIssuesText() {
        return issuesText;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(issuesText);
    }
}
