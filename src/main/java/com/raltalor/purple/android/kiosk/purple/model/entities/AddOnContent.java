package com.raltalor.purple.android.kiosk.purple.model.entities;

/**
 * Content that comes with an issue besides its bundles and assets; it is downloaded after them.
 */
public abstract class AddOnContent extends IssueContent {
}
