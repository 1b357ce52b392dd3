package com.raltalor.purple.android.app;

import java.io.File;

/**
 * The files the app brings or downloads with its resources.
 */
public interface AppFileManager extends AppFiles {

    /**
     * @return The app file with the name; it may not exist.
     */
    File getFile(String name);
}
