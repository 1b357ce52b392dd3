package com.raltalor.purple.android.content;

import android.support.annotation.NonNull;

import com.raltalor.purple.storytellingengine.android.styling.ResourceLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

/**
 * This interface can be used to access a packaged content file system.
 *
 * This allows to work independently of the actual implementation of the file system.
 */
public interface PackageFileSystem extends ResourceLoader {

    /**
     * Returns the {@link File} object of the root folder of the {@link ContentPackage}.
     *
     * @return The {@link File} object of type directory.
     * @throws IOException In case of I/O error.
     */
    @NonNull
    File getRootDir() throws IOException;

    /**
     * Returns whether or not a file or directory exists at the given path.
     *
     * @param path The path to the file or directory, relative to the root folder of this FileSystem.
     * @return Will return true when file exists, otherwise false.
     */
    boolean exists(@NonNull String path);

    /**
     * Returns an array of Strings which contains the names of all files and directories accepted by the given FilenameFilter.
     *
     * @param filter The FilenameFilter which filters for specific files which should and should not be listed.
     * @return The array of File names which are the result of the filter.
     */
    @NonNull
    String[] list(@NonNull FilenameFilter filter);

    /**
     * Initiate a InputStream from the file at the specified path.
     *
     * @param path The path to the file, relative to the root folder of this FileSystem.
     * @return The InputStream from the file.
     * @throws IOException In case of I/O error or if the specified path does not exist.
     */
    @NonNull
    InputStream open(@NonNull String path) throws IOException;

    /**
     * Resolve a path relative to a root directory and return a file path.
     *
     * @param path The relative path.
     * @return The resolved path.
     * @throws FileNotFoundException If the specified path could not be resolved.
     */
    @NonNull
    String resolvePath(@NonNull String path) throws FileNotFoundException;

    @Override
    default String resolveName(final String path) throws FileNotFoundException {
        return resolvePath(path);
    }

    @Override
    default InputStream openStream(final String path) throws IOException {
        return open(path);
    }
}
