package com.raltalor.purple.android.kiosk.purple.categories;

/**
 * The categories as far as they could be read: the list, or the error that kept it from being read.
 */
public class CategoryState {

    private final CategoryList categoryList;
    private final Throwable error;

    public CategoryState(final CategoryList categoryList, final Throwable error) {
        this.categoryList = categoryList;
        this.error = error;
    }

    /**
     * @return The categories, null if there are none or they could not be read.
     */
    public CategoryList getCategoryList() {
        return categoryList;
    }

    public Throwable getError() {
        return error;
    }
}
