package com.raltalor.purple.android.kiosk.purple.model.entities;

import android.content.ContentValues;

/**
 * Root of the catalogue entities that are stored as database rows. Each subclass reads its own
 * columns in its ContentValues constructor and writes them in fillContentValues, calling super
 * first.
 */
public abstract class BaseEntity {

    protected BaseEntity() {
    }

    protected BaseEntity(ContentValues cv) {
    }

    /**
     * Writes this entity's columns into the given values.
     */
    public void fillContentValues(ContentValues cv) {
    }
}
