/*
 * Reads the category list of a kiosk app from an XML file found through the file manager.
 * getCategoryState wraps the outcome in a CategoryState: neither list nor error when the file is
 * missing, the parsed list, or the exception thrown while opening or parsing, so the Single itself
 * does not fail for these. The work runs when the Single is subscribed, on that subscriber's
 * thread. parse walks the pull-parser events and turns each category start tag into a
 * CategoryItem, keeping document order.
 */
package com.raltalor.purple.android.kiosk.purple.categories;

import android.util.Xml;

import com.raltalor.purple.android.app.AppFileManager;

import io.reactivex.Single;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the categories of a kiosk app from its file categories.xml:
 * {@code <categories><category key=".." name=".." tags="a,b"/>...</categories>}.
 */
public class CategoryProvider {

    public static final String CATEGORIES_FILE = "categories.xml";

    private final AppFileManager fileManager;

    public CategoryProvider(final AppFileManager fileManager) {
        this.fileManager = fileManager;
    }

    /**
     * @return The categories; no list when the app has no categories file, the error when it
     * cannot be read.
     */
    public Single<CategoryState> getCategoryState() {
        return Single.fromCallable(() -> {
            // A null file manager counts as a missing file, which gives an empty state rather than
            // an error.
            final File file = fileManager != null ? fileManager.getFile(CATEGORIES_FILE) : null;
            if (file == null || !file.exists()) {
                return new CategoryState(null, null);
            }
            try (InputStream in = new FileInputStream(file)) {
                return new CategoryState(parse(in), null);
            } catch (final Exception e) {
                return new CategoryState(null, e);
            }
        });
    }

    private static CategoryList parse(final InputStream in) throws Exception {
        final XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        final List<CategoryItem> categories = new ArrayList<>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // Matches category tags at any depth; an attribute that is absent is read as null.
            if (event == XmlPullParser.START_TAG && "category".equals(parser.getName())) {
                categories.add(new CategoryItem(parser.getAttributeValue(null, "key"),
                        parser.getAttributeValue(null, "name"),
                        parser.getAttributeValue(null, "tags")));
            }
        }
        return new CategoryList(categories);
    }
}
