package com.raltalor.purple.android.kiosk.purple.categories;

/**
 * A category the user can choose: the kiosk then lists the issues with its tags.
 */
public class CategoryItem {

    private final String key;
    private final String name;
    private final String tags;

    public CategoryItem(final String key, final String name, final String tags) {
        this.key = key;
        this.name = name;
        this.tags = tags;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    /**
     * @return The tags, comma-separated, as the kiosk feed takes them.
     */
    public String getTags() {
        return tags;
    }
}
