package com.raltalor.purple.storytellingengine.android.styling;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the files of a content by their paths.
 */
public interface ResourceLoader {

    /**
     * @return The full name of the file at the path.
     */
    String resolveName(String path) throws FileNotFoundException;

    boolean exists(String path);

    InputStream openStream(String path) throws IOException;
}
