package com.raltalor.purple.android.commons.bundle;

import com.raltalor.purple.android.content.PackageFileSystem;

import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import io.reactivex.Observable;

/**
 * Loads the content bundle of a package: its storytelling document.
 */
public final class ContentBundleLoader {

    private ContentBundleLoader() {
    }

    /**
     * @return The bundle, or an error if the package holds no storytelling document or it cannot be read.
     */
    public static Observable<ContentBundle> load(final PackageFileSystem fileSystem) {
        return Observable.fromCallable(() -> {
            if (!fileSystem.exists(ContentBundle.DOCUMENT)) {
                throw new FileNotFoundException("The package holds no " + ContentBundle.DOCUMENT);
            }
            try (InputStream in = fileSystem.open(ContentBundle.DOCUMENT)) {
                return new ContentBundle(fileSystem, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
            }
        });
    }
}
