package com.raltalor.purple.android.app.purple.connect.manager.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The workspace of a manager issue: its tagged versions, oldest first.
 */
public class IssueWorkspace {

    @SerializedName("versions")
    private List<WorkspaceVersion> versions = new ArrayList<>();

    public List<WorkspaceVersion> getVersions() {
        return versions;
    }
}
