package com.raltalor.purple.android.content.manager;

/**
 * The kind of a recorded package file.
 */
public enum FileType {
    FILE,
    DIRECTORY
}
