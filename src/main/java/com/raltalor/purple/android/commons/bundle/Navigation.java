package com.raltalor.purple.android.commons.bundle;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * A navigation: a list of titled links, such as the entries of the app menu.
 */
@Root(name = "navigation", strict = false)
public class Navigation {

    @Attribute(name = "id", required = false)
    private String id;

    @ElementList(inline = true, entry = "item", required = false)
    private List<Item> items = new ArrayList<>();

    public String getId() {
        return id;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * A link of the navigation.
     */
    @Root(name = "item", strict = false)
    public static class Item {

        @Attribute(name = "title", required = false)
        private String title;

        @Attribute(name = "url")
        private String url;

        /** The name of its icon among the app's resources. */
        @Attribute(name = "icon", required = false)
        private String icon;

        /** The name of its icon while chosen. */
        @Attribute(name = "iconSelected", required = false)
        private String iconSelected;

        public String getIcon() {
            return icon;
        }

        public String getIconSelected() {
            return iconSelected;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
