/*
 * Keys each stored version by its number in a TreeMap, so versions and packages always come out in
 * ascending version order. A version must be added before its state or files can be set: the
 * setters ignore an unknown version and the getters return null for it. The fields carry Gson
 * serialized names, so this record can be written and read as JSON.
 */
package com.raltalor.purple.android.content.manager;

import com.google.gson.annotations.SerializedName;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * The stored versions of one content package on a storage path: per version the package, its
 * state and its files.
 */
public final class VersionedContentPackage {

    @SerializedName("packageId")
    private String packageId;

    @SerializedName("versions")
    private TreeMap<Integer, Version> versions = new TreeMap<>();

    VersionedContentPackage(final String packageId) {
        this.packageId = packageId;
    }

    public String getPackageId() {
        return packageId;
    }

    /**
     * @return The live set of the stored versions.
     */
    public Set<Integer> getVersions() {
        // Removing a number from this view also removes that version's entry from the map.
        return versions.keySet();
    }

    public List<ContentPackage> getContentPackages() {
        // Built fresh on each call; empty when no version is stored.
        final List<ContentPackage> contentPackages = new ArrayList<>();
        for (final Version version : versions.values()) {
            contentPackages.add(version.contentPackage);
        }
        return contentPackages;
    }

    public ContentPackage getContentPackage(final int version) {
        final Version entry = versions.get(version);
        return entry == null ? null : entry.contentPackage;
    }

    public ContentPackageState getState(final int version) {
        final Version entry = versions.get(version);
        return entry == null ? null : entry.state;
    }

    public void setState(final int version, final ContentPackageState state) {
        final Version entry = versions.get(version);
        // An unknown version is not created here; the call does nothing.
        if (entry != null) {
            entry.state = state;
        }
    }

    public List<ContentPackageFile> getFiles(final int version) {
        final Version entry = versions.get(version);
        // Returns the stored list itself, so changes to it change the record.
        return entry == null ? null : entry.files;
    }

    public void setFiles(final int version, final List<ContentPackageFile> files) {
        final Version entry = versions.get(version);
        if (entry != null) {
            // Copies the caller's list, so later changes to it do not reach the record.
            entry.files = new ArrayList<>(files);
        }
    }

    /**
     * Adds the package's version with no files, in state UNAVAILABLE.
     */
    void addVersion(final ContentPackage contentPackage) {
        // Putting an existing version again replaces its entry, resetting the state to UNAVAILABLE
        // and the files to an empty list.
        versions.put(contentPackage.getVersion(), new Version(contentPackage));
    }

    public void removeVersion(final int version) {
        versions.remove(version);
    }

    @Override
    public String toString() {
        return "VersionedContentPackage{packageId='" + packageId + "', versions=" + versions.keySet() + '}';
    }

    private static final class Version {

        @SerializedName("contentPackage")
        private ContentPackage contentPackage;

        @SerializedName("state")
        private ContentPackageState state = ContentPackageState.UNAVAILABLE;

        @SerializedName("files")
        private List<ContentPackageFile> files = new ArrayList<>();

        Version(final ContentPackage contentPackage) {
            this.contentPackage = contentPackage;
        }
    }
}
