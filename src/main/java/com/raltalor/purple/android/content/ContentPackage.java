package com.raltalor.purple.android.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Two packages are equal only when id, display name, version, contents and priority all match.
 */
public class ContentPackage implements Parcelable {

    @NonNull
    @SerializedName("id")
    private String packageId;

    @NonNull
    @SerializedName("displayName")
    private String displayName;

    @SerializedName("version")
    private int version;

    @NonNull
    @SerializedName("packageContents")
    private List<PackageContent> packageContents;

    @SerializedName("highPriority")
    private boolean highPriority;

    /**
     * Creates a new {@link com.raltalor.purple.android.content.ContentPackage.Builder} instance.
     *
     * @return A new builder.
     */
    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    @VisibleForTesting
    ContentPackage() {
        // Id and display name stay null until assigned, which is why equals and hashCode check
        // them for null.
        this.packageContents = new ArrayList<>();
    }

    /**
     * @return The human-readable display name of this package.
     */
    @NonNull
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return An immutable list of the {@link PackageContent} objects represented by this package.
     */
    @NonNull
    public List<PackageContent> getPackageContents() {
        // A read-only view of the live list, not a copy; later changes to the backing list show
        // through.
        return Collections.unmodifiableList(packageContents);
    }

    /**
     * @return The id of this package.
     */
    @NonNull
    public String getId() {
        return packageId;
    }

    /**
     * @return The version of this package.
     */
    public int getVersion() {
        return version;
    }

    public boolean isHighPriority() {
        return highPriority;
    }

    /**
     * @return The total size of this package.
     */
    public long getTotalSize() {
        // Contents with size -1 are left out; for example sizes 100, -1 and 50 give 150. Other
        // negative sizes are still added.
        long size = 0;
        for (PackageContent packageContent : packageContents) {
            final long expectedSize = packageContent.getExpectedSize();
            if (expectedSize != -1) {
                size += expectedSize;
            }
        }
        return size;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ContentPackage that = (ContentPackage) o;

        if (version != that.version) return false;
        if (highPriority != that.highPriority) return false;
        if (packageId != null ? !packageId.equals(that.packageId) : that.packageId != null)
            return false;
        if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null)
            return false;
        return packageContents != null ? packageContents.equals(that.packageContents) : that.packageContents == null;

    }

    @Override
    public int hashCode() {
        int result = packageId != null ? packageId.hashCode() : 0;
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + version;
        result = 31 * result + (packageContents != null ? packageContents.hashCode() : 0);
        result = 31 * result + (highPriority ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // A fixed English locale keeps the number formatting the same on every device.
        return String.format(
                Locale.ENGLISH,
                "ContentPackage{mId='%s', mDisplayName='%s', mVersion=%d, mPackageContents=%s, mHighPriority=%s}",
                packageId,
                displayName,
                version,
                packageContents,
                highPriority);
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them: id, name, version,
     * contents, priority.
     */
    protected ContentPackage(Parcel in) {
        packageId = in.readString();
        displayName = in.readString();
        version = in.readInt();
        packageContents = in.createTypedArrayList(PackageContent.CREATOR);
        // Priority travels as one byte, 1 for true and 0 for false.
        highPriority = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageId);
        dest.writeString(displayName);
        dest.writeInt(version);
        dest.writeTypedList(packageContents);
        dest.writeByte(highPriority ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ContentPackage> CREATOR = new Creator<ContentPackage>() {
        @Override
        public ContentPackage createFromParcel(Parcel in) {
            return new ContentPackage(in);
        }

        @Override
        public ContentPackage[] newArray(int size) {
            return new ContentPackage[size];
        }
    };

    /**
     * @see ContentPackage#builder()
     */
    public static final class Builder {

        @NonNull
        private String packageId;

        @NonNull
        private String displayName;

        private int version;

        private boolean highPriority;

        @NonNull
        private final List<PackageContent> packageContents;

        public Builder() {
            // Each new builder gets its own random id, so packages built without setPackageId
            // never share an id.
            this.packageId = UUID.randomUUID().toString();
            this.displayName = "";
            this.version = 0;
            this.packageContents = new ArrayList<>();
        }

        /**
         * Sets the id (in order to distinguish between different {@link ContentPackage} instances).
         *
         * @param packageId The id to set, default generated as {@link java.util.UUID#randomUUID()}.
         * @return This builder.
         */
        @NonNull
        public Builder setPackageId(@NonNull final String packageId) {
            this.packageId = packageId;
            return this;
        }

        /**
         * Sets the human-readable display name.
         *
         * @param displayName The name to set.
         * @return This builder.
         */
        @NonNull
        public Builder setDisplayName(@NonNull final String displayName) {
            this.displayName = displayName;
            return this;
        }

        /**
         * Sets the version of this {@link ContentPackage}.
         *
         * @param version The version of this {@link ContentPackage}.
         * @return This builder.
         */
        @NonNull
        public Builder setVersion(final int version) {
            this.version = version;
            return this;
        }

        /**
         * Adds an {@link PackageContent} instance to this builder.
         *
         * @param content The {@link PackageContent} instance to add.
         * @return This builder.
         */
        @NonNull
        public Builder addPackageContent(@NonNull final PackageContent content) {
            this.packageContents.add(content);
            return this;
        }

        @NonNull
        public Builder setHighPriority(boolean highPriority) {
            this.highPriority = highPriority;
            return this;
        }

        /**
         * Creates and returns a {@link ContentPackage} instance based on the parameters of this builder. These are:
         * <ul>
         * <li>An id</li>
         * <li>A 0-based version number</li>
         * <li>A display name</li>
         * <li>A list of {@link PackageContent} instances (which must contain at least one element)</li>
         * </ul>
         *
         * @return The new {@link ContentPackage} instance.
         */
        @NonNull
        public ContentPackage build() {
            // At least one PackageContent is required; an empty package throws instead of being
            // built.
            if (packageContents.isEmpty()) {
                throw new IllegalStateException("Cannot build ContentPackage without package contents");
            }
            final ContentPackage contentPackage = new ContentPackage();
            contentPackage.packageId = packageId;
            contentPackage.displayName = displayName;
            contentPackage.version = version;
            // A copy of the builder's list is handed over, so later addPackageContent calls on this
            // builder leave the built package as it is.
            contentPackage.packageContents = new ArrayList<>(packageContents);
            contentPackage.highPriority = highPriority;
            return contentPackage;
        }
    }

}
