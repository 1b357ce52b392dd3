package com.raltalor.purple.android.content;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;
import java.util.UUID;

/**
 * The actual content of a {@link ContentPackage}. A PackageContent is currently defined by:
 * <ul>
 * <li>A (per-parent-package) unique id</li>
 * <li>A version</li>
 * <li>An Uri under which the Content can be downloaded</li>
 * <li>The size of the content in bytes that will be downloaded</li>
 * <li>A file name</li>
 * </ul>
 * <p/>
 * Note that this class provides a Builder for easy instantiation.
 *
 * @see PackageContent.Builder#Builder()
 */
public class PackageContent implements Parcelable {

    /**
     * Forms the identity together with version; equals and hashCode ignore uri, size and file
     * name.
     */
    @NonNull
    @SerializedName("id")
    private String packageId;

    @SerializedName("version")
    private int version;

    @NonNull
    @SerializedName("uri")
    private String uri;

    /**
     * A value of -1 makes ContentPackage.getTotalSize skip this content; an unset builder size
     * gives 0.
     */
    @SerializedName("expectedSize")
    private long expectedSize;

    @SerializedName("fileName")
    private String fileName;
    /**
     * Creates a new {@link com.raltalor.purple.android.content.PackageContent.Builder} instance.
     *
     * @return A new builder.
     */
    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Creates a new PackageContent instance.
     */
    @VisibleForTesting
    PackageContent() {
        // default id to a random UUID
        packageId = UUID.randomUUID().toString();
    }

    /**
     * @return The per-parent-package unique id.
     */
    @NonNull
    public String getPackageId() {
        return packageId;
    }

    /**
     * @return The URI where this package's content can be downloaded.
     */
    @NonNull
    public String getUri() {
        return uri;
    }

    /**
     * @return The size of this package's content in bytes, to be downloaded.
     */
    public long getExpectedSize() {
        return expectedSize;
    }

    /**
     * @return The file name of the content.
     */
    @Nullable
    public String getFileName() {
        return fileName;
    }

    /**
     * Field order must match writeToParcel exactly: id, version, uri, size, file name.
     */
    private PackageContent(final Parcel in) {
        packageId = in.readString();
        version = in.readInt();
        uri = in.readString();
        expectedSize = in.readLong();
        fileName = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(packageId);
        dest.writeInt(version);
        dest.writeString(uri);
        dest.writeLong(expectedSize);
        dest.writeString(fileName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Creator<PackageContent> CREATOR = new Creator<PackageContent>() {
        public PackageContent createFromParcel(final Parcel source) {
            return new PackageContent(source);
        }

        public PackageContent[] newArray(final int size) {
            return new PackageContent[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final PackageContent that = (PackageContent) o;

        // Two contents with the same id and version are equal even if their uri or size differs.
        return version == that.version && packageId.equals(that.packageId);

    }

    @Override
    public int hashCode() {
        int result = packageId.hashCode();
        result = 31 * result + version;
        return result;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "PackageContent{mId='%s', mVersion=%d, mUri='%s', mExpectedSize=%d, mFileName='%s'}",
                packageId,
                version,
                uri,
                expectedSize,
                fileName);


    }

    /**
     * @see PackageContent#builder()
     */
    public static class Builder {

        @NonNull
        private String packageId;

        @NonNull
        private String uri;

        private int version;
        private long expectedSize;
        private String fileName;

        public Builder() {
            // Default id is a random UUID, so unnamed contents never share an id.
            this.packageId = UUID.randomUUID().toString();
        }

        /**
         * Sets the id for the resulting PackageContent in order to distinguish between different {@link PackageContent} instances within a {@link ContentPackage}.
         *
         * @param packageId The id to set, by default generated as UUID.
         * @return This builder.
         */
        @NonNull
        public Builder setPackageId(@NonNull final String packageId) {
            this.packageId = packageId;
            return this;
        }

        /**
         * Sets the uri for this PackageContent.
         *
         * @param uri The uri.
         * @return This builder.
         */
        @NonNull
        public Builder setUri(@NonNull final String uri) {
            this.uri = uri;
            return this;
        }

        /**
         * Sets the version of this PackageContent.
         *
         * @param version The version of this PackageContent.
         * @return This builder.
         */
        @NonNull
        public Builder setVersion(final int version) {
            this.version = version;
            return this;
        }

        /**
         * Sets the expected size in bytes of this PackageContent.
         *
         * @param expectedSize The expected size
         * @return This builder.
         */
        @NonNull
        public Builder setExpectedSize(final long expectedSize) {
            this.expectedSize = expectedSize;
            return this;
        }

        /**
         * Sets the fileName of this PackageContent. If empty, it is taken from the last path segment of the uri.
         *
         * @param fileName The fileName of this PackageContent.
         * @return This builder.
         */
        @NonNull
        public Builder setFileName(@Nullable final String fileName) {
            this.fileName = fileName;
            return this;
        }

        /**
         * Creates and returns a {@link PackageContent} instance based on the parameters of this builder. These are:
         * <ul>
         * <li>An id</li>
         * <li>A 0-based version number</li>
         * <li>A download URI</li>
         * <li>An expected size</li>
         * <li>A file name</li>
         * </ul>
         *
         * @return The new {@link PackageContent} instance.
         */
        public PackageContent build() {
            final PackageContent packageContent = new PackageContent();
            packageContent.packageId = packageId;
            packageContent.uri = uri;
            packageContent.version = version;
            packageContent.expectedSize = expectedSize;
            // With no file name, it is taken from the uri's last path segment; for example uri
            // "files/issue.zip" gives "issue.zip".
            packageContent.fileName = fileName;
            if (TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(uri)) {
                // The derived name is kept by this content alone, so a later build after setUri
                // derives its own from the new uri.
                packageContent.fileName = Uri.parse(packageContent.uri).getLastPathSegment();
            }
            return packageContent;
        }
    }
}
