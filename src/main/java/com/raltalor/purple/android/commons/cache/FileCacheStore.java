/*
 * Serves the files of one cache version kept by a DownloadManager, addressing them by URL-encoded
 * paths relative to that version's directory. The exists, open and resolvePath methods all go
 * through resolveFile, which decodes the name and rejects any path whose canonical form leaves the
 * base directory. list produces paths in the same encoding that resolveFile decodes. With index -1
 * the base directory is looked up again on each call, so it follows the latest version.
 */
package com.raltalor.purple.android.commons.cache;

import com.raltalor.purple.android.content.PackageFileSystem;
import com.raltalor.purple.android.kiosk.DownloadManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link PackageFileSystem} whose files are stored in a directory provided by a {@link DownloadManager}.
 */
public class FileCacheStore implements PackageFileSystem {

    /**
     * Provides the directory the files are stored in.
     */
    private final DownloadManager storage;
    private final String cacheName;
    private int index;

    private static final Logger logger = LoggerFactory.getLogger(FileCacheStore.class);

    public FileCacheStore(DownloadManager storage, String cacheName, int index) {
        this.storage = storage;
        this.cacheName = cacheName;
        this.index = index;
    }

    @Override
    public boolean exists(String filePath) {
        return resolveFile(filePath).exists();
    }

    @Override
    public InputStream open(String filePath) throws IOException {
        return new BufferedInputStream(new FileInputStream(resolveFile(filePath)));
    }

    @Override
    public String resolvePath(String filePath) throws FileNotFoundException {
        return resolveFile(filePath).getAbsolutePath();
    }

    @Override
    public String[] list(FilenameFilter filter) {
        IOFileFilter fileFilter = FileFilterUtils.asFileFilter(filter);
        // Walks the base directory recursively: the given filter selects files, while
        // TrueFileFilter lets the walk enter every subdirectory.
        Collection<File> files = FileUtils.listFiles(getBaseDir(), fileFilter, TrueFileFilter.INSTANCE);
        List<String> result = new ArrayList<>(files.size());
        // toURI leaves '+' unescaped but URLDecoder reads '+' as a space, so each '+' is rewritten
        // to %2B; a file "a+b.txt" is listed as "a%2Bb.txt" and decodes back to "a+b.txt".
        URI baseDirUri = getBaseDir().toURI();
        for (File file : files) {
            // Each entry is relative to the base directory and encoded as open() decodes it, e.g.
            // "a/b%20c.txt".
            result.add(baseDirUri.relativize(file.toURI()).getRawPath().replace("+", "%2B"));
        }
        return result.toArray(new String[result.size()]);
    }

    @Override
    public File getRootDir() {
        // The directory is created on demand, and an existing one is returned as is.
        File rootDir = new File(getBaseDir(), "__cached__");
        rootDir.mkdirs();
        return rootDir;
    }

    public File getStorageDir() { return getBaseDir(); }

    /**
     * Decodes the name, e.g. "a%20b.txt" to "a b.txt", then compares canonical paths: "../x"
     * canonicalises outside the base directory and throws IllegalArgumentException, as does a path
     * whose canonical form cannot be computed; the base directory itself is accepted.
     */
    private File resolveFile(String filePath) {
        String name = decodeName(filePath);
        File baseDir = getBaseDir();
        File file = new File(baseDir, name);
        try {
            String basePath = baseDir.getCanonicalPath();
            // The trailing separator stops a sibling such as "/data/cache1" from matching the base
            // "/data/cache".
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            String canonicalPath = file.getCanonicalPath();
            if (!canonicalPath.equals(basePath) && !canonicalPath.startsWith(prefix)) {
                throw new IllegalArgumentException("File path outside of cache directory: " + filePath);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to resolve file path: " + filePath, e);
        }
        return file;
    }

    // an index of -1 selects the current index of the cache
    private File getBaseDir() {
        // The latest version is queried on every call, so successive calls can land in different
        // directories if a newer version appears between them.
        if (index == -1) {
            int latestVersion = storage.getLatestVersion(cacheName);
            return storage.getContentFile(cacheName, latestVersion);
        } else {
            return storage.getContentFile(cacheName, index);
        }
    }

    private static String decodeName(String name) {
        String result;
        try {
            // Java guarantees UTF-8 support, so the fallback to the platform-default decoder is
            // not reached in practice.
            result = URLDecoder.decode(name, "UTF-8");
        }
        catch (UnsupportedEncodingException uee) {
            result = URLDecoder.decode(name);
        }
        return result;
    }
}
