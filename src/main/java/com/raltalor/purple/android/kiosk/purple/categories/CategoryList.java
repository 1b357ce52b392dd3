package com.raltalor.purple.android.kiosk.purple.categories;

import java.util.Collections;
import java.util.List;

/**
 * The categories of a kiosk app.
 */
public class CategoryList {

    private final List<CategoryItem> categories;

    public CategoryList(final List<CategoryItem> categories) {
        this.categories = Collections.unmodifiableList(categories);
    }

    public List<CategoryItem> getCategories() {
        return categories;
    }

    /**
     * @return The category with the key, or null.
     */
    public CategoryItem getCategory(final String key) {
        for (final CategoryItem category : categories) {
            if (category.getKey().equals(key)) {
                return category;
            }
        }
        return null;
    }
}
