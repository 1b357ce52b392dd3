package com.raltalor.purple.android.kiosk.purple;

import android.os.Bundle;

import com.raltalor.purple.android.kiosk.purple.model.entities.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskCategory;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskIssueGroup;
import com.raltalor.purple.android.kiosk.purple.model.entities.Property;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Finds issues and publications in a catalogue, and builds the extras an issue is opened with.
 * A catalogue is indexed once, on its first look-up or by {@link #index(Catalog)}.
 */
public final class KioskIssueLookup {

    /** The publication property that marks a channel: a publication read as one running feed. */
    public static final String PROPERTY_CHANNEL = "channel";

    private static final Map<Catalog, Index> INDEXES = Collections.synchronizedMap(new WeakHashMap<>());

    private KioskIssueLookup() {
    }

    private static final class Index {
        final Map<String, IssueInfo> byId = new HashMap<>();
        final Map<String, IssueInfo> byAlias = new HashMap<>();
        final Map<String, IssueInfo> bySlashKey = new HashMap<>();
        final Map<String, KioskCategory> publications = new HashMap<>();

        Index(final Catalog catalog) {
            for (final KioskCategory category : catalog.getCategories()) {
                publications.put(category.getId(), category);
                for (final Issue issue : category.getIssues()) {
                    put(issue);
                    final KioskIssueGroup group = issue.getIssueGroup();
                    if (group != null) {
                        put(group);
                    }
                }
            }
        }

        private void put(final IssueInfo info) {
            byId.put(info.getId(), info);
            bySlashKey.put(info.getPath(), info);
            if (info instanceof Issue && ((Issue) info).getExternalIssueId() != null) {
                bySlashKey.put(((Issue) info).getExternalIssueId(), info);
            }
            if (info.getAlias() != null) {
                byAlias.put(info.getAlias(), info);
            }
        }
    }

    /**
     * Indexes a new catalogue for the look-ups.
     */
    public static void index(final Catalog catalog) {
        INDEXES.put(catalog, new Index(catalog));
    }

    private static Index indexOf(final Catalog catalog) {
        Index index = INDEXES.get(catalog);
        if (index == null) {
            index = new Index(catalog);
            INDEXES.put(catalog, index);
        }
        return index;
    }

    /**
     * @return The issue or preview with the id, null if the catalogue (or the catalogue itself) has none.
     */
    public static IssueInfo findByIdentifier(final Catalog catalog, final String id) {
        return catalog == null || id == null ? null : indexOf(catalog).byId.get(id);
    }

    public static IssueInfo findIssue(final Catalog catalog, final String id) {
        return findByIdentifier(catalog, id);
    }

    /**
     * @return The issue with the alias, its alternate id.
     */
    public static IssueInfo findByAlternateId(final Catalog catalog, final String alias) {
        return catalog == null || alias == null ? null : indexOf(catalog).byAlias.get(alias);
    }

    public static IssueInfo findIssueByAlias(final Catalog catalog, final String alias) {
        return findByAlternateId(catalog, alias);
    }

    /**
     * @return The issue with the slash key ("publication/issue") or the external id.
     */
    public static IssueInfo findBySlashKey(final Catalog catalog, final String slashKey) {
        return catalog == null || slashKey == null ? null : indexOf(catalog).bySlashKey.get(slashKey);
    }

    public static KioskCategory findPublication(final Catalog catalog, final String publicationId) {
        return catalog == null || publicationId == null ? null : indexOf(catalog).publications.get(publicationId);
    }

    public static boolean isChannel(final KioskCategory category) {
        if (category != null && category.getProperties() != null) {
            for (final Property property : category.getProperties()) {
                if (PROPERTY_CHANNEL.equals(property.getName())) {
                    return Boolean.parseBoolean(property.getValue());
                }
            }
        }
        return false;
    }

    public static boolean isChannel(final Issue issue) {
        return issue != null && isChannel(issue.getCategory());
    }

    public static boolean isChannelIssue(final Issue issue) {
        return isChannel(issue);
    }

    /**
     * A preview is small and is shown while its issue may still be loading, so it is downloaded
     * ahead of whole issues.
     */
    public static boolean isHighPriority(final IssueInfo issue) {
        return issue instanceof KioskIssueGroup;
    }

    /**
     * The extras of an issue opened in the reader.
     *
     * @param group   the preview the issue is opened from, or null
     * @param section the action url of the page to open, or null for the start
     */
    public static Bundle createExtras(final IssueInfo issue, final KioskIssueGroup group, final String section, final boolean purchased) {
        final Bundle extras = new Bundle();
        extras.putString("EXTRA_CONTENT_ID", issue.getPath());
        extras.putBoolean("EXTRA_PREVIEW_CONTENT", issue instanceof KioskIssueGroup || group != null);
        extras.putBoolean("EXTRA_PURCHASED", purchased);
        if (section != null) {
            extras.putString("EXTRA_SECTION", section);
        }
        return extras;
    }

    /**
     * The extras of a channel issue, which the reader shows as part of its publication's feed.
     */
    public static Bundle createChannelExtras(final Issue issue, final String section, final boolean purchased) {
        final Bundle extras = createExtras(issue, null, section, purchased);
        extras.putString("EXTRA_CHANNEL_ID", issue.getPublicationId());
        return extras;
    }

    /**
     * What the reader shows of the issue: its names, version and publication.
     */
    public static Bundle createContentMetadata(final IssueInfo issue) {
        final Bundle metadata = new Bundle();
        metadata.putString("id", issue.getId());
        metadata.putString("name", issue.getName());
        metadata.putString("displayName", issue.getDisplayName());
        metadata.putInt("version", issue.getVersion());
        if (issue instanceof Issue) {
            metadata.putString("publicationId", ((Issue) issue).getPublicationId());
        }
        return metadata;
    }
}
