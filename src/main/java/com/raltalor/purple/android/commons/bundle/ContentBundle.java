package com.raltalor.purple.android.commons.bundle;

import com.raltalor.purple.android.content.PackageFileSystem;
import com.raltalor.purple.storytellingengine.android.content.StorytellingContent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * A loaded content: the files of its package and its storytelling document, whose page elements
 * are its pages.
 */
public class ContentBundle implements StorytellingContent {

    /**
     * The storytelling document's path in the package.
     */
    public static final String DOCUMENT = "storytelling.xml";

    private final PackageFileSystem fileSystem;
    private final Document document;

    public ContentBundle(final PackageFileSystem fileSystem, final Document document) {
        this.fileSystem = fileSystem;
        this.document = document;
    }

    public PackageFileSystem getFileSystem() {
        return fileSystem;
    }

    @Override
    public Document getDocument() {
        return document;
    }

    /**
     * @return The names of the pages, in the document's order.
     */
    public List<String> getPageNames() {
        final NodeList pages = document.getElementsByTagName("page");
        final List<String> names = new ArrayList<>(pages.getLength());
        for (int i = 0; i < pages.getLength(); i++) {
            names.add(((Element) pages.item(i)).getAttribute("name"));
        }
        return names;
    }
}
