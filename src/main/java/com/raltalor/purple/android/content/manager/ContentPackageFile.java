package com.raltalor.purple.android.content.manager;

import com.google.gson.annotations.SerializedName;

/**
 * A file or directory of a stored package version, as recorded in packages.json. The path is
 * relative to the package folder and always uses '/' as separator; the size of a directory is 0.
 */
public final class ContentPackageFile {

    @SerializedName("path")
    private final String path;

    @SerializedName("size")
    private final long size;

    @SerializedName("type")
    private final FileType type;

    public ContentPackageFile(final String path, final long size, final FileType type) {
        this.path = path;
        this.size = size;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public FileType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "ContentPackageFile{path='" + path + "', size=" + size + ", type=" + type + '}';
    }
}
